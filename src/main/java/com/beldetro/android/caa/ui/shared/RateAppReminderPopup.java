/*
 * Popup offering rate, feedback, remind-later and an optional never-rate button. Each button
 * dismisses the popup and then calls the matching callback method. Cancelling the popup is
 * reported as remind. A null callback simply closes the popup.
 */
package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.popup.BeldetroPopup;

public class RateAppReminderPopup extends BeldetroPopup {
    public RateAppReminderPopup(Context context, boolean showNeverRate, final RateAppReminderCallback callback) {
        super(context);
        init(showNeverRate, callback);
    }

    private void init(boolean showNeverRate, final RateAppReminderCallback callback) {
        // Inflated without a parent and handed to the popup through setContent.
        final View content = View.inflate(getContext(), R.layout.rateapp_popup, null);
        setContent(content);

        Button btnRate = (Button) content.findViewById(R.id.rateapp_btnrate);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the popup closes even when the callback is null.
                dismiss();
                if (callback != null) {
                    callback.onRate();
                }
            }
        });

        Button btnFeedback = (Button) content.findViewById(R.id.rateapp_btnfeedback);
        btnFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onFeedback();
                }
            }
        });

        Button btnRemind = (Button) content.findViewById(R.id.rateapp_btnremind);
        btnRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onRemind();
                }
            }
        });

        Button btnNeverRate = (Button) content.findViewById(R.id.rateapp_btnneverrate);
        // When showNeverRate is false, the button is removed from the layout with GONE and gets no
        // listener.
        if (showNeverRate) {
            btnNeverRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (callback != null) {
                        callback.onNeverRate();
                    }
                }
            });
        } else {
            btnNeverRate.setVisibility(View.GONE);
        }

        // Cancelling without pressing a button reports the same result as the remind button.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onRemind();
                }
            }
        });
    }

    /**
     * One method per button. onRemind is also used for cancel.
     */
    public interface RateAppReminderCallback {
        void onRate();
        void onFeedback();
        void onRemind();
        void onNeverRate();
    }
}
