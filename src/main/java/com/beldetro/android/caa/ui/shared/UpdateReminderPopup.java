/*
 * Shows a non-cancelable popup with a server-supplied update message and a button that opens the
 * store page for the message's URL. With force false, either button dismisses. With force true the
 * dismiss button is hidden and the update button keeps the popup open until opening the store
 * fails. The message then explains the failure and the button shows the close text, and the next
 * tap dismisses.
 */
package com.beldetro.android.caa.ui.shared;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldetro.android.caa.BuildConfig;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.Partner;
import com.beldetro.android.caa.config.configservice.model.ConfigCaaMessage;
import com.beldetro.android.caa.ui.shared.popup.BeldetroPopup;

public class UpdateReminderPopup extends BeldetroPopup {

    private Context context;
    
    public UpdateReminderPopup(Context context, final ConfigCaaMessage updateMessage, final boolean force) {
        super(context);
        this.context = context;
        
        init(updateMessage, force);
    }

    private void init(final ConfigCaaMessage updateMessage, final boolean force) {
        View content = View.inflate(getContext(), R.layout.update_reminder, null);
        setContent(content);
        setCancelable(false);
        
        final TextView txtMessage = (TextView) findViewById(R.id.updatereminder_message);
        txtMessage.setText(updateMessage.getMessage());
        
        final Button btnUpdate = (Button) content.findViewById(R.id.updatereminder_btnupdate);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!force) {
                    dismiss();
                }
                
                String close = context.getResources().getString(R.string.updatereminder_close);
                
                // The button reads the close text only after a failed store launch below, so this
                // is the exit from a forced popup; the code still goes on and tries the store
                // again.
                if (close.equals(btnUpdate.getText().toString())) {
                    dismiss();
                }
                
                Partner partner = BuildConfig.PARTNER;
                String uriString = updateMessage.getURL();
                if (uriString != null) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(partner.getStoreUrl(uriString)));
                    // NEW_TASK lets the intent start from a Context that is not an Activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        getContext().startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // The "{u}" placeholder in the string is replaced by the partner's store
                        // name.
                        txtMessage.setText(v.getContext().getResources().getString(R.string.updatereminder_unable_to_find_store).replace("{u}", partner.getStoreName()));
                        btnUpdate.setText(close);
                    }
                }
            }
        });
        
        Button btnDismiss = (Button) content.findViewById(R.id.updatereminder_btndismiss);
        // A forced update offers no dismiss button.
        if (force) {
            btnDismiss.setVisibility(View.GONE);
        } else {
            btnDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
