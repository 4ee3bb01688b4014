package com.talkray.arcvoice;

/** Where the voice servers are; ServerDiscovery maps each region to its host. */
public enum ArcRegion {
	VIRGINIA, BEIJING
}
