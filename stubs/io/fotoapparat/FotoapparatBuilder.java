// Small replacement written for SmartGuide, not the real Fotoapparat library: a camera on the
// platform android.hardware.Camera API with only the members SelfieFragment calls.
package io.fotoapparat;

import android.content.Context;
import android.hardware.Camera;

import io.fotoapparat.parameter.LensPosition;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.parameter.selector.SelectorFunction;
import io.fotoapparat.view.CameraRenderer;

/**
 * Collects the settings of a Fotoapparat.
 */
@SuppressWarnings("deprecation")
public class FotoapparatBuilder {

    final Context context;
    CameraRenderer renderer;
    ScaleType scaleType;
    SelectorFunction<Camera.Size> photoSize;
    SelectorFunction<LensPosition> lensPosition;
    SelectorFunction<String> focusMode;
    SelectorFunction<String> flash;

    FotoapparatBuilder(Context context) {
        this.context = context;
    }

    public FotoapparatBuilder into(CameraRenderer renderer) {
        this.renderer = renderer;
        return this;
    }

    public FotoapparatBuilder previewScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public FotoapparatBuilder photoSize(SelectorFunction<Camera.Size> photoSize) {
        this.photoSize = photoSize;
        return this;
    }

    public FotoapparatBuilder lensPosition(SelectorFunction<LensPosition> lensPosition) {
        this.lensPosition = lensPosition;
        return this;
    }

    public FotoapparatBuilder focusMode(SelectorFunction<String> focusMode) {
        this.focusMode = focusMode;
        return this;
    }

    public FotoapparatBuilder flash(SelectorFunction<String> flash) {
        this.flash = flash;
        return this;
    }

    /**
     * Nothing is checked or defaulted here, so an unset selector stays null, whereas the library's
     * builder gives each setting a default and rejects a missing renderer.
     */
    public Fotoapparat build() {
        return new Fotoapparat(this);
    }
}
