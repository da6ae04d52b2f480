/*
 * List adapter for choosing genres: each row shows a genre's name and image with a check mark that
 * mirrors whether GenresController follows it. Items, counts and ids all come from the
 * GenresDataSource, and the owning list must call onItemClick with the tapped row's view, since
 * the check button itself takes no clicks.
 */
package com.beldetro.android.caa.ui.follow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.feed.GenresController;
import com.beldetro.android.caa.home.feed.GenresDataSource;
import com.beldetro.android.caa.home.feed.json.Genre;
import com.beldetro.android.caa.widget.ZCheckableButton;

import images.ZeeNetworkImageView;

public class FollowGenresAdapter extends BaseAdapter {

    private GenresController mGenresController;
    private GenresDataSource mDataSource;
    private LayoutInflater mLayoutInflater;

    public FollowGenresAdapter(Context context, GenresDataSource dataSource, GenresController genresController) {
        this.mDataSource = dataSource;
        this.mGenresController = genresController;
        mLayoutInflater 	= LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mDataSource.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mDataSource.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mDataSource.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Rows are inflated once and recycled; the ViewHolder tag saves the findViewById lookups
        // on reuse.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.setup_genre_item, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.label = (TextView) view.findViewById(R.id.genre_label);
            viewHolder.check = (ZCheckableButton) view.findViewById(R.id.genre_check);
            viewHolder.mImage = (ZeeNetworkImageView) view.findViewById(R.id.genre_image);
            view.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        Genre genre = mDataSource.getItem(position);
        viewHolder.label.setText(genre.getName());
        // The check button is disabled and unclickable so taps reach the row and go through
        // onItemClick.
        viewHolder.check.setClickable(false);
        viewHolder.check.setEnabled(false);
        // A recycled row may still be running the toggle animation from another genre, so it is
        // cleared and the state set without animation.
        viewHolder.check.clearAnimation();
        viewHolder.check.setChecked(mGenresController.isFollowing(genre), false, ZCheckableButton.AnimationType.NONE, false);
        viewHolder.mImage.setImageUrl(genre.getImageUrl());
        return view;
    }

    public void onItemClick(int position, View itemView) {
        Genre genre = mDataSource.getItem(position);
        // A null item is ignored, leaving the row unchanged.
        if (genre != null) {


            ZCheckableButton checkedTextView = (ZCheckableButton)itemView.findViewById(R.id.genre_check);
            // The state is read before changing it: a followed genre turns the button unchecked
            // with the OUT_IN animation and then calls unfollow, and an unfollowed one is checked
            // and followed.
            boolean isFollowing = mGenresController.isFollowing(genre);
            checkedTextView.setChecked(!isFollowing, false, ZCheckableButton.AnimationType.OUT_IN, false);
            if (mGenresController.isFollowing(genre)) {
                mGenresController.unfollow(genre);
            } else {
                mGenresController.follow(genre);
            }
        }
    }

    private static class ViewHolder {
        public TextView label;
        public ZCheckableButton check;
        public ZeeNetworkImageView mImage;
    }


}
