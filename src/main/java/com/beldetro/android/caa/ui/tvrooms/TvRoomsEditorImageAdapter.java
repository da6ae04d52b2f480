package com.beldetro.android.caa.ui.tvrooms;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.tvrooms.models.data.RoomImageUploadResponse;

import images.UploadController;
import images.ZeeNetworkImageView;

import java.util.List;

/**
 * An adapter for the displaying the suggested list of images that can be
 * selected for the room being created.
 */
public class TvRoomsEditorImageAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mUrlItems;
    private UploadController<RoomImageUploadResponse> mImageUploadController;
    private String mSelectedUrl;
    private int mSelectedPosition = AdapterView.INVALID_POSITION;
    private String mInitialUrlToSelect;

    /**
     * The upload controller is optional. Set it before the model and before the first
     * notifyDataSetChanged(), because its presence shifts every position by one.
     */
    public TvRoomsEditorImageAdapter(Context context) {
        mContext = context;
    }

    public void setImageUploadController(UploadController<RoomImageUploadResponse> imageUploadController) {
        mImageUploadController = imageUploadController;
    }

    /**
     * Assigns the list of items to be shown by the adapter.
     *
     * @param urlItemsModel items to be displayed.
     */
    public void setModel(final List<String> urlItemsModel) {
        mUrlItems = urlItemsModel;
    }

    @Override
    public void notifyDataSetChanged() {
        // Selection is tracked by URL so it survives a new model. The position is recomputed from
        // the URL, and a URL no longer in the list clears the selection. With the upload button,
        // list index 2 becomes adapter position 3.
        if (!TextUtils.isEmpty(mSelectedUrl)) {
            mSelectedPosition = mUrlItems.indexOf(mSelectedUrl);
            if (mSelectedPosition == -1) {
                mSelectedUrl = null;
            } else if (isUploadBtnRequired()) {
                mSelectedPosition++;
            }
        }
        // The initial URL stays pending until a model contains it. It is applied once and then
        // cleared, so later model changes never reselect it.
        if (!TextUtils.isEmpty(mInitialUrlToSelect)) {
            int position = mUrlItems.indexOf(mInitialUrlToSelect);
            if (position != -1) {
                if (isUploadBtnRequired()) {
                    position++;
                }
                selectAtPosition(position);
                mInitialUrlToSelect = null;
            }
        }
        // Selection is recomputed before notifying so that observers already see the new position.
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int numItems = mUrlItems.size();
        // The upload button takes one extra row at position 0 whenever a controller is set.
        if (isUploadBtnRequired()) {
            numItems++;
        }
        return numItems;
    }

    /**
     * Get the image url at the specified position in the list of images
     *
     * @param position position of the item.
     *
     * @return url at the given position, or null for the upload button.
     */
    @Override
    public String getItem(int position) {
        // Position 0 is the upload button and has no URL. The other positions map to list index
        // position - 1.
        if (isUploadBtnRequired()) {
            if (position == 0) {
                return null;
            }
            position--;
        }
        return mUrlItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is reserved for the upload cell, so a recycled image cell is never passed in for
        // it.
        return position == 0 && isUploadBtnRequired() ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0 && isUploadBtnRequired()) {
            // initViews is only called when the upload cell is first inflated. A recycled upload
            // cell keeps the views it was bound to.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.tvrooms_editor_upload_image, null);
                View btnUpload = convertView.findViewById(R.id.btn_upload_room_image);
                ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.image_upload_progress);
                mImageUploadController.initViews(btnUpload, progressBar);
            }
        } else {
            final String urlImage = getItem(position);
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.tvrooms_editor_imageitem, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.setContent(urlImage);
        }
        return convertView;
    }

    /**
     * Returns the currently selected item url.
     *
     * @return currently selected image url
     */
    public String getSelectedItemUrl() {
        return mSelectedUrl;
    }

    /**
     * Returns the currently selected position.
     *
     * @return currently selected position
     */
    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Sets the item to select programatically
     *
     * @param position the position in this adapter
     */
    public void selectAtPosition(int position) {
        // The position is in adapter coordinates, including the upload slot.
        final String newSelectedUrl = getItem(position);
        mSelectedPosition = position;
        if (!newSelectedUrl.equals(mSelectedUrl)) {
            mSelectedUrl = newSelectedUrl;
        }
    }

    /**
     * Sets the url to select the first time that an item's url matches it
     *
     * @param url the url to select when loaded item urls
     */
    public void setInitialSelectedUrl(String url) {
        mInitialUrlToSelect = url;
    }

    private boolean isUploadBtnRequired() {
        return mImageUploadController != null;
    }

    private static class ViewHolder {
        private final ZeeNetworkImageView mImage;

        public ViewHolder(final View v) {
            mImage = (ZeeNetworkImageView) v.findViewById(R.id.tvrooms_create_imageitem_image);
        }

        public void setContent(String urlImage) {
            mImage.setImageUrl(urlImage);
        }
    }

}
