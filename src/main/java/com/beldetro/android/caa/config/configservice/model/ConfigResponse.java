/*
 * Top-level config holder with one caa section per partner, the supported countries and the cxa
 * section. Callers reach each part through its getter, and getCaa picks the section for a partner.
 */
package com.beldetro.android.caa.config.configservice.model;

import com.beldetro.android.caa.config.Partner;

public class ConfigResponse {

    private ConfigCaa caa;
    
    private ConfigCaa caa_amazon;

    private ConfigSupportedCountries supported_countries;

    private ConfigCxa cxa;
    

    /**
     * Uses the BELDETRO partner.
     */
    public ConfigCaa getCaa() {
    	return getCaa(Partner.BELDETRO);
    }

    /**
     * One partner case returns the alternate section, and every other partner value gets caa. A
     * null partner throws NullPointerException from the switch.
     */
    public ConfigCaa getCaa(Partner partner) {
    	switch (partner) {
			case AMAZON:
				return caa_amazon;
	
			case BELDETRO:
			default:
				return caa;
		}
    }

    public ConfigSupportedCountries getSupportedCountries() {
        return supported_countries;
    }

    public ConfigCxa getCxa() {
        return cxa;
    }

}
