/*
 * Describes a Sky region as a pair of ids plus an SD or HD type, read from JSON with short keys or
 * built from a static table. getDefault picks the table row for the current provider region and
 * the column for the HD setting. update keeps the stored region in step with the HD setting by
 * swapping it for the entry at the same position in the other format's list.
 */
package com.beldetro.android.caa.sky;

import com.google.gson.annotations.SerializedName;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;

import epg.CurrentProviderManager;

import java.util.ArrayList;

public class SkyRegion {
    @SerializedName("b")
    private long id;

    @SerializedName("sb")
    private long subId;

    @SerializedName("t")
    private String type;

    @SerializedName("n")
    private String name;

    // Indexed by region id, then SD (0) / HD (1); each entry is {id, subId}
    private static int regionMap[][][] = {
            null,
            {{4097, 1}, {4101, 1}},
            {{4097, 12}, {4101, 12}},
            {{4098, 36}, {4102, 36}},
            {{4100, 34}, {4104, 34}},
            {{4097, 25}, {4101, 25}},
            {{4097, 20}, {4101, 20}},
            {{4097, 7}, {4101, 7}},
            {{4097, 5}, {4101, 5}},
            {{4097, 10}, {4101, 10}},
            {{4097, 3}, {4101, 3}},
            {{4099, 69}, {4103, 69}},
            {{4098, 37}, {4102, 37}},
            {{4097, 6}, {4101, 6}},
            {{4100, 33}, {4104, 33}},
            {{4099, 43}, {4103, 43}},
            {{4097, 4}, {4101, 4}},
            {{4099, 72}, {4103, 72}}};

    /**
     * Used by getDefault; getName returns null for regions built this way, since only JSON sets
     * the name.
     */
    public SkyRegion(long id, long subId, boolean hd) {
        this.id = id;
        this.subId = subId;
        this.type = hd ? "HD" : "SD";
    }

    public long getId() {
        return id;
    }

    public long getSubId() {
        return subId;
    }

    public String getName() {
        return name;
    }

    /**
     * The check ignores case, so "hd" from JSON also counts as HD; any other type, or none, counts
     * as SD.
     */
    public boolean isHD() {
        return "HD".equalsIgnoreCase(type);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SkyRegion) {
            SkyRegion other = (SkyRegion) o;
            // update's indexOf relies on this. All three fields must match, and type is compared
            // with case, so "hd" and "HD" are unequal even though both report isHD.
            return other.id == this.id && other.subId == this.subId && other.type.equals(this.type);
        }
        return false;
    }

    public static SkyRegion getDefault() {
        int[] regionIds;
        SkyRegion region;
        try {
            // The provider region id selects the row and HD selects the second pair. Region id 3
            // with HD gives row 3's HD pair. Id 0 reaches the null row, and ids above 17 go past
            // the table, so both end in the catch.
            regionIds = regionMap[(int) BeldetroApplication.get(CurrentProviderManager.class).getCurrentRegion().getId()][BeldetroApplication.get(CurrentProviderManager.class).isUseHD() ? 1 : 0];
            region = new SkyRegion(regionIds[0], regionIds[1], BeldetroApplication.get(CurrentProviderManager.class).isUseHD());

        } catch (Exception e) {
            // Any exception falls back to row 1 and still follows the HD setting.
            regionIds = regionMap[1][BeldetroApplication.get(CurrentProviderManager.class).isUseHD() ? 1 : 0]; // fall back to the first region
            region = new SkyRegion(regionIds[0], regionIds[1], BeldetroApplication.get(CurrentProviderManager.class).isUseHD());
        }

        return region;
    }

    public static void update(ArrayList<SkyRegion> regionsHD, ArrayList<SkyRegion> regionsSD) {
        AppPreferences appPrefs = BeldetroApplication.get(AppPreferences.class);
        SkyRegion selectedRegion = appPrefs.getSkyRemoteRegion();

        // Nothing changes when the stored region's type already matches the current HD setting.
        if (selectedRegion.isHD() != BeldetroApplication.get(CurrentProviderManager.class).isUseHD()) {
            // Searches the list in the stored region's format and takes the same index from the
            // other list, so both lists must be in matching order. For example, a stored SD region
            // at index 4 becomes regionsHD.get(4) once HD is on.
            ArrayList<SkyRegion> searchRegions = (BeldetroApplication.get(CurrentProviderManager.class).isUseHD()) ? regionsSD : regionsHD;
            ArrayList<SkyRegion> list = (BeldetroApplication.get(CurrentProviderManager.class).isUseHD()) ? regionsHD : regionsSD;
            int index = searchRegions.indexOf(selectedRegion);
            // If the stored region is not in the searched list, the preference is left as it is.
            if (index != -1) {
                appPrefs.setSkyRemoteRegion(list.get(index));
            }
        }
    }
}
