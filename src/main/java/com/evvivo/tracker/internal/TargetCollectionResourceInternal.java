/*
 * Tracks the state of one target collection load. It starts as loading on construction, and cancel
 * hands cancellation to the manager. The two completion methods clear the loading flag and post
 * onError or onFinish to the main thread's looper.
 */
package com.evvivo.tracker.internal;

import android.os.Handler;
import android.os.Looper;

import com.evvivo.tracker.TargetCollectionResource;
import com.evvivo.tracker.TargetCollectionResourceLoadingCallback;

public class TargetCollectionResourceInternal implements TargetCollectionResource {

    private TrackerManagerInternal manager;
    private boolean loading = false;
    private TargetCollectionResourceLoadingCallback loadingCallback;
    private String targetUrl;

    public TargetCollectionResourceInternal(TrackerManagerInternal manager_, String targetUrl_, TargetCollectionResourceLoadingCallback loadingCallback_) {
        manager = manager_;
        loadingCallback = loadingCallback_;
        targetUrl = targetUrl_;
        // Overrides the field initializer, so isLoading is true from construction until one of the
        // completion methods runs.
        loading = true;
    }

    @Override
    public void cancel() {
        // The loading flag is left unchanged here; only the completion methods below clear it.
        manager.cancelLoading(this);
    }

    @Override
    public String getURL() {
        return targetUrl;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    protected void targetCollectionResourceFailed(final String error_) {
        // The flag is cleared on the calling thread before the callback is posted, so isLoading
        // can already return false before onError runs.
        loading = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Every failure is reported with ErrorCodes.TRACKING_ERROR; only the message
                // varies.
                loadingCallback.onError(ErrorCodes.TRACKING_ERROR, error_);
            }
        });
    }

    protected void targetCollectionResourceInitialized() {
        loading = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadingCallback.onFinish();
            }
        });
    }
}
