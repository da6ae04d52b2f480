/*
 * Holds the programme zone list; ShowtimeConfig reads only its first element.
 */
package com.beldetro.android.caa.showtime.model;

import java.util.List;

public class ShowtimeZones {

    private List<ShowtimeProgrammeZone> zones;

    public List<ShowtimeProgrammeZone> getZones() {
        return zones;
    }

}
