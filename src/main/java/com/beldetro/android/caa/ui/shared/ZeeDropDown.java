/*
 * A popup window that lists page titles under an anchor view and, when a row is tapped, moves a
 * ViewPager or notifies an option listener. Items are added as pairs of fragment index and title
 * into the inner adapter. show() refreshes the list, sizes the popup and places it right-aligned
 * just below the anchor. A row click reads the item stored in the row's tag, records its index,
 * moves the pager if one is set or otherwise calls the listener, then dismisses the popup. The
 * current item is read from the pager when present, otherwise from the last recorded index.
 */
package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beldetro.android.caa.R;

import java.util.ArrayList;
import java.util.List;

public class ZeeDropDown extends PopupWindow implements View.OnClickListener {

	private Context mContext;
	private DropDownListAdapter mAdapter;
	private int mCurrentItem = 0;
    private ViewPager mViewPager;
    private PageIndicator.OptionSelectedListener mOptionSelectedListener;

	public ZeeDropDown(Context context) {
		super(context);
		this.mContext = context;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// The content is inflated without a parent, and the list inside it is bound to the adapter
		// once for the popup's lifetime.
		View view = inflater.inflate(R.layout.home_page_dropdown_popup, null);
		ListView list = (ListView) view.findViewById(R.id.list_container);
		mAdapter = new DropDownListAdapter();
		list.setAdapter(mAdapter);
		setContentView(view);
	}

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    public void setOptionSelectedListener(PageIndicator.OptionSelectedListener optionSelectedListener) {
        this.mOptionSelectedListener = optionSelectedListener;
    }

    public void show(View anchor) {
        mAdapter.notifyDataSetChanged();

        Resources resources = mContext.getResources();

        // PopupWindow only handles outside touches and back-key dismissal when it has a
        // background, so an empty bitmap drawable is set on every show.
        setBackgroundDrawable(new BitmapDrawable());
        setWidth(resources.getDimensionPixelSize(R.dimen.home_dropdown_width));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);

        int[] xy = new int[2];
        anchor.getLocationOnScreen(xy);
        Rect location = new Rect(xy[0], xy[1], xy[0] + anchor.getWidth(), xy[1] + anchor.getHeight());

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // The popup's right edge is aligned with the anchor's right edge and pushed right by the
        // shadow width. For example, an anchor right of 720, a width of 300 and a shadow of 8 give
        // x = 428. The value is clamped so the popup never starts left of the screen.
        int x = location.right - getWidth() + resources.getDimensionPixelOffset(R.dimen.home_dropdown_right_shadow_width); // compensate for the drop down shadow
        if (x < 0) {
            x = 0;
        }

        // With NO_GRAVITY these are screen coordinates, so the popup sits just below the anchor's
        // bottom edge plus the top margin.
        int y = (location.bottom + resources.getDimensionPixelOffset(R.dimen.home_dropdown_top_margin));
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    public void addItem(int fragmentIndex, String title) {
		mAdapter.addItem(fragmentIndex, title);
	}

	public void clear() {
		mAdapter.clear();
		// The data is invalidated rather than merely changed, so an open list drops its rows.
		mAdapter.notifyDataSetInvalidated();
	}

    public void setCurrentItem(int currentItem) {
		mCurrentItem = currentItem;
	}

    protected int getCurrentItem() {
        // A set pager takes precedence over the locally recorded index.
        return mViewPager != null ? mViewPager.getCurrentItem() : mCurrentItem;
    }

	private class DropDownItem {

		final int fragmentIndex;
		final String title;

		public DropDownItem(int index, String title) {
			this.fragmentIndex = index;
			this.title = title;
		}
	}


	private class DropDownListAdapter extends BaseAdapter {

		List<DropDownItem> mItems = new ArrayList<DropDownItem>();

		void addItem(int fragmentIndex, String title) {
			mItems.add(new DropDownItem(fragmentIndex, title));
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply its position.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// The click listener is attached only when a row is first inflated, and recycled rows
			// keep it. The item layout's root must be a TextView because the view is cast below.
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				view = inflater.inflate(R.layout.home_page_dropdown_popup_item, null);
				view.setOnClickListener(ZeeDropDown.this);
			}


			DropDownItem item = mItems.get(position);

			TextView text = (TextView) view;
			text.setText(item.title);
			// The tag links the row to its item so that onClick can recover the fragment index.
			view.setTag(item);
			return view;
		}

		public void clear() {
            mItems.clear();
		}

	}

	@Override
	public void onClick(View view) {
		Object tag = view.getTag();
		// A view without a DropDownItem tag changes nothing but still dismisses the popup.
		if (tag instanceof DropDownItem) {
			DropDownItem dropDownItem = (DropDownItem) tag;
			mCurrentItem = dropDownItem.fragmentIndex;

            // The listener is only called when there is no pager.
            if (mViewPager != null) {
                mViewPager.setCurrentItem(mCurrentItem);
            } else if (mOptionSelectedListener != null) {
				mOptionSelectedListener.onOptionSelected(mCurrentItem);
            }
		}

		dismiss();
	}
}
