/*
 * Drives the notification settings list, mixing group headers, subtitles, on/off rows and choice
 * spinners. setLayout fills mLayout with a built-in delivery section followed by the server's
 * layout. setSettings loads the current values into mCheckedMap and mSpinnerValues, keyed by
 * setting key. getView picks a row builder by element type, and each builder reads those maps to
 * show state. User changes update the maps and POST the change as JSON through the Volley queue,
 * so the maps track what was last sent.
 */
package com.beldetro.android.caa.ui.settings.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldetro.android.caa.BuildConfig;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.Partner;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.notifications.models.NotificationsLayout;
import com.beldetro.android.caa.ui.shared.CheckedTitleAndDescView;
import com.beldetro.android.caa.user.connector.user.UserSettings;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.comms.RhetoricalZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter for the notification settings, built from a notifications layout and the user's settings.
 */
public class SettingsAlertsAdapter extends BaseAdapter {
    
    private static final String TAG = SettingsAlertsAdapter.class.getSimpleName();
    
    /**
     * The rows in display order: the delivery section built here first, then the server-provided
     * elements.
     */
    private final List<NotificationsLayout.NotificationsLayoutElement> mLayout;
    /**
     * Setting key to checked state for switch rows. A missing key counts as unchecked.
     */
    private final Map<String, Boolean> mCheckedMap;
    /**
     * Setting key to the selected option value for spinner rows. Here it only ever holds
     * "notifications.delivery".
     */
    private final Map<String, String> mSpinnerValues;

    private Context mContext;
    private final VolleyRequestQueue mVolleyRequestQueue ;
    
    public SettingsAlertsAdapter(Context context, VolleyRequestQueue mgr) {
        mContext = context;
        mVolleyRequestQueue = mgr;
        mLayout = new ArrayList<NotificationsLayout.NotificationsLayoutElement>();
        mCheckedMap = new HashMap<String, Boolean>();
        mSpinnerValues = new HashMap<String, String>();
    }
    
    @Override
    public int getCount() {
        return mLayout.size();
    }

    @Override
    public NotificationsLayout.NotificationsLayoutElement getItem(final int position) {
        return mLayout.get(position);
    }
    
    @Override
    public long getItemId(final int position) {
        return position;
    }

    /**
     * The type ordinal is the view type, so a recycled view always belongs to the same row kind
     * and the casts in the builders hold.
     */
    @Override
    public int getItemViewType(final int position) {
        return getItem(position).getType().ordinal();
    }
    
    @Override
    public int getViewTypeCount() {
        // This must cover every NotificationItemType ordinal, or getItemViewType could return a
        // value outside the allowed range.
        return NotificationsLayout.NotificationItemType.values().length;
    }
    
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final NotificationsLayout.NotificationsLayoutElement item = getItem(position);
        
        View view;
        
        switch (item.getType()) {
            case GROUP:
                view = getHeaderView(item, convertView);
                break;
            case SWITCH:
                view = getSwitchView(item, convertView);
                break;
            case SPINNER:
                view = getSpinnerView(item, convertView);
                break;
            case SUBTITLE:
                view = getSubtitleView(item, convertView);
                break;
            // Any type without a case here produces a null view, which is only logged.
            default:
                view = null;
                Logger.e(TAG, "getView(" + position + ") returning null");
        }
        
        return view;
    }

    private View getHeaderView(final NotificationsLayout.NotificationsLayoutElement element, final View convertView) {
        TextView view;
        
        if (null == convertView) {
            view = (TextView) View.inflate(mContext, R.layout.settings_alerts_item_header, null);
        } else {
            view = (TextView) convertView;
        }
        
        view.setText(element.getTitle());
        return view;
    }

    private View getSubtitleView(final NotificationsLayout.NotificationsLayoutElement element, final View convertView) {
        TextView view;
        
        if (null == convertView) {
            view = (TextView) View.inflate(mContext, R.layout.settings_alerts_item_subtitle, null);
        } else {
            view = (TextView) convertView;
        }
        
        view.setText(element.getTitle());
        return view;
    }
    
    private View getSwitchView(final NotificationsLayout.NotificationsLayoutElement element, final View convertView) {
        // Elements of type SWITCH must be NotificationLayoutItem instances; otherwise this cast
        // throws.
        final NotificationsLayout.NotificationLayoutItem item = (NotificationsLayout.NotificationLayoutItem) element;
        
        CheckedTitleAndDescView view;
        
        if (null == convertView) {
            view = (CheckedTitleAndDescView) View.inflate(mContext, R.layout.settings_alerts_item, null);
        } else {
            view = (CheckedTitleAndDescView) convertView;
        }
        
        view.setTitle(item.getTitle());
        view.setDescription(item.getSubtitle());
        
        final String key = item.getKey();
        // A key absent from the map shows as unchecked.
        view.setChecked(Boolean.TRUE.equals(mCheckedMap.get(key)));
        
        final CheckedTitleAndDescView toggleView = view;
        
        // The listener is set again on every bind because the view may be recycled, and it must
        // act on this row's item.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The view flips first, then the new state is posted. The map is updated straight
                // away, so the row shows the new value when it is rebound after scrolling.
                toggleView.toggle();
                final boolean checked = toggleView.isChecked();
                
                // Post new setting to server.
                final String key = item.getKey();
                postNewSettingToServer(item.getKey(), checked);
                mCheckedMap.put(key, checked);
            }
        });
        
        return view;
    }

    private View getSpinnerView(final NotificationsLayout.NotificationsLayoutElement element, final View convertView) {
        final NotificationsLayout.NotificationLayoutItem item = (NotificationsLayout.NotificationLayoutItem) element;
        
        Spinner spinner;
        
        if (null == convertView) {
            spinner = (Spinner) View.inflate(mContext, R.layout.settings_alerts_spinner, null);
        } else {
            spinner = (Spinner) convertView;
        }
        
        // A new adapter is built on each bind. It overrides the row text with the option title, so
        // the display does not rely on the option's toString().
        final ArrayAdapter<NotificationsLayout.NotificationLayoutOption> adapter = new ArrayAdapter<NotificationsLayout.NotificationLayoutOption>(
                mContext, R.layout.settings_alerts_spinner_item) {
            
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                final TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getTitle());
                return view;
            }
            
            @Override
            public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
                final TextView view = (TextView) super.getDropDownView(position, convertView, parent);
                view.setText(getItem(position).getTitle());
                return view;
            }
        };
        
        final List<NotificationsLayout.NotificationLayoutOption> options = item.getOptions();
        // With no stored value, selection is null, no option matches, and the first option stays
        // selected.
        String selection = mSpinnerValues.get(item.getKey());
        int selectedItem = 0;
        for (int i = 0; i < options.size(); i++) {
            NotificationsLayout.NotificationLayoutOption option = options.get(i);
            adapter.add(option);
            // Each option value must be non-null, or this equals call throws.
            if (option.getValue().equals(selection)) {
                selectedItem = i;
            }
        }
        
        spinner.setAdapter(adapter);
        // The selection is set before the listener is attached. When the Spinner later reports
        // that preset choice, the value matches the map and nothing is posted. If nothing was
        // stored, the preset first option does not match and its value is posted.
        spinner.setSelection(selectedItem);
        
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                final String key = item.getKey();
                String newValue = options.get(position).getValue();
                // Posting only on a real change keeps rebinds and repeated callbacks from sending
                // the same value again.
                if (!newValue.equals(mSpinnerValues.get(key))) {
                    postNewSettingToServer(key, newValue);
                    mSpinnerValues.put(key, newValue);
                }
            }
            
            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
        
        return spinner;
    }

    /**
     * The delivery rows are always inserted ahead of the given layout, so an empty layout still
     * shows the delivery section.
     */
    public void setLayout(final List<NotificationsLayout.NotificationsLayoutElement> layout) {
        mLayout.clear();
        insertDeliveryOptions();
        mLayout.addAll(layout);
    }

    /** Insert additional options for choice for notification delivery and
     * add this section to the beginning of the layout. */
    private void insertDeliveryOptions() {
        // Builds a header, an extra subtitle only in Amazon partner builds, and a spinner keyed
        // "notifications.delivery". The spinner has one option per NotificationDelivery value,
        // with the enum's label as title and its serialized name as value.
        NotificationsLayout.NotificationSection deliverySection = new NotificationsLayout.NotificationSection();
        deliverySection.setTitle(mContext.getString(R.string.settings_notifications_delivery_options));
        mLayout.add(deliverySection);
        
        if (Partner.AMAZON == BuildConfig.PARTNER) {
            NotificationsLayout.NotificationLayoutItem amazonSubtitle = new NotificationsLayout.NotificationLayoutItem();
            amazonSubtitle.setTitle(mContext.getString(R.string.settings_notifications_amazon_subtitle));
            amazonSubtitle.setType(NotificationsLayout.NotificationItemType.SUBTITLE);
            mLayout.add(amazonSubtitle);
        }
        
        NotificationsLayout.NotificationLayoutItem deliveryOptions = new NotificationsLayout.NotificationLayoutItem();
        deliveryOptions.setKey("notifications.delivery");
        deliveryOptions.setType(NotificationsLayout.NotificationItemType.SPINNER);
        UserSettings.NotificationDelivery[] notificationDeliveryValues = UserSettings.NotificationDelivery.values();
        List<NotificationsLayout.NotificationLayoutOption> itemOptions = new ArrayList<NotificationsLayout.NotificationLayoutOption>(notificationDeliveryValues.length);
        for (UserSettings.NotificationDelivery option : notificationDeliveryValues) {
            itemOptions.add(new NotificationsLayout.NotificationLayoutOption(option.getLabel(mContext), option.getSerializedName()));
        }
        deliveryOptions.setOptions(itemOptions);
        mLayout.add(deliveryOptions);
    }
    
    /**
     * Both maps are replaced, not merged. The delivery choice is stored under the same key the
     * delivery spinner reads.
     */
    public void setSettings(final UserSettings userSettings) {
        mCheckedMap.clear();
        mCheckedMap.putAll(userSettings.getNotificationValues());
        mSpinnerValues.clear();
        mSpinnerValues.put("notifications.delivery", userSettings.getDelivery().getSerializedName());
    }
    
    /**
     * Switch settings are nested, so key "k" set to true is sent as {"notifications":{"k":true}}.
     */
    private void postNewSettingToServer(final String key, final boolean value) {
        JSONObject settings = new JSONObject();
        try {
            JSONObject subSettings = new JSONObject();
            subSettings.put(key, value);
            settings.put("notifications", subSettings);
        } catch (JSONException e) {
            Logger.e(TAG, "Error posting settings to server", e);
        }
        postNewSettingsToServer(settings);
    }
    
    /**
     * Spinner settings are sent flat, for example {"notifications.delivery":"<serialized name>"}.
     */
    private void postNewSettingToServer(final String key, final String value) {
        JSONObject settings = new JSONObject();
        try {
            settings.put(key, value);
        } catch (JSONException e) {
            Logger.e(TAG, "Error posting settings to server", e);
        }
        postNewSettingsToServer(settings);
    }
    
    /**
     * Every change is a separate high-priority POST of the raw JSON text to the user settings URL,
     * queued through the shared Volley queue under this class's tag.
     */
    private void postNewSettingsToServer(final JSONObject settings) {
        final ServiceUrls urls = BeldetroApplication.get(ServiceUrls.class);
        String url = urls.getConnectorMeSettingsUrl();
        RhetoricalZeeRequest request = new RhetoricalZeeRequest(TAG, Request.Priority.HIGH,
                Request.Method.POST, url, null, null);
        request.setRawBody(settings.toString());
        mVolleyRequestQueue.add(request);
    }
}
