/*
 * Holds the followable entities picked during setup; both the getter and the setter copy into a
 * new HashSet, so callers never share the stored set and duplicates collapse.
 */
package com.beldetro.android.caa.setup;

import com.beldetro.android.caa.follow.Followable;
import com.beldetro.android.caa.utils.collections.Sets;

import java.util.Collection;
import java.util.HashSet;

public class FollowSetupController {

    private Collection<Followable> mFollowedEntities = Sets.newHashSet();

    public Collection<Followable> getFollowedEntities(){
        return new HashSet<Followable>(mFollowedEntities);
    }

    public void setFollowedEntities(Collection<Followable> followedEntities){
        mFollowedEntities = new HashSet<Followable>(followedEntities);
    }
}
