/*
 * Backs a sticky-header list of schedule items. It keeps its own copy of the items and renders
 * each row through ScheduleItemViewHolder, using the title preference and image flag fixed at
 * construction. It also groups the rows under headers built from each item's section label.
 */
package epg;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beldetro.android.caa.ui.shared.ListSectionViewHolder;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ScheduleAdapter<T extends ScheduleListItem> extends BaseAdapter implements StickyListHeadersAdapter {

    public static enum TitlePreference {
        BRAND,
        EPISODE;
    }

    private final Context mContext;
    private final TitlePreference mTitlePreference;
    private final List<T> mSchedule;
    private final boolean mShowImages;

    public ScheduleAdapter(Context context, TitlePreference titlePreference, boolean showImages) {
        mSchedule = Lists.newArrayList();
        mContext = context;
        mTitlePreference = titlePreference;
        mShowImages = showImages;
    }

    /**
     * Copies the items into the adapter's own list rather than keeping the caller's list, then
     * refreshes; an empty list clears the rows.
     */
    void setSchedule(List<T> schedule) {
        mSchedule.clear();
        mSchedule.addAll(schedule);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSchedule.size();
    }

    @Override
    public T getItem(int position) {
        return mSchedule.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever setSchedule replaces the items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScheduleItemViewHolder viewHolder = ScheduleItemViewHolder.get(mContext, convertView, parent);
        viewHolder.setItem(getItem(position), mTitlePreference, mShowImages);
        return viewHolder.getView();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ListSectionViewHolder viewHolder = ListSectionViewHolder.get(mContext, convertView, parent);
        viewHolder.setSectionName(getItem(position).getSectionLabel(mContext));
        return viewHolder.getView();
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the label's hash, so items with the same label, for example every ON
        // NOW row, share one header.
        return getItem(position).getSectionLabel(mContext).hashCode();
    }

}
