/*
 * Downloads the sticker archive picked by position from AdUnitIds.zipUrls into a folder under
 * AdKeys.rootPath, then unpacks it there on a second AsyncTask. Progress goes to an optional
 * DownloadDialog and state changes to an OnTaskStateListner. onPreExecute builds the paths and
 * shows the dialog, and doInBackground streams the bytes to the archive. onPostExecute closes the
 * dialog and either reports failure or calls extractZIP, whose nested task shows the dialog again,
 * runs extractFolder and reports the outcome. Paths are set on the UI thread before any worker
 * runs, and failed carries errors from the workers to the UI-thread callbacks.
 */
package com.pelvavex.async;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.pelvavex.photosuit.n3.DownloadDialog;
import com.pelvavex.photosuit.utils.AdKeys;
import com.pelvavex.photosuit.utils.AdUnitIds;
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

public class DownloadStickerFromServerAsync extends AsyncTask<Void, String, Void> {

    private static final String TAG = "DownloadFramesFromServerAsync";
    private final Context context;
    /**
     * Indexes both AdUnitIds.zipNames and AdUnitIds.zipUrls. An index past zipNames throws from
     * onPreExecute outside any catch, while one past only zipUrls is caught in doInBackground and
     * sets failed.
     */
    private final int position;
    private boolean dialogShow = false;
    private String UnZiproot;
    private String Ziproot;
    private String frameRootFolder;
    /**
     * Created only when dialogShow is true; each use is guarded by that flag, so otherwise it
     * stays null.
     */
    private DownloadDialog dialog;
    private File rootFolder;
    private String filename = "stickers";
    private ArrayList<File> fileList = new ArrayList<>();
    private int TotalFileCount = -1;
    private int TotalFileCountFromPref = 0;
    // Set when the download or the unpacking fails; the listener then hears onTaskFail.
    private boolean failed = false;
    private OnTaskStateListner onTaskStateListner;

    public DownloadStickerFromServerAsync(Context context, boolean dialogShow, int position, OnTaskStateListner onTaskStateListner) {
        this.context = context;
        this.dialogShow = dialogShow;
        this.onTaskStateListner = onTaskStateListner;
        this.position = position;

        if (dialogShow) {
            this.dialog = new DownloadDialog(context, "Downloading...", result -> {
                AppLog.logError(TAG, "dialogCancelListener::" + result);
                // Only a true result cancels, with interruption; AsyncTask then calls onCancelled
                // instead of onPostExecute, so no unpacking starts.
                if (result) {
                    DownloadStickerFromServerAsync.this.cancel(true);
                }
            });
            dialog.attachTask(DownloadStickerFromServerAsync.this);
            dialog.setCanceledOnTouchOutside(false);
            // Back presses and outside touches leave the dialog open; only the post-execute steps
            // dismiss it.
            dialog.setCancelable(false);
        }

    }

    @SuppressLint("LongLogTag")
    private void initPathForFrames() {
        // The empty string adds nothing, so the folder is rootPath followed directly by
        // "stickers"; rootPath therefore needs a trailing separator.
        frameRootFolder = AdKeys.rootPath + "" + filename;
        UnZiproot = frameRootFolder;
        // Unlike the folder, the archive name varies with position, so different positions write
        // different zips into the same folder and unpack into it together.
        Ziproot = frameRootFolder + "/" + AdUnitIds.zipNames[position];
        rootFolder = new File(frameRootFolder);
        if (!rootFolder.exists()) {
            // The mkdirs result is ignored; a folder that cannot be made shows up later as an
            // exception from the FileOutputStream on Ziproot, setting failed.
            rootFolder.mkdirs();
        }

    }

    /**
     * Unpacks each accepted entry below extractFolder under its relative path, overwriting
     * existing files. Any exception ends the loop, is logged and sets failed, and already-written
     * files remain.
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

                // Example: "set1/a.png" resolves to <folder>/set1/a.png and is kept, while
                // "../a.png" resolves to the parent and is skipped. The added separator stops
                // <folder>2/x from matching by prefix.
                if (destinationPath.startsWith(extractPath + File.separator)) {
                    File newFile = new File(extractFolder, currentEntry);

                    // create the parent directory structure if needed
                    newFile.getParentFile().mkdirs();

                    // A directory entry only creates its parent; its own folder appears when a
                    // file entry inside it runs mkdirs on its parent.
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
                // Runs on the UI thread and shows the dialog again after the outer onPostExecute
                // dismissed it, so the dialog covers the unpacking as well.
                onTaskStateListner.onTaskRunning();
                if (dialogShow) {
                    dialog.show();
                }
            }

            @Override
            public Void doInBackground(Void... voids) {
                // This onTaskRunning comes from the extraction worker thread, not the UI thread.
                onTaskStateListner.onTaskRunning();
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
                // The listener hears the outcome before the dialog is dismissed.
                if (failed) {
                    onTaskStateListner.onTaskFail();
                } else {
                    onTaskStateListner.onTaskCompleted();
                }
                if (dialogShow) {
                    dialog.dismiss();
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
        // The dialog is shown before the listener hears onTaskStarted.
        if (dialogShow) {
            dialog.show();
        }
        onTaskStateListner.onTaskStarted();
    }

    @Override
    public Void doInBackground(Void... voids) {
        onTaskStateListner.onTaskRunning();
        try {
            // The URL comes from the same position as the archive name, so both arrays must line
            // up index for index.
            URL url = new URL(AdUnitIds.zipUrls[position]);


            // This connection is used only for the length, which is -1 when the server sends none.
            // url.openStream below opens a second connection for the body.
            URLConnection conection = url.openConnection();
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
                    // Example: 256 of 1024 bytes gives (256 * 100) / 1024 = 25, published as "25".
                    // total is a long, so total * 100 cannot overflow an int.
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
            // A partial archive may stay at Ziproot; onPostExecute sees failed and does not
            // unpack.
            failed = true;
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        // Runs on the UI thread, so the listener gets this onTaskRunning on the UI thread, unlike
        // the one from the worker.
        onTaskStateListner.onTaskRunning();
        if (dialogShow) {
            // The dialog is closed on both paths here. On success extractZIP reopens it for the
            // unpacking step.
            dialog.dismiss();
        }
        if (failed) {
            onTaskStateListner.onTaskFail();
            return;
        }
        // Starts the nested extraction task from the UI thread; onTaskCompleted or onTaskFail
        // follows only from that task's onPostExecute.
        extractZIP();
    }

    @Override
    public void onProgressUpdate(String... values) {

        AppLog.logInfo(
                "Download File Async", values[0]);
        if (dialogShow) {
            // values[0] is always one of the integer strings built in doInBackground, so parseInt
            // receives a plain number.
            dialog.setProgress(Integer.parseInt(values[0]));
        }
    }

    /**
     * The listener receives onTaskRunning three times per run that unpacks: once from the download
     * worker, then once on the UI thread and once from the extraction worker.
     */
    public interface OnTaskStateListner {
        public void onTaskStarted();

        public void onTaskRunning();

        public void onTaskCompleted();

        public void onTaskFail();
    }


}
