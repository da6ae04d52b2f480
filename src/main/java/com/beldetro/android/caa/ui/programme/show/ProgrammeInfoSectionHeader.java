/*
 * A header row for a programme info section that inflates its own layout and shows a title, an
 * optional "more" label and a bottom border. Each of the three constructors funnels into init, so
 * the child views are looked up and the title is read from the XML attributes however the view is
 * created. When built from code, attrs is null and the title starts empty until setTitle is
 * called.
 */
package com.beldetro.android.caa.ui.programme.show;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;

public class ProgrammeInfoSectionHeader extends RelativeLayout {

    private TextView txtMore;
    private TextView txtTitle;
    private View mBorderBottom;

    public ProgrammeInfoSectionHeader(Context context) {
        super(context);
        init(null);
    }

    public ProgrammeInfoSectionHeader(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs);
    }

    public ProgrammeInfoSectionHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Passing this as the root attaches the inflated children directly under this
        // RelativeLayout, which is why the findViewById calls below can find them.
        View.inflate(getContext(), R.layout.programme_info_section_header, this);

        txtMore = (TextView) findViewById(R.id.section_more);
        txtTitle = (TextView) findViewById(R.id.section_title);
        mBorderBottom = findViewById(R.id.border_bottom);

        // set the title from the xml attrs
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ProgrammeInfoSectionHeader);
        // Index 0 is the first attribute of the ProgrammeInfoSectionHeader styleable; if that
        // attribute is not set, getString returns null and the title shows no text.
        txtTitle.setText(a.getString(0));
        // The TypedArray must be recycled once it has been read, and it cannot be used after this
        // call.
        a.recycle();
    }

    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    public void showMoreLabel(boolean showMore) {
        // INVISIBLE rather than GONE keeps the label's space in the layout, so the title does not
        // shift when the label is toggled.
        txtMore.setVisibility(showMore ? View.VISIBLE : View.INVISIBLE);
        // The header's enabled state follows the label, so it is enabled only while "more" is
        // shown.
        setEnabled(showMore);
    }

    public void hideBorderBottom() {
        mBorderBottom.setVisibility(View.GONE);
    }
}
