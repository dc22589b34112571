/*
 * The dialog opens with a donut progress and cannot be closed by touching outside. A new thread
 * then fetches url with OkHttp into a zip file beside the package folder, unpacks it into the
 * target folder and deletes the zip. Back on the UI thread it closes the dialog and gives the
 * folder path to the listener. Each view update is posted with runOnUiThread, since the work runs
 * off the UI thread. On an I/O failure the zip is deleted, and the dialog stays open with an error
 * message and can then be closed by touching outside.
 */
package fr.solrivo.smartguide.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.Log;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import fr.solrivo.commonlib.dialog.SMADialog;
import fr.solrivo.commonlib.dialog.SMADialogListener;
import fr.solrivo.lib.SMAAssetManager;
import fr.solrivo.lib_sma_packagemanager.package_manager.SMAPackageManager;
import fr.solrivo.smartguide.R;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a package archive (zip) with its progress shown in a dialog, unpacks it into
 * "<package folder>/<targetName>" and hands that path to the listener.
 */
public class DialogDownload {
    private static final String TAG = "DialogDownload";

    /**
     * These strings are read by Color.parseColor and getTypeFace only when the dialog layout is
     * created, so they can be changed between construction and show; an unparseable colour string
     * makes parseColor throw.
     */
    public String COLOR_TEXT = "#555555",
            FONT_TEXT = "",
            MAIN_COLOR = "#555555",
            MAIN_COLOR_SELECTED = "#555555",
            PROGRESS_COLOR_FINISHED = "#555555",
            PROGRESS_COLOR_UNFINISHED = "#CCCCCC";

    private Activity activity;
    private String url;
    private SMAAssetManager assetManager;
    private String targetName;
    private DialogDownloadListener listener;
    private SMADialog dialog;
    private DonutProgress progressView;
    private TextView messageView;

    public DialogDownload(Activity activity, String url, SMAAssetManager assetManager, String targetName) {
        this.activity = activity;
        this.url = url;
        this.assetManager = assetManager;
        this.targetName = targetName;
    }

    public void setDialogDownloadListener(DialogDownloadListener listener) {
        this.listener = listener;
    }

    public void show() {
        // The message and progress views are set in onCreate; publishProgress and the error path
        // on the download thread write to them.
        dialog = new SMADialog(activity).cancelableOnTouchOutside(false)
                .setCustomlayout(R.layout.dialog_download, new SMADialogListener() {
                    @Override
                    public void onCreate(Dialog dialog) {
                        messageView = (TextView) dialog.findViewById(R.id.dialog_message);
                        messageView.setTextColor(Color.parseColor(COLOR_TEXT));
                        messageView.setTypeface(assetManager.getTypeFace(FONT_TEXT));
                        progressView = (DonutProgress) dialog.findViewById(R.id.download_progress);
                        progressView.setFinishedStrokeColor(Color.parseColor(PROGRESS_COLOR_FINISHED));
                        progressView.setUnfinishedStrokeColor(Color.parseColor(PROGRESS_COLOR_UNFINISHED));
                        progressView.setTextColor(Color.parseColor(MAIN_COLOR));
                        progressView.setProgress(0);
                    }
                });
        dialog.show();
        // The network and file work runs on its own thread because OkHttp execute blocks until the
        // response arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }).start();
    }

    private void download() {
        File folder = new File(SMAPackageManager.getInstance(activity).getPackageFolder(), targetName);
        // The archive sits next to the target folder: with a package folder P it is
        // P/targetName.zip, while the unpacked files go to P/targetName.
        File archive = new File(folder.getParentFile(), targetName + ".zip");
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            // A non-2xx status is turned into an IOException so it takes the same error path as a
            // network failure.
            if (!response.isSuccessful())
                throw new IOException("HTTP " + response.code());
            // contentLength is -1 when the server sends no length; progress is then skipped in the
            // loop and jumps to 100 once unpacking is done.
            long total = response.body().contentLength();
            folder.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(archive)) {
                byte[] buffer = new byte[16384];
                long read = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    read += n;
                    if (total > 0)
                        publishProgress((int) (read * 100 / total));
                }
            }
            // Unpacking runs before the zip is deleted and before 100 is shown, so the dialog
            // reaches full only when the files are in place.
            unzip(archive, folder);
            archive.delete();
            publishProgress(100);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.cancel();
                    if (listener != null)
                        listener.onFinishTask(folder.getAbsolutePath());
                }
            });
        } catch (IOException e) {
            Log.e(TAG, "Download of " + url + " failed", e);
            // The partial or complete zip is removed so that a retry starts from a fresh file.
            archive.delete();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messageView.setText(activity.getString(R.string.TWO_STEPS_DOWNLOAD_ERROR));
                    dialog.cancelableOnTouchOutside(true);
                }
            });
        }
    }

    /**
     * This is called once per 16 KB buffer read, and each call posts its own runnable to the UI
     * thread.
     */
    private void publishProgress(final int percent) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressView.setProgress(percent);
            }
        });
    }

    private static void unzip(File archive, File folder) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive))) {
            ZipEntry entry;
            byte[] buffer = new byte[16384];
            while ((entry = zip.getNextEntry()) != null) {
                // Each entry name is resolved under the target folder, keeping the archive's inner
                // paths.
                File file = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created for files too, since an archive can list a file
                // without a separate directory entry before it.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int n;
                    // zip.read returns -1 at the end of the current entry, so this loop copies
                    // just one entry before getNextEntry moves on.
                    while ((n = zip.read(buffer)) != -1)
                        out.write(buffer, 0, n);
                }
            }
        }
    }
}
