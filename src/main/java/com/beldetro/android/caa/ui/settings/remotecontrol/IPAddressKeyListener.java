/*
 * Restricts typed characters to digits and dots and asks for a numeric keyboard that offers a
 * decimal point. Callers share one instance through getInstance.
 */
package com.beldetro.android.caa.ui.settings.remotecontrol;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Key listener for typing an IPv4 address: digits and dots only, on a number keyboard.
 */
public class IPAddressKeyListener extends NumberKeyListener {

    private static final char[] ACCEPTED = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.' };

    private static IPAddressKeyListener sInstance;

    public static IPAddressKeyListener getInstance() {
        // The instance is created on the first call and then returned on every later call.
        if (sInstance == null) {
            sInstance = new IPAddressKeyListener();
        }
        return sInstance;
    }

    @Override
    protected char[] getAcceptedChars() {
        return ACCEPTED;
    }

    @Override
    public int getInputType() {
        // The decimal flag is what makes the number keyboard show a dot. Digits and dots are
        // accepted in any order, so the four-part address form is not checked here.
        return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
    }
}
