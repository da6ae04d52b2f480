/*
 * Shows one row per day section, with the section name in upper case and the number of items in
 * it. setData replaces the whole section list, and getView fills each row from the MyTvWeekDay at
 * that position. decreaseSectionCount lets the caller keep the counts in step as items are removed
 * from the detail list, dropping a section once it becomes empty. Rows are reused through
 * convertView, and each row caches its two TextViews in a ViewHolder kept as the view tag.
 */
package com.beldetro.android.caa.home.mytv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MyTvWeekMasterAdapter extends BaseAdapter {

    /**
     * A day section in the list: an id used for lookups, a display name, and a count of the items
     * it holds that can be changed.
     */
    public static class MyTvWeekDay {
        private String mSectionId;
        private String mName;
        private int mCount;

        public MyTvWeekDay(String sectionId, String name, int count) {
            mSectionId = sectionId;
            mName = name;
            mCount = count;
        }

        public String getSectionId() {
            return mSectionId;
        }

        public String getName() {
            return mName;
        }

        public int getCount() {
            return mCount;
        }
        
        public void setCount(int count) {
            mCount = count;
        }
    }

    private final LayoutInflater mInflater;

    private List<MyTvWeekDay> mSections = Lists.newArrayList();

    public MyTvWeekMasterAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<MyTvWeekDay> sections) {
        mSections.clear();
        mSections.addAll(sections);
        notifyDataSetChanged();
    }

    /**
     * Searches in order and returns the index of the first section whose id matches, or -1 when
     * none matches, including when the list is empty.
     */
    public int getPositionForSection(String sectionId) {
        int res = -1;
        int len = mSections.size();
        for (int i=0; i != len; ++i) {
            MyTvWeekDay section = mSections.get(i);
            if (section.getSectionId().equals(sectionId)) {
                res = i;
                break;
            }
        }
        return res;
    }

    /**
     * Acts only on the first section with a matching id. A count of 3 becomes 2, while a count of
     * 1 or less removes the section altogether. Observers are notified in every case, even when no
     * id matched.
     */
    public void decreaseSectionCount(String sectionId) {
        Iterator<MyTvWeekDay> iterator = mSections.iterator();
        while(iterator.hasNext()) {
            MyTvWeekDay section = iterator.next();
            if (section.getSectionId().equals(sectionId)) {
                int count = section.getCount();
                // When a section holds more than one item, its count is only lowered; otherwise
                // this was its last item, so the section row is removed instead of showing zero.
                if (count > 1) {
                    section.setCount(--count);
                }
                else {
                    iterator.remove();
                }
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSections.size();
    }

    @Override
    public MyTvWeekDay getItem(int position) {
        return mSections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyTvWeekDay section = getItem(position);
        View workingView = getWorkingView(convertView, parent);
        ViewHolder viewHolder = getViewHolder(workingView);
        // The name is upper-cased using the device's default locale, so the result follows the
        // user's language rules.
        viewHolder.day.setText(section.getName().toUpperCase(Locale.getDefault()));
        viewHolder.count.setText(Integer.toString(section.getCount()));
        return workingView;
    }

    /**
     * Reuses convertView when one is given. Otherwise it inflates with the parent but does not
     * attach, so the parent's layout params apply.
     */
    private View getWorkingView(View convertView, ViewGroup parent) {
        View workingView;

        if (null == convertView) {
            workingView = mInflater.inflate(R.layout.my_tv_week_section_view, parent, false);
        } else {
            workingView = convertView;
        }

        return workingView;
    }

    /**
     * A new holder is built when the tag is missing or of some other type. The findViewById
     * lookups then run only once per row instead of on every bind.
     */
    private ViewHolder getViewHolder(View workingView) {
        ViewHolder viewHolder;

        Object tag = workingView.getTag();
        if (tag == null || !(tag instanceof ViewHolder)) {
            viewHolder = new ViewHolder();
            viewHolder.day = (TextView) workingView.findViewById(R.id.day);
            viewHolder.count = (TextView) workingView.findViewById(R.id.count);
            workingView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) tag;
        }
        return viewHolder;
    }

    private static class ViewHolder {
        TextView day;
        TextView count;
    }
}
