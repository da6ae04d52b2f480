package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Stand-in for ActionBar-PullToRefresh (not served): sets up a PullToRefreshLayout for an activity
 * with a listener and options.
 */
public class ActionBarPullToRefresh {

    public static SetupWizard from(Activity activity) {
        return new SetupWizard(activity);
    }

    public static final class SetupWizard {
        private final Activity mActivity;
        private Options mOptions;
        private OnRefreshListener mOnRefreshListener;
        private boolean mAllChildrenArePullable;

        private SetupWizard(Activity activity) {
            mActivity = activity;
        }

        public SetupWizard options(Options options) {
            mOptions = options;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            mOnRefreshListener = listener;
            return this;
        }

        /** Every child of the layout starts a pull when it is scrolled to its top. */
        public SetupWizard allChildrenArePullable() {
            mAllChildrenArePullable = true;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.setup(mActivity, mOptions != null ? mOptions : Options.create().build(), mOnRefreshListener,
                    mAllChildrenArePullable);
        }
    }
}
