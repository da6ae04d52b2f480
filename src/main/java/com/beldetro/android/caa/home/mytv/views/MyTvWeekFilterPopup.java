/*
 * A popup of checkable rows that decides which categories the week view includes; it edits the
 * filter held by the shared MyTvManager. A row is checked when its category is not excluded. The
 * constructor sets up the bookings, followed and TV-room rows, and sets up the recommended row
 * only when recommendations exist, hiding it otherwise. Each click flips both the row and the
 * matching exclude flag, then invalidates the activity's options menu. Closing the popup records a
 * page view for the week fragment.
 */
package com.beldetro.android.caa.home.mytv.views;

import android.view.View;
import android.widget.CheckedTextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.home.mytv.MyTvManager;
import com.beldetro.android.caa.home.mytv.MyTvWeekFilter;
import com.beldetro.android.caa.home.mytv.MyTvWeekFragment;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;
import com.beldetro.android.caa.ui.shared.popup.BeldetroPopup;

public class MyTvWeekFilterPopup extends BeldetroPopup implements View.OnClickListener {
    private ZeeFragmentBase mFragment;
    private View view;
    private MyTvWeekFilter mFilter;
    private MyTvManager mTvManager;

    public MyTvWeekFilterPopup(ZeeFragmentBase fragment) {
        super(fragment.getActivity());
        mFragment = fragment;
        mTvManager = BeldetroApplication.get(MyTvManager.class);
        mFilter = mTvManager.getFilter();

        // The layout has to be inflated here, before any call to addFilter, because addFilter
        // looks up its rows in this view.
        view = View.inflate(getContext(), R.layout.my_tvweek_popup, null);
        addFilter(R.id.mytvweek_bookings, R.string.mytvweek_bookings);
        addFilter(R.id.mytvweek_followed, R.string.mytvweek_followed);
        addFilter(R.id.mytvweek_tvrooms, R.string.mytvweek_tvrooms);
        if (mTvManager.isRecommendationsPresent()) {
            addFilter(R.id.mytvweek_recommended, R.string.mytvweek_recommended);
        }
        else {
            view.findViewById(R.id.mytvweek_recommended).setVisibility(View.GONE);
        }

        setContent(view);
    }

    /**
     * The row's tag is set to the label's string resource id, which onClick later uses to tell the
     * rows apart. The view id is used only here, to set the starting check state.
     */
    private void addFilter(int id, int resId) {
        CheckedTextView ctv = (CheckedTextView) view.findViewById(id);
        ctv.setOnClickListener(this);
        ctv.setTag(resId);
        switch (id) {
        case R.id.mytvweek_bookings:
            ctv.setChecked(!mFilter.isExcludingBookings());
            break;

        case R.id.mytvweek_followed:
            ctv.setChecked(!mFilter.isExcludingFollowed());
            break;

        case R.id.mytvweek_tvrooms:
            ctv.setChecked(!mFilter.isExcludingTVrooms());
            break;

        case R.id.mytvweek_recommended:
            ctv.setChecked(!mFilter.isExcludingRecommendations());
            break;

        default:
            break;
        }
    }

    /**
     * Does nothing when there is no filter. The row's check mark and the filter flag are each
     * inverted separately, so they stay matched only because addFilter set them to agree at the
     * start.
     */
    @Override
    public void onClick(View view) {
        if (mFilter != null) {
            int filter = (Integer) view.getTag();
            CheckedTextView ctv = (CheckedTextView) view;
            ctv.setChecked(!ctv.isChecked());
            switch (filter) {
            case R.string.mytvweek_bookings:
                mFilter.setExcludeBookings(!mFilter.isExcludingBookings());
                break;

            case R.string.mytvweek_followed:
                mFilter.setExcludeFollowed(!mFilter.isExcludingFollowed());
                break;

            case R.string.mytvweek_tvrooms:
                mFilter.setExcludeTVrooms(!mFilter.isExcludingTVrooms());
                break;

            case R.string.mytvweek_recommended:
                mFilter.setExcludeRecommendations(!mFilter.isExcludingRecommendations());
                break;

            default:
                break;
            }
            mFragment.getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyTvWeekFragment.trackPageView();
    }

}
