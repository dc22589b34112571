package fr.solrivo.commonlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

/**
 * Dialog built on a custom layout
 * <p>
 * The layout is inflated when the dialog is created (on its first show), then handed to the
 * {@link SMADialogListener} so the caller fills its views.
 */
public class SMADialog {

    private static final String TAG = "SMADialog";

    private final Dialog dialog;

    /**
     * 0 means no layout: onCreate then sets no content and the listener is never called.
     */
    private int layoutRes = 0;
    private SMADialogListener listener;

    /**
     * Dialog constructor
     */
    public SMADialog(final Context context) {
        dialog = new Dialog(context) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                // onCreate runs once, on the first show, so a layout set after that is not
                // applied.
                if (layoutRes != 0) {
                    setContentView(layoutRes);
                    if (listener != null) {
                        listener.onCreate(this);
                    }
                }
            }
        };
        // The custom layout draws its own title, if any.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Whether a touch outside the dialog cancels it
     */
    public SMADialog cancelableOnTouchOutside(final boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    /**
     * Set the layout shown by the dialog; the listener gets the dialog once the layout is inflated
     */
    public SMADialog setCustomlayout(final int layoutRes, final SMADialogListener listener) {
        // Takes effect only if called before the first show.
        this.layoutRes = layoutRes;
        this.listener = listener;
        return this;
    }

    /**
     * Show the dialog
     */
    public void show() {
        dialog.show();
    }

    /**
     * Cancel the dialog
     */
    public void cancel() {
        // Unlike dismiss, cancel also notifies a cancel listener.
        dialog.cancel();
    }
}
