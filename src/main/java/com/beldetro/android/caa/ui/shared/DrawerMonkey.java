/*
 * Declares two callbacks, each taking an int position.
 */
package com.beldetro.android.caa.ui.shared;

public interface DrawerMonkey {
    void monkeySelect(int position);
    void monkeySetSelected(int position);
}
