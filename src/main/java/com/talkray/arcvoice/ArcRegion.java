package com.talkray.arcvoice;

public enum ArcRegion {
	VIRGINIA, BEIJING
}
