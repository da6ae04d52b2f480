/*
 * Carries one tab string, set at construction and returned by getTab.
 */
package com.beldetro.android.caa.events.openbox;

public class FocusPanelEvent {

    private final String mTab;

    public FocusPanelEvent(String tab) {
        mTab = tab;
    }


    public String getTab() {
        return mTab;
    }
}
