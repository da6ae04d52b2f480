/*
 * Reuses the programme live screen's behaviour but inflates the TV room live layout as its root,
 * without a parent.
 */
package com.beldetro.android.caa.ui.tvrooms;

import android.view.LayoutInflater;
import android.view.View;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.programme.live.ProgrammeLiveFragment;

public class RoomLiveFragment extends ProgrammeLiveFragment {

    @Override
    protected View inflateRootView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.tvrooms_live, null);
    }

}
