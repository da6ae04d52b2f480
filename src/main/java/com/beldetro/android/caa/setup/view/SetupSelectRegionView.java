/*
 * Loads the regions held by the shared EpgProviderRegionManager, lets the user pick one and
 * reports the choice through Callback. The load starts as soon as the layout is inflated, with
 * this view as the load callback. On success the regions are read back from the manager into the
 * adapter. A failure shows a message chosen by network state, and tapping that message reruns the
 * same load.
 */
package com.beldetro.android.caa.setup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.ui.settings.adapters.TmsRegionAdapter;

import epg.EpgProviderRegionManager;
import epg.EpgRegion;

import java.util.List;

public class SetupSelectRegionView extends RelativeLayout implements EpgProviderRegionManager.EpgProviderLoadCallback {

    public interface Callback {
        public void onRegionSelected(EpgRegion region);
    }

    private EpgProviderRegionManager tmsProviderRegionManager;
    private TmsRegionAdapter regionsAdapter;
    private Callback callback;
    private TextView errorView;
    private View loadingView;


    public SetupSelectRegionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The callback can be set after inflation, and a tap made before it is set selects nothing.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        tmsProviderRegionManager = BeldetroApplication.get(EpgProviderRegionManager.class);

        regionsAdapter = new TmsRegionAdapter(getContext());


        ListView listRegions = (ListView) findViewById(R.id.setup_list);
        listRegions.setAdapter(regionsAdapter);
        listRegions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long regionId) {
                // The region is taken from the adapter by position, and the id argument is not
                // used.
                EpgRegion region = regionsAdapter.getRegion(position);


                if(callback!=null) {
                    callback.onRegionSelected(region);
                }

            }
        });

        loadingView = findViewById(R.id.loading_spinner);
        errorView = (TextView)findViewById(R.id.setup_error);
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.setVisibility(VISIBLE);
                errorView.setVisibility(GONE);
                // The outer instance is named explicitly, because a bare this here would refer to
                // the click listener.
                tmsProviderRegionManager.loadProvidersAndRegions(SetupSelectRegionView.this);

            }
        });

        // Loading begins during inflation itself, so the host only needs to set the callback.
        errorView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        tmsProviderRegionManager.loadProvidersAndRegions(this);
    }

    @Override
    public void onProvidersLoadSuccess() {
        // Only the spinner is hidden on success, since the error view is already gone, either from
        // its initial state or from the retry click.
        loadingView.setVisibility(GONE);

        List<EpgRegion> regions = tmsProviderRegionManager.getRegions();

        regionsAdapter.setRegions(regions);
    }

    @Override
    public void onProvidersLoadError() {
        showError(false);
    }

    @Override
    public void onProvidersLoadErrorNoInternet() {
        showError(true);
    }

    private void showError(boolean noNetwork) {

        // noNetwork chooses the no-internet text over the region load error, and the spinner is
        // hidden in both cases.
        if(noNetwork) {
            errorView.setText(getResources().getText(R.string.alert_no_internet));
        } else {
            errorView.setText(getResources().getText(R.string.setup_load_regions_error));
        }

        loadingView.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
    }


}
