package com.beldetro.android.caa.ui.shared;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import misc.Utils;

/**
 * This Adapter can be used for some list that gets new items over time.
 *
 * It uses a background thread to take the items from a pending queue, and adds each one to the
 * showing items on the UI thread (using Activity's runOnUiThread).
 *
 * This class is not thread-safe.
 *
 * @param <T> the Item type.
 */
abstract public class ListAdapterGradualAdd<T> extends BaseAdapter implements Runnable, ListViewWithAnimatedAdding.Pausable {

    private static final String TAG = ListAdapterGradualAdd.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Max number of items to keep in the addedItems list.
     */
    private static final int MAX_ADDED_ITEMS = 500;

    private long mDelay;
    private Activity activity;
    private Thread mThread;
    private boolean mDitchem;

    /**
     * Read and written by both the worker and callers, hence a concurrent queue.
     */
    private final Queue<T> pendingItems = new ConcurrentLinkedQueue<T>();
    private final List<T> addedItems = new ArrayList<T>();

    /**
     * Once more than this many items are queued, the oldest are dropped.
     */
    private int maxPendingItems = 35;
    private boolean removeDuplicates = true;
    private boolean running = false;
    private boolean aborting = false;
    private boolean pauseAdding = false;

    /**
     * Volatile because addGradually reads it from outside the worker to decide whether to wake it.
     */
    private volatile boolean waitingForItems = true;

    /**
     * @param delay    how much time to wait between listing each item
     * @param activity the activity to use for the thread switching.
     */
    public ListAdapterGradualAdd(long delay, Activity activity) {
        this.mDelay = delay;
        this.activity = activity;
    }

    public void start() {
        start(TAG);
    }

    public void start(String adapterTag) {
        // Waits until a thread that is stopping clears aborting. run notifies on exit.
        synchronized (this) {
            while (aborting) {
                waitAddingThread();
            }

            if (!running) {
                running = true;
                String threadName = adapterTag + "-adapter";
                mThread = new Thread(this, threadName);
                mThread.start();
            }
        }
    }

    public void stop() {
        if (running && !aborting) {
            // The notify wakes a waiting worker so it sees aborting.
            aborting = true;
            notifyAddingThread();
        }
    }

    @Override
    public void run() {
        running = true;

        while (!aborting) {
            if (pendingItems.size() > 0) {
                waitingForItems = false;
                // Paces items mDelay ms apart. A notify cuts the wait short. A delay of 0 waits
                // until notified.
                waitAddingThread(mDelay);
                // Checked again because stop, pause or clear may happen during the wait.
                if (!aborting && pendingItems.size() > 0 && !pauseAdding) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the UI thread. skip pending items that are already shown
                            T next;
                            for (next = pendingItems.poll(); (next != null) && addedItems.contains(next); next = pendingItems.poll()) {
                            }
                            // next is null when every queued entry was already shown.
                            if (next != null) {
                                // The newest item goes to index 0.
                                addedItems.add(0, next);
                                if (pendingItems.isEmpty()) {
                                    onPendingItemsCleared();
                                }
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            } else {
                // Set before waiting so addGradually knows to notify.
                synchronized (this) {
                    waitingForItems = true;
                    if (pendingItems.isEmpty() && !aborting) {
                        waitAddingThread();
                    }
                }
            }
        }
        // The notify releases a start() waiting on the previous thread.
        synchronized (this) {
            aborting = false;
            running = false;
            notifyAddingThread();
        }
    }

    public void setMaxPendingItems(int max) {
        maxPendingItems = max;
    }

    public int getMaxPendingItems() {
        return maxPendingItems;
    }

    public void setDropPendingOnNewAddtions(boolean ditchem) {
        mDitchem = ditchem;
    }

    public boolean getDitchem() {
        return mDitchem;
    }

    /**
     * Example: [a,b,a,c] with b shown queues [c,a]. c shows first and a lands on top, matching
     * input order.
     */
    public void addGradually(List<T> items) {
        List<T> itemsToAdd = new ArrayList<T>();
        List<T> possible = new ArrayList<T>(items);
        for (T item : possible) {
            if (!itemsToAdd.contains(item)) {
                if (!addedItems.contains(item)) {
                    itemsToAdd.add(item);
                }
            }
        }

        // Pending items are dropped only when the batch has something new.
        if (mDitchem && itemsToAdd.size() > 0) {
            pendingItems.clear();
        }

        Collections.reverse(itemsToAdd);
        pendingItems.addAll(itemsToAdd);
        // Pruning polls from the head, so the earliest queued entries go first.
        prunePendingItems();

        if (waitingForItems) {
            notifyAddingThread();
        }
    }

    /**
     * Use when you need the UI to update really fast.
     */
    public void addInstantly(List<T> toAdd) {
        // Prepended in the given order, without the reversal addGradually does.
        addedItems.addAll(0, toAdd);

        if (removeDuplicates) {
            Utils.removeDuplicates(addedItems);
        }

        pruneAddedItems();
        // Called even though nothing pending changed.
        onPendingItemsCleared();
        notifyDataSetChanged();
    }

    public void notifyAddingThread() {
        synchronized (this) {
            notify();
        }
    }

    /**
     * wait(0) blocks until notified.
     */
    private void waitAddingThread() {
        waitAddingThread(0);
    }

    private void waitAddingThread(long timeout) {
        try {
            synchronized (this) {
                wait(timeout);
            }
        } catch (InterruptedException e) {
            // An interrupt is swallowed and the loop carries on.
            e.printStackTrace();
        }
    }

    protected void onPendingItemsCleared() {
        // Implement with cool stuff to do when finished loading a group of items.
    }

    public void add(T item) {
        if (!addedItems.contains(item)) {
            addedItems.add(0, item);
        }
        notifyDataSetChanged();
        pruneAddedItems();
    }

    public void clear() {
        pendingItems.clear();
        addedItems.clear();
        notifyDataSetChanged();
    }

    public void clearPending() {
        pendingItems.clear();
    }

    private void prunePendingItems() {
        while (pendingItems.size() > maxPendingItems) {
            pendingItems.poll();
        }
    }


    private void pruneAddedItems() {
        while (addedItems.size() > MAX_ADDED_ITEMS) {
            // Keeps indexes 0..499, the newest items.
            addedItems.remove(MAX_ADDED_ITEMS);
        }
    }

    public List<T> getAllItems() {
        return addedItems;
    }

    public List<T> getItems(int offset, int limit) {
        // limit is an end index, not a count. (10, 20) returns 10 items as a view backed by
        // addedItems.
        if (offset < 0 || offset > limit || limit > addedItems.size())
            return Collections.emptyList();

        return addedItems.subList(offset, limit);
    }

    @Override
    public int getCount() {
        return addedItems.size();
    }

    @Override
    public Object getItem(int index) {
        return addedItems.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items are prepended.
        return position; // use adapter position as listeners will handle this properly
    }

    public void setRemoveDuplicates(boolean remove) {
        removeDuplicates = remove;
    }

    public boolean contains(T item) {
        return (pendingItems.contains(item) || addedItems.contains(item));
    }

    @Override
    public void pause() {
        pauseAdding = true;
    }

    @Override
    public void unPause() {
        pauseAdding = false;
    }

    /**
     * Removes the ocurrence of that item from both the pending items and the addedItems
     *
     * @param item
     */
    public void remove(final T item) {
        pendingItems.remove(item);
        addedItems.remove(item);
        notifyDataSetChanged();
    }
}
