/*
 * Character span that paints a mention in the dark text colour resource and the shared mention
 * typeface. It also carries the mention's entity type, its id and a display name that can be
 * replaced later.
 */
package com.beldetro.android.caa.ui.posts;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.tvrooms.models.data.EmbeddedEntity;

public class MentionSpan extends ForegroundColorSpan {

    private final EmbeddedEntity.EmbeddedEntityType mType;
    private final String mId;
    private CharSequence mDisplayName;
    private final Typeface mTypeface;

    public MentionSpan(Context context, EmbeddedEntity.EmbeddedEntityType type, String Id, CharSequence displayName) {
        // The colour is read from resources once, at construction, and fixed for the life of the
        // span.
        super(context.getResources().getColor(R.color.zbxDarkTextColor));

        mType = type;
        mId = Id;
        mDisplayName = displayName;
        // Uses the cached typeface from CommentViewUtils, so every MentionSpan shares one Typeface
        // instance.
        mTypeface = CommentViewUtils.getMentionTypeface(context);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The superclass applies the foreground colour; the typeface is set afterwards so both
        // apply to the paint.
        super.updateDrawState(ds);
        ds.setTypeface(mTypeface);
    }

    public CharSequence getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(CharSequence displayName) {
        mDisplayName = displayName;
    }

    public EmbeddedEntity.EmbeddedEntityType getType() {
        return mType;
    }

    public String getId() {
        return mId;
    }
}
