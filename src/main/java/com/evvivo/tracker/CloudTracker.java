/*
 * Deprecated cloud tracker contract: recognize runs one recognition, continuous recognition runs
 * at a given interval until stopped or its handling is deactivated, and collection id and
 * authentication token can be read.
 */
package com.evvivo.tracker;

@Deprecated
public interface                CloudTracker
extends                         Tracker<CloudTrackerEventListener> {

    void                        recognize                                   ();

    void                        startContinuousRecognition                  (double interval);

    void                        stopContinuousRecognition                   ();

    void                        deactivateContinuousRecognitionHandling     ();

    String                      getCollectionId                             ();

    String                      getAuthenticationToken                      ();
}
