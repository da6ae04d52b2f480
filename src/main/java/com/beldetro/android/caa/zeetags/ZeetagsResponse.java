/*
 * Deserialized poll result: the zeetags, the events and the next poll's URL, with fields named as
 * in the response.
 */
package com.beldetro.android.caa.zeetags;

import java.util.List;

public class ZeetagsResponse {

	/**
	 * When null, ZeetagManager keeps polling its previous URL.
	 */
	private String href_next;
	private List<ZeetagItem> zeetags;
	private List<ZTAEvent> events;
	
	public String getHrefNext(){
		return href_next;
	}
	
	public List<ZeetagItem> getZeetags(){
		return zeetags;
	}
	
	public List<ZTAEvent> getEvents() {
		return events;
	}
	
}
