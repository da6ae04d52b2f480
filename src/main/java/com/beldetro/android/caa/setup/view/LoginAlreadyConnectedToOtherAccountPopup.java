/*
 * Popup telling the user that the chosen social network is already linked to another account. init
 * inflates the content, replaces the {s} placeholder in the message with the network's display
 * name, and wires the dismiss button. The button closes the popup, notifies the optional callback
 * and opens the unlink-account web page.
 */
package com.beldetro.android.caa.setup.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.externalnetworks.ExternalNetwork;
import com.beldetro.android.caa.ui.openbox.WebViewActivity;
import com.beldetro.android.caa.ui.shared.popup.BeldetroPopup;

public class LoginAlreadyConnectedToOtherAccountPopup extends BeldetroPopup {

	public interface LoginAlreadyConnectedToOtherAccountCallback {
		void onDismiss();
	}

	private final LoginAlreadyConnectedToOtherAccountCallback callback;

	public LoginAlreadyConnectedToOtherAccountPopup(Context context, ExternalNetwork socialNetwork,
			LoginAlreadyConnectedToOtherAccountCallback callback) {
		super(context);
		this.callback = callback;
		init(socialNetwork);
	}

	private void init(ExternalNetwork socialNetwork) {
		View content = View.inflate(getContext(), R.layout.setup_other_account_popup, null);
		setContent(content);
		String message = getContext().getResources().getString(R.string.setup_alreadyconnectedtootheraccount_message);

		// Only FACEBOOK, TWITTER and GOOGLE substitute a name; any other constant leaves {s} in
		// the text. A null network throws at the switch.
		switch (socialNetwork) {
		case FACEBOOK:
			message = message.replace("{s}", getContext().getResources().getString(R.string.facebook));
			break;
		case TWITTER:
			message = message.replace("{s}", getContext().getResources().getString(R.string.twitter));
			break;
		case GOOGLE:
			message = message.replace("{s}", getContext().getResources().getString(R.string.google));
			break;
		}

		// Looked up on the popup itself, unlike the button, so setContent must already have
		// attached the content.
		TextView txtMessage = (TextView) findViewById(R.id.setup_alreadyconnectedtootheraccount_message);
		txtMessage.setText(message);
		Button btnDismiss = (Button) content.findViewById(R.id.setup_alreadyconnectedtootheraccount_btndismiss);
		btnDismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (callback != null) {
					callback.onDismiss();
				}

				// The web page opens after dismissal whether or not a callback was given.
				String url = BeldetroApplication.get(ServiceUrls.class).getCorporateUnlinkAccountUrl();
				new WebViewActivity.IntentBuilder(getContext(), url)
				.setShowSubtitle(false).startActivity();

			}
		});
	}
}
