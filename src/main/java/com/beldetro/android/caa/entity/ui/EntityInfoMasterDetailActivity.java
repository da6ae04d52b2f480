/*
 * Single-pane info screen for an entity that reuses the parent activity's intent parsing, state
 * saving and lifecycle. It shows the plain EntityMasterFragment in INFO_SCREEN mode, with no
 * fading action bar and no entity-coloured action bar. Its IntentBuilder fills the same extras as
 * the parent builder and changes only the target class. In a two-pane layout the screen closes
 * itself straight after setup.
 */
package com.beldetro.android.caa.entity.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.beldetro.android.caa.entity.EntityType;
import com.beldetro.android.caa.ui.shared.masterdetail.ModuledMasterFragment;
import com.beldetro.android.caa.ui.shared.masterdetail.sections.Section;

import tracking.easytracker.beldetro.GaLocation;

public class EntityInfoMasterDetailActivity extends EntityMasterDetailActivity
{
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The info screen is kept only in a single-pane layout; in two-pane it finishes as soon as
        // the parent setup has run.
        if (isTwoPane()) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // If the drawer helper reports the item handled, nothing else runs; otherwise home
        // finishes this screen instead of reaching the parent handler.
        boolean handledHome = closeDrawerIfOpenAndHomeSelected(item);
        if (handledHome) {
           return true;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean hasFadingActionBarInSinglePane()
    {
        return false;
    }

    @Override
    public Section.EntityViewMode getViewMode()
    {
        return Section.EntityViewMode.INFO_SCREEN;
    }

    @Override
    public boolean shouldSetActivityTitle()
    {
        return true;
    }

    @Override
    protected boolean hasItsActionBarColor()
    {
        return false;
    }

    @Override
    protected Class<? extends ModuledMasterFragment> getModuledMasterFragmentClass()
    {
        return EntityMasterFragment.class;
    }

    public static class IntentBuilder extends EntityMasterDetailActivity.IntentBuilder
    {
        public IntentBuilder(Context context, EntityType entityType, String id, GaLocation location)
        {
            super(context, entityType, id, location);
        }

        @Override
        public Intent getIntent()
        {
            Intent intent = super.getIntent();
            // Keeps every extra from the parent builder and only swaps the target class, so the
            // parent's parseIntent reads them unchanged.
            intent.setClass(mContext, EntityInfoMasterDetailActivity.class);
            return intent;
        }
    }
}
