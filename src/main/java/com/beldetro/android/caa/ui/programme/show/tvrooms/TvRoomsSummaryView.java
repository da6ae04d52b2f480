/*
 * setRooms stores the brand, feed and rooms, inflates one row per room up to MAX_ROOMS_TO_SHOW
 * with dividers between, then enables the header's more label and click. Tapping a row opens that
 * room's screen, going through TvRoomsRoomActivity.conditionallyLaunchRoom when the context is a
 * FragmentActivity. The header click starts EntityTvRoomsActivity with the stored brand id, title
 * and feed id as extras.
 */
package com.beldetro.android.caa.ui.programme.show.tvrooms;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.entity.ui.tvrooms.EntityTvRoomsActivity;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoom;
import com.beldetro.android.caa.ui.programme.show.ProgrammeInfoSection;
import com.beldetro.android.caa.ui.programme.show.ProgrammeInfoSectionHeader;
import com.beldetro.android.caa.ui.tvrooms.TvRoomsRoomActivity;
import com.beldetro.android.caa.ui.tvrooms.TvRoomsRoomsListItemViewHolder;

import java.util.List;

/**
 * TV rooms summary listing up to two TV rooms under a header.
 * Tapping the header will launch the full rooms list.
 */
public class TvRoomsSummaryView extends ProgrammeInfoSection implements View.OnClickListener {

    /**
     * Upper bound on rows built in setRooms.
     */
    protected static final int MAX_ROOMS_TO_SHOW = 2;

    protected LinearLayout itemViewsContainer;

    protected String mBrandId;
    protected String mBrandTitle;
    /**
     * Only used as an extra for the full rooms list opened from the header.
     */
    private String mFeedId;

    protected List<TvRoomsRoom> mRooms;

    public TvRoomsSummaryView(Context context) {
        super(context);
        init(null);
    }

    public TvRoomsSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TvRoomsSummaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Every constructor calls this, so the header and row container exist before setRooms runs;
     * the layout is inflated into this view itself.
     */
    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.programme_info_tvrooms_summary, this);

        // mHeader is not declared in this class; it is assigned here from the inflated layout.
        mHeader = (ProgrammeInfoSectionHeader) findViewById(
                R.id.programme_info_tvrooms_header);
        itemViewsContainer = (LinearLayout) findViewById(
                R.id.programme_info_tvrooms_summary_items);
    }

    public void setRooms(String brandId, String feedId, String brandTitle, List<TvRoomsRoom> rooms, int roomCount) {

        // A null or empty list leaves the stored fields, rows and visibility unchanged.
        if (rooms != null && !rooms.isEmpty()) {

            mBrandId = brandId;
            mBrandTitle = brandTitle;
            mRooms = rooms;
            mFeedId = feedId;


            // Clears rows from any earlier call so repeated calls don't accumulate.
            itemViewsContainer.removeAllViews();

            final LayoutInflater layoutInfalator = LayoutInflater.from(getContext());
            final int len = rooms.size();

            for (int i = 0; i < len && i < MAX_ROOMS_TO_SHOW; i++) {
                // The divider goes before every row but the first: 3 rooms give row, divider, row,
                // since the cap stops at two.
                if (i > 0) {
                    itemViewsContainer.addView(createListDivider());
                }
                final TvRoomsRoom room = rooms.get(i);
                final View roomView = layoutInfalator.inflate(R.layout.tvrooms_rooms_list_item, itemViewsContainer, false);
                final TvRoomsRoomsListItemViewHolder<TvRoomsRoom> holder = new TvRoomsRoomsListItemViewHolder<TvRoomsRoom>(roomView);
                holder.setRoom(room);

                roomView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = v.getContext();

                        // The room intent is tagged with the FEED reference and titled with the
                        // room's name.
                        Intent intent = new TvRoomsRoomActivity.IntentBuilder(context, room, TvRoomsRoomActivity.Ref.FEED).setRoomTitle(room.getName()).getIntent();

                        // conditionallyLaunchRoom takes a FragmentActivity; any other context just
                        // starts the intent directly.
                        if (context instanceof FragmentActivity) {
                            TvRoomsRoomActivity.conditionallyLaunchRoom((FragmentActivity) context, room, intent);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                });
                itemViewsContainer.addView(roomView);
            }

            // The more label is shown whenever at least one room is bound, even if all rooms
            // already fit.
            mHeader.showMoreLabel(true);
            mHeader.setOnClickListener(this);

            setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {

        Context context = v.getContext();
        Intent intent = new Intent(context, EntityTvRoomsActivity.class);
        // Extras use literal key strings here rather than shared constants.
        intent.putExtra("brandId", mBrandId);
        intent.putExtra("brandTitle", mBrandTitle);
        intent.putExtra("feedId", mFeedId);

        context.startActivity(intent);
    }


}
