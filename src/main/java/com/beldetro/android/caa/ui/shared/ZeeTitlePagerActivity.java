package com.beldetro.android.caa.ui.shared;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.beldetro.android.caa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of panels, one fragment per page of a ViewPager, with titled tabs. The subclass's layout
 * (set with setContentView) holds the pager (R.id.view_pager) and may hold the tab strip
 * (R.id.view_pager_indicator); the panels come from createPanels, each with its type (an enum
 * constant with a label). A panel's fragment is added under the tag getFragmentTag(type ordinal),
 * so a recreated screen finds the fragments it had.
 *
 * @param <F> the panels' fragment type
 * @param <E> the panels' type enum
 */
public abstract class ZeeTitlePagerActivity<F extends Fragment, E extends Enum<E> & ZeeTitlePagerActivity.LabelledEnum>
        extends ZeeActivityBase {

    /** A panel type with the string resource of its title. */
    public interface LabelledEnum {
        int getLabelResId();
    }

    protected ZeeViewPager mPager;
    protected PagerSlidingTabStrip mIndicator;
    protected List<FragmentPageDescriptor> mPanels = new ArrayList<FragmentPageDescriptor>();
    /** The share of the pager's width a page takes (1: one page at a time). */
    protected float mPageWidths = 1f;

    private PanelsAdapter mAdapter;
    private final List<ViewPager.OnPageChangeListener> mOnPageChangeListeners = new ArrayList<ViewPager.OnPageChangeListener>();

    /** One panel of the pager: its type, title, fragment and (optional) tracking name. */
    public class FragmentPageDescriptor {
        private final E mPanelType;
        private final String mTitle;
        private final F mFragment;
        private final String mTrackingName;
        private boolean mHidden;
        private View.OnLongClickListener mOnLongClickListener;

        public FragmentPageDescriptor(E panelType, String title, F fragment) {
            this(panelType, title, fragment, null);
        }

        public FragmentPageDescriptor(E panelType, String title, F fragment, String trackingName) {
            mPanelType = panelType;
            mTitle = title;
            mFragment = fragment;
            mTrackingName = trackingName;
        }

        public E getPanelTypeEnum() {
            return mPanelType;
        }

        public String getTitle() {
            return mTitle;
        }

        public F getFragment() {
            return mFragment;
        }

        public String getTrackingName() {
            return mTrackingName;
        }

        /** A hidden panel keeps its page but shows no tab. */
        public void setHidden(boolean hidden) {
            mHidden = hidden;
        }

        /** Called when the panel's tab is long-pressed. */
        public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
            mOnLongClickListener = onLongClickListener;
        }
    }

    /** The panels in page order; null entries are left out. */
    protected abstract List<FragmentPageDescriptor> createPanels();

    /** The share of the pager's width each page takes; 1 shows one page at a time. */
    protected float getPageWidths() {
        return 1f;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setupPager();
    }

    private void setupPager() {
        mPager = (ZeeViewPager) findViewById(R.id.view_pager);
        mIndicator = (PagerSlidingTabStrip) findViewById(R.id.view_pager_indicator);
        mPageWidths = getPageWidths();

        mPanels = new ArrayList<FragmentPageDescriptor>();
        for (FragmentPageDescriptor panel : createPanels()) {
            if (panel != null) {
                mPanels.add(panel);
            }
        }

        mAdapter = new PanelsAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        if (mIndicator != null) {
            mIndicator.setViewPager(mPager);
            mIndicator.setOnPageChangeListener(mPageChangeDispatcher);
        } else {
            mPager.setOnPageChangeListener(mPageChangeDispatcher);
        }
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOnPageChangeListeners.add(listener);
    }

    /** The tag a panel's fragment is added under. */
    protected String getFragmentTag(int panelTypeOrdinal) {
        return "panel:" + panelTypeOrdinal;
    }

    public int getPanelCount() {
        return mPanels.size();
    }

    public int getCurrentItem() {
        return mPager == null ? 0 : mPager.getCurrentItem();
    }

    /** The panel showing, or null before the panels are made. */
    public FragmentPageDescriptor getCurrentPanel() {
        int position = getCurrentItem();
        return position < mPanels.size() ? mPanels.get(position) : null;
    }

    public F getPanelFragmentAtPosition(int position) {
        return mPanels.get(position).getFragment();
    }

    public E getPanelTypeAtPosition(int position) {
        return mPanels.get(position).getPanelTypeEnum();
    }

    public boolean containsPanel(E panelType) {
        return indexOfPanel(panelType.ordinal()) != -1;
    }

    /** Adds a panel after the others, with its page and tab. */
    public void addPanel(FragmentPageDescriptor panel) {
        mPanels.add(panel);
        mAdapter.notifyDataSetChanged();
        if (mIndicator != null) {
            mIndicator.notifyDataSetChanged();
        }
    }

    private int indexOfPanel(int panelTypeOrdinal) {
        for (int i = 0; i < mPanels.size(); i++) {
            if (mPanels.get(i).getPanelTypeEnum().ordinal() == panelTypeOrdinal) {
                return i;
            }
        }
        return -1;
    }

    /** Shows the panel of the type with this ordinal, scrolling to it; nothing if there is none. */
    public void focusPanel(int panelTypeOrdinal) {
        focusPanel(panelTypeOrdinal, true);
    }

    public void focusPanel(int panelTypeOrdinal, boolean smoothScroll) {
        int position = indexOfPanel(panelTypeOrdinal);
        if (position != -1 && mPager != null) {
            mPager.setCurrentItem(position, smoothScroll);
        }
    }

    private final ViewPager.OnPageChangeListener mPageChangeDispatcher = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            for (ViewPager.OnPageChangeListener listener : new ArrayList<ViewPager.OnPageChangeListener>(mOnPageChangeListeners)) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            for (ViewPager.OnPageChangeListener listener : new ArrayList<ViewPager.OnPageChangeListener>(mOnPageChangeListeners)) {
                listener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            for (ViewPager.OnPageChangeListener listener : new ArrayList<ViewPager.OnPageChangeListener>(mOnPageChangeListeners)) {
                listener.onPageScrollStateChanged(state);
            }
        }
    };

    /** Pages the panels' fragments, each added under its panel's tag and detached when paged out. */
    private class PanelsAdapter extends PagerAdapter implements PagerSlidingTabStrip.TabDecorator {
        private final FragmentManager mFragmentManager;
        private FragmentTransaction mCurTransaction;
        private Fragment mCurrentPrimaryItem;

        PanelsAdapter(FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        @Override
        public int getCount() {
            return mPanels.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mPanels.get(position).getTitle();
        }

        @Override
        public float getPageWidth(int position) {
            return mPageWidths;
        }

        @Override
        public void decorateTab(int position, View tab) {
            FragmentPageDescriptor panel = mPanels.get(position);
            tab.setVisibility(panel.mHidden ? View.GONE : View.VISIBLE);
            tab.setOnLongClickListener(panel.mOnLongClickListener);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            FragmentPageDescriptor panel = mPanels.get(position);
            String tag = getFragmentTag(panel.getPanelTypeEnum().ordinal());
            Fragment fragment = panel.getFragment();
            Fragment existing = mFragmentManager.findFragmentByTag(tag);
            if (existing == fragment) {
                mCurTransaction.attach(fragment);
            } else {
                if (existing != null) {
                    mCurTransaction.remove(existing);
                }
                mCurTransaction.add(container.getId(), fragment, tag);
            }
            if (fragment != mCurrentPrimaryItem) {
                fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            mCurTransaction.detach((Fragment) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            if (fragment != mCurrentPrimaryItem) {
                if (mCurrentPrimaryItem != null) {
                    mCurrentPrimaryItem.setMenuVisibility(false);
                    mCurrentPrimaryItem.setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
                mCurrentPrimaryItem = fragment;
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (mCurTransaction != null) {
                mCurTransaction.commitAllowingStateLoss();
                mCurTransaction = null;
                mFragmentManager.executePendingTransactions();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((Fragment) object).getView() == view;
        }

        @Override
        public int getItemPosition(Object object) {
            for (int i = 0; i < mPanels.size(); i++) {
                if (mPanels.get(i).getFragment() == object) {
                    return i;
                }
            }
            return POSITION_NONE;
        }

        @Override
        public Bundle saveState() {
            return null;
        }
    }
}
