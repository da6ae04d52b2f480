/*
 * A blocking progress dialog built on BeldetroPopup. Its content is an inflated progress layout
 * with one message TextView. The back key and outside touches cannot cancel it, so the caller must
 * dismiss it. The show overloads set the message before showing.
 */
package com.beldetro.android.caa.ui.shared.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;

public class ProgressPopup extends BeldetroPopup {
	private TextView text;

	public ProgressPopup(Context context) {
		super(context);
		init();
	}

	private void init() {
		View content = View.inflate(getContext(), R.layout.progresspopup, null);
		setContent(content);
		// Neither the back key nor a touch outside closes the popup, so it stays until dismiss is
		// called.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		// The view is looked up on the inflated layout, which setContent has already placed in the
		// popup.
		text = (TextView) content.findViewById(R.id.progresspopup_text);

        TypefaceUtil.setRobotoMedium(text);

	}

	public void setMessage(int messageResId) {
		text.setText(messageResId);
		text.setVisibility(View.VISIBLE);
	}

	public void setMessage(String message) {
		text.setText(message);
		text.setVisibility(View.VISIBLE);
	}

	public void show(int messageResId) {
		// Setting the text and making it visible before super.show() means the popup never appears
		// with an empty or hidden message.
		text.setText(messageResId);
		text.setVisibility(View.VISIBLE);
		super.show();
	}

	public void show(String message) {
		text.setText(message);
		text.setVisibility(View.VISIBLE);
		super.show();
	}

}
