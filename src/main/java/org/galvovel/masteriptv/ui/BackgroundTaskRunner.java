/*
 * Runs a BackgroundTask's doWork off the UI thread through an AsyncTask while a non-cancelable
 * progress dialog is shown. Before the work starts, the dialog becomes a horizontal bar when the
 * task asks for progress, and a listener is installed that forwards (progress, max) through
 * publishProgress; otherwise it is a spinner. After doWork returns, the optional completion
 * listener runs and then the dialog is dismissed. Each execute() builds a fresh AsyncTask.
 */
package org.galvovel.masteriptv.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import org.galvovel.masteriptv.R;

public class BackgroundTaskRunner {

    private final BackgroundTask task;
    private final Context context;
    private CompletionListener completionListener;

    /**
     * Rejects a null task; a null context is accepted, and it only means that no dialog is shown
     * and progress updates are dropped.
     */
    public BackgroundTaskRunner(Context context, BackgroundTask task) {
        if (task == null) {
            throw new IllegalArgumentException("Task cannot be a null pointer.");
        } else {
            this.context = context;
            this.task = task;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private final AsyncTask<Void, Integer, Void> createTask() {
        return new AsyncTask<Void, Integer, Void>() {

            private final BackgroundTask.ProgressListener progressListener = new BackgroundTask.ProgressListener() {
                @Override
                public void onProgress(int progress, int max) {
                    publishProgress(progress, max);
                }
            };
            private ProgressDialog progressDialog = null;

            @Override
            protected Void doInBackground(Void... params) {
                // Runs on the worker thread, after onPreExecute has already given a
                // progress-enabled task its listener.
                BackgroundTaskRunner.this.task.doWork();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The listener field is read at this point, so one set after execute() but before
                // the work ends still fires; it runs before the dialog is dismissed.
                if (BackgroundTaskRunner.this.completionListener != null) {
                    BackgroundTaskRunner.this.completionListener.onComplete();
                }

                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }

                super.onPostExecute(result);
            }

            // values are published as (progress, max)
            @Override
            protected void onProgressUpdate(Integer... values) {
                // Updates are applied only as a pair; onProgress(30, 60) sets max 60 and progress
                // 30, a half-full bar.
                if (this.progressDialog != null && this.progressDialog.isShowing() && values != null && values.length == 2) {
                    this.progressDialog.setMax(values[1]);
                    this.progressDialog.setProgress(values[0]);
                }

                super.onProgressUpdate(values);
            }

            @Override
            protected void onPreExecute() {
                if (BackgroundTaskRunner.this.context != null) {
                    this.progressDialog = new ProgressDialog(BackgroundTaskRunner.this.context);
                    this.progressDialog.setMessage(BackgroundTaskRunner.this.context.getString(R.string.tips_loading));
                    this.progressDialog.setIndeterminate(false);
                    // Without progress enabled, this runner leaves the task's listener at whatever
                    // it already held.
                    if (BackgroundTaskRunner.this.task.isProgressEnabled()) {
                        BackgroundTaskRunner.this.task.setProgressListener(this.progressListener);
                        // The horizontal bar, starting at 0 of 100.
                        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        this.progressDialog.setMax(100);
                        this.progressDialog.setProgress(0);
                    } else {
                        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    }

                    // Back presses cannot close the dialog; it stays until onPostExecute dismisses
                    // it.
                    this.progressDialog.setCancelable(false);
                    this.progressDialog.show();
                }

                super.onPreExecute();
            }
        };
    }

    /**
     * An AsyncTask instance can execute only once, so each call creates a new one along with its
     * own dialog.
     */
    public void execute() {
        this.createTask().execute();
    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public interface CompletionListener {
        void onComplete();
    }

    public abstract static class BackgroundTask {

        private final boolean showProgress;
        /**
         * Stays null unless the runner installs it for a progress-enabled task, so doWork in a
         * subclass can see null here.
         */
        protected ProgressListener progressListener = null;

        public BackgroundTask(boolean showProgress) {
            this.showProgress = showProgress;
        }

        public abstract void doWork();

        public boolean isProgressEnabled() {
            return this.showProgress;
        }

        public void setProgressListener(ProgressListener progressListener) {
            this.progressListener = progressListener;
        }

        public interface ProgressListener {
            void onProgress(int progress, int max);
        }
    }
}
