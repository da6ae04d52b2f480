/*
 * Shows a confirm dialog whose title, message and button texts come from a
 * TvRDialoggedJoinedActionModel given through setDialog. The positive button passes the model's
 * action and the stored context to the application's TvRCurrentRoomManager, then closes the
 * dialog. The negative button only closes it.
 */
package com.beldetro.android.caa.ui.tvrooms;

import android.content.Context;
import android.view.View;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.tvrooms.controllers.TvRCurrentRoomManager;
import com.beldetro.android.caa.tvrooms.models.TvRDialoggedJoinedActionModel;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;

public class TvRJoinedActionDialogFragment extends BaseDialogFragment{

    private TvRDialoggedJoinedActionModel mDialogActionModel;
    private Context mContext;

    /**
     * This must be called before the dialog is built; these fields are set nowhere else, so a
     * dialog the system recreates (e.g. on rotation) has neither and build dismisses it.
     */
    public void setDialog(Context context, TvRDialoggedJoinedActionModel dialogJoinedActionModel){
        mContext = context;
        mDialogActionModel = dialogJoinedActionModel;
    }

    @Override
    protected Builder build(Builder initialBuilder) {
        // With no model there is nothing to show, so the dialog is hidden and dismissed, and the
        // builder is returned unchanged.
        if (mDialogActionModel == null) {
            setShowsDialog(false);
            dismiss();
            return initialBuilder;
        }
        initialBuilder.setTitle(mDialogActionModel.getTitle())
                .setMessage(mDialogActionModel.getMessage())
                .setPositiveButton(mDialogActionModel.getPositiveText(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs the model's action with the context stored by setDialog; the three
                        // trailing arguments are always null here.
                        BeldetroApplication.get(TvRCurrentRoomManager.class)
                                .executeJoinedAction(
                                        mContext,
                                        mDialogActionModel.getAction(),
                                        null, null, null
                                );
                        // Closes the dialog after the action has been handed off.
                        dismiss();

                    }
                }).setNegativeButton(mDialogActionModel.getNegativeText(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        return initialBuilder;
    }
}
