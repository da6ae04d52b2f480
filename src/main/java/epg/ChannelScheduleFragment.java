/*
 * Shows one swipeable schedule page per EPG channel, opening on the channel whose service id was
 * passed in the arguments. onCreateView loads the channel list, applies the custom order, finds
 * the starting index and hands the same list to a ChannelAdapter, which builds one ChannelFragment
 * per page. Page changes from the tab strip and the initial position both go through
 * onChannelSelected, which puts the channel's name and LCN in the title and subtitle.
 */
package epg;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.home.epg.EpgChannelSort;
import com.beldetro.android.caa.ui.shared.PagerSlidingTabStrip;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;
import com.beldetro.android.caa.ui.shared.ZeeViewPager;

import java.util.List;

public class ChannelScheduleFragment extends ZeeFragmentBase {
	
	private List<EpgChannel> mChannels;
    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            onChannelSelected(position);
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.schedule_channel_fragment, container, false);

        mChannels = BeldetroApplication.get(Epg.class).getChannels();
        // The ordering is applied before the position lookup and before the adapter is built, so
        // the index found below refers to the same order the pages are shown in.
        EpgChannelSort.applyCustomChannelOrder(mChannels);

        String channelServiceId = getArguments().getString("channel_service_id");
        int position = getChannelPosition(mChannels, channelServiceId);

        ZeeViewPager pager = (ZeeViewPager)view.findViewById(R.id.view_pager);
        ChannelAdapter adapter = new ChannelAdapter(mActivity, getChildFragmentManager(), mChannels);
        pager.setAdapter(adapter);
	     pager.setCurrentItem(position);

        PagerSlidingTabStrip indicator = (PagerSlidingTabStrip)view.findViewById(R.id.view_pager_indicator);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(mOnPageChangeListener);

        // The page listener is attached only after setCurrentItem, so the starting page never
        // reaches it; the title is set here directly.
        onChannelSelected(position);

        return view;
    }

    /**
     * Linear search for the first channel with a matching service id, where an unknown id falls
     * back to the first page. For channels A, B, C, C's id gives 2 and any other id gives 0.
     */
    private int getChannelPosition(List<EpgChannel> channels, String channelServiceId) {
        for (int i = 0, len = channels.size(); i < len; i++) {
            if (channels.get(i).getServiceId().equals(channelServiceId)) {
                return i;
            }
        }
        return 0;
    }

    protected void onChannelSelected(int position) {
        // getChannelPosition returns 0 for an empty list, so without this check get(0) would
        // throw.
        if (!mChannels.isEmpty()) {
	         EpgChannel channel = mChannels.get(position);
	         setTitle(channel.getName());
	         setSubtitle(channel.getLCN());
	     }
    }

    /**
     * Holds the fragment's own list rather than a copy, so both index channels the same way; page
     * titles are the channel names shown in the tab strip.
     */
    public static class ChannelAdapter extends FragmentStatePagerAdapter {

    	private final Context mContext;
        private final List<EpgChannel> mChannels;

        public ChannelAdapter(Context context, FragmentManager fm, List<EpgChannel> channels) {
        	super(fm);
            mContext = context;
            mChannels = channels;
        }

        @Override
        public Fragment getItem(int position) {
            return ChannelFragment.newInstance(mContext, mChannels.get(position));
        }

        @Override
        public int getCount() {
            return mChannels.size();
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            return mChannels.get(position).getName();
        }
    }

    public static class ChannelFragment extends ScheduleFragment {
        public static ChannelFragment newInstance(Context context, EpgChannel channel) {
            ChannelFragment fragment = new ChannelFragment();
            // Arguments come from the schedule activity's builder with the action bar left
            // untouched, as the outer fragment sets the title and subtitle itself.
            Bundle args = new ScheduleActivity.IntentBuilder(context, channel).setDontTouchActionBar(true).getBundle();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public SearchTask getSearchTask(SearchTask.Callback callback, Bundle arguments) {
            // Searches only the channel whose id is stored under the same argument key the outer
            // fragment reads.
            return new ChannelSearchTask(callback, arguments.getString("channel_service_id"));
        }

        @Override
        public boolean shouldShowImages() {
            return true;
        }

        @Override
        public ScheduleAdapter.TitlePreference getTitlePreference() {
            return ScheduleAdapter.TitlePreference.BRAND;
        }
    }
}
