/*
 * Extends the bookable programme contract with a master brand id.
 */
package com.beldetro.android.caa.bookings;

public interface BookableProgrammeWithMasterBrandId extends BookableProgramme {
	String getMasterBrandId();
}
