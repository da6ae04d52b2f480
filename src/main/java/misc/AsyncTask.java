/*
 * Each task wraps doInBackground in a FutureTask run on the executor given at construction (net-hi
 * by default). When the future completes, normally or by cancellation, its done hook posts to one
 * shared main-looper Handler, which calls onCancelled or onPostExecute depending on the cancel
 * flag at that moment. Progress travels through the same Handler and is dropped once the task is
 * cancelled. A task can be executed once only, and get needs execute to have run first.
 */
package misc;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A background task like android.os.AsyncTask, run on one of the app's own executors, so that slow
 * EPG downloads never hold up high-priority network calls or image loads. Results, progress and
 * cancellation are delivered on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    /** A named pool of background threads. */
    public static class CustomExecutor implements Executor {
        private final ExecutorService mService;

        public CustomExecutor(final String name, int threads) {
            // A fixed pool runs at most this many tasks at once; further tasks wait in the pool's
            // unbounded queue.
            mService = Executors.newFixedThreadPool(threads, new ThreadFactory() {
                private final AtomicInteger mCount = new AtomicInteger();

                @Override
                public Thread newThread(Runnable r) {
                    // Threads are named per pool ("net-hi #1", "net-hi #2", ...) and are daemons,
                    // so they do not keep the JVM alive.
                    Thread thread = new Thread(r, name + " #" + mCount.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }

        @Override
        public void execute(Runnable command) {
            mService.execute(command);
        }
    }

    public static final CustomExecutor NETWORK_EXECUTOR_HI = new CustomExecutor("net-hi", 4);
    public static final CustomExecutor NETWORK_EXECUTOR_LO = new CustomExecutor("net-lo", 2);
    public static final CustomExecutor NETWORK_EXECUTOR_EPG = new CustomExecutor("net-epg", 2);
    public static final CustomExecutor IMAGES_EXECUTOR = new CustomExecutor("images", 2);
    /** One thread: LazyScheduler's deferred jobs run one after another, away from the network pools. */
    public static final CustomExecutor LAZY_EXECUTOR = new CustomExecutor("lazy", 1);

    /**
     * Created lazily by handler() under the class lock and bound to the main looper, so posted
     * callbacks run on the main thread whichever thread posts them.
     */
    private static Handler sHandler;

    private final CustomExecutor mExecutor;
    /**
     * Set by cancel from any thread and read on the worker and main threads, apart from the
     * future's own state, so a cancel arriving after doInBackground returned still leads to
     * onCancelled.
     */
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    private FutureTask<Result> mFuture;
    private boolean mExecuted;

    public AsyncTask() {
        this(NETWORK_EXECUTOR_HI);
    }

    public AsyncTask(CustomExecutor executor) {
        mExecutor = executor;
    }

    private static synchronized Handler handler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * Forwards to the no-argument form, so a subclass may override either one.
     */
    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled.set(true);
        // Before execute there is no future: only the flag is raised and false is returned, and a
        // later execute still runs doInBackground, with the result going to onCancelled.
        return mFuture != null && mFuture.cancel(mayInterruptIfRunning);
    }

    public final Result get() throws InterruptedException, ExecutionException {
        return mFuture.get();
    }

    /** Runs onPreExecute here, doInBackground on the executor, then onPostExecute on the main thread. */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        if (mExecuted) {
            throw new IllegalStateException("Cannot execute task: the task has already been executed");
        }
        mExecuted = true;
        // Runs on the caller's thread before the future is queued, so it always finishes before
        // doInBackground starts.
        onPreExecute();
        mFuture = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() {
                return doInBackground(params);
            }
        }) {
            @Override
            protected void done() {
                Result result = null;
                try {
                    // The future has completed when done runs, so get does not block; after a
                    // cancel it throws and the result stays null.
                    result = get();
                } catch (CancellationException | InterruptedException e) {
                    // delivered as cancelled below
                } catch (ExecutionException e) {
                    // Thrown on the pool thread, so finish is skipped and neither onPostExecute
                    // nor onCancelled is called.
                    throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
                }
                finish(result);
            }
        };
        mExecutor.execute(mFuture);
        return this;
    }

    private void finish(final Result result) {
        handler().post(new Runnable() {
            @Override
            public void run() {
                // Read on the main thread at delivery time, not when the background work ended.
                if (isCancelled()) {
                    onCancelled(result);
                } else {
                    onPostExecute(result);
                }
            }
        });
    }

    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        // Checked before posting to skip needless work, and again on the main thread because
        // cancel may come in between.
        if (!isCancelled()) {
            handler().post(new Runnable() {
                @Override
                public void run() {
                    if (!isCancelled()) {
                        onProgressUpdate(values);
                    }
                }
            });
        }
    }
}
