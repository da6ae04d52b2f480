/*
 * Confirmation popup. OK runs the supplied runnable and then starts RestartActivity in a new task.
 * Cancel only dismisses. setWarningTitle returns the popup so the title can be set in a chain.
 */
package com.beldetro.android.caa.ui.shared;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.popup.BeldetroPopup;
import com.beldetro.android.caa.ui.splashscreen.RestartActivity;

public class RestartWarning extends BeldetroPopup {
    /**
     * Must not be null, because OK calls it without a check.
     */
    private Runnable mToDoIfConfirmed;

    public RestartWarning(final ZeeActivityBase activity, Runnable toDoIfConfirmed) {
        super(activity);
        mToDoIfConfirmed = toDoIfConfirmed;
        init(activity);
    }

    private void init(final ZeeActivityBase activity) {
        final View content = View.inflate(getContext(), R.layout.restart_popup, null);
        setContent(content);
        // The narrow width is applied only when the resource resolves to a positive size.
        // Otherwise the popup keeps its default width.
        int width = getContext().getResources().getDimensionPixelOffset(R.dimen.narrow_dialog_width);
        if (width > 0) {
            setWidth(width);
        }

        Button btnRate = (Button) content.findViewById(R.id.restart_ok);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The runnable runs before the restart activity is started. This handler does not
                // dismiss the popup.
                mToDoIfConfirmed.run();
                Intent restart = new Intent(activity, RestartActivity.class);
                restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(restart);
            }
        });

        Button btnFeedback = (Button) content.findViewById(R.id.restart_cancel);
        btnFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Finds the title through the popup's own view lookup and returns this, for example new
     * RestartWarning(activity, r).setWarningTitle(id).show().
     */
    public RestartWarning setWarningTitle(int warningTitleResource) {
        TextView warning = (TextView) findViewById(R.id.restart_title);
        warning.setText(warningTitleResource);
        return this;
    }
}
