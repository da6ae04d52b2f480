/*
 * Provides a multi-line comment field that suggests user and feed mentions while the user types
 * and turns a picked suggestion into a MentionSpan in the text. init sets up a MentionsAdapter fed
 * by a user filter and a feed filter, plus an item click listener. When a suggestion is picked,
 * the framework calls replaceText, which only stores the replacement; the click listener then
 * calls embedMention to find the typed text and swap in the span. A TextWatcher runs sanitizers
 * over existing spans after each edit. Moving the cursor without editing reruns filtering, so
 * suggestions follow the cursor.
 */
package com.beldetro.android.caa.ui.posts;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.MultiAutoCompleteTextView;

import com.beldetro.android.caa.IPerson;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.tvrooms.models.data.EmbeddedEntity;
import com.beldetro.android.caa.ui.posts.filters.FeedMentionsFilter;
import com.beldetro.android.caa.ui.posts.filters.UserMentionsFilter;
import com.beldetro.android.caa.ui.posts.sanitizers.FeedMentionsSanitizer;
import com.beldetro.android.caa.ui.posts.sanitizers.MentionsSanitizer;
import com.beldetro.android.caa.ui.posts.sanitizers.UserMentionsSanitizer;
import com.beldetro.android.caa.ui.posts.tokenizers.FeedMentionsTokenizer;
import com.beldetro.android.caa.ui.posts.tokenizers.SpanTokenizer;
import com.beldetro.android.caa.ui.posts.tokenizers.UserMentionsTokenizer;

import java.util.Collection;
import java.util.Locale;

public class CommentEditTextView extends MultiAutoCompleteTextView {

    private Context mContext;
    private UserMentionsFilter mUserMentionsFilter;
    private MentionsAdapter mMentionsAdapter;
    
    private String mPreviousText;
    private int mPreviousCursorPosition;
    
    /**
     * While sanitizing, the watcher detaches itself so that edits made by sanitizers do not
     * re-enter afterTextChanged. The detach and reattach happen only for non-empty text.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        
        // There is one sanitizer per mention type, and each span goes only to the sanitizer whose
        // type equals the span's type.
        MentionsSanitizer[] mSanitizers = new MentionsSanitizer[2];
        {
            mSanitizers[0] = new UserMentionsSanitizer();
            mSanitizers[1] = new FeedMentionsSanitizer();
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        
        @Override
        public void afterTextChanged(Editable s) {
            if(!TextUtils.isEmpty(s)) {
                removeTextChangedListener(this);
                
                // The span array is taken once, before any sanitizer runs, so the loop visits the
                // spans that existed at that moment.
                MentionSpan[] mentions = s.getSpans(0, s.length(), MentionSpan.class);
                for (MentionSpan mention : mentions) {
                    for (MentionsSanitizer sanitizer : mSanitizers) {
                        if(mention.getType() == sanitizer.getSanitizerType()) {
                            sanitizer.sanitizeMention(mention, CommentEditTextView.this);
                        }
                    }
                }
                
                addTextChangedListener(this);
            }
        }
    };
    /**
     * Holds the text the framework passes to replaceText when a suggestion is picked, until the
     * item click listener hands it to embedMention.
     */
    private CharSequence mTextToReplaceDelayed;

    public CommentEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CommentEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommentEditTextView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // In a layout editor preview, no tokenizer, filters, adapter or listeners are set up.
        if(isInEditMode()) {
            return;
        }
        
        // A threshold of 1 lets a single character start filtering.
        setThreshold(1);
        
        mContext = context;

        setTokenizer(new SpanTokenizer());
        addTextChangedListener(mTextWatcher);
        
        // These tokenizers go to the filters and are reused by embedMention to end the inserted
        // span.
        final UserMentionsTokenizer userMentionsTokenizer = new UserMentionsTokenizer();
        final FeedMentionsTokenizer feedMentionsTokenizer = new FeedMentionsTokenizer();
        mUserMentionsFilter = new UserMentionsFilter(this, userMentionsTokenizer);
        FeedMentionsFilter feedMentionsFilter = new FeedMentionsFilter(this, feedMentionsTokenizer);
        mMentionsAdapter = new MentionsAdapter(mUserMentionsFilter, feedMentionsFilter);
        setAdapter(mMentionsAdapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                // replaceText has already run by now and stored mTextToReplaceDelayed, so only the
                // tokenizer still has to be chosen, by model type. Models of any other type embed
                // nothing.
                MentionModel model = mMentionsAdapter.getItem(position);
                
                switch (model.getType()) {
                    case USER_MENTION:
                        embedMention(mTextToReplaceDelayed, userMentionsTokenizer, model);
                        break;
                    case FEED_MENTION:
                        embedMention(mTextToReplaceDelayed, feedMentionsTokenizer, model);
                        break;
                    default:
                        break;
                }

            }
        });

        setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    }
    
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        
        // Only a collapsed cursor is handled, and only then are mPreviousText and
        // mPreviousCursorPosition updated, so a range selection leaves them as they were.
        if (selStart == selEnd) {
            String currentText = getText().toString();
            boolean isTextUnChanged = currentText.equals(mPreviousText);
            boolean isCursorPositionChanged = selStart != mPreviousCursorPosition;
            mPreviousText = currentText;
            mPreviousCursorPosition = selStart;

            // Filtering reruns only when the cursor moved and the text stayed the same, for
            // example when tapping from one word to another. Nothing runs at position 0.
            if(isTextUnChanged && isCursorPositionChanged && selStart > 0) {
                boolean enoughToFilter = enoughToFilter();
                if(enoughToFilter) {
                    if (getFilter() != null) {
                        // Try to filter out the username behind the cursor.
                        performFiltering(getText(), 0);
                    }
                } else {
                    // When the text before the cursor is too short to filter, the dropdown closes
                    // and the filter runs with null to clear its results.
                    dismissDropDown();
                    if (getFilter() != null) {
                        getFilter().filter(null);
                    }
                }
            }
        }
    }
    
    /**
     * Adds the content's author, and the crosspost author when a crosspost exists and is non-null.
     * Null content is ignored.
     */
    public void addContentAuthorsToAutoComplete(FeedContent content) {
        if(content != null) {
            mUserMentionsFilter.addUserToAutoComplete(content.getAuthor());
    
            if(content.hasCrosspostContent()) {
                FeedContent crosspost = content.getCrosspostContent();
                if(crosspost != null) {
                    mUserMentionsFilter.addUserToAutoComplete(crosspost.getAuthor());
                }
            }
        }
    }

    /**
     * Add a collection of {@link IPerson}s to the auto-complete list.
     * 
     * @param users the users to add
     */
    public void addUsersToAutoComplete(Collection<? extends IPerson> users) {
        mUserMentionsFilter.addUsersToAutoComplete(users);
    }

    public void addUserToAutoComplete(IPerson user) {
        mUserMentionsFilter.addUserToAutoComplete(user);
    }

    public MentionSpan[] getMentions() {
        Editable editable = getText();
        MentionSpan[] chips = editable.getSpans(0, editable.length(), MentionSpan.class);
        // Returns null rather than an empty array when there are no mention spans, so callers must
        // check for null.
        return (chips == null || chips.length == 0) ? null : chips;
    }

    @Override
    protected void replaceText(CharSequence text) {
        // do not replace the text here. Instead, store the replacement text and embed it in the
        // item click listener above
        mTextToReplaceDelayed = text;
    }

    /**
     * Replaces the first case-sensitive occurrence of textToBeReplaced with the model's name
     * wrapped in a MentionSpan. Empty text, a null model or an empty name returns before the
     * watcher is touched.
     */
    public void replaceTextWithMention(String textToBeReplaced, MentionModel mentionModel) {
        if (TextUtils.isEmpty(textToBeReplaced) || mentionModel == null) {
            return;
        }

        if (TextUtils.isEmpty(mentionModel.getName())) {
            return;
        }

        // Prevent text change callbacks
        removeTextChangedListener(mTextWatcher);

        Editable editable = getText();

        // For example, in "hi @ann" with textToBeReplaced "@ann", startIndex is 3 and endIndex is
        // 7. If the text is absent, indexOf gives -1 and nothing is replaced, but the watcher is
        // still re-added.
        int startIndex = editable.toString().indexOf(textToBeReplaced);
        int endIndex = startIndex + textToBeReplaced.length();

        if (startIndex >= 0 && endIndex > startIndex) {
            if (endIndex <= editable.length()) {
                SpannableString spanString = new SpannableString(mentionModel.getName());
                spanString.setSpan(new MentionSpan(mContext, mentionModel.getType(), mentionModel.getId(), mentionModel
                        .getName()), 0, mentionModel.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                editable.replace(startIndex, endIndex, spanString);
                // Clears any input method composing region that may still cover the replaced
                // range.
                clearComposingText();
            }
        }

        addTextChangedListener(mTextWatcher); // add callbacks back
    }

    /**
     * Finds the text the user typed for this mention near the cursor and replaces it with a
     * MentionSpan over text, ended by the tokenizer's terminator.
     */
    private void embedMention(CharSequence text, Tokenizer tokenizer, MentionModel mentionModel) {

        // Prevent text change callbacks
        removeTextChangedListener(mTextWatcher);

        Editable editable = getText();
        int cursorPosition = getSelectionEnd();
        int start = 0;
        int end = 0;

        // A user mention takes the last case-insensitive occurrence of the matched text before the
        // cursor. For example, with "@Ann hi @an" and the cursor at 11, matched text "an" gives
        // start 9 and end 11, and the '@' check below moves start to 8.
        if (mentionModel.getType() == EmbeddedEntity.EmbeddedEntityType.USER_MENTION) {
            // Find the username to be highlighted
            String textUpToCursor = editable.subSequence(0, cursorPosition).toString();
            start = textUpToCursor.toLowerCase(Locale.getDefault()).lastIndexOf(
                    mentionModel.getMatchedText().toLowerCase(Locale.getDefault()));
            end = start + mentionModel.getMatchedText().length();
        } else if (mentionModel.getType() == EmbeddedEntity.EmbeddedEntityType.FEED_MENTION) {
            // Find the matched feed text around the cursor
            Pair<Integer, Integer> matchePositions = findMatchingSubstringAroundCursor(editable.toString(), mentionModel.getMatchedText(), cursorPosition);
            if (matchePositions != null) {
                start = matchePositions.first;
                end = matchePositions.second;
            }
        }

        // A missing match (start -1, or both 0) or a range past the end of the text skips the
        // replacement.
        if (start >= 0 && end > start) {
            if (end <= editable.length()) {
                if (mentionModel.getType() == EmbeddedEntity.EmbeddedEntityType.USER_MENTION) {
                    if (start > 0 && editable.charAt(start - 1) == '@') {
                        // include @ symbol in replaced text
                        start -= 1;
                    }
                }
                
                // The span wraps the stored replacement text, not the model's name as in
                // replaceTextWithMention.
                SpannableString spanString = new SpannableString(text);

                spanString.setSpan(new MentionSpan(mContext, mentionModel.getType(), mentionModel.getId(), text), 0, text
                        .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                
                editable.replace(start, end, tokenizer.terminateToken(spanString));
                clearComposingText();
            }
        }
        
        addTextChangedListener(mTextWatcher); // add callbacks back
    }

    /**
     * Find a substring within a larger string that matches a provided string "containingString"
     * and contains the cursor position. Repeated whitespace in the larger string is skipped.
     * If the cursor position is at one of the edges of the matching string, it will be included.
     * 
     * @return Pair containing the start and end positions of the matching substring, or null.
     */
    Pair<Integer, Integer> findMatchingSubstringAroundCursor(String string, String containingString, int cursorPosition) {
        // Both strings are lowercased, so the match ignores case.
        string = string.toLowerCase(Locale.getDefault());
        containingString = containingString.toLowerCase(Locale.getDefault());

        int startIndex = 0;
        int endIndex = 0;
        int matchStartIndex = 0; //position of 1st matching character in substring
        int refIndex = 0; // keeps track of matching characters in target string.

        // The loop goes one step past the last character, so a run that reaches the end of the
        // string is closed by the else branch when i equals string.length().
        for (int i = 0; i <= string.length(); i++) {
            // Within a run of whitespace only the last character is compared, so several spaces in
            // the text can match one space in containingString.
            if ((i + 1) < string.length() && Character.isWhitespace(string.charAt(i)) && Character.isWhitespace(string.charAt(i+1))) {
                // Skip repetitive whitespaces. Cursor position might be wrong otherwise
                continue;
            }
            
            // compare character by character
            if (i < string.length() && containingString.length() > refIndex && string.charAt(i) == containingString.charAt(refIndex)) {
                if (refIndex == 0) {
                    // if this character is the first valid character matching the provided substring
                    matchStartIndex = i;
                }
                refIndex += 1;
            } else {
                // no match found. start the search again.
                refIndex = 0;
                // A mismatch closes the current run: the candidate runs from matchStartIndex to i,
                // exclusive. Any matched prefix of containingString counts as a candidate.
                startIndex = matchStartIndex; // record a confirmed possibility
                endIndex = i;
                
                // If the cursor lies in whitespace before the candidate, it moves forward over
                // that whitespace, stopping at the first non-whitespace character.
                while (startIndex > cursorPosition) {
                    // cursor position is in whitespace before the match. Move it forward.
                    if (Character.isWhitespace(string.charAt(cursorPosition))) {
                        cursorPosition++;
                    } else {
                        break;
                    }
                }
                
                // Accepts when the cursor is from the candidate's start to its end inclusive, or
                // one past the end if the character at the end is whitespace. For example, with
                // "see bbc one", "bbc" and cursor 5, the run 4..7 closes at the space at 7, and
                // (4, 7) is returned.
                if (endIndex > startIndex && cursorPosition >= startIndex && (cursorPosition <= endIndex || cursorPosition == (endIndex+1) && Character.isWhitespace(string.charAt(endIndex)))) {
                    // check whether the cursor position is within matching substring boundaries.
                    return new Pair<>(startIndex, endIndex);
                }
                // After a rejected candidate the search starts over; if the mismatching character
                // equals the first character of containingString, it begins a new run of length 1.
                startIndex = matchStartIndex = i + 1; //Skip the current character unless it starts a new match
                if (i < string.length() && containingString.length() > 0 && string.charAt(i) == containingString.charAt(0)) {
                    startIndex = matchStartIndex = i;
                    refIndex = 1;
                }
            }
        }

        // No candidate contained the cursor.
        return null;
    }
}
