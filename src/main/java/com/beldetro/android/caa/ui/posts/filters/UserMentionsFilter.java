/*
 * Keeps an in-memory list of persons, with no duplicates and sorted by name, and matches the typed
 * token against it. The add methods and filterSync share mLock. Filtering works on a snapshot, so
 * persons added during a filter pass do not affect that pass. A person matches when the token is a
 * case-insensitive prefix of the whole name or of any space-separated word in it.
 */
package com.beldetro.android.caa.ui.posts.filters;

import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

import com.beldetro.android.caa.IPerson;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.tvrooms.models.data.EmbeddedEntity;
import com.beldetro.android.caa.ui.posts.MentionModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class UserMentionsFilter extends MentionsFilter {

    /**
     * Guards every read and write of mUsers.
     */
    private final Object mLock = new Object();
    /**
     * Duplicates are detected with indexOf, so through equals.
     */
    private final List<IPerson> mUsers = new LinkedList<IPerson>();

    public UserMentionsFilter(MultiAutoCompleteTextView multiAutoCompleteTextView, MultiAutoCompleteTextView.Tokenizer tokenizer) {
        super(multiAutoCompleteTextView, tokenizer);
    }

    @Override
    protected List<MentionModel> filterSync(CharSequence constraint) {
        List<MentionModel> suggestions = new LinkedList<MentionModel>();
        if (!TextUtils.isEmpty(constraint)) {
            final ArrayList<IPerson> values;
            // Copying under the lock lets the loop run unlocked without concurrent adds changing
            // the list beneath it.
            synchronized (mLock) {
                values = new ArrayList<IPerson>(mUsers);
            }

            final String constraintString = constraint.toString().toLowerCase(Locale.getDefault());
            for (final IPerson person : values) {
                final String name = person.getName().toLowerCase(Locale.getDefault());
                // "jo" matches "John Smith" here, and "sm" matches it in the word loop. The
                // continue and the break add each person at most once.
                if (name.startsWith(constraintString)) {
                    suggestions.add(new MentionModel(EmbeddedEntity.EmbeddedEntityType.USER_MENTION, person.getId(), person.getName(), constraintString,
                            person.getImageUrl(), person.getFollowableType().getLabel()));
                    continue;
                }
                // Splits on single spaces only, so the "ann" in "mary-ann" is not a word.
                for (final String word : name.split(" ")) {
                    if (word.startsWith(constraintString)) {
                        suggestions.add(new MentionModel(EmbeddedEntity.EmbeddedEntityType.USER_MENTION, person.getId(), person.getName(), constraintString,
                                person.getImageUrl(), person.getFollowableType().getLabel()));
                        break;
                    }
                }
            }
        }
        return suggestions;
    }

    public void addContentAuthorsToAutoComplete(FeedContent blabberContent) {
        if(blabberContent != null) {
            // For a crosspost, the crossposted content's author is added as well.
            addUserToAutoComplete(blabberContent.getAuthor());
            if (blabberContent.hasCrosspostContent()) {
                FeedContent content = blabberContent.getCrosspostContent();
                if (content != null) {
                    addUserToAutoComplete(content.getAuthor());
                }
            }
        }
    }

    public void addUserToAutoComplete(IPerson user) {
        synchronized (mLock) {
            // This path requires isUser(), while the bulk path requires a non-null id instead.
            if (user != null && user.isUser() && mUsers.indexOf(user) == -1) {
                mUsers.add(user);
                sortUsers();
            }
        }
    }

    public void addUsersToAutoComplete(Collection<? extends IPerson> users) {
        synchronized (mLock) {
            for (IPerson user : users) {
                if (user != null && user.getId() != null && mUsers.indexOf(user) == -1) {
                    mUsers.add(user);
                }
            }
            // Sorts once after the whole batch, not once per added user.
            sortUsers();
        }
    }

    private void sortUsers() {
        // Called only while mLock is held; the order ignores case.
        Collections.sort(mUsers, new Comparator<IPerson>() {
            @Override
            public int compare(IPerson lhs, IPerson rhs) {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });
    }
}
