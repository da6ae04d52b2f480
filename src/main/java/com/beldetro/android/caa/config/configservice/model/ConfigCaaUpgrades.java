/*
 * Pairs the two upgrade prompts, force and nag, each a ConfigCaaMessage that stays null until
 * assigned.
 */
package com.beldetro.android.caa.config.configservice.model;

public class ConfigCaaUpgrades {

    private ConfigCaaMessage force;
    private ConfigCaaMessage nag;

    public ConfigCaaMessage getForce() {
        return force;
    }

    public ConfigCaaMessage getNag() {
        return nag;
    }

}
