/*
 * Robolectric test of the selfie screen: with a back camera at id 0 and a front camera at id 1, it
 * must open the front camera, switch between the two, swap to the save controls after a picture,
 * and on save insert a JPEG into the image store, write its bytes, show a toast and start a share
 * chooser. The content resolver shadow stands in for the image store, so the picture's bytes land
 * in a byte array the test reads. Camera and storage permissions are granted before the screen is
 * built.
 */
package fr.solrivo.smartguide.fragment;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.utils.StructureManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelfieFragmentTest {

    /**
     * Registers camera info under that id with the shadow camera, which reports it to the screen
     * when it enumerates cameras.
     */
    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void selfieShowsTheFrontCameraTakesAPictureAndSavesItUnderTheMaskThenShares() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        shadowOf(MainApp.getInstance()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as the game's selfie: link opens it
        Intent intent = new Intent(MainApp.getInstance(), BackNavBarActivity.class);
        intent.putExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getSelfieViewController(MainApp.getInstance(), "Selfie"));
        BackNavBarActivity screen = Robolectric.buildActivity(BackNavBarActivity.class, intent).setup().get();
        // The front camera, id 1, opens first.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        screen.findViewById(R.id.switch_camera_button).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        screen.findViewById(R.id.switch_camera_button).performClick();
        // Two switches bring the screen back to id 1, so switching toggles between the two
        // cameras.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        screen.findViewById(R.id.take_picture).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.save_controls).getVisibility());
        // Taking a picture hides the camera controls and shows the save controls.
        assertEquals(View.GONE, screen.findViewById(R.id.camera_controls).getVisibility());
        // the gallery (MediaStore) is not served under Robolectric: its new picture is a stream here
        ShadowContentResolver resolver = shadowOf(screen.getContentResolver());
        // The first insert is expected to return the .../1 URI registered below, since that is
        // where the output stream is attached.
        resolver.setNextDatabaseIdForInserts(0);
        Uri picture = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // Writes to that URI go into the byte array instead of a file.
        resolver.registerOutputStream(picture, stored);
        screen.findViewById(R.id.save_button).performClick();

        assertEquals("image/jpeg", resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        // A JPEG stream begins with the byte 0xFF of its start marker, so the saved bytes are
        // encoded as JPEG.
        assertEquals((byte) 0xFF, stored.toByteArray()[0]);
        assertEquals(screen.getString(R.string.CAMERA_PICTURE_SAVED), ShadowToast.getTextOfLatestToast());
        // The started activity is a chooser; the share intent itself travels in its EXTRA_INTENT.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream is the URI of the picture just inserted.
        assertEquals(picture, share.getParcelableExtra(Intent.EXTRA_STREAM));
        // After sharing, the camera controls are shown again.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.camera_controls).getVisibility());
    }
}
