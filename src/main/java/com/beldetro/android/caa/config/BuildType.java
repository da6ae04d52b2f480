package com.beldetro.android.caa.config;

/**
 * Differentiates the builds by zone and TVC.
 */
public enum BuildType {
    UK("i", "uk"),
    USA("w", "us"),
    AUSTRALIA("a", "au");

    private BuildType(String zone, String tvc) {
        this.zone = zone;
        this.tvc = tvc;
    }

    String zone;
    String tvc;

    public String getZone() {
        return zone;
    }

    public String getTVC() {
        return tvc;
    }

    // A helper for finding the build type for a particular TVC
    public static BuildType forTVC(String tvc) {
        for (BuildType flavour : values()) {
            if (flavour.tvc.equals(tvc)) {
                return flavour;
            }
        }

        return null;
    }
}
