package com.evvivo.common.permission;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.evvivo.common.annotations.internal.Keep;

/**
 * Checks and requests runtime permissions for the SDK's caller.
 */
@Keep
public interface PermissionManager {

    /**
     * Checks the given permissions and requests the missing ones; the result comes through the
     * callback.
     */
    @Keep
    void checkPermissions(@NonNull Activity activity, @NonNull String[] permissions, int requestCode, @NonNull PermissionManagerCallback permissionManagerCallback);

    /**
     * To be called from the activity's onRequestPermissionsResult.
     */
    @Keep
    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    /**
     * To be called once the user accepted the rationale shown for the given permissions; they are
     * requested again.
     */
    @Keep
    void positiveRationaleResult(int requestCode, @NonNull String[] permissions);

    @Keep
    interface PermissionManagerCallback {

        /**
         * The request code is the one passed to checkPermissions.
         */
        @Keep
        void permissionsGranted(int requestCode);

        /**
         * Gets only the permissions that were denied.
         */
        @Keep
        void permissionsDenied(@NonNull String[] deniedPermissions);

        /**
         * The caller shows the rationale, then calls positiveRationaleResult with the same code
         * and permissions to request them again.
         */
        @Keep
        void showPermissionRationale(int requestCode, @NonNull String[] permissions);
    }
}
