// Small replacement written for SmartGuide, not the real Fotoapparat library: a camera on the
// platform android.hardware.Camera API with only the members SelfieFragment calls.
package io.fotoapparat.parameter.update;

import io.fotoapparat.parameter.selector.SelectorFunction;

/**
 * Parameters to change on a running camera.
 */
public class UpdateRequest {

    private final SelectorFunction<String> flash;

    private UpdateRequest(SelectorFunction<String> flash) {
        this.flash = flash;
    }

    public static Builder builder() {
        return new Builder();
    }

    public SelectorFunction<String> getFlash() {
        return flash;
    }

    public static class Builder {
        private SelectorFunction<String> flash;

        public Builder flash(SelectorFunction<String> flash) {
            this.flash = flash;
            return this;
        }

        public UpdateRequest build() {
            return new UpdateRequest(flash);
        }
    }
}
