/*
 * Setup screen offering HD and Spanish channel options, with both boxes pre-checked from
 * CurrentProviderManager's current settings. Its Next button hands the two choices to the shared
 * TvSetupController and then asks the controller to finalize provider setup while a blocking
 * progress dialog shows. Success moves the workflow to TV_FINISH. An error shows a generic server
 * toast and leaves the user on this screen to retry.
 */
package com.beldetro.android.caa.setup.screen;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.notifications.ToastManager;
import com.beldetro.android.caa.setup.SetupWorkflow;
import com.beldetro.android.caa.setup.TvSetupController;

import epg.CurrentProviderManager;

public class TvOptionsFragment extends BaseSetupFragment {

    private Checkable chbHD;
    private Checkable chbSpanish;

    private ProgressDialog mProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.setup_select_options, container, false);

        chbHD = (Checkable) mainView.findViewById(R.id.setup_hd_channels_chk);
        chbHD.setChecked(BeldetroApplication.get(CurrentProviderManager.class).isUseHD());

        chbSpanish = (Checkable) mainView.findViewById(R.id.setup_spanish_channels_chk);
        chbSpanish.setChecked(BeldetroApplication.get(CurrentProviderManager.class).isUseSpanishChannels());

        //Spanish channels are hidden outside the US.
        if(!mAppPreferences.getTVC().equals("us")){
            // Only the checkbox is hidden, so its preloaded checked value is still read and passed
            // to the controller when Next is pressed.
            mainView.findViewById(R.id.setup_spanish_channels_chk).setVisibility(View.GONE);
            mainView.findViewById(R.id.subtitle_spanish).setVisibility(View.GONE);
            ((TextView)mainView.findViewById(R.id.setup_select_options_latersettings)).setText(R.string.setup_select_device_latersettings);
        }
        return mainView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setSkipButtonEnabled(true);
        setSkipButtonText(R.string.setup_next_btn_next);
    }

    @Override
    public void onResume(){
        super.onResume();
        setTitle(R.string.setup_setup);
        setSkipButtonText(R.string.setup_next_btn_next);
        setSkipButtonEnabled(true);
    }

    @Override
    public boolean onSkipButtonClicked(){
        // The dialog is created before the asynchronous finalize call so that both listener
        // branches can dismiss it; the four-argument show makes it indeterminate and not
        // cancelable.
        mProgress = ProgressDialog.show(getActivity(),"Saving your changes", "Please wait...", true);
        // The checkbox states are read at click time and passed to the controller before
        // finalizing is requested.
        mTvSetupController.setOptions(chbHD.isChecked(),chbSpanish.isChecked());
        mTvSetupController.providerSetupFinished(new TvSetupController.FinalizeSetupListener() {
            @Override
            public void onSuccess() {
                mProgress.dismiss();
                // Only on success is this step added to history and the workflow advanced; the
                // tracking event fires after navigation.
                mSetupNavigationListener.addToHistory(true);
                mSetupNavigationListener.next(SetupWorkflow.State.TV_FINISH, true);
                mSetupTracker.trackTvGuideSuccessEvent();
            }

            @Override
            public void onError() {
                mProgress.dismiss();
                // On failure the screen stays put with its checkboxes intact, so pressing Next
                // again repeats the whole save.
                new ToastManager(getActivity()).showGenericServerError();
            }
        });
        return true;
    }

    @Override
    void trackPageView() {
        mEasyTracker.trackPageView("/setup/select-options");
    }
}
