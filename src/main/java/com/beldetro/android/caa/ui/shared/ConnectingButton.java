/*
 * Draws a connect button with two panels from the inflated layout: a connecting panel with text,
 * left icon and progress bar, and a connected panel with a display name, social icon and right
 * icon. Each setStateTo method records mState and shows or hides parts of the panels. A click on
 * the whole view goes to the disconnected listener only in the DISCONNECTED and NO_LOCAL_TOKEN
 * states, while the connected listener is set directly on the connected panel. Styled attributes
 * read in init set texts, icons, colour and the two visibility flags, which the update methods
 * then apply.
 */
package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldetro.android.caa.R;

public class ConnectingButton extends FrameLayout {
	
	/**
	 * Chooses whether a click on the view is forwarded; in CONNECTED and CONNECTING it is not.
	 */
	enum State {
		CONNECTED,
		CONNECTING,
		DISCONNECTED,
		NO_LOCAL_TOKEN
		};
	
	private TextView mTextView;
	private ImageView mLeftImageView;
	private ProgressBar mProgressView;
	private ImageView mConnectedSocialIcon;
	private TextView mConnectedSocialDisplayName;
	
	private View mConnectedPanel;
	private View mConnectedCancelButton;
	private TextView mConnectedText;
	private String mConnectedNoLocalTokenString;
	private View mConnectingButtonPanel;
	private ImageView mConnectedRightIcon;
	private OnClickListener mDisconnectedClickListener;
	private OnClickListener mConnectedClickListener;
	private State mState = State.DISCONNECTED;
	private String mDisconnectedButtonText;
	/**
	 * Text shown by setStateToConnecting() without an argument; set by attribute index 5.
	 */
	private String mConnectingText = "";
	
	/**
	 * Flags set by the setters or by attribute indices 6 and 7.
	 */
	private boolean mIsConnectingTextVisible = true;
	private boolean mIsDrawableVisible = true;
	
	@Override
	public void setEnabled(boolean enabled) {
		// The inner panel is enabled and disabled together with this view.
		mConnectingButtonPanel.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	public ConnectingButton(Context context) {
		super(context);
		init(context, null);
	}
	
	public ConnectingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ConnectingButton(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		init(context, attrs);
	}	
	
	public void setDisconnectedClickListener(OnClickListener connectClickListener) {
		mDisconnectedClickListener = connectClickListener;
	}
	
	public void setConnectedClickListener(OnClickListener connectClickListener) {
		// Set on the connected panel itself, so it does not go through the state switch in init.
		mConnectedPanel.setOnClickListener(connectClickListener);
	}
	
	public void setStateToDisconnected() {
		mState = State.DISCONNECTED;
		mConnectedPanel.setVisibility(GONE);
		mConnectingButtonPanel.setVisibility(VISIBLE);
		// Shows the left icon unless setIsDrawableVisible(false) hid it.
		mLeftImageView.setVisibility(mIsDrawableVisible ? VISIBLE : GONE);
		mProgressView.setVisibility(GONE);
		mTextView.setText(mDisconnectedButtonText);
		
		// Re-enables the view after setStateToConnecting disabled it.
		setEnabled(true);
	}
	
	public void setStateToConnecting() {
		setStateToConnecting(mConnectingText);
	}	
	
	public void setStateToConnecting(String connectingMsg) {
		mState = State.CONNECTING;
		mTextView.setText(connectingMsg);
		// The left icon is hidden here whatever the drawable flag says, and the progress bar takes
		// its place.
		mLeftImageView.setVisibility(GONE);
		mProgressView.setVisibility(VISIBLE);
		
		// While disabled the view ignores taps, so the disconnected listener cannot run again
		// during connecting.
		setEnabled(false);
	}
	
	/**
	 * Does not change the enabled state.
	 */
	public void setStateToConnected(String username) {
		mState = State.CONNECTED;
		mConnectedPanel.setVisibility(VISIBLE);
		mConnectedText.setVisibility(VISIBLE);
		mConnectingButtonPanel.setVisibility(GONE);
		
		mConnectedSocialDisplayName.setText(username);
		mConnectedRightIcon.setImageResource(R.drawable.ic_edit_profile_cancel);
	}
	
	public void setStateToConnectedNoLocalToken(String username) {
		mState = State.NO_LOCAL_TOKEN;
		mConnectedPanel.setVisibility(VISIBLE);
		mConnectedText.setVisibility(GONE);
		mConnectingButtonPanel.setVisibility(GONE);
		
		// Shows the fixed no-local-token string in the name field instead of a user name, with the
		// alert icon.
		mConnectedSocialDisplayName.setText(mConnectedNoLocalTokenString);
		mConnectedRightIcon.setImageResource(R.drawable.ic_edit_profile_alert);
		
		// Enabled so taps reach the disconnected listener through the state switch.
		setEnabled(true);
	}
	
	public void setButtonText(String text) {
		mTextView.setText(text);
		// Also kept as the text restored by setStateToDisconnected.
		mDisconnectedButtonText = text;
	}
	
	public void setIsConnectingTextVisible(boolean isVisible) {
		mIsConnectingTextVisible = isVisible;
		updateTextVisibility();
	}
	
	public void setIsDrawableVisible(boolean isVisible) {
		mIsDrawableVisible = isVisible;
		updateDrawableVisibility();
	}
	
	private void init(Context context, AttributeSet attrs) {
		// Views must be found before readAttributes, which writes into them; the update calls come
		// after it so flags from attributes are applied.
		inflate(getContext(), R.layout.connecting_button, this);

		mConnectedNoLocalTokenString = context.getString(R.string.connecting_button_connected_no_local_token);
		
		mConnectingButtonPanel = findViewById(R.id.connecting_button_panel);
		mTextView = (TextView) findViewById(R.id.text);
        mLeftImageView = (ImageView) findViewById(R.id.left_image);
        mProgressView = (ProgressBar) findViewById(R.id.progress);        
        
        mConnectedPanel = findViewById(R.id.connected_button_panel);
        mConnectedCancelButton = findViewById(R.id.cancel_button);
        mConnectedSocialDisplayName = (TextView) findViewById(R.id.connected_social_displayname);
        // The social icon is looked up inside the connected panel.
        mConnectedSocialIcon = (ImageView) mConnectedPanel.findViewById(R.id.connected_social_icon);
        mConnectedRightIcon = (ImageView) findViewById(R.id.ic_connected_right_icon);
        mConnectedText = (TextView) findViewById(R.id.connected_text);
        
        readAttributes(context, attrs);
        setEnabled(true);
        setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (mState) {
					case DISCONNECTED:
					case NO_LOCAL_TOKEN:
						if (mDisconnectedClickListener != null) {
							mDisconnectedClickListener.onClick(v);
						}
						break;
					
				}

			}
		});
        
        updateTextVisibility();
        updateDrawableVisibility();
	}
	
	private void updateTextVisibility() {
		// Visibility changes only when it differs from the flag.
		if (mIsConnectingTextVisible && mTextView.getVisibility() != VISIBLE) {
			mTextView.setVisibility(VISIBLE); 
		} else if (!mIsConnectingTextVisible && mTextView.getVisibility() != GONE) {
			mTextView.setVisibility(GONE);
		} 
	}
	
	private void updateDrawableVisibility() {
		if (mIsDrawableVisible && mLeftImageView.getVisibility() != VISIBLE) {
			mLeftImageView.setVisibility(VISIBLE); 
		} else if (!mIsDrawableVisible && mLeftImageView.getVisibility() != GONE) {
			mLeftImageView.setVisibility(GONE);
		}
	}
	
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ConnectingButton);
        int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            // Indices into R.styleable.ConnectingButton
            switch (attr)
            {
            case 0:
            	String buttonText = a.getString(attr);
        		mTextView.setText(buttonText);
        		mDisconnectedButtonText = buttonText;
                break;
            case 1:
            	ColorStateList textColour = a.getColorStateList(attr);
            	if (textColour != null) {
            		// Applied only when the attribute holds a colour list.
            		mTextView.setTextColor(a.getColorStateList(attr));
            	}
                break;
            case 2:
            	mLeftImageView.setImageDrawable(a.getDrawable(attr));
                break;
            case 3:
            	mConnectedSocialIcon.setImageDrawable(a.getDrawable(attr));
                break;
            case 4:
            	boolean visibility = a.getBoolean(attr, false);
            	// Unless this attribute is true, the cancel button is hidden.
            	mConnectedCancelButton.setVisibility(visibility ? VISIBLE : GONE);
                break;
            case 5:
            	mConnectingText = a.getString(attr);  
                break;    
            case 6:
            	mIsConnectingTextVisible = a.getBoolean(attr, true);  
                break;
            case 7:
            	mIsDrawableVisible = a.getBoolean(attr, true);  
                break;     
            }
        }
        // Returns the TypedArray for reuse; it must not be read after this.
        a.recycle();
	}
	
	public void setTextColor(ColorStateList colours) {
		// Colour applies only to the connecting panel's text.
		mTextView.setTextColor(colours);
	}
	
	public void setTextColor(int colour) {
		mTextView.setTextColor(colour);
	}
}
