/*
 * Downloads one fixed mustache archive into a folder under AdKeys.rootPath and unpacks it there on
 * a second AsyncTask. Progress is shown in an optional DownloadDialog, and state changes go to an
 * OnTaskStateListner. onPreExecute builds the paths, doInBackground writes the bytes to Ziproot,
 * and onPostExecute reports failure or hands over to extractZIP. That task runs extractFolder and
 * then reports completion or failure. The path fields are written on the UI thread before any
 * worker runs, and the failed flag links the workers to the UI-thread callbacks.
 */
package com.pelvavex.async;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.pelvavex.photosuit.n3.DialogCancelListener;
import com.pelvavex.photosuit.n3.DownloadDialog;
import com.pelvavex.photosuit.utils.AdKeys;
import com.pelvavex.photosuit.utils.AppLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DownloadMustacheFromServerAsync extends AsyncTask<Void, String, Void> {

    private static final String TAG = "DownloadStickerFronServerAsync";

    /**
     * Null until initPathForFrames runs in onPreExecute. The unpack folder and the frame folder
     * are the same, and Ziproot points at the archive inside it.
     */
    String UnZiproot, Ziproot, frameRootFolder;
    /**
     * Exists only when dialogShow is true, and every access below is guarded by that flag, so with
     * false it stays null.
     */
    DownloadDialog dialog;
    private boolean dialogShow = false;
    private File rootFolder;
    private String filename = "mustache";

    ArrayList<File> fileList = new ArrayList<File>();
    private final Context context;

    int TotalFileCount = -1;
    int TotalFileCountFromPref = 0;
    // Set when the download or the unpacking fails; the listener then hears onTaskFail.
    boolean failed = false;

    private DownloadMustacheFromServerAsync.OnTaskStateListner onTaskStateListner;

    /**
     * onTaskRunning is called from the download worker thread; onTaskStarted, onTaskCompleted and
     * onTaskFail come from UI-thread callbacks.
     */
    public interface OnTaskStateListner {
        public void onTaskStarted();

        public void onTaskRunning();

        public void onTaskCompleted();

        public void onTaskFail();
    }

    public DownloadMustacheFromServerAsync(Context context, boolean dialogShow, OnTaskStateListner onTaskStateListner) {
        this.context = context;
        this.dialogShow = dialogShow;
        this.onTaskStateListner = onTaskStateListner;

        if (dialogShow) {
            this.dialog = new DownloadDialog(context, "Downloading...", new DialogCancelListener() {

                @Override
                public void responce(Boolean result) {
                    AppLog.logError(TAG, "dialogCancelListener::" + result);
                    // A true result cancels with interruption, after which AsyncTask calls
                    // onCancelled rather than onPostExecute, so no extraction follows.
                    if (result) {
                        cancel(true);
                    }
                }
            });
            dialog.attachTask(this);
            // The dialog ignores back presses and outside touches and stays until a post-execute
            // step dismisses it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }

    }

    @SuppressLint("LongLogTag")
    private void initPathForFrames() {
        // No separator is added after rootPath, so it must end in one. With rootPath R the folder
        // is R + "boys_sticker/mustache" and the archive is R +
        // "boys_sticker/mustache/mustache.zip".
        frameRootFolder = AdKeys.rootPath + "boys_sticker/" + filename;
        UnZiproot = frameRootFolder;
        Ziproot = frameRootFolder + "/" + filename + ".zip";
        rootFolder = new File(frameRootFolder);
        // The result of mkdirs is ignored; if the folder cannot be made, opening the
        // FileOutputStream on Ziproot later throws and sets failed.
        if (!rootFolder.exists()) {
            rootFolder.mkdirs();
        }

    }

    /**
     * Writes each accepted entry below extractFolder under its relative path, replacing same-named
     * files. The first exception stops the loop, is logged and sets failed, and entries already
     * written are left in place.
     */
    public void extractFolder(String zipFile, String extractFolder) {
        try {
            File destination = new File(zipFile);

            ZipFile zip = new ZipFile(destination);
            File dir = new File(extractFolder);
            dir.mkdir();
            Enumeration zipFileEntries = zip.entries();

            // Process each entry
            while (zipFileEntries.hasMoreElements()) {
                // grab a zip file entry
                ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
                String currentEntry = entry.getName();

                // skip entries whose path resolves outside the extract folder
                String destinationPath = new File(extractFolder, currentEntry).getCanonicalPath();
                String extractPath = dir.getCanonicalPath();

                // Example: "fx/b.png" becomes <folder>/fx/b.png and is kept, but "../b.png" lands
                // in the folder's parent and is skipped. The trailing separator keeps a sibling
                // folder such as <folder>2 from passing the prefix test.
                if (destinationPath.startsWith(extractPath + File.separator)) {
                    File newFile = new File(extractFolder, currentEntry);

                    // create the parent directory structure if needed
                    newFile.getParentFile().mkdirs();

                    // For a directory entry such as "fx/" only the parent is made; fx itself is
                    // created when a file entry inside it calls mkdirs on its parent.
                    if (!entry.isDirectory()) {
                        BufferedInputStream is = new BufferedInputStream(zip
                                .getInputStream(entry));
                        int currentByte;
                        // establish buffer for writing file
                        byte data[] = new byte[2048];

                        // write the current file to disk
                        FileOutputStream fos = new FileOutputStream(newFile);
                        BufferedOutputStream dest = new BufferedOutputStream(fos,
                                2048);

                        // read and write until last byte is encountered
                        while ((currentByte = is.read(data, 0, 2048)) != -1) {
                            dest.write(data, 0, currentByte);
                        }
                        dest.flush();
                        dest.close();
                        is.close();
                    }
                }

            }

            zip.close();
        } catch (Exception e) {
            AppLog.logError(TAG, "ERROR: " + e.getMessage());
            failed = true;
        }
    }

    /**
     * This is reached from onPostExecute once the download has succeeded. It ends with
     * onTaskCompleted, or with onTaskFail when unpacking failed.
     */
    public void extractZIP() {

        (new AsyncTask<Void, String, Void>() {

            @Override
            public void onPreExecute() {

                super.onPreExecute();
            }

            @Override
            public Void doInBackground(Void... voids) {
                try {
                    extractFolder(Ziproot, UnZiproot);
                } catch (Exception e) {
                    AppLog.logException(e);
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // The dialog closes before the listener hears the outcome; the download success
                // path kept it open until here.
                if (dialogShow) {
                    dialog.dismiss();
                }
                if (failed) {
                    onTaskStateListner.onTaskFail();
                } else {
                    onTaskStateListner.onTaskCompleted();
                }

            }

            @Override
            public void onProgressUpdate(String... values) {
                AppLog.logInfo("Extract File Async", values[0]);
                if (dialogShow) {
                    dialog.setProgress(Integer.parseInt(values[0]));
                }
            }
        }).execute();

    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        initPathForFrames();
        onTaskStateListner.onTaskStarted();
        if (dialogShow) {
            dialog.show();
        }
    }

    @Override
    public Void doInBackground(Void... voids) {

        onTaskStateListner.onTaskRunning();
        try {
            URL url = new URL("https://downloads.example/data/uploads/ais_resources/mustache.zip");


            URLConnection conection = url.openConnection();
            // This connection only supplies the length, -1 when the server gives none.
            // url.openStream below opens a separate connection for the body.
            conection.connect();
            // getting file length
            int lenghtOfFile = conection.getContentLength();

            AppLog.logInfo("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);
            // input stream to read file - with 8k buffer
            InputStream input = new BufferedInputStream(url.openStream());
            // Output stream to write file
            OutputStream output = new FileOutputStream(Ziproot);
            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                // After this onProgressUpdate will be called
                // Without a length from the server (-1) there is no percentage to show.
                if (lenghtOfFile > 0) {
                    // Example: 300 of 1200 bytes gives (300 * 100) / 1200 = 25, sent as "25".
                    // Keeping total a long avoids int overflow in total * 100.
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                }

                // writing data to file
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

        } catch (Exception e) {
            AppLog.logException(e);
            failed = true;
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {

        // On the UI thread after the download. Failure closes the dialog here; success keeps it
        // open for extractZIP to close.
        if (failed) {
            if (dialogShow) {
                dialog.dismiss();
            }
            onTaskStateListner.onTaskFail();
            return;
        }
        // The nested extraction task is started from the UI thread, and the outcome callback comes
        // only from its onPostExecute.
        extractZIP();
    }

    @Override
    public void onProgressUpdate(String... values) {

        AppLog.logInfo(
                "Download File Async", values[0]);
        if (dialogShow) {
            dialog.setProgress(Integer.parseInt(values[0]));
        }
    }
}
