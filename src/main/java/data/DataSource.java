/*
 * Keeps an ordered list of listeners that may only be touched on the main thread: bind and unbind
 * assert this. dispatchDataListeners either runs the dispatch directly or posts it to the
 * application handler. A listener that returns false from onDataChanged is removed right after
 * that call. Subclasses override hasDataInMemory so that a listener bound while data already
 * exists is called back at once.
 */
package data;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/*
 * Data source base class
 * A data source acquires data, possibly caches, and notifies managed listeners when data has changed.
 */
public class DataSource {
    public String id;
    protected List<DataListener> listeners = new ArrayList<DataListener>();

    /**
     * A single runnable is reused for every post. Several posts before it runs queue several full
     * dispatches.
     */
    private DispatchEventRunnable dispatchEventRunnable = new DispatchEventRunnable();

    public interface DataListener {
        boolean onDataChanged();
    }

    protected boolean hasDataInMemory() {
        return false;
    };

    private class DispatchEventRunnable implements Runnable {
        public void run() {
            dispatchDataListenersInMainThread();
        }
    }

    public DataSource(String id) {
        this.id = id;
    }

    /**
     * Returns false and gives no callback for a listener that is already bound. The immediate
     * callback's return value is ignored, so a listener that returns false there stays bound.
     */
    public boolean bind(DataListener listener) {
        BeldetroApplication.assertIsMainThread();

        if (listeners.contains(listener)) {
            return false;
        } else {
            listeners.add(listener);
            if (hasDataInMemory()) {
                listener.onDataChanged();
            }
            return true;
        }
    }

    public boolean unbind(DataListener listener) {
        BeldetroApplication.assertIsMainThread();

        // Returns false for a listener that was never bound, and logs a warning instead of
        // throwing.
        boolean result = listeners.remove(listener);
        if(!result){
            Logger.w("zdata", "unbind(" + listener + ") failed. Perhaps it was never binded.");
        }

        return result;
    }

    public void dispatchDataListeners() {
        if(BeldetroApplication.isMainThread()) {
            dispatchDataListenersInMainThread();
        } else {
            BeldetroApplication.handler.post(dispatchEventRunnable);
        }
    }

    private void dispatchDataListenersInMainThread() {
        for(int i=0; i<listeners.size(); i++) {
            DataListener listener = listeners.get(i);
            boolean stillInterested = listener.onDataChanged();
            // Remove listener if they expressed no interest in more notifications
            if(!stillInterested) {
                listeners.remove(listener);
                // Stepping i back keeps the loop on the element that shifted into the removed
                // slot. With [A,B,C] and A returning false, i goes 0 to -1 to 0, so B is visited
                // next.
                i--;
            }
        }
    }
}
