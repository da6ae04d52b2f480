/*
 * A single alert card, built by AlertsView for each alert it shows. setInfo fills the inflated
 * layout from an Alert, hiding any part the alert leaves empty. If the alert has a click intent or
 * runnable, it wires one listener to both the main panel and the call-to-action button. The active
 * flag makes the first tap dismiss the card through the parent AlertsView and run the action, and
 * makes later taps do nothing. AlertsView sets active again once the fade-in ends.
 */
package com.beldetro.android.caa.ui.alerts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.notifications.Alert;
import com.beldetro.android.caa.utils.Logger;

import images.ZeeNetworkImageView;

import java.util.Locale;

/**
 * Represents the content and layout of a single alert that can be shown
 */
public class AlertView extends LinearLayout {
	protected static final String TAG = AlertView.class.getSimpleName();

	private TextView txtTitle;
	private TextView txtMessage;
	private ZeeNetworkImageView image;
    private ZeeNetworkImageView programmeImage;
	private TextView mCallToActionBtn;
	private View mDivider;
	private View mainPanel;
	/**
	 * The AlertsView that owns this card, used on click to dismiss it. It is only set by the
	 * two-argument constructor.
	 */
	private AlertsView parent;
	private Alert info;
	/**
	 * True while a tap may still act. It is cleared on the first handled click so a double tap
	 * cannot dismiss twice or launch the action twice.
	 */
	private boolean active;

	/**
	 * The only constructor that inflates the layout and sets the parent. Cards built with the
	 * other constructors have null child views, so setInfo would fail on them.
	 */
	public AlertView(Context context, AlertsView parent) {
		super(context);
		this.parent = parent;
		init();
	}

	public AlertView(Context context) {
		super(context);
	}

	public AlertView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlertView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void init() {
		inflate(getContext(), R.layout.alert_view, this);
		image = (ZeeNetworkImageView) findViewById(R.id.alert_icon);
        programmeImage = (ZeeNetworkImageView) findViewById(R.id.alert_programme_image);

		txtTitle = (TextView) findViewById(R.id.alert_title);
		txtMessage = (TextView) findViewById(R.id.alert_message);
		mainPanel = findViewById(R.id.alert_main);
		mDivider = findViewById(R.id.alert_button_divider);
		mCallToActionBtn = (TextView) findViewById(R.id.alert_call_to_action_button);
	}

	/**
	 * Visibility is only ever set to GONE here, never back to VISIBLE, so this expects a freshly
	 * inflated card, which AlertsView.showAlert provides for each alert.
	 */
	public void setInfo(final Alert info) {
		this.info = info;

		// The icon source is chosen in order: a remote URL (cropped, bordered if requested), else
		// a positive resource id (centered, no border), else the icon is hidden.
		if (info.getImageUrl() != null) {
			image.setImageUrl(info.getImageUrl());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);

			if (info.isImageBorderRequired()) {
				image.setBorder(R.drawable.imageborder_white_clear_fill);
			}

			else {
				image.setBorder(0);
			}

		}

		else if (info.getIconResId() > 0) {
			image.setImageResource(info.getIconResId());
			image.setScaleType(ImageView.ScaleType.CENTER);
			image.setBorder(0);
		}

		else {
			image.setVisibility(View.GONE);
		}

        // The programme image only stands in when there is no icon. For example, an alert with no
        // URL and icon id 0 but a programme URL shows only the programme image.
        if (image.getVisibility() == View.GONE && info.getProgrammeImageUrl() != null) {

            // use the programme image
            programmeImage.setImageUrl(info.getProgrammeImageUrl());
            programmeImage.setBorder(R.drawable.imageborder_white_clear_fill);

        } else {
            // hide the programme image
            programmeImage.setVisibility(View.GONE);
        }

		CharSequence title = info.getTitle(getContext());
		if (title != null) {
			txtTitle.setText(title);
		}

		else {
			txtTitle.setVisibility(View.GONE);
		}

		CharSequence message = info.getMessage(getContext());
		if (message != null) {
			txtMessage.setText(message);
		}

		else {
			txtMessage.setVisibility(View.GONE);
		}

		// With neither action the card is passive, so the divider and button are removed and the
		// panel ignores taps.
		if (info.getClickIntent() == null && info.getClickRunnable() == null) {
			mDivider.setVisibility(View.GONE);
			mCallToActionBtn.setVisibility(View.GONE);
			mainPanel.setOnClickListener(null);
			mainPanel.setClickable(false);
		}

		else {
			mDivider.setVisibility(View.VISIBLE);
			mCallToActionBtn.setVisibility(View.VISIBLE);
			mainPanel.setClickable(false);

			OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (active) {
                        active = false;
                        // The card is dismissed before the action runs, so the alert fades out
                        // even if the intent fails to start.
                        parent.dismissCurrentAlert();
                        if (info.getClickRunnable() != null) {
                            info.getClickRunnable().run(getContext());
                        }
                        if (info.getClickIntent() != null) {
                            // Any failure to start the activity is logged and swallowed so the tap
                            // does not crash the host screen.
                            try {
                                getContext().startActivity(info.getClickIntent());
                            } catch (Exception ex) {
                                Logger.e(TAG, "Error launching click intent", ex);
                            }
                        }
                    }
                }
            };

			mainPanel.setOnClickListener(clickListener);
			mCallToActionBtn.setOnClickListener(clickListener);
			// The verb is upper-cased in the device locale, so "view" becomes "VIEW".
			mCallToActionBtn.setText(info.getCallToActionVerb(getContext()).toUpperCase(Locale.getDefault()));
		}

		active = true;
	}

	public Alert getInfo() {
		return info;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public TextView getMessage() {
		return txtMessage;
	}

	/**
	 * Returns the number of characters in the message, not a font size. It returns 0 when the
	 * layout was never inflated.
	 */
	public int getTextSize() {
		return txtMessage != null ? txtMessage.getText().length() : 0;
	}
}
