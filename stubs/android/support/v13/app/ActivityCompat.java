// Small replacement written for SmartGuide, not the real support-v13 library (which Maven Central
// does not serve): forwards the members the fragments call to support-v4's ActivityCompat.
package android.support.v13.app;

import android.content.Context;

public class ActivityCompat {

    private ActivityCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return android.support.v4.app.ActivityCompat.checkSelfPermission(context, permission);
    }
}
