/*
 * Loads the TV providers for the user's market, lets the user pick one and passes the choice to
 * Callback. After inflation the host sets the master provider and calls loadData. loadData clears
 * the adapter and requests providers from the shared EpgProviderRegionManager, with this view as
 * the callback. The market code from AppPreferences picks the request: by master provider for
 * "us", and providers plus regions for "uk" and "au". Success shows the list read back from the
 * manager, and a failure shows a tappable error that repeats the request.
 */
package com.beldetro.android.caa.setup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.ui.settings.adapters.TmsProviderAdapter;

import epg.EpgMasterProvider;
import epg.EpgProvider;
import epg.EpgProviderRegionManager;

import java.util.List;
import java.util.Locale;

public class SetupSelectProviderView extends RelativeLayout implements EpgProviderRegionManager.EpgProviderLoadCallback {

    public interface Callback {
        public void onProviderSelected(EpgProvider provider);
    }

    private EpgProviderRegionManager tmsProviderRegionManager;
    private TmsProviderAdapter adapter;
    private ListView listProviders;
    private View listWrapper;
    private EpgMasterProvider currentMasterProvider;
    private View loadingView;
    private TextView errorView;
    private Callback callback;
    private View listHeaderView;
    private TextView listHeaderLabel;


    public SetupSelectProviderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setMasterProvider(EpgMasterProvider masterProvider) {
        this.currentMasterProvider = masterProvider;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor the method stops here, which leaves every view field null.
        if(isInEditMode())
            return;

        tmsProviderRegionManager = BeldetroApplication.get(EpgProviderRegionManager.class);
        adapter = new TmsProviderAdapter(getContext());

        listWrapper = findViewById(R.id.setup_provider_list_wrapper);

        listProviders = (ListView) findViewById(R.id.setup_provider_list);
        listProviders.setAdapter(adapter);
        listProviders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(callback!=null) {
                    EpgProvider provider = (EpgProvider) adapter.getItem(position);
                    callback.onProviderSelected(provider);
                }
            }
        });

        loadingView = findViewById(R.id.loading_spinner);
        errorView = (TextView)findViewById(R.id.error);
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry calls loadProviders directly, so the adapter keeps whatever rows it
                // already held.
                loadProviders();
            }
        });

        listHeaderView = findViewById(R.id.setup_list_header_view);
        listHeaderLabel = (TextView)findViewById(R.id.header_label);
        findViewById(R.id.header_text).setVisibility(GONE);

        AppPreferences appPrefs = BeldetroApplication.get(AppPreferences.class);
        String mkt = appPrefs.getTVC();

        // The channel warning stays visible for every market except "us", which is matched here
        // after lower-casing with the default locale.
        if(mkt.toLowerCase(Locale.getDefault()).equals("us")) {
            findViewById(R.id.channel_warning).setVisibility(GONE);
        }
    }

    public void loadData() {
        adapter.clear();

        loadProviders();
    }

    @Override
    public void onProvidersLoadSuccess() {
        errorView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        listProviders.setVisibility(VISIBLE);

        RelativeLayout.LayoutParams params = (LayoutParams) listWrapper.getLayoutParams();
        // An anchor of 0 removes the ABOVE rule. The height switches from the MATCH_PARENT set
        // while loading to WRAP_CONTENT, so the wrapper shrinks to fit its rows.
        params.addRule(ABOVE, 0);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Providers are read back from the manager rather than passed in, so the manager must
        // still hold the result of the request this view made.
        List<EpgProvider> providers = tmsProviderRegionManager.getProviders();
        adapter.setProviders(providers);
    }

    @Override
    public void onProvidersLoadError() {
        showError(false);
    }

    @Override
    public void onProvidersLoadErrorNoInternet() {
        showError(true);
    }

    private void loadProviders() {
        errorView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        listProviders.setVisibility(GONE);

        listWrapper.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

        AppPreferences appPrefs = BeldetroApplication.get(AppPreferences.class);
        String mkt = appPrefs.getTVC();

        // For "us" the header shows the master provider's name, and providers are loaded by its
        // id. For "us" with no master provider set, or for any market other than these three, no
        // request is made and the spinner stays up.
        if(mkt.equals("us") && currentMasterProvider!=null) {
            listHeaderLabel.setText(currentMasterProvider.getName());

            tmsProviderRegionManager.loadProvidersForMasterProvider(currentMasterProvider.getId(), this);
        } else if(mkt.equals("uk") || mkt.equals("au")) {
            //UK/AU - no master provider, so load providers and regions directly
            listHeaderView.setVisibility(GONE);
            tmsProviderRegionManager.loadProvidersAndRegions(this);
        }
    }

    private void showError(boolean noNetwork) {
        if(noNetwork) {
            // noNetwork chooses between the no-internet text and the generic provider load error.
            // Either way the list is hidden and the spinner stops.
            errorView.setText(getResources().getString(R.string.alert_no_internet));
        } else {
            errorView.setText(getResources().getText(R.string.setup_load_providers_error));
        }

        errorView.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        listProviders.setVisibility(GONE);
    }
}
