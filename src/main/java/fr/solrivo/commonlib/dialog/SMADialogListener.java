package fr.solrivo.commonlib.dialog;

import android.app.Dialog;

/**
 * Dialog listener
 */
public interface SMADialogListener {

    /**
     * Method call on Dialog.onCreate()
     */
    void onCreate(final Dialog dialog);
}
