/*
 * Holds followables in one map keyed by their id. An entry with the same id as an existing one
 * replaces it, and null followables are ignored by every method that takes or scans them.
 * isFollowing only checks whether the id is present and does not read the followable's own flag.
 */
package com.beldetro.android.caa.follow;

import com.beldetro.android.caa.utils.collections.Maps;
import com.beldetro.android.caa.utils.collections.Sets;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FollowablesCache {
    private Map<String, Followable> mFollowables = Maps.newHashMap();

    public void add(Followable followable) {
        if (followable != null) {
            mFollowables.put(followable.getId(), followable);
        }
    }

    /**
     * A null collection throws a NullPointerException from the for-each loop; only null elements
     * are skipped.
     */
    public void addAll(Collection<? extends Followable> followStatuses) {
        for (Followable item : followStatuses) {
            if (item != null) {
                mFollowables.put(item.getId(), item);
            }
        }
    }

    public void remove(Followable followable) {
        if (followable != null) {
            mFollowables.remove(followable.getId());
        }
    }

    public void removeAll() {
        mFollowables.clear();
    }

    public void removeAllForType(FollowableType type) {
        // Removals go to a copy because removing from mFollowables while iterating its values view
        // would throw ConcurrentModificationException. The copy then replaces the field.
        Map<String, Followable> scopeFollowStatusMap = new HashMap<String, Followable>(mFollowables);

        for (Followable followable : mFollowables.values()) {
            if (followable != null && followable.getFollowableType() == type) {
                scopeFollowStatusMap.remove(followable.getId());
            }
        }
        mFollowables = scopeFollowStatusMap;
    }

    public Set<Followable> getFollowables() {
        // A new set is built on each call, so callers can change it without touching the cache,
        // though it holds the same followable objects.
        Set<Followable> followables = Sets.newHashSet();
        for (Followable followable : mFollowables.values()) {
            if (followable != null) {
                followables.add(followable);
            }
        }

        return followables;
    }

    public Set<Followable> getFollowablesForType(FollowableType type) {
        Set<Followable> followables = Sets.newHashSet();
        for (Followable followable : mFollowables.values()) {
            if (followable != null
                    && followable.getFollowableType() == type) {
                followables.add(followable);
            }
        }
        
        return followables;
    }

    public boolean isFollowing(String id) {
        // An entry counts as followed by its presence alone, so a cached followable whose
        // isFollowing() is false still makes this true.
        return mFollowables.containsKey(id);
    }
}
