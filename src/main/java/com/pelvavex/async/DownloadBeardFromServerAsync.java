/*
 * Fetches an archive into a folder under AdKeys.rootPath and unpacks it in place, across two
 * chained AsyncTasks. onPreExecute must run first, because it builds frameRootFolder, Ziproot and
 * UnZiproot and creates the folder that both background steps use. doInBackground streams the file
 * to Ziproot and publishes whole percentages. onPostExecute then either stops on failure or starts
 * the extraction task, whose own onPostExecute closes the dialog and tells the listener the
 * outcome. The failed flag is shared by both steps and decides which listener method runs at the
 * end.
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

/**
 * Downloads beard.zip into AdKeys.rootPath + "boys_sticker/beard". A second AsyncTask then
 * extracts it into the same folder. The listener hears onTaskStarted, onTaskRunning and
 * onTaskCompleted, or onTaskFail when the download or the unpacking fails.
 */
public class DownloadBeardFromServerAsync extends AsyncTask<Void, String, Void> {
    private static final String TAG = "DownloadStickerFronServerAsync";
    private final Context context;
    /**
     * When false no dialog is built and dialog stays null, which is why every dialog call below is
     * guarded by this flag.
     */
    private boolean dialogShow = false;
    DownloadDialog dialog;
    private OnTaskStateListner onTaskStateListner;
    private String filename = "beard";
    String frameRootFolder;
    String UnZiproot;
    String Ziproot;
    private File rootFolder;
    ArrayList<File> fileList = new ArrayList<>();
    int TotalFileCount = -1;
    int TotalFileCountFromPref = 0;
    // Set when the download or the unpacking fails; the listener then hears onTaskFail.
    boolean failed = false;

    /**
     * Touch and back cannot dismiss the dialog; a cancel response of true cancels this task with
     * interruption. On cancel AsyncTask runs onCancelled instead of onPostExecute, so no
     * extraction starts and the listener hears neither onTaskCompleted nor onTaskFail.
     */
    public DownloadBeardFromServerAsync(Context context, boolean dialogShow, OnTaskStateListner onTaskStateListner) {
        this.context = context;
        this.dialogShow = dialogShow;
        this.onTaskStateListner = onTaskStateListner;

        if (dialogShow) {
            dialog = new DownloadDialog(context, "Downloading...", new DialogCancelListener() {
                @Override
                public void responce(Boolean cancel) {
                    AppLog.debug(TAG, "dialogCancelListener::" + cancel);
                    if (cancel) {
                        DownloadBeardFromServerAsync.this.cancel(true);
                    }
                }
            });
            dialog.attachTask(DownloadBeardFromServerAsync.this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
    }

    /**
     * onTaskStarted arrives on the main thread, onTaskRunning on the worker thread, and onTaskFail
     * or onTaskCompleted on the main thread once everything ends.
     */
    public interface OnTaskStateListner {
        public void onTaskStarted();

        public void onTaskRunning();

        public void onTaskFail();

        public void onTaskCompleted();
    }

    @SuppressLint("LongLogTag")
    private void initPathForFrames() {
        // Built by plain concatenation, so AdKeys.rootPath must end with a separator; the zip is
        // saved inside the same folder it is unpacked into.
        frameRootFolder = AdKeys.rootPath + "boys_sticker/" + filename;      // folder path
        UnZiproot = frameRootFolder;
        Ziproot = frameRootFolder + "/" + filename + ".zip";
        rootFolder = new File(frameRootFolder);
        // If the folder cannot be made, opening the output stream in doInBackground throws and the
        // task reports failure.
        if (!rootFolder.exists()) {
            rootFolder.mkdirs();
        }
    }

    /**
     * Writes entries one by one in archive order. Any exception from opening, reading or writing
     * is caught here and turned into the failed flag rather than thrown.
     */
    public void extractFolder(String zipPath, String location) {
        try {
            int BUFFER_SIZE = 2048;
            File zipFrom = new File(zipPath);
            ZipFile zip = new ZipFile(zipFrom);
            File zipTo = new File(location);
            zipTo.mkdir();
            // The trailing separator keeps a sibling path such as ".../beard2/x" from passing the
            // prefix check below.
            String canonicalBasePath = zipTo.getCanonicalPath() + File.separator;

            Enumeration<? extends ZipEntry> zipFileEntries = zip.entries();
// Process each entry
            while (zipFileEntries.hasMoreElements()) {
                // grab a zip file entry
                ZipEntry entry = zipFileEntries.nextElement();
                String currentEntry = entry.getName();
                String canonicalDestinationPath = new File(zipTo, currentEntry).getCanonicalPath();
                File destFile = new File(canonicalDestinationPath);
                // Entries that resolve outside the target folder are skipped without error. With
                // base ".../boys_sticker/beard/", "a/b.png" becomes ".../beard/a/b.png" and is
                // written, while "../b.png" becomes ".../boys_sticker/b.png" and is skipped.
                if (canonicalDestinationPath.startsWith(canonicalBasePath)) {
                    File destinationParent = destFile.getParentFile();
                    // Creating the parent lets a file entry land even when its directory entry
                    // comes later or is absent.
                    destinationParent.mkdirs();

                    // Directory entries write nothing themselves.
                    if (!entry.isDirectory()) {
                        BufferedInputStream is = new BufferedInputStream(zip
                                .getInputStream(entry));
                        int currentByte;
                        // establish buffer for writing file
                        byte data[] = new byte[BUFFER_SIZE];

                        // write the current file to disk
                        FileOutputStream fos = new FileOutputStream(destFile);
                        BufferedOutputStream dest = new BufferedOutputStream(fos,
                                BUFFER_SIZE);

                        // read and write until last byte is encountered
                        while ((currentByte = is.read(data, 0, BUFFER_SIZE)) != -1) {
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
            // The first error stops the remaining entries. The listener then hears onTaskFail.
            AppLog.debug(TAG, "ERROR: " + e.getMessage());
            failed = true;
        }
    }

    public void extractZIP() {
        // Extraction runs off the main thread. onPostExecute dismisses the dialog and reports
        // completion, or onTaskFail when unpacking failed.
        new AsyncTask<Void, String, Void>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public Void doInBackground(Void... params) {
                try {
                    // extractFolder handles its own exceptions and sets failed, so the outcome
                    // reaches onPostExecute through that flag.
                    extractFolder(Ziproot, UnZiproot);
                } catch (Exception e) {
                    AppLog.error(e);
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Closes the dialog before the listener runs, on success and failure alike.
                if (dialogShow) {
                    dialog.dismiss();
                }

                if (failed) {
                    onTaskStateListner.onTaskFail();
                } else {
                    onTaskStateListner.onTaskCompleted();
                }
            }

            public void onProgressUpdate(String... progress) {
                AppLog.info("Extract File Async", progress[0]);
                //tell the progress
                if (dialogShow) {
                    dialog.setProgress(Integer.parseInt(progress[0]));
                }
            }
        }.execute();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before doInBackground, so the path fields are set before the
        // worker reads them.
        initPathForFrames();
        onTaskStateListner.onTaskStarted();

        if (dialogShow) {
            dialog.show();
        }
    }

    @Override
    public Void doInBackground(Void... params) {
        // Called from the worker thread, so the listener must not touch views here.
        onTaskStateListner.onTaskRunning();

        try {
            URL url = new URL("https://www.downloads.example/data/uploads/ais_resources/beard.zip");
            // This connection is used only to read the length; the bytes come from a second
            // connection opened by url.openStream below.
            URLConnection conn = url.openConnection();
            conn.connect();

            // this will be useful so that you can show a tipical 0-100% progress bar
            int lenghtOfFile = conn.getContentLength();

            AppLog.info("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

            InputStream input = new BufferedInputStream(url.openStream());
            // Opening with truncation replaces any zip left from an earlier run.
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
                    // total is a long, so total * 100 does not overflow for large files. For
                    // example, a length of 2,000,000 with 500,000 bytes read gives 50,000,000 /
                    // 2,000,000 = 25, published as "25".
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
            // onPostExecute then reports the failure instead of extracting.
            AppLog.error(e);
            failed = true;
        }
        return null;
    }

    @Override
    public void onPostExecute(Void v) {
        // A failed download never reaches extraction, so a partial zip is not unpacked.
        if (failed) {
            if (dialogShow) {
                dialog.dismiss();
            }
            onTaskStateListner.onTaskFail();
            return;
        }
        extractZIP();
    }

    @Override
    public void onProgressUpdate(String... progress) {
        AppLog.info("Download File Async", progress[0]);
        //tell the progress
        if (dialogShow) {
            // Parses the published percentage string back to an int for the dialog.
            dialog.setProgress(Integer.parseInt(progress[0]));
        }
    }
}
