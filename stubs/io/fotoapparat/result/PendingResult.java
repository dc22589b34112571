// Small replacement written for SmartGuide, not the real Fotoapparat library: a camera on the
// platform android.hardware.Camera API with only the members SelfieFragment calls.
package io.fotoapparat.result;

/**
 * A value the camera delivers later; the callback gets it once, on the thread that sets it.
 */
public class PendingResult<T> {

    public interface Callback<T> {
        void onResult(T result);
    }

    private T result;
    private boolean available;
    private Callback<T> callback;

    public void whenAvailable(Callback<T> callback) {
        this.callback = callback;
        if (available) {
            deliver();
        }
    }

    /** Called by the camera side when the value is ready. */
    public void setResult(T result) {
        this.result = result;
        available = true;
        if (callback != null) {
            deliver();
        }
    }

    private void deliver() {
        Callback<T> target = callback;
        callback = null;
        // Runs on this thread; Fotoapparat calls back on the main thread.
        target.onResult(result);
    }
}
