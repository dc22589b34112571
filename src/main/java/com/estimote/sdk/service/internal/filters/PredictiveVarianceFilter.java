package com.estimote.sdk.service.internal.filters;

/**
 * Two-state Kalman filter over RSSI and its rate of change; only the RSSI component is observed
 * and returned.
 */
public class PredictiveVarianceFilter implements SignalFilter {

  private static final double INITIAL_RSSI = -128.0;
  /**
   * A huge initial variance makes the first measurement almost fully replace the initial estimate
   * of -128.
   */
  private static final double INITIAL_VARIANCE = 100e6;

  private static final double TIME_SCALE = 0.2;

  private static final double RSSI_VELOCITY_MODEL_NOISE = 2.0;
  private static final double RSSI_MODEL_NOISE = 2.0;
  private static final double RSSI_MEASUREMENT_NOISE_VARIANCE = 81.0;

  private double[][] x = new double[2][1]; /* State estimator */
  private double[][] P = new double[2][2]; /* Error matrix */
  private double[][] F = new double[2][2]; /* State evolution matrix */
  private double[][] H = new double[1][2]; /* Observation matrix */
  private double[][] Q = new double[2][2]; /* Process noise matrix */
  private double[][] R = new double[1][1]; /* Measurement noise matrix */
  private double[][] I = new double[2][2]; /* 2x2 identity matrix */

  private final long timeToResetMs;
  private double filteredRssi;
  private Long lastUpdateTime;

  public PredictiveVarianceFilter(long timeToResetMs) {
    this.timeToResetMs = timeToResetMs;

    x[0][0] = INITIAL_RSSI;
    x[1][0] = 0;
    filteredRssi = x[0][0];

    P[0][0] = INITIAL_VARIANCE;
    P[1][0] = 0.0;
    P[0][1] = 0.0;
    P[1][1] = INITIAL_VARIANCE;

    F[0][0] = 1.0;
    F[1][0] = 0.0;
    F[0][1] = 0.0;
    F[1][1] = 1.0;

    H[0][0] = 1.0;
    H[0][1] = 0.0;

    Q[0][0] = RSSI_MODEL_NOISE;
    Q[1][0] = 0.0;
    Q[0][1] = 0.0;
    Q[1][1] = RSSI_VELOCITY_MODEL_NOISE;

    R[0][0] = RSSI_MEASUREMENT_NOISE_VARIANCE;

    I[0][0] = 1.0;
    I[1][1] = 1.0;
    I[0][1] = 0;
    I[1][0] = 0;
  }

  @Override
  public int filter(int value, long timeInMillis) {
    // Update kalman matrices if it's not the first measurement
    if (lastUpdateTime != null) {
      // Reset the filter if it was inactive for too long
      if (timeInMillis - lastUpdateTime > timeToResetMs) {
        // Same values as the constructor; the predict step below still runs with the long gap's dt
        // on this fresh state.
        x[0][0] = INITIAL_RSSI;
        x[1][0] = 0;

        P[0][0] = INITIAL_VARIANCE;
        P[1][0] = 0.0;
        P[0][1] = 0.0;
        P[1][1] = INITIAL_VARIANCE;
      }

      // Update matrices with a current time diff between the last and current update
      long diff = timeInMillis - lastUpdateTime;
      // dt in seconds, with its fraction: scans a tenth of a second apart give dt = 0.1.
      double dt = diff / 1000.0;
      F[0][1] = dt;

      // Process noise grows linearly with the gap: dt = 1 gives a factor of 5, so Q diagonal
      // becomes 10.
      double scaleFactor = dt / TIME_SCALE;
      Q[0][0] = RSSI_MODEL_NOISE * scaleFactor;
      Q[1][1] = RSSI_VELOCITY_MODEL_NOISE * scaleFactor;

      // PREDICT
      x = MathUtils.mul(F, x);
      // Standard predict step, P = F P F^T + Q.
      P = MathUtils.add(MathUtils.mul(MathUtils.mul(F, P), MathUtils.transpose(F)), Q);

      // Make sure P stays symmetric
      P[1][0] = (P[1][0] + P[0][1]) / 2.0;
      // Averaging the off-diagonals removes rounding drift so P stays symmetric.
      P[0][1] = P[1][0];
    }
    // Set before the measurement is applied, so the first call skips prediction and only runs the
    // update.
    lastUpdateTime = timeInMillis;

    // APPLY MEASUREMENT
    double[][] y = new double[1][1]; /* Pre residual */
    // H selects the RSSI component, so the residual is measurement minus predicted RSSI.
    y[0][0] = value - MathUtils.mul(H, x)[0][0];

    double[][] S = MathUtils.add(MathUtils.mul(MathUtils.mul(H, P), MathUtils.transpose(H)), R);
    // S is 1x1, so inverse(S) amounts to 1 / S; S is at least R = 81 here.
    double[][] K = MathUtils.mul(MathUtils.mul(P, MathUtils.transpose(H)), MathUtils.inverse(S));

    // UPDATE
    x = MathUtils.add(x, MathUtils.mul(K, y));
    P = MathUtils.mul(MathUtils.sub(I, MathUtils.mul(K, H)), P);

    filteredRssi = x[0][0];
    // The cast truncates toward zero, so -70.9 becomes -70.
    return (int) filteredRssi;
  }
}
