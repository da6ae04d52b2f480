/*
 * Warning dialog built from string resource ids: a title, a message, a dismiss button and an
 * optional positive button. The static show methods create an instance, set it up through the
 * setters and show it, using the class's simple name as the tag. The setters have to run before
 * the dialog is built, because build reads the fields at that point. The int and boolean settings
 * are saved to the instance state and read back in onCreate, so a recreated dialog keeps its text,
 * and the dismiss button can also finish the hosting activity.
 */
package com.beldetro.android.caa.ui.tvrooms;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoom;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;

public class WarningDialogFragment extends BaseDialogFragment {

    private int mTitleRes;
    private int mMessageRes;

    /**
     * Zero means unset: build then uses the default close label for dismiss and leaves out the
     * positive button.
     */
    private int mPositiveButtonTextResId;
    private int mDismissButtonTextResId;

    /**
     * False by default, so dismiss only closes the dialog unless a caller opts in.
     */
    private boolean mShouldFinishActivityOnClose = false;

    private View.OnClickListener mPositiveButtonOnClickListener;


    public void setTextRes(int titleRes, int messageRes) {
        mTitleRes = titleRes;
        mMessageRes = messageRes;
    }


    public void setFinishActivityOnClose(boolean shouldFinish) {
        mShouldFinishActivityOnClose = shouldFinish;
    }

    public void setPositiveButton(int textRes, View.OnClickListener clickListener) {
        mPositiveButtonTextResId = textRes;
        mPositiveButtonOnClickListener = clickListener;
    }

    public void setDismissButtonTextResId(int dismissButtonTextResId) {
        mDismissButtonTextResId = dismissButtonTextResId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment has saved state; a new one keeps the values from its setters.
        if (savedInstanceState != null) {
            mTitleRes = savedInstanceState.getInt("warning_title_res");
            mMessageRes = savedInstanceState.getInt("warning_message_res");
            mPositiveButtonTextResId = savedInstanceState.getInt("warning_positive_text_res");
            mDismissButtonTextResId = savedInstanceState.getInt("warning_dismiss_text_res");
            mShouldFinishActivityOnClose = savedInstanceState.getBoolean("warning_finish_on_close");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate.
        outState.putInt("warning_title_res", mTitleRes);
        outState.putInt("warning_message_res", mMessageRes);
        outState.putInt("warning_positive_text_res", mPositiveButtonTextResId);
        outState.putInt("warning_dismiss_text_res", mDismissButtonTextResId);
        outState.putBoolean("warning_finish_on_close", mShouldFinishActivityOnClose);
    }

    @Override
    protected Builder build(Builder initialBuilder) {
        initialBuilder.setTitle(mTitleRes);

        initialBuilder.setMessage(mMessageRes);

        // For example, a dismissButtonText of 0, as the five-argument showWarningDialog passes,
        // gives the default close label.
        initialBuilder.setNegativeButton(mDismissButtonTextResId > 0 ? mDismissButtonTextResId : R.string.tvrooms_close, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The dialog is dismissed first, then the host activity is finished when that was
                // requested.
                if (mShouldFinishActivityOnClose) {
                    getActivity().finish();
                }
            }
        });

        // The positive button appears only when there is both a text resource above zero and a
        // listener.
        if (mPositiveButtonTextResId > 0 && mPositiveButtonOnClickListener != null) {
            initialBuilder.setPositiveButton(mPositiveButtonTextResId, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the caller's listener runs, so the listener does
                    // not have to close it.
                    dismiss();
                    mPositiveButtonOnClickListener.onClick(v);
                }
            });
        }

        return initialBuilder;

    }

    /**
     * Only CLOSED and SUSPENDED rooms get a dialog, each with its own title and message; any other
     * state returns without showing anything.
     */
    public static void showUnableToOpenRoomDialog(FragmentManager fragmentManager, TvRoomsRoom.TvRoomState roomState, boolean shouldFinishActivityOnClose) {
        WarningDialogFragment dialog = new WarningDialogFragment();

        switch (roomState) {
            case CLOSED:
                dialog.setTextRes(R.string.tvrooms_notaccessdialog_close_title, R.string.tvrooms_notaccessdialog_close);
                break;

            case SUSPENDED:
                dialog.setTextRes(R.string.tvrooms_notaccessdialog_suspended_title, R.string.tvrooms_notaccessdialog_suspended);
                break;

            default:
                // The room is not in a state that will prevent it from being opened
                return;
        }

        dialog.setFinishActivityOnClose(shouldFinishActivityOnClose);
        dialog.show(fragmentManager, WarningDialogFragment.class.getSimpleName());
    }

    /**
     * Passes 0 as the dismiss text, so the dialog uses the default close label.
     */
    public static void showWarningDialog(FragmentManager fragmentManager, int  title, int message, int positiveButtonText, View.OnClickListener positiveButtonOnClickListener) {
        showWarningDialog(fragmentManager, title, message, 0, positiveButtonText, positiveButtonOnClickListener);
    }

    public static void showWarningDialog(FragmentManager fragmentManager, int  title, int message, int dismissButtonText, int positiveButtonText, View.OnClickListener positiveButtonOnClickListener) {
        WarningDialogFragment dialog = new WarningDialogFragment();
        dialog.setTextRes(title, message);
        dialog.setPositiveButton(positiveButtonText, positiveButtonOnClickListener);
        dialog.setDismissButtonTextResId(dismissButtonText);
        dialog.show(fragmentManager, WarningDialogFragment.class.getSimpleName());
    }

    /**
     * Variant without a positive button: only a dismiss button, which may also finish the
     * activity.
     */
    public static void showWarningDialog(FragmentManager fragmentManager, int title, int message, int dismissButtonText, boolean finishActivityOnClose) {
        WarningDialogFragment dialog = new WarningDialogFragment();
        dialog.setTextRes(title, message);
        dialog.setDismissButtonTextResId(dismissButtonText);
        dialog.setFinishActivityOnClose(finishActivityOnClose);
        dialog.show(fragmentManager, WarningDialogFragment.class.getSimpleName());
    }
}
