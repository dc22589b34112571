/*
 * Tracks permission requests by request code and reports the outcome through each request's
 * callback. checkPermissions stores a pending request and answers at once if everything is
 * granted. For denied permissions the system flags, it asks the callback to show a rationale;
 * otherwise it asks the system. Below Android M the result comes from a check posted to the main
 * thread. onRequestPermissionsResult routes results to the matching entry, and
 * positiveRationaleResult requests again once a rationale is accepted.
 */
package com.evvivo.common.permission.internal;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.annotation.NonNull;

import com.evvivo.common.permission.PermissionManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The Default implementation of {@link PermissionManager}
 */

public final class PermissionManagerImpl implements PermissionManager {

    /**
     * Keyed by request code; a new request with an existing code replaces the earlier entry.
     */
    private Map<Integer, PendingRequest> pendingRequests = new HashMap<>();

    @Override
    public void checkPermissions(@NonNull Activity activity, @NonNull final String[] permissions, final int requestCode, @NonNull PermissionManagerCallback permissionManagerCallback) {
        // Registered before any check; the all-granted path returns without removing it.
        pendingRequests.put(requestCode, new PendingRequest(activity, permissionManagerCallback));

        Set<String> deniedPermissions = new HashSet<>();
        for (String permission : permissions) {
            // Checks against this app's own process and user ids.
            if (activity.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        if(deniedPermissions.isEmpty()){
            permissionManagerCallback.permissionsGranted(requestCode);
            return;
        }

        Set<String> rationaleShown = new HashSet<>();
        Set<String> rationaleNotShown = new HashSet<>();
        for(String permission : deniedPermissions){
            // Below M rationale never applies, so every denied permission goes to
            // rationaleNotShown.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.shouldShowRequestPermissionRationale(permission) ){
                rationaleShown.add(permission);
            }
            else {
                rationaleNotShown.add(permission);
            }
        }

        // Both branches can run for one call: a rationale for some permissions and a system
        // request for the rest.
        if(!rationaleShown.isEmpty()){
            pendingRequests.get(requestCode).awaitingRationale = true;
            permissionManagerCallback.showPermissionRationale(requestCode, rationaleShown.toArray(new String[rationaleShown.size()]));
        }
        if(!rationaleNotShown.isEmpty()){
            //request permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Requests the full input array, not just rationaleNotShown; for {CAMERA,
                // RECORD_AUDIO} with only RECORD_AUDIO unflagged and denied, both are requested.
                activity.requestPermissions(permissions, requestCode);
            } else {
                // Permissions are granted at install before M, so results are read from
                // PackageManager and fed back asynchronously, as on the system path.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        int[] grantResults = new int[permissions.length];
                        PackageManager packageManager = activity.getPackageManager();
                        String packageName = activity.getPackageName();
                        int permissionCount = permissions.length;
                        for (int i = 0; i < permissionCount; i++) {
                            grantResults[i] = packageManager.checkPermission(permissions[i], packageName);
                        }
                        onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                });
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Keys are unique, so at most one entry matches the code.
        Iterator<Map.Entry<Integer, PendingRequest>> iterator = pendingRequests.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<Integer, PendingRequest> entry = iterator.next();
            if (requestCode != (entry.getKey())) {
                continue;
            }

            Set<String> deniedPermissions = new HashSet<>();
            // permissions and grantResults are read as parallel arrays, index by index.
            for(int i = 0; i < permissions.length;i++){
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permissions[i]);
                }
            }
            // A cancelled request grants nothing and is reported as denied.
            if(deniedPermissions.isEmpty() && grantResults.length > 0){
                entry.getValue().callback.permissionsGranted(requestCode);
            }
            else {
                // For a cancelled request this receives an empty array.
                entry.getValue().callback.permissionsDenied(deniedPermissions.toArray(new String[deniedPermissions.size()]));
            }
            // Each pending request is answered and then dropped, unless a rationale shown for it may
            // still be accepted.
            if (!entry.getValue().awaitingRationale) {
                iterator.remove();
            }
        }
    }

    @Override
    public void positiveRationaleResult(int requestCode, @NonNull String[] permissions) {
        // Does nothing below M or when no permissions are given.
        if(permissions.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Assumes a pending request for this code still exists; its next result drops it.
            PendingRequest pendingRequest = pendingRequests.get(requestCode);
            // Cleared so the next result for this code removes the entry.
            pendingRequest.awaitingRationale = false;
            pendingRequest.activity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Keeps the activity so a request can be repeated after a rationale.
     */
    private class PendingRequest {

        private Activity activity;
        private PermissionManagerCallback callback;
        /**
         * False until a rationale is shown for this request.
         */
        private boolean awaitingRationale;

        PendingRequest(Activity activity, PermissionManagerCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }
    }
}
