/*
 * Lets a type report an optional accent color and whether it has one.
 */
package com.beldetro.android.caa.ui;

public interface HasAccentColor {

	public abstract int getAccentColor();

	public abstract boolean hasAccentColor();

}
