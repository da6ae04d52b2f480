/*
 * A settings-menu row that inflates its own layout and reads a title, an icon and a fragment class
 * name from XML attributes. Its background changes with selection, and getFragment builds the
 * named fragment on request.
 */
package com.beldetro.android.caa.ui.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;

public class SettingsMainItemView extends RelativeLayout {

	private RelativeLayout mHolder;
	private TextView mButtonTitle;
	private String mFragmentClassName;
	private ImageView mIconImage;

	public SettingsMainItemView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public SettingsMainItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SettingsMainItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		View.inflate(context, R.layout.settings_main_item_view, this);

		mHolder = (RelativeLayout) findViewById(R.id.settings_button_holder);
		mButtonTitle = (TextView) findViewById(R.id.settings_button_title);
		mIconImage = (ImageView) findViewById(R.id.settings_button_icon);

		// The Roboto typeface is skipped in the layout editor and applied only at runtime.
		if(!isInEditMode()) {
			TypefaceUtil.setRobotoMedium(mButtonTitle);
        }

		// Load attributes: 0 = icon, 1 = title, 2 = fragment class name
		if(attrs != null) {
			// Attributes are read only when the view comes from XML, so the one-argument
			// constructor leaves the title, icon and class name unset. The TypedArray is recycled
			// after use.
			final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsMainItemView);
			final CharSequence title = a.getText(R.styleable.SettingsMainItemView_android_text);
			if (title != null) {
				mButtonTitle.setText(title);
			}

			final int iconResId = a.getResourceId(R.styleable.SettingsMainItemView_android_icon, 0);
			// A resource id of 0 means no icon was given, so the layout's default image stays.
			if (iconResId != 0) {
				setIcon(iconResId);
			}

			mFragmentClassName = a.getString(R.styleable.SettingsMainItemView_fragment);
			a.recycle();
		}
	}

	/**
	 * Sets the selection state of the item
	 * @param value true to set the item to selected, false to deselect it
	 */
	public void setSelectedState(boolean value) {
		if (value) {
			mHolder.setBackgroundResource(R.drawable.setting_menu_item_selected);
		} else {
			mHolder.setBackgroundResource(R.drawable.setting_menu_item_bg);
		}
		// Forces a redraw so the new background shows at once.
		invalidate();
	}

	public void setTitle(final int rstring) {
		if (mButtonTitle != null) {
			mButtonTitle.setText(rstring);
		}
	}

	public void setIcon(final int drawable) {
		if (mIconImage != null) {
			mIconImage.setImageResource(drawable);
		}
	}

	public Fragment getFragment() {
		Fragment result;
		if (mFragmentClassName != null) {
            // Creates a fresh instance with no arguments on every call; without a class name the
            // result is null.
            result = Fragment.instantiate(getContext(), mFragmentClassName, null);
		} else {
			result = null;
		}
		return result;
	}
}
