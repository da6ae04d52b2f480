package com.beldetro.android.caa;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Prefixed with the application ID, not the Java package name.
     */
    public static final String C2D_MESSAGE="com.beldetro.android.caa_au.permission.C2D_MESSAGE";
  }
}
