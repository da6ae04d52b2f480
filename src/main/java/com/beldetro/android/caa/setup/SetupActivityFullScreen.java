package com.beldetro.android.caa.setup;

/**
 * SetupActivity variant used with a full screen theme; it adds no behaviour of its own.
 */
public class SetupActivityFullScreen extends SetupActivity {

}
