package com.beldetro.android.caa.utils;

/**
 * A dotted version name such as "3.2.1", compared part by part as numbers ("3.10" is later than
 * "3.9"). Missing parts count as 0, so "3.2" equals "3.2.0". toString gives the name as written.
 */
public class VersionNumber implements Comparable<VersionNumber> {

    /** No version known, e.g. nothing was stored yet. Earlier than every real version. */
    public static final VersionNumber NO_VERSION = new VersionNumber("");

    private final String mName;
    private final int[] mParts;

    public VersionNumber(String name) {
        mName = name == null ? "" : name.trim();
        String[] pieces = mName.isEmpty() ? new String[0] : mName.split("\\.");
        mParts = new int[pieces.length];
        for (int i = 0; i < pieces.length; i++) {
            mParts[i] = leadingNumber(pieces[i]);
        }
    }

    /** The digits a part starts with, e.g. 4 for "4-beta"; 0 when it starts with none. */
    private static int leadingNumber(String part) {
        int value = 0;
        for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
            value = value * 10 + (part.charAt(i) - '0');
        }
        return value;
    }

    public boolean isEarlierThan(VersionNumber other) {
        return compareTo(other) < 0;
    }

    @Override
    public int compareTo(VersionNumber other) {
        int length = Math.max(mParts.length, other.mParts.length);
        for (int i = 0; i < length; i++) {
            int mine = i < mParts.length ? mParts[i] : 0;
            int theirs = i < other.mParts.length ? other.mParts[i] : 0;
            if (mine != theirs) {
                return mine < theirs ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VersionNumber && compareTo((VersionNumber) o) == 0;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        int length = mParts.length;
        while (length > 0 && mParts[length - 1] == 0) {
            length--;
        }
        for (int i = 0; i < length; i++) {
            hash = hash * 31 + mParts[i];
        }
        return hash;
    }

    @Override
    public String toString() {
        return mName;
    }
}
