/*
 * Holds the views of one schedule row and fills them from a ScheduleListItem. get reuses the
 * holder stored as the row view's tag, so views are looked up once per inflated row. setItem
 * chooses between two forms of the row. A programme on now, or any row when images are on, gets a
 * plain title with the film year, the image, and a live or new flag. Other rows get a title built
 * by ViewUtils and hide the image and flag. Every call also re-binds the booking button through
 * the injected BookingManager.
 */
package epg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.bookings.BookingManager;
import com.beldetro.android.caa.home.HomeActivity;
import com.beldetro.android.caa.ui.bookings.BookingButton;
import com.beldetro.android.caa.ui.shared.ViewUtils;
import com.beldetro.android.caa.utils.TimeUtils;

import images.ZeeNetworkImageView;

import javax.inject.Inject;

public class ScheduleItemViewHolder {

    private View mView;
    private ZeeNetworkImageView mImage;
    private ImageView mFlag;
    private BookingButton mBookingButton;
    private TextView mTitle;
    private TextView mSubtitle;
    private TextView mDescription;
    @Inject
    BookingManager mBookingManager;

    /**
     * A freshly inflated view, or a recycled one without a tag, gets a new holder attached as its
     * tag.
     */
    static ScheduleItemViewHolder get(Context context, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.schedule_list_item, parent, false);
        }

        ScheduleItemViewHolder vh = (ScheduleItemViewHolder) convertView.getTag();
        if (vh == null) {
            vh = new ScheduleItemViewHolder(convertView);
            convertView.setTag(vh);
        }

        return vh;
    }

    ScheduleItemViewHolder(View view) {
        // Injection has to happen here, before setItem uses mBookingManager.
        BeldetroApplication.inject(this);
        mView = view;
        mImage = (ZeeNetworkImageView) view.findViewById(R.id.image);
        mFlag = (ImageView) view.findViewById(R.id.flag);
        mBookingButton = (BookingButton) view.findViewById(R.id.book);
        mTitle = (TextView) view.findViewById(R.id.title);
        mSubtitle = (TextView) view.findViewById(R.id.subtitle);
        mDescription = (TextView) view.findViewById(R.id.description);
    }

    void setItem(ScheduleListItem item, ScheduleAdapter.TitlePreference titlePreference, boolean showImage) {
        ScheduleProgramme programme = item.getProgramme();
        mSubtitle.setText(item.getChannelName());
        mDescription.setText(HomeActivity.getFormattedDuration(programme.getStartTime(), programme.getEndTime()));

        if (TimeUtils.isProgrammeOnNow(programme) || showImage) {
            mTitle.setText(getTitle(item, titlePreference));

            mImage.setVisibility(View.VISIBLE);
            mImage.setImageUrl(item.getImageUrl());

            int flagRes = getFlagRes(programme);
            // Zero from getFlagRes means neither flag applies; resource ids are positive.
            if (flagRes > 0) {
                mFlag.setVisibility(View.VISIBLE);
                mFlag.setImageResource(flagRes);
            }
            else {
                mFlag.setVisibility(View.GONE);
            }
        }
        else {
            ViewUtils.updateTitleTextViewWithFlags(mView.getContext(), mTitle,
                    item.getTitle(titlePreference), item);
            mImage.setVisibility(View.GONE);
            mFlag.setVisibility(View.GONE);
        }

        mBookingManager.setupBookingButton(mBookingButton, item.getProgramme(),
                BookingManager.BookingLocation.FEED_SCHEDULE);
    }

    View getView() {
        return mView;
    }

    private String getTitle(ScheduleListItem item, ScheduleAdapter.TitlePreference titlePreference) {
        String title = item.getTitle(titlePreference);
        ScheduleProgramme programme = item.getProgramme();
        int year = programme.getYearOfMovie();
        // A year of zero or less adds nothing; otherwise title Film with year 1999 becomes Film
        // (1999).
        if (year > 0) {
            title = title + " (" + year + ")";
        }
        return title;
    }

    private int getFlagRes(ScheduleProgramme programme) {
        int flagRes = 0;
        // Live is checked first, so a programme that is both live and new shows only the live
        // flag.
        if (programme.isLive()) {
            flagRes = R.drawable.ic_live_flag;
        }
        else if (programme.isNew()) {
            flagRes = R.drawable.ic_new_flag;
        }
        return flagRes;
    }

}
