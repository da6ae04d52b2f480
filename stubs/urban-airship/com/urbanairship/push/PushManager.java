// Stand-in for the Urban Airship SDK's push manager (not served): a plain stand-in that lets the
// app's push registration run. It keeps the alias and tags it is given for this install and sends
// nothing anywhere.
package com.urbanairship.push;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PushManager {

    private static final PushManager sShared = new PushManager();

    private String mAlias;
    private Set<String> mTags = Collections.emptySet();

    public static PushManager shared() {
        return sShared;
    }

    public synchronized void setAliasAndTags(String alias, Set<String> tags) {
        mAlias = alias;
        mTags = tags == null ? Collections.<String>emptySet() : new HashSet<String>(tags);
    }
}
