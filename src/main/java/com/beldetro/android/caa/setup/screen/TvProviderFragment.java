/*
 * Setup screen where the user picks a TV provider from a SetupSelectProviderView, with a subtitle
 * naming the current guide source. Picking a provider records it on the shared TvSetupController
 * and advances. The next step is TV_REGION when the controller reports that a region is needed,
 * otherwise TV_OPTIONS. Outside the "us" country code, the title and the tracked page path change.
 */
package com.beldetro.android.caa.setup.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.setup.SetupWorkflow;
import com.beldetro.android.caa.setup.view.SetupSelectProviderView;

import epg.CurrentProviderManager;
import epg.EpgProvider;

public class TvProviderFragment extends BaseSetupFragment {

    private SetupSelectProviderView mProviderView;

    /**
     * Held as a field and attached in onCreateView, so every selection from the list goes through
     * the same change-then-advance path.
     */
    private SetupSelectProviderView.Callback setupSelectProviderViewCallback = new SetupSelectProviderView.Callback() {
        @Override
        public void onProviderSelected(EpgProvider provider) {
            mTvSetupController.changeProvider(provider);
            nextScreen();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.setup_select_provider, container, false);

        mProviderView = (SetupSelectProviderView) mainView.findViewById(R.id.setup_select_provider);
        mProviderView.setCallback(setupSelectProviderViewCallback);

        String prefix = getString(R.string.setup_current_provider);
        CharSequence currentProvider = BeldetroApplication.get(CurrentProviderManager.class).getCurrentTVGuideSource(prefix);
        TextView subtitle = (TextView) mProviderView.findViewById(R.id.setup_subtitle);
        subtitle.setText(currentProvider);

        if(!mAppPreferences.getTVC().equals("us")){
            TextView title = (TextView)mProviderView.findViewById(R.id.setup_title);
            title.setText(R.string.setup_select_masterprovider_title);
        }
        return mainView;
    }

    @Override
    public void onResume(){
        super.onResume();
        setTitle(R.string.setup_setup);
        setSkipButtonText(R.string.setup_next_btn_next);
        // Next is disabled on each resume, so advancing through this screen comes from picking a
        // provider in the list.
        setSkipButtonEnabled(false);
        // On every resume the master provider is passed to the view before loadData is called.
        mProviderView.setMasterProvider(mTvSetupController.getMasterProvider());
        mProviderView.loadData();

    }

    @Override
    public boolean onSkipButtonClicked() {
        nextScreen();
        return true;
    }

    private void nextScreen() {
        mSetupNavigationListener.addToHistory(true);
        // The controller is asked at navigation time, so a provider just set by changeProvider
        // decides whether the region step is shown.
        if (mTvSetupController.isRegionNeeded()) {
            mSetupNavigationListener.next(SetupWorkflow.State.TV_REGION,true);
        } else {
            mSetupNavigationListener.next(SetupWorkflow.State.TV_OPTIONS,true);
        }
    }

    @Override
    void trackPageView() {
        if(mAppPreferences.getTVC().equals("us")){
            mEasyTracker.trackPageView("/setup/select-package");
        }else{
            mEasyTracker.trackPageView("/setup/select-tv-provider");
        }
    }

}
