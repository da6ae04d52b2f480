package com.beldetro.android.caa.ui.programme.live;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.beldetro.android.caa.ui.shared.ListAdapterGradualAdd;
import com.beldetro.android.caa.zeetags.ZeetagItem;

import epg.EpgProgramme;

import java.util.Iterator;
import java.util.List;

/**
 * Adds zeetags 300 ms apart and keeps at most one row unfurled, which is the top item. An open row
 * stays open for at least MINIMUM_UNFURL_TIME before a newer top item replaces it.
 */
public class ZeetagsAdapter extends ListAdapterGradualAdd<ZeetagItem> implements ZeetagView.UnfurlListener, Handler.Callback {
    public static interface FurlListener {
        void onFurl();
    }

    /**
     * Milliseconds on SystemClock.uptimeMillis, the same clock Handler uses, so a deadline can be
     * passed straight to sendEmptyMessageAtTime.
     */
    private static final int MINIMUM_UNFURL_TIME = 5000;

    private static final long ZEETAG_ADD_DELAY = 300;

    private static final int MSG_ID_UNFURL_TOP_ITEM = 1;

    private final Context context;
    private boolean mUnfurlingAllowed;
    private ZeetagView mUnfurledView;
    private long mEarliestNextUnfurl;
    private Handler mHandler;
    private EpgProgramme mProgramme;
    private FurlListener mFurlListener;

    public ZeetagsAdapter(Activity context) {
    	super(ZEETAG_ADD_DELAY, context);
        this.context = context;
    }

    public void setProgramme(EpgProgramme programme) {
        mProgramme = programme;
    }

    /**
     * @param unfurlingAllowed whether or not we want to allow zeetags to unfurl at all
     */
    public void setUnfurlingAllowed(boolean unfurlingAllowed) {
        if (unfurlingAllowed == mUnfurlingAllowed) return;
        mUnfurlingAllowed = unfurlingAllowed;
        if (unfurlingAllowed) {
            unfurlTopItem();
        } else {
            // A zero deadline lets the open row be replaced without waiting once unfurling is
            // allowed again.
            mEarliestNextUnfurl = 0;
            closeUnfurledItem();
        }
    }

    public ZeetagItem getZeetag(int position) {
        return (ZeetagItem) getItem(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Separate view types keep unfurled and furled rows in separate recycling pools.
        return mUnfurlingAllowed && getZeetag(position).isUnfurled() ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ZeetagView v = (ZeetagView) convertView;
        ZeetagItem zeetag = getZeetag(position);
        if (v == null) {
            v = new ZeetagView(context, null);
            // Every row may unfurl; the adapter's own flag decides which items get marked
            // unfurled.
            v.setUnfurlingAllowed(true);
            v.setUnfurlListener(this);
        }
        v.setZeetag(zeetag, mProgramme);
        return v;
    }

    @Override
    public void start() {
        start("Zeetags");
    }

  @Override
  protected void onPendingItemsCleared() {
        ensureHandlerCreated();
        // After the gradual additions finish, the top item is tried after 50 ms through
        // handleMessage.
        mHandler.sendEmptyMessageDelayed(MSG_ID_UNFURL_TOP_ITEM, 50);
  }

    /**
     * First make sure any already open item is closed. That is not so simple as an item
     * stays open until MINIMUM_UNFURL_TIME has expired.
     */
    private void unfurlTopItem() {
        // Only when no row is left open is the top item marked and the list refreshed. getView
        // then calls setZeetag, which starts the unfurl.
        if (closeUnfurledItem() && mUnfurlingAllowed && getCount() > 0) {
            // no open item found and we have some items to show, so unfurl the top item
            ZeetagItem top = getZeetag(0);
            if (!top.isUnfurled() && top.getPreview() != null) {  // in case there's nothing to unfurl
                top.setUnfurled(true);
                mEarliestNextUnfurl = SystemClock.uptimeMillis() + MINIMUM_UNFURL_TIME;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * If there is an unfurled item, and we have allowed unfurling, and the open item is not the top item at index 0, then:
     * 1. if the MINIMUM_UNFURL_TIME has elapsed, then furl it and return whether it is fully furled
     * 2. else, leave the one open and post a delayed message to furl it as soon as possible
     * 3. but if there is an open item and we are not allowing unfurling at all then just close it
     */
    private boolean closeUnfurledItem() {
        boolean noneOpen = true;
        if (mUnfurledView != null) {
            // The listener is detached so a synchronous furl cannot call back into unfurlTopItem.
            // It is reattached below.
            mUnfurledView.setUnfurlListener(null);
            boolean setUnfurledState = true;
            if (!mUnfurlingAllowed) {
                mUnfurledView.furl(true);
                noneOpen = false;
            }
            else if (mUnfurledView.getZeetag() != getZeetag(0)) {
                if (!mUnfurledView.isUnfurled()){
                     mUnfurledView.furl(false);
                      noneOpen = true;
                 }
                else if (SystemClock.uptimeMillis() > mEarliestNextUnfurl) {
                    noneOpen = mUnfurledView.furl(true);
                }
                else {
                    ensureHandlerCreated();
                    mHandler.sendEmptyMessageAtTime(MSG_ID_UNFURL_TOP_ITEM, mEarliestNextUnfurl);
                    setUnfurledState = false;
                    noneOpen = false;
                }
            }
            else {
                setUnfurledState = false;
                noneOpen = !mUnfurledView.isUnfurled();
            }
            // The item flag is cleared even when furl(true) is still animating.
            if (setUnfurledState)  mUnfurledView.getZeetag().setUnfurled(false);
            mUnfurledView.setUnfurlListener(this);
        }

        return noneOpen;
    }

    @Override
    public void onStartUnfurling(ZeetagView unfurling) {
        // This enforces a single open row: the previous row closes without animation.
        if (mUnfurledView != null && unfurling != mUnfurledView) {
            // close the previously unfurled view
            mUnfurledView.furl(false);
        }
        mUnfurledView = unfurling;
    }

    @Override
    public void onFurlComplete(ZeetagView zeetag, boolean unfurled) {
        // The minimum open time restarts from when the row is fully shown. Closing the tracked row
        // moves on to the next top item.
        if (unfurled) {
            zeetag.getZeetag().setUnfurlCompleted();
            mEarliestNextUnfurl = SystemClock.uptimeMillis() + MINIMUM_UNFURL_TIME;
        }
        else if (zeetag == mUnfurledView) {
            // if this is the one that is unfurled, then we want to try to unfurl the next one
        	unfurlTopItem();
        }
        if (mFurlListener != null) mFurlListener.onFurl();

        notifyDataSetChanged();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only MSG_ID_UNFURL_TOP_ITEM is consumed. Returning false hands other messages back to
        // the Handler.
        boolean handled = true;
        if (msg.what == MSG_ID_UNFURL_TOP_ITEM) {
            unfurlTopItem();
        }
        else {
            handled = false;
        }
        return handled;
    }

    private void ensureHandlerCreated() {
        if (mHandler == null) {
            // A Handler binds to the Looper of the creating thread, so the first call must be on
            // the UI thread.
            mHandler = new Handler(this);
        }
    }

    public void setFurlListener(FurlListener listener) {
        mFurlListener = listener;
    }

    public void deleteZeetag(String id) {
    }

    private void removeFromList(String id, List<ZeetagItem> list) {
        if (id != null && list != null) {
            Iterator<ZeetagItem> it = list.iterator();
            while (it.hasNext()) {
                ZeetagItem zeetag = it.next();
                if (id.equals(zeetag.getId())) it.remove();
            }
        }
    }
}
