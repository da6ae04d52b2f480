/*
 * Declares an empty interface with no methods.
 */
package com.beldetro.android.caa.appwidget;

public interface FeedWidgetIntentFactory {
}
