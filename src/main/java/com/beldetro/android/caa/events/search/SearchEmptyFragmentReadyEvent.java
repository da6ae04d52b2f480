/*
 * Empty marker type; it carries no data, only its class.
 */
package com.beldetro.android.caa.events.search;

public class SearchEmptyFragmentReadyEvent {

}
