/*
 * Shows a user's label as white, all-caps light text on a coloured background, with text and
 * colour taken from the UserLabel a UserLabelHost returns. init styles the view once; bind fills
 * it or hides it.
 */
package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.user.connector.user.UserLabel;
import com.beldetro.android.caa.user.connector.user.UserLabelHost;
import com.beldetro.android.caa.utils.ColorUtils;
import com.beldetro.android.caa.utils.Logger;

/**
 * @see UserLabel
 */
public class UserLabelView extends TextView {

    private static final String TAG = UserLabelView.class.getSimpleName();

    public UserLabelView(Context context) {
        super(context);
        init();
    }

    public UserLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserLabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setAllCaps(true);
        setIncludeFontPadding(false);
        setTextColor(getResources().getColor(R.color.white));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.user_label));
        // mutate gives this view its own drawable state, so the setColor in bind does not recolour
        // other views using the same resource.
        setBackgroundDrawable(getResources().getDrawable(R.drawable.user_label).mutate());
        TypefaceUtil.setRobotoLight(this);
    }

    public void bind(UserLabelHost userLabelHost) {
        if (userLabelHost != null) {
            UserLabel userLabel = userLabelHost.getUserLabel();
            if (userLabel != null) {
                setVisibility(VISIBLE);
                setText(userLabel.getText());
                // The background set in init must be a GradientDrawable for the cast below.
                int color = ColorUtils.safelyParseColor(userLabel.getColor());
                ((GradientDrawable)getBackground()).setColor(color);
                return;
            }
        }

        // A null host or a host without a label is logged and the view is hidden.
        Logger.e(TAG, "UserLabelHost may not be null.");
        setVisibility(GONE);
    }
}
