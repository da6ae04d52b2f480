/*
 * Base for queued tasks that each wrap one item of type T and report the outcome through a
 * callback that receives that item on success or failure.
 */
package com.beldetro.android.caa.tasks;

import com.squareup.tape.Task;

public abstract class ZeeTask<T> implements Task<ZeeTask.Callback<T>> {

    private static final long serialVersionUID = 1892988623186392328L;

    protected final T mItem;

    public ZeeTask(T item) {
        mItem = item;
    }
    
    @Override
    public String toString() {
        // Throws if the item is null.
        return mItem.toString();
    }

    public interface Callback<T> {

        void onSuccess(T item);

        void onFailure(T item);
    }
}
