/*
 * Has no fields; receivers learn of an environment change from its type alone.
 */
package com.beldetro.android.caa.events.config;

public class EnvironmentChangeEvent {
}
