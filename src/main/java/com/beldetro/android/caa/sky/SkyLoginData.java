/*
 * Carries the token, profile and bouquet ids from a login reply, for storing and later cookie use.
 */
package com.beldetro.android.caa.sky;

public class SkyLoginData {
	public String bouquetid;
	public String subbouquetid;
	public String profileid;
	public String tokenid;
	
	public SkyLoginData(String token, String profile, String bouquet, String subbouquet) {
		this.tokenid = token;
		this.profileid = profile;
		this.bouquetid = bouquet;
		this.subbouquetid = subbouquet;
	}
	
}
