/*
 * Feeds a GridView with sticker cells. The constructor copies the given stickers. getView inflates
 * or reuses a cell, sizes it from the sticker's aspect ratio, builds a URL for that size and asks
 * the shared Volley loader for it. Each cell keeps a ViewHolder in its tag, and the holder's
 * listener shows a bitmap only when the response URL equals the URL the cell now wants, so a
 * recycled cell ignores an older request. A tap bounces the cell and plays the post sound; inside
 * a ComposeActivity it also sets that sticker and posts it.
 */
package com.beldetro.android.caa.stickers.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.stickers.json.Sticker;
import com.beldetro.android.caa.stickers.volley.StickersVolleyImageLoader;
import com.beldetro.android.caa.ui.posts.ComposeActivity;
import com.beldetro.android.caa.utils.collections.Lists;

import images.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Grid adapter for {@link android.widget.GridView}.
 */
class StickersGridAdapter extends BaseAdapter {


    private static final String LOG_TAG = StickersGridAdapter.class.getSimpleName();

    public final Context mContext;
    /**
     * The adapter's own list: addAll copies the references, so later changes to the caller's list
     * leave getCount and getItem unchanged.
     */
    private final List<Sticker> mStickers = Lists.newArrayList();
    private final AppPreferences mAppPreferences;
    private int stickerWidth;
    private int stickerHeight;
    /**
     * Layout inflated for each cell. It must hold stickers_item_iv and stickers_item_pb, which
     * getView casts to ImageView and ProgressBar.
     */
    private int mStickerItemLayout;

    private ArrayList<View> mViews = new ArrayList<View>();

    /**
     * stickerSizeInPX is the nominal height; each cell's real width and height come later from
     * setStickerURL.
     */
    StickersGridAdapter(Context context, List<Sticker> stickers, int stickerSizeInPX, int stickerItemLayout) {

        Log.w(LOG_TAG, "initializing StickersGridAdapter");

        mContext = context;
        mStickers.clear();

        mStickers.addAll(stickers);

        mStickerItemLayout = stickerItemLayout;

        stickerWidth = stickerSizeInPX;
        stickerHeight = stickerSizeInPX;
        mAppPreferences = BeldetroApplication.get(AppPreferences.class);
    }

    @Override
    public int getCount() {
        return mStickers.size();
    }

    @Override
    public Sticker getItem(int position) {
        return mStickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Sticker stickerData = getItem(position);
        ViewHolder viewHolder;

        // No recycled cell is available. The holder stores the position it was created for, which
        // is used only in log lines.
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(mStickerItemLayout, parent, false);
            viewHolder = new ViewHolder(
                    (ImageView) convertView.findViewById(R.id.stickers_item_iv),
                    (ProgressBar) convertView.findViewById(R.id.stickers_item_pb),
                    position);

            convertView.setTag(viewHolder);

        } else {
            // For a recycled cell, the stored holder is reused, so setStickerURL overwrites its
            // size and URL before loadImage runs.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // calculating exact width & height of the sticker
        setStickerURL(viewHolder, stickerData);

        // Must follow setStickerURL, because loadImage requests stickerImageURL at the holder's
        // width and height.
        viewHolder.loadImage();

        // The listener is replaced on every bind, so a recycled cell posts the sticker it shows
        // now, not the one it first held.
        setClickListener(convertView, stickerData);


        return convertView;
    }

    private void setClickListener(View convertView, final Sticker stickerData) {

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bounceSticker(v);
                playStickerSound();
                // The sticker is posted only when the adapter's context is a ComposeActivity. In
                // any other context a tap only animates and plays the sound.
                if (mContext instanceof ComposeActivity) {
                    ((ComposeActivity) mContext).mSticker = stickerData;
                    ((ComposeActivity) mContext).doPost();
                }
            }
        });
    }

    /**
     * Scales the view from 1.7 times its size back to 1 on both axes together, over 700 ms, with a
     * bouncing ease.
     */
    private void bounceSticker(View view) {

        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(view, "scaleX", 1.7f, 1f);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(view, "scaleY", 1.7f, 1f);
        scaleDownX.setDuration(700);
        scaleDownY.setDuration(700);

        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.play(scaleDownX).with(scaleDownY);
        scaleDown.setInterpolator(new BounceInterpolator());

        scaleDown.start();
    }

    private void playStickerSound() {

        // A new player is created on every tap with the sound URI from app preferences. The
        // completion listener releases it once playback ends.
        MediaPlayer sound = MediaPlayer.create(mContext, Uri.parse(mAppPreferences.getSoundsStickerPost()));
        sound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // In normal ringer mode the volume is the notification stream's level over its maximum;
        // for example 5 of 7 gives about 0.71 on both channels. Otherwise the player starts at its
        // default volume.
        if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)
                    / audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
            sound.setVolume(volume, volume);
            sound.start();
        } else {
            sound.start();
        }
    }

    private void setStickerURL(ViewHolder viewHolder, final Sticker stickerData) {

        double aspectRatio = stickerData.getAspectRatio();
        // A zero aspect ratio is treated as square.
        if (aspectRatio == 0) aspectRatio = 1;
        int _stickerHeight = this.stickerHeight;

        // The width is capped at 260 px. With height 200 and ratio 2, 200*2=400 exceeds 260, so
        // the height becomes 260/2=130 and the width 130*2=260. With ratio 1 the cell stays 200 by
        // 200.
        if (this.stickerHeight * aspectRatio > 260) {
            _stickerHeight = (int) (260 / aspectRatio);
        }

        viewHolder.width = (int) (_stickerHeight * aspectRatio);
        viewHolder.height = _stickerHeight;
        // The computed size is written into the image URL, so each size gives its own URL, which
        // the listener later compares.
        viewHolder.stickerImageURL = ImageUtils.replaceUrlParams(
                stickerData.getImageUrl(), viewHolder.width, viewHolder.height);
    }


    /**
     * ViewHolder for each grid element.
     */
    private static class ViewHolder {
        /**
         * URL this cell currently wants; responses for any other URL are ignored.
         */
        private String stickerImageURL;
        /**
         * Once set, later binds of this holder skip the preloader.
         */
        private String stickerLoadedURL = null;
        public int width;
        public int height;
        private int index;
        private ImageLoader.ImageListener imageListener;
        private ImageView imageView;
        private ProgressBar progressBar;

        private ViewHolder(ImageView imageView, ProgressBar progressBar, int index) {
            this.imageView = imageView;
            this.progressBar = progressBar;
            this.index = index;
            newImageListener();
        }

        private void newImageListener() {

            if (imageListener != null) {
                imageListener = null;
            }

            imageListener = new ImageLoader.ImageListener() {

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                    // Volley's ImageLoader can call back at once with a null bitmap when the image
                    // is not cached. The bitmap is still assigned, but the image view stays hidden
                    // until a non-null bitmap arrives.
                    if (response != null && response.getRequestUrl() != null) {

                        boolean isEqualToStickerURL = response.getRequestUrl().equals(stickerImageURL);

                        if (isEqualToStickerURL) {
                            imageView.setImageBitmap(response.getBitmap());
                            if (response.getBitmap() != null) showImage();

                            stickerLoadedURL = stickerImageURL;
                        }
                    }


                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On error the cell still leaves the preloader and shows the image view at its
                    // computed size.
                    Log.e(LOG_TAG, index + " onResponse: " + error.toString());
                    showImage();
                }
            };

        }

        private void showPreloader() {

            Log.i(LOG_TAG, index + " showPreloader()");
            progressBar.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }

        /**
         * Besides toggling visibility, sizes the image view to the holder's width and height using
         * RelativeLayout params.
         */
        private void showImage() {

            progressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            imageView.setLayoutParams(layoutParams);
        }

        public void loadImage() {

            // The spinner shows only until this holder's first matching response. After that, a
            // rebind keeps the old image visible until the new one arrives.
            if (stickerLoadedURL == null) {
                showPreloader();
            }

            // Goes through the application's shared StickersVolleyImageLoader, passing width and
            // height as the requested size.
            BeldetroApplication.get(StickersVolleyImageLoader.class).get(stickerImageURL, imageListener, width, height);
        }
    }
}
