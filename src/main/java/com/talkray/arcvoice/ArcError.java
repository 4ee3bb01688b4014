package com.talkray.arcvoice;

public enum ArcError {
	JOIN_FAILED
}
