/*
 * Setup screen where the user picks a region from a SetupSelectRegionView; the chosen region is
 * stored on the shared TvSetupController and the workflow moves on to TV_OPTIONS. Next is disabled
 * on resume, so selecting a region is how this screen advances.
 */
package com.beldetro.android.caa.setup.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.setup.SetupWorkflow;
import com.beldetro.android.caa.setup.view.SetupSelectRegionView;

import epg.EpgRegion;

public class TvRegionFragment extends BaseSetupFragment {

    /**
     * Each selection sets the region before navigating, so the options screen is reached with the
     * region already recorded.
     */
    private SetupSelectRegionView.Callback regionCallback = new SetupSelectRegionView.Callback() {
        @Override
        public void onRegionSelected(EpgRegion region) {
            mTvSetupController.setRegion(region);
            nextScreen();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.setup_select_region, container, false);

        SetupSelectRegionView regionView = (SetupSelectRegionView) mainView.findViewById(R.id.select_region);
        regionView.setCallback(regionCallback);

        View title = regionView.findViewById(R.id.setup_title);
        // Only the bottom padding of the embedded view's title comes from the dimension resource;
        // the other three sides are set to zero.
        title.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.tv_region_view_padding));

        return mainView;
    }

    @Override
    public void onResume(){
        super.onResume();
        setTitle(R.string.setup_setup);
        setSkipButtonText(R.string.setup_next_btn_next);
        setSkipButtonEnabled(false);
    }

    @Override
    public boolean onSkipButtonClicked() {
        nextScreen();
        return true;
    }

    private void nextScreen() {
        mSetupNavigationListener.addToHistory(true);
        mSetupNavigationListener.next(SetupWorkflow.State.TV_OPTIONS, true);
    }

    @Override
    void trackPageView() {
        mEasyTracker.trackPageView("/setup/select-region");
    }

}
