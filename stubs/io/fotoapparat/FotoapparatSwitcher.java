// Small replacement written for SmartGuide, not the real Fotoapparat library: a camera on the
// platform android.hardware.Camera API with only the members SelfieFragment calls.
package io.fotoapparat;

/**
 * Holds the Fotoapparat in use, and moves a running preview from one to another.
 */
public class FotoapparatSwitcher {

    private Fotoapparat current;
    private boolean started;

    private FotoapparatSwitcher(Fotoapparat fotoapparat) {
        current = fotoapparat;
    }

    public static FotoapparatSwitcher withDefault(Fotoapparat fotoapparat) {
        return new FotoapparatSwitcher(fotoapparat);
    }

    public Fotoapparat getCurrentFotoapparat() {
        return current;
    }

    public void switchTo(Fotoapparat fotoapparat) {
        if (started) {
            current.stop();
            fotoapparat.start();
        }
        current = fotoapparat;
    }

    public void start() {
        current.start();
        started = true;
    }

    public void stop() {
        current.stop();
        started = false;
    }
}
