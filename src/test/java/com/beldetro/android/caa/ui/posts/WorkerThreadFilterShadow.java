package com.beldetro.android.caa.ui.posts;

import android.os.Handler;
import android.os.Looper;
import android.widget.Filter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Filters as a device does: on a worker thread, the results published on the main thread. (Robolectric's own shadow
 * filters on the calling thread, where a filter that waits for the network would wait for ever.)
 */
@Implements(Filter.class)
public class WorkerThreadFilterShadow {

    private static final Class<?> RESULTS = ReflectionHelpers.loadClass(Filter.class.getClassLoader(), "android.widget.Filter$FilterResults");

    @RealObject
    private Filter mFilter;

    @Implementation
    protected void filter(CharSequence constraint, Filter.FilterListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        Thread worker = new Thread(() -> {
            Object results = ReflectionHelpers.callInstanceMethod(Filter.class, mFilter, "performFiltering",
                    ClassParameter.from(CharSequence.class, constraint));
            main.post(() -> {
                ReflectionHelpers.callInstanceMethod(Filter.class, mFilter, "publishResults",
                        ClassParameter.from(CharSequence.class, constraint), ClassParameter.from(RESULTS, results));
                if (listener != null) {
                    listener.onFilterComplete(results == null ? -1 : (Integer) ReflectionHelpers.getField(results, "count"));
                }
            });
        });
        worker.setDaemon(true);
        worker.start();
    }
}
