/*
 * Feeds a chip auto-complete text view with friends from three sources held in a shared
 * FriendsToInvite model: app friends, Facebook friends and e-mail contacts. Typing runs
 * FriendsFilter, which copies the model's lists under its lock, matches names against the typed
 * prefix, and writes the three filtered lists back into the model before notifying it. Positions
 * are laid out as the three filtered lists one after another. The drop-down rows themselves are
 * blank views, and the drop-down is dismissed after each filter pass.
 */
package com.beldetro.android.caa.ui.invite;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.beldetro.android.caa.share.FriendSelector;
import com.beldetro.android.caa.share.FriendsToInvite;
import com.beldetro.android.caa.ui.shared.ChipMultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/***
 * Adapter for Chips to be populated from user's friend list.
 *
 */
public class InviteFriendsMergedAdapter extends BaseAdapter implements Filterable {

    /**
     * The model holds both full and filtered lists; this adapter reads the filtered ones and its
     * filter writes them.
     */
    private FriendsToInvite mModel;
    private ChipMultiAutoCompleteTextView mChipView;
    private FriendsFilter mFilter;

    public InviteFriendsMergedAdapter(FriendsToInvite friendsList,
            ChipMultiAutoCompleteTextView autoCompleteTextView) {
        mModel = friendsList;
        mChipView = autoCompleteTextView;
    }

    @Override
    public Filter getFilter() {
        // Created lazily and then reused, so repeated typing goes through one Filter instance.
        if (mFilter == null) {
            mFilter = new FriendsFilter();
        }
        return mFilter;
    }

    @Override
    public int getCount() {
        // The sum of the three filtered list sizes, matching the position layout used by getItem.
        return mModel.getFilteredTotalSize();
    }

    @Override
    public Object getItem(int position) {
        // Positions run Beldetro friends, then Facebook friends, then e-mail contacts. For example,
        // with 2, 3 and 4 entries, position 3 is Facebook index 1 and position 6 is contact index
        // 1.
        if (position >= (mModel.getFilteredBeldetroFriendsSize() + mModel
                .getFilteredFacebookFriendsSize())) {
            position = position - mModel.getFilteredBeldetroFriendsSize()
                    - mModel.getFilteredFacebookFriendsSize();
            return mModel.getFilteredEmailContacts().get(position);
        } else if (position >= mModel.getFilteredBeldetroFriendsSize()) {
            position = position - mModel.getFilteredBeldetroFriendsSize();
            return mModel.getFilteredFacebookFriends().get(position);
        } else {
            return mModel.getFilteredBeldetroFriends().get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are plain empty views.
        return convertView == null ? new View(parent.getContext()) : convertView;
    }

    private class FriendsFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            ArrayList<FriendSelector> filteredBeldetroFriends;
            ArrayList<FriendSelector> filteredFbFriends;
            ArrayList<FriendSelector> filteredContactsFriends;
            List<FriendSelector> filteredBeldetroFriendsResult;
            List<FriendSelector> filteredFbFriendsResult;
            List<FriendSelector> filteredContactsFriendsResult;

            // Obtain copy of lists
            synchronized (FriendsToInvite.sDataLock) {
                // Copies are made while holding the shared lock so matching can then run on the
                // filter's worker thread without holding it and without seeing the lists change
                // mid-loop.
                filteredBeldetroFriends = new ArrayList<FriendSelector>(mModel.getBeldetroFriends());
                filteredFbFriends = new ArrayList<FriendSelector>(mModel.getFacebookFriends());
                filteredContactsFriends = new ArrayList<FriendSelector>(mModel.getEmailContacts());
            }

            // An empty or null constraint keeps every entry, returning the full copies.
            if (constraint == null || constraint.length() == 0) {
                results.values = new Triplet<List<FriendSelector>, List<FriendSelector>, List<FriendSelector>>(
                        filteredBeldetroFriends, filteredFbFriends, filteredContactsFriends);
                results.count = filteredBeldetroFriends.size() + filteredFbFriends.size()
                        + filteredContactsFriends.size();
            } else {
                // Both the prefix and each name are lowercased with the default locale so matching
                // ignores case.
                String prefixString = constraint.toString().toLowerCase(Locale.getDefault());

                filteredBeldetroFriendsResult = searchFriendsByPrefix(filteredBeldetroFriends,
                        prefixString);
                filteredFbFriendsResult = searchFriendsByPrefix(filteredFbFriends, prefixString);
                filteredContactsFriendsResult = searchFriendsByPrefix(filteredContactsFriends,
                        prefixString);

                results.values = new Triplet<List<FriendSelector>, List<FriendSelector>, List<FriendSelector>>(
                        filteredBeldetroFriendsResult, filteredFbFriendsResult,
                        filteredContactsFriendsResult);
                results.count = filteredBeldetroFriendsResult.size()
                        + filteredFbFriendsResult.size() + filteredContactsFriendsResult.size();
            }

            return results;
        }

        private List<FriendSelector> searchFriendsByPrefix(ArrayList<FriendSelector> friends,
                String prefixString) {
            List<FriendSelector> matchingFriends = new ArrayList<>();
            final int count = friends.size();

            for (int i = 0; i < count; i++) {
                final FriendSelector value = friends.get(i);
                // A friend matches if the whole name or any space-separated word starts with the
                // prefix: "ann" matches "Mary Ann Lee" through its second word.
                final String valueText = value.getFriend().getName().toLowerCase(Locale.getDefault());
                if (valueText.startsWith(prefixString)) {
                    matchingFriends.add(value);
                } else {
                    // This branch stops at the first matching word, so each friend is added at
                    // most once.
                    final String[] words = valueText.split(" ");
                    for (String word : words) {
                        if (word.startsWith(prefixString)) {
                            matchingFriends.add(value);
                            break;
                        }
                    }
                }
            }
            return matchingFriends;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            @SuppressWarnings("unchecked")
            Triplet<List<FriendSelector>, List<FriendSelector>, List<FriendSelector>> filteredTripletFriends = (Triplet<List<FriendSelector>, List<FriendSelector>, List<FriendSelector>>) results.values;

            // Runs on the UI thread, as Filter delivers results there, so the model's filtered
            // lists are only replaced on that thread.
            List<FriendSelector> beldetroFriends = filteredTripletFriends.first;
            List<FriendSelector> facebookFriends = filteredTripletFriends.second;
            List<FriendSelector> emailContacts = filteredTripletFriends.third;

            mModel.setFilteredBeldetroFriends(beldetroFriends);
            mModel.setFilteredFacebookFriends(facebookFriends);
            mModel.setFilteredContacts(emailContacts);

            // Listeners of the model are told once, after all three filtered lists have been set.
            mModel.notifyChanged();

            // Dismiss the drop down on the next frame so the
            // AutoCompleteTextView filtering does not reopen it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mChipView.dismissDropDown();
                }
            });
        }

        /**
         * Carries the three filtered lists together in FilterResults.values, which holds a single
         * object.
         */
        class Triplet<F, S, T> {
            F first;
            S second;
            T third;

            Triplet(F f, S s, T t) {
                this.first = f;
                this.second = s;
                this.third = t;
            }
        }
    }

}
