// Small replacement written for SmartGuide, not the real Fotoapparat library: a camera on the
// platform android.hardware.Camera API with only the members SelfieFragment calls.
package io.fotoapparat.result;

import android.graphics.BitmapFactory;

import io.fotoapparat.photo.BitmapPhoto;

/**
 * A photo being taken: its JPEG bytes arrive later, with the rotation measured when it was taken.
 */
public class PhotoResult {

    private final PendingResult<byte[]> jpeg;
    private final int rotationDegrees;

    public PhotoResult(PendingResult<byte[]> jpeg, int rotationDegrees) {
        this.jpeg = jpeg;
        this.rotationDegrees = rotationDegrees;
    }

    public PendingResult<BitmapPhoto> toBitmap() {
        final PendingResult<BitmapPhoto> photo = new PendingResult<>();
        jpeg.whenAvailable(new PendingResult.Callback<byte[]>() {
            @Override
            public void onResult(byte[] data) {
                // Decodes on the delivering thread; Fotoapparat decodes on a background thread.
                photo.setResult(new BitmapPhoto(BitmapFactory.decodeByteArray(data, 0, data.length), rotationDegrees));
            }
        });
        return photo;
    }
}
