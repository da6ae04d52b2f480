/*
 * Turns a list of notifications into list rows, each showing an image from a URL, a message and a
 * short creation date. Row views are reused through a holder kept in each view's tag, so finding
 * child views happens once per inflated row.
 */
package com.beldetro.android.caa.ui.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.notifications.models.Notification;
import com.beldetro.android.caa.utils.DateFormatter;

import images.ZeeNetworkImageView;

import java.util.List;

public class NotificationsAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Notification> mNotifications;

    public NotificationsAdapter(final Context context, List<Notification> model) {
        this.mContext = context;
        // The list is kept as given, not copied, so later changes to it show after
        // notifyDataSetChanged.
        this.mNotifications = model;
    }

    @Override
    public int getCount() {
        return mNotifications.size();
    }

    @Override
    public Notification getItem(int position) {
        return mNotifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NotificationViewHolder holder;
        View rowView;

        // A null convertView means no row is free to recycle, so a new row is inflated and its
        // holder attached as the tag.
        if (convertView == null) {
            final LayoutInflater inflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.notifications_notification, parent, false);
            holder = new NotificationViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            // A recycled row must already carry a holder, as every row this adapter inflates gets
            // one.
            holder = (NotificationViewHolder) rowView.getTag();
        }

        holder.setView(mNotifications.get(position), position);

        return rowView;
    }

    private static class NotificationViewHolder {

        private final ZeeNetworkImageView mImage;
        private final TextView mMessage;
        private final TextView mTime;

        public NotificationViewHolder(final View view) {
            mImage = (ZeeNetworkImageView) view.findViewById(R.id.notifications_notification_image);
            mMessage = (TextView) view.findViewById(R.id.notifications_notification_message);
            mTime = (TextView) view.findViewById(R.id.notifications_notification_created);
        }

        public void setView(Notification n, int pos) {

            mImage.setImageUrl(n.getImageUrl());
            mMessage.setText(n.getDisplayableMessage());
            // Creation time is formatted in the short date style.
            mTime.setText(DateFormatter.getInstance().formatCreatedDate(
                    n.getCreatedTime(), DateFormatter.DateFormat.SHORT));
        }

    }
}
