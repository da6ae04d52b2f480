/*
 * Hosts the TV rooms list fragment for one brand in a shared container screen and paints the
 * container grey. A create-room button click starts the room editor with the brand id and title
 * taken from the launching intent.
 */
package com.beldetro.android.caa.entity.ui.tvrooms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.ContainerActivity;
import com.beldetro.android.caa.ui.tvrooms.TvRoomsEditorActivity;

public class EntityTvRoomsActivity extends ContainerActivity<EntityTvRoomsFragment> {

    /**
     * The fragment reads its arguments under these same keys.
     */
    public static final String INTENT_EXTRA_BRAND_ID = "brandId";
    public static final String INTENT_EXTRA_BRAND_TITLE = "brandTitle";
    public static final String INTENT_EXTRA_FEED_ID = "feedId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.container).setBackgroundResource(R.color.zbxMidGrayColor);
    }

    @Override
    protected Class<EntityTvRoomsFragment> getFragmentClass() {
        return EntityTvRoomsFragment.class;
    }

    /**
     * Either extra may be missing, and then null is passed to the editor for it.
     */
    public void onCreateTvRoomButtonClicked(View v) {
        Intent intent = getIntent();
        String brandId = intent.getStringExtra(INTENT_EXTRA_BRAND_ID);
        String brandTitle = intent.getStringExtra(INTENT_EXTRA_BRAND_TITLE);
        TvRoomsEditorActivity.start(this, brandId, brandTitle);
    }

}
