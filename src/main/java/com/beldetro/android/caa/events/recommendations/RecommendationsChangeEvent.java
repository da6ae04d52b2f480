/*
 * Empty marker type; an instance signals only through its class.
 */
package com.beldetro.android.caa.events.recommendations;

public class RecommendationsChangeEvent {

}
