/*
 * Holds one channel's number, id and programme list, filled from listings JSON.
 */
package com.beldetro.android.caa.sky;

public class SkyChannel {
	private long channelno;
	private long channelid;
	SkyProgramme program[];
	
	
	public long getChannelNumber() {
		return channelno;
	}
	
	public long getChannelId() {
		return channelid;
	}
}
