/*
 * Looks up the master providers for a zip code, lets the user pick one and reports the choice
 * through Callback. The host sets the zip code and callback, then calls loadContent. That clears
 * the adapter and asks the shared EpgProviderRegionManager to load providers for the zip, with
 * this view as the load callback. On success the list is read back from the manager. A null list
 * or a load failure calls showError with true, and an empty list calls it with false.
 */
package com.beldetro.android.caa.setup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.ui.settings.adapters.TmsMasterProviderAdapter;

import epg.EpgMasterProvider;
import epg.EpgProviderRegionManager;

import java.util.List;

public class SetupSelectMasterProviderView extends SetupListViewWithLoadingAndErrorStates implements EpgProviderRegionManager.EpgMasterProviderLoadCallback {

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback{
        void onMasterProviderSelected(EpgMasterProvider masterProvider);
    }

    private EpgProviderRegionManager tmsProviderRegionManager;
    private View listWrapper;
    private TmsMasterProviderAdapter adapter;

    private Callback callback;
    private TextView listHeaderText;
    private String currentZipcode;


    public SetupSelectMasterProviderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZipcode(String zipcode) {
        currentZipcode = zipcode;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor nothing below runs, so the manager, adapter, wrapper and header
        // fields stay null there.
        if(isInEditMode())
            return;

        tmsProviderRegionManager = BeldetroApplication.get(EpgProviderRegionManager.class);

        adapter = new TmsMasterProviderAdapter(getContext());

        listWrapper = findViewById(R.id.setup_masterprovider_list_wrapper);

        ListView list = this.getListView();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(callback!=null) {
                    EpgMasterProvider masterProvider = (EpgMasterProvider) adapter.getItem(position);

                    callback.onMasterProviderSelected(masterProvider);
                }
            }
        });

        TextView headerLabel = ((TextView)findViewById(R.id.header_label));
        // The header label is fixed text, while the zip code itself goes into header_text on each
        // lookup.
        headerLabel.setText(R.string.setup_select_masterprovider_zipcode);

        listHeaderText = (TextView)findViewById(R.id.header_text);
    }

    @Override
    public void loadContent() {
        // The inherited loadContent runs first. The adapter is then emptied so rows from an
        // earlier zip code do not remain during the new lookup.
        super.loadContent();
        adapter.clear();
        lookupMasterProviders();
    }

    @Override
    public void onMasterProviderLoadSuccess() {
        // onLoaded runs before the list is inspected, so the null and empty cases below call
        // showError after it.
        onLoaded();
        setMasterProviders();
    }

    @Override
    public void onMasterProviderLoadErrorNoInternet() {
        showError(R.string.alert_no_internet, true);
    }

    @Override
    public void onMasterProviderLoadError() {
        showError(R.string.setup_load_providers_error, true);
    }

    private void lookupMasterProviders() {
        // The wrapper fills the parent while loading and only shrinks to wrap its rows once
        // setMasterProviders receives a non-empty list.
        listWrapper.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

        // currentZipcode comes from setZipcode, which has to be called before loadContent, or both
        // the header and the lookup receive null.
        listHeaderText.setText(currentZipcode);

        tmsProviderRegionManager.loadMasterProvidersForZipcode(currentZipcode, this);
    }

    private void setMasterProviders() {
        List<EpgMasterProvider> tmsMasterProvidersList = tmsProviderRegionManager.getMasterProviders();

        if(tmsMasterProvidersList == null) {
            showError(R.string.setup_load_providers_error, true);
        } else if (tmsMasterProvidersList.size()==0) {
            showError(R.string.setup_load_providers_none, false);
        } else {
            listWrapper.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            adapter.setMasterProviders(tmsMasterProvidersList);
        }
    }
}
