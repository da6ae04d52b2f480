package com.beldetro.android.caa.search.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.search.json.SearchEntity;
import com.beldetro.android.caa.search.json.SearchResult;
import com.beldetro.android.caa.search.json.SearchResultsHelper;
import com.beldetro.android.caa.ui.shared.UserLabelView;

import images.ZeeNetworkImageView;

import misc.Utils;

/**
 * A view holder for all kinds of search results.
 */
public class SearchItemViewHolder {
    /**
     * The holder is stored as the view's tag, so the findViewById lookups run once per inflated
     * view.
     */
    private ZeeNetworkImageView mImage;
    private UserLabelView mUserLabel;
    private TextView mTitle;
    private TextView mSubtitle;
    private Context mContext;
    private View mView;

    /**
     * Create or reuse a view in which to display a search result.
     *
     * @param context the context of the calling activity.
     * @param layoutResId the layout resource in which to display the content.
     * @param view if not <code>null</code> a view of <code>layoutResId</code> which can be reused.
     * @param parent the parent {@link ViewGroup} which is needed for building the new view.
     */
    public static SearchItemViewHolder get(Context context, int layoutResId, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        }

        // A reused view must come from the same layoutResId. Its tagged holder still points to
        // that layout's children.
        SearchItemViewHolder holder = (SearchItemViewHolder) view.getTag();
        if (holder == null) {
            holder = new SearchItemViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    private SearchItemViewHolder(View view) {
        mView = view;
        mContext = view.getContext();
        mImage = (ZeeNetworkImageView) view.findViewById(R.id.image);
        mUserLabel = (UserLabelView) view.findViewById(R.id.user_label);
        mTitle = (TextView) view.findViewById(R.id.title);
        mSubtitle = (TextView) view.findViewById(R.id.subtitle);
    }

    void setSearchResult(SearchResult result) {
        SearchEntity.Type type = SearchResultsHelper.getSearchType(result);
        mTitle.setText(result.getName());
        // Users get the default avatar when there is no image or loading fails. Other types get
        // resource id 0.
        int resId = type == SearchEntity.Type.USER ? R.drawable.avatar_default : 0;
        // Set on every bind because holders are reused; otherwise a recycled row would keep the
        // previous result's settings.
        mImage.setImageUrl(result.getImage());
        mImage.setDefaultImageResId(resId);
        mImage.setErrorImageResId(resId);
        // The label is shown or hidden on every bind so a recycled row never keeps another
        // result's label.
        if (result.hasUserLabel()) {
            mUserLabel.setVisibility(View.VISIBLE);
            mUserLabel.bind(result);
        } else {
            mUserLabel.setVisibility(View.GONE);
        }
        if (type != null) { // an unknown type would crash the switch in getPluralStringResId
            String subtitle = result.getDisplayType();
            StringBuilder sb = new StringBuilder(subtitle);
            int count = result.getFollowersCount();
            // A count of 0 or less leaves the subtitle as the display type alone.
            if (count > 0) {
                String formattedCount = Utils.formatK(count);
                int pluralStringResId = getPluralStringResId(type);
                if (pluralStringResId > 0) {
                    sb.append("  \u2022  ");
                    // The raw count picks the plural form, and the formatted text is only what is
                    // shown.
                    sb.append(mContext.getResources().getQuantityString(pluralStringResId, count, formattedCount));
                }
            }
            mSubtitle.setText(sb.toString());
        } else {
            mSubtitle.setText(result.getDisplayType());
        }
    }

    /**
     * Returns -1 for types with no count wording; the caller checks for a value above 0.
     */
    private int getPluralStringResId(SearchEntity.Type type) {
        int resId;
        switch (type) {
            case FEED:
            case USER:
            case CHANNEL:
                resId = R.plurals.follower_s;
                break;
            case TV_ROOM:
                resId = R.plurals.tvrooms_member_s;
                break;
            default:
                resId = -1;
                break;
        }
        return resId;
    }

    View getView() {
        return mView;
    }
}
