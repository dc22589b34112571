// Small replacement written for SmartGuide, not the real Estimote SDK: only what
// PredictiveVarianceFilter implements.
package com.estimote.sdk.service.internal.filters;

/**
 * Smooths a signal sampled at given times.
 */
public interface SignalFilter {

  /** Takes a new raw sample taken at timeInMillis and returns the filtered value. */
  int filter(int value, long timeInMillis);
}
