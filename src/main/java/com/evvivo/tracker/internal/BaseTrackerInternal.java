/*
 * Holds the listeners and tracking type shared by the deprecated Tracker adapters, and passes each
 * tracking event to every registered listener in registration order. Subclasses call the protected
 * dispatch helpers from their own tracker callbacks and implement destroyTracker to release
 * whatever they created.
 */
package com.evvivo.tracker.internal;

import com.evvivo.common.tracking.RecognizedTarget;
import com.evvivo.tracker.Tracker;
import com.evvivo.tracker.TrackerEventListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTrackerInternal<TrackerType extends Tracker, ListenerType extends TrackerEventListener> implements Tracker<ListenerType> {

    /**
     * Listeners are appended with no duplicate check, so a listener registered twice is called
     * twice per event. Subclasses also loop over this list for their own event types.
     */
    protected final List<ListenerType> mListeners = new ArrayList<>();
    protected final TrackingType       mTrackingType;

    protected BaseTrackerInternal(TrackingType trackingType_) {
        mTrackingType = trackingType_;
    }

    /**
     * Implementations null-check each object they release, because some of them are only created
     * once asynchronous loading finishes.
     */
    protected abstract void destroyTracker();

    @Override
    public TrackingType getTrackingType() {
        return mTrackingType;
    }

    @Override
    public void registerTrackerEventListener(ListenerType listener_) {
        mListeners.add(listener_);
    }


    /**
     * Each dispatch helper loops by index over the current size and passes this adapter, not the
     * underlying tracker, as the tracker argument.
     */
    protected void targetLost(String targetName_) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onTargetLost(this, targetName_);
        }
    }

    protected void targetRecognized(String targetName_) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onTargetRecognized(this, targetName_);
        }
    }

    protected void tracking(RecognizedTarget recognizedTarget_) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onTracking(this, recognizedTarget_);
        }
    }

    protected void updatedExtendedTrackingQuality(final String targetName_, final int oldQuality_, final int newQuality_) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onExtendedTrackingQualityUpdate(this, targetName_, oldQuality_, newQuality_);
        }
    }
}
