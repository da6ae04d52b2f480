/*
 * Public fields that take the user object keys the lookup request maps its JSON into.
 */
package com.beldetro.android.caa.externalnetworks.twitter.lookup;

public class TwUserResponse {
	public String id_str;
	public String description;
	public String profile_image_url;
	public String name;
	public String screen_name;
	public boolean following;
}
