package com.beldetro.android.caa;

import com.beldetro.android.caa.config.BuildType;
import com.beldetro.android.caa.config.Partner;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.beldetro.android.caa_au";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "auPlay";
  public static final int VERSION_CODE = 2051;
  public static final String VERSION_NAME = "4.9.3";
  public static final String FLAVOR_tvc = "au";
  public static final String FLAVOR_store = "play";
  public static final boolean HOCKEYAPP_IN_DEBUG = Boolean.parseBoolean("true");
  public static final Partner PARTNER = Partner.parse("play");
  public static final String ZONE = BuildType.forTVC("au").getZone();

  public static final boolean USE_HOCKEYAPP = HOCKEYAPP_IN_DEBUG || !DEBUG;
}
