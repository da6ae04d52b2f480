/*
 * Master fragment whose header is a white vertical container of modules, rebuilt each time
 * onModulesChanged receives a list. The container is created in getHeaderView during view
 * creation, so module changes that arrive before that find mModuleContainer null and are dropped.
 * Each rebuild starts with a full-width divider, then appends every module with its optional
 * divider. It then removes the last module's divider, so the list does not end on a divider.
 */
package com.beldetro.android.caa.ui.shared.masterdetail;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.beldetro.android.caa.ui.shared.masterdetail.modules.MasterDetailModule;
import com.beldetro.android.caa.ui.shared.masterdetail.modules.ModuleUtils;

import java.util.List;

public abstract class ModuledMasterFragment extends MasterFragment implements ModulesChangeListener {
    private ModulesLayout mModuleContainer;

    @Override
    protected View getHeaderView() {
        // Uses the host activity as its context, which onAttach has set by the time views are
        // created.
        mModuleContainer = new ModulesLayout(mMasterActivity);
        return mModuleContainer;
    }

    @Override
    public void onModulesChanged(List<MasterDetailModule> modules) {
        if (mModuleContainer != null) {
            mModuleContainer.removeAllViews();
            mModuleContainer.addView(ModuleUtils.getFullHorizontalDivider(mMasterActivity));
            // With null or empty modules, the container holds only the top divider.
            if (modules != null && modules.size() > 0) {
                for (MasterDetailModule module : modules) {
                    mModuleContainer.addModule(module);
                }
            }
            mModuleContainer.removeLastDivider();
        }
    }

    private static class ModulesLayout extends LinearLayout {
        /**
         * Divider of the module added most recently.
         */
        private View mLastDivider;

        public ModulesLayout(Context context) {
            this(context, null);
        }

        public ModulesLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public ModulesLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        private void init() {
            setOrientation(VERTICAL);
            setBackgroundColor(Color.WHITE);
        }

        public void addModule(MasterDetailModule module) {
            module.inflateAndAttach(this);
            final View divider = module.getDivider();
            if (divider != null) {
                addView(divider);
            }
            // Stored even when null, so if the last module has no divider, removeLastDivider has
            // nothing to remove.
            mLastDivider = divider;
        }

        public void removeLastDivider() {
            if (mLastDivider != null) {
                removeView(mLastDivider);
            }
        }
    }
}
