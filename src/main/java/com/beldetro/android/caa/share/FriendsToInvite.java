/*
 * Holds invite candidates and tells registered observers when they change. addFriends sorts
 * incoming candidates into in-app friends, Facebook friends keyed by Facebook id, and e-mail
 * contacts. It then drops Facebook entries that match an in-app friend, removes excluded in-app
 * ids, and rebuilds three name-sorted filtered lists, which a view can later replace through the
 * setFiltered methods. Mutation in addFriends, invalidate and the exclusion setter happens under
 * one static lock shared by every instance, and observers are notified after that lock is
 * released.
 */
package com.beldetro.android.caa.share;

import android.database.DataSetObservable;

import com.beldetro.android.caa.user.connector.user.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendsToInvite extends DataSetObservable {

    /**
     * Static, so every instance shares this one lock; it is public, so other code can hold it
     * while reading the lists.
     */
    public static final Object sDataLock = new Object();
    /**
     * Every in-app friend ever added, kept through invalidate; it is read only to find Facebook
     * duplicates.
     */
    private final List<FriendSelector> mOriginalBeldetroFriends = new ArrayList<FriendSelector>();
    /**
     * In-app friends minus the excluded ids; this is the list that selection and filtering read.
     */
    private final List<FriendSelector> mBeldetroUsersNotExcluded = new ArrayList<FriendSelector>();
    private final List<FriendSelector> mEmailContacts = new ArrayList<FriendSelector>();
    /**
     * Keyed by Facebook id, so adding a second candidate with the same Facebook id replaces the
     * first.
     */
    private final Map<String, FriendSelector> mFacebookFriends = new HashMap<String, FriendSelector>();
    private final List<FriendSelector> mFilteredZFriends = new ArrayList<FriendSelector>();
    private final List<FriendSelector> mFilteredFFriends = new ArrayList<FriendSelector>();
    private final List<FriendSelector> mFilteredEmailContacts = new ArrayList<FriendSelector>();
    /**
     * Kept across invalidate and applied both when it changes and on every later addFriends call.
     */
    private final List<String> mBeldetroUsersToExclude = new ArrayList<String>();

    public void invalidate() {
        // The original Beldetro list and the exclusion ids are kept.
        synchronized (sDataLock) {
            mBeldetroUsersNotExcluded.clear();
            mEmailContacts.clear();
            mFacebookFriends.clear();
            mFilteredZFriends.clear();
            mFilteredFFriends.clear();
            mFilteredEmailContacts.clear();
        }
        // Observers receive notifyInvalidated rather than notifyChanged, signalling that the data
        // is gone.
        notifyInvalidated();
    }

    public void setZebooxUserIdsToExclude(List<String> beldetroUserIdsToExclude) {
        boolean found = false;
        synchronized (sDataLock) {
            mBeldetroUsersToExclude.clear();
            mBeldetroUsersToExclude.addAll(beldetroUserIdsToExclude);
            // With no in-app friends loaded yet, the ids are only stored, and addFriends applies
            // them when friends arrive.
            if (!mBeldetroUsersNotExcluded.isEmpty()) {
                found = removeFriendsWithIds(mBeldetroUsersNotExcluded, mBeldetroUsersToExclude);
                if (found) {
                    updateFilteredFriendsList();
                }
            }
        }
        // Observers hear of a change only when some friend was removed.
        if (found) {
            notifyChanged();
        }
    }

    private boolean removeFriendsWithIds(List<FriendSelector> friends, List<String> ids) {
        boolean found = false;
        // Iterating a copy lets the original list be changed inside the loop without a
        // ConcurrentModificationException; remove matches by FriendSelector.equals, that is, by
        // id.
        for (FriendSelector zFriend : new ArrayList<FriendSelector>(friends)) {
            if (ids.contains(zFriend.getId())) {
                friends.remove(zFriend);
                found = true;
            }
        }
        return found;
    }

    public void addFriends(Collection<FriendSelector> friends) {
        if (friends != null && !friends.isEmpty()) {
            synchronized (sDataLock) {
                for (FriendSelector f : friends) {
                    if (f.isFriendFromFb()) {
                        // A Facebook candidate must carry a Facebook id to be keyed. A null id
                        // throws IllegalStateException partway through the batch, leaving the
                        // earlier candidates of that batch already stored and observers
                        // unnotified.
                        if (f.getFacebookId() == null) {
                            throw new IllegalStateException();
                        }
                        mFacebookFriends.put(f.getFacebookId(), f);
                    } else if (f.isFriendFromContacts()) {
                        mEmailContacts.add(f);
                    } else {
                        mOriginalBeldetroFriends.add(f);
                        mBeldetroUsersNotExcluded.add(f);
                    }
                }
                // Facebook friends who are already beldetro friends are listed only once
                for (FriendSelector zFriend : mOriginalBeldetroFriends) {
                    if (zFriend.getFacebookId() != null) {
                        if (mFacebookFriends.containsKey(zFriend.getFacebookId())) {
                            mFacebookFriends.remove(zFriend.getFacebookId());
                        }
                    }
                }
                // Exclusions run after each batch, so candidates added after
                // setZebooxUserIdsToExclude are filtered too.
                if (!mBeldetroUsersNotExcluded.isEmpty() && !mBeldetroUsersToExclude.isEmpty()) {
                    removeFriendsWithIds(mBeldetroUsersNotExcluded, mBeldetroUsersToExclude);
                }
                updateFilteredFriendsList();
            }
        }
        // Runs even when nothing was added, so a null or empty batch still notifies observers.
        notifyChanged();
    }

    public List<FriendSelector> getBeldetroFriends() {
        // Returns the live list, not a copy, so callers see later changes, and any edit they make
        // changes what getSelectedFriends returns.
        return mBeldetroUsersNotExcluded;
    }

    public List<FriendSelector> getFacebookFriends() {
        // Builds a fresh list on each call, sorted by name with case taken into account, so
        // editing the result leaves the map untouched.
        List<FriendSelector> fbFriendsList = new ArrayList<FriendSelector>(mFacebookFriends.values());
        Collections.sort(fbFriendsList, new Comparator<FriendSelector>() {

            @Override
            public int compare(FriendSelector lhs, FriendSelector rhs) {
                return lhs.getFriend().getName().compareTo(rhs.getFriend().getName());
            }
        });
        return fbFriendsList;
    }

    public List<FriendSelector> getEmailContacts() {
        return mEmailContacts;
    }

    public int getFilteredTotalSize() {
        return (mFilteredZFriends.size() + mFilteredFFriends.size() + mFilteredEmailContacts.size());
    }


    public int getFilteredBeldetroFriendsSize() {
        return mFilteredZFriends.size();
    }

    public int getFilteredFacebookFriendsSize() {
        return mFilteredFFriends.size();
    }

    public List<FriendSelector> getFilteredBeldetroFriends() {
        return mFilteredZFriends;
    }

    public List<FriendSelector> getFilteredFacebookFriends() {
        return mFilteredFFriends;
    }

    public List<FriendSelector> getFilteredEmailContacts() {
        return mFilteredEmailContacts;
    }

    /**
     * These setters replace a filtered list without taking the lock or notifying observers, and
     * they sort case-sensitively: "Zed" comes before "bob" because 'Z' is 90 and 'b' is 98.
     */
    public void setFilteredBeldetroFriends(List<FriendSelector> filteredBeldetroFriends) {
        mFilteredZFriends.clear();
        mFilteredZFriends.addAll(filteredBeldetroFriends);
        Collections.sort(mFilteredZFriends, new Comparator<FriendSelector>() {
            @Override
            public int compare(FriendSelector lhs, FriendSelector rhs) {
                return lhs.getFriend().getName().compareTo(rhs.getFriend().getName());
            }
        });
    }

    public void setFilteredFacebookFriends(List<FriendSelector> filteredFacebookFriends) {
        mFilteredFFriends.clear();
        mFilteredFFriends.addAll(filteredFacebookFriends);
        Collections.sort(mFilteredFFriends, new Comparator<FriendSelector>() {
            @Override
            public int compare(FriendSelector lhs, FriendSelector rhs) {
                return lhs.getFriend().getName().compareTo(rhs.getFriend().getName());
            }
        });
    }

    public void setFilteredContacts(List<FriendSelector> filteredContacts) {
        mFilteredEmailContacts.clear();
        mFilteredEmailContacts.addAll(filteredContacts);
        Collections.sort(mFilteredEmailContacts, new Comparator<FriendSelector>() {
            @Override
            public int compare(FriendSelector lhs, FriendSelector rhs) {
                return lhs.getFriend().getName().compareTo(rhs.getFriend().getName());
            }
        });
    }

    /**
     * Order is Beldetro friends, then Facebook friends in map order, then email contacts.
     */
    public List<User> getSelectedFriends() {
        // Reads the unfiltered lists, so a selected candidate hidden by the current filter is
        // still returned; selection is shared because the filtered lists hold the same
        // FriendSelector objects.
        List<User> selectedFriends = new ArrayList<User>();
        for (FriendSelector friendItem : mBeldetroUsersNotExcluded) {
            if (friendItem.isSelected()) {
                selectedFriends.add(friendItem.getFriend());
            }
        }
        for (FriendSelector friendItem : mFacebookFriends.values()) {
            if (friendItem.isSelected()) {
                selectedFriends.add(friendItem.getFriend());
            }
        }
        for (FriendSelector friendItem : mEmailContacts) {
            if (friendItem.isSelected()) {
                selectedFriends.add(friendItem.getFriend());
            }
        }

        return selectedFriends;
    }

    private void updateFilteredFriendsList() {
        // Resets the filtered lists to everything currently held; both callers run it under
        // sDataLock.
        mFilteredZFriends.clear();
        mFilteredFFriends.clear();
        mFilteredEmailContacts.clear();
        mFilteredZFriends.addAll(mBeldetroUsersNotExcluded);
        mFilteredFFriends.addAll(mFacebookFriends.values());
        mFilteredEmailContacts.addAll(mEmailContacts);
        Collections.sort(mFilteredZFriends, new Comparator<FriendSelector>() {
            @Override
            public int compare(FriendSelector lhs, FriendSelector rhs) {
                // Unlike the setters, this comparison ignores case, so "bob" sorts before "Zed".
                return lhs.getFriend().getName().compareToIgnoreCase(rhs.getFriend().getName());
            }
        });
        Collections.sort(mFilteredFFriends, new Comparator<FriendSelector>() {
            @Override
            public int compare(FriendSelector lhs, FriendSelector rhs) {
                return lhs.getFriend().getName().compareToIgnoreCase(rhs.getFriend().getName());
            }
        });
        Collections.sort(mFilteredEmailContacts, new Comparator<FriendSelector>() {
            @Override
            public int compare(FriendSelector lhs, FriendSelector rhs) {
                return lhs.getFriend().getName().compareToIgnoreCase(rhs.getFriend().getName());
            }
        });
    }
}
