/*
 * Carries the profanity term list that FamilyModeManager loads into TwitterProfanityMatcher.
 */
package com.beldetro.android.caa.externalnetworks.twitter.familymode;

import java.util.List;

public class FamilyModeSettings {

    private List<String> profanities;

    public List<String> getProfanities() {
        return profanities;
    }

}
