/*
 * Abstract base fragment that hosts a TweetsView built by a subclass and keeps that view across
 * view recreation. Each time the fragment resumes, it switches the view between logged-in and
 * logged-out Twitter modes. It also stores the programme passed to onProgrammeLoaded and fetches
 * the URI router when attached.
 */
package com.beldetro.android.caa.ui.shared.tweets;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;
import com.beldetro.android.caa.utils.BeldetroURIRouter;

import epg.EpgProgramme;

abstract public class TweetsFragment extends ZeeFragmentBase {
    public static final String ARG_SHOW_HEADER = "show_header";
    private EpgProgramme mProgramme;
    protected TweetsView tweetsView;
    protected BeldetroURIRouter beldetroUriRouter;

    public interface TweetsFragmentConsumer {
        EpgProgramme getProgramme();
    }

    public void onProgrammeLoaded(EpgProgramme programme) {
        mProgramme = programme;
    }

    public EpgProgramme getProgramme() {
        return mProgramme;
    }

    protected abstract TweetsView createTweetsView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is created only once. On later calls the same instance is detached from its
        // previous parent, because Android will not add a view that already has one.
        if(tweetsView == null) {
            tweetsView = createTweetsView();
            Bundle args = getArguments();
            // The header is hidden only when arguments exist and set show_header to false; a
            // missing key counts as true.
            if (args != null && !args.getBoolean(ARG_SHOW_HEADER, true)) {
                View header = tweetsView.findViewById(R.id.tweets_header);
                if (header != null)
                    header.setVisibility(View.GONE);
            }
        } else if(tweetsView.getParent() != null) {
            ((ViewManager) tweetsView.getParent()).removeView(tweetsView);
        }
        return tweetsView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Uses tweetsView from onCreateView, which the fragment lifecycle runs before onResume.
        boolean loggedIn = mCurrentUserManager.isLoggedInToTwitter();
        if (loggedIn) {
            tweetsView.onLoginToTwitter();
        } else {
            tweetsView.onLoggedOutFromTwitter();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        beldetroUriRouter = BeldetroApplication.get(BeldetroURIRouter.class);
    }
}
