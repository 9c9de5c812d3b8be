/*
 * Loads two images named by intent extras: the base photo sizes a centred frame and the sticker
 * goes into an EraserView. Saving renders that view to a bitmap on a background thread and sends
 * the saved path back as the activity result. One progress dialog, created on first use, is shown
 * while either image loads and during the save. Each click on save or cancel first resets a shared
 * counter and calls processAd, then requires read/write permission before any save starts.
 */
package com.pelvavex.photosuit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.views.EraserView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvavex.photosuit.progress.MaterialProgressDialog;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvavex.photosuit.utils.AppLog;
import com.pelvavex.photosuit.utils.Constants;
import com.pelvavex.photosuit.utils.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class EraserActivity extends LocalBaseActivity {

    Context context;
    static Bitmap bitmap;
    ImageView img_cancel;
    ImageView img_saveEffect;
    EraserView eraserView;
    private FrameLayout layout_main_frame;
    private androidx.appcompat.app.AlertDialog materialDialog;
    /**
     * Set to the sticker's natural pixel size once its image has loaded; both stay 0 until then.
     */
    private int StickerOriginalWidth;
    private int StickerOriginalHeight;
    private File fileUri;
    private ImageView userImage;
    private String TAG = getClass().getSimpleName();
    private String file_path;
    private String sticker_path;
    Intent intent;
    MaterialProgressDialog materialProgressDialog;
    /**
     * Eight floats holding four corner points as x,y pairs in order; doCropping reads all eight.
     */
    float[] points;
    final String original_image_name = "image";
    final String backup_original_image_name = "image_backup";

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any non-zero value means the click stops here, before a save task is started.
            int needsPermission = 0;
            try {
                // The counter reset and processAd run on every click, before the permission check,
                // so they happen even when the save is then refused.
                AppUtils.putInt(getActivity(), "Common_Counter", 0);
                AppUtils.refreshCounter(getActivity());
            } catch (Exception e) {
                AppLog.logException(e);
            }
            processAd();

            // With permission missing, the dialog opens and nothing is saved; the user must tap
            // save again after granting it.
            if (!canReadWritePermission()) {
                openReadWritePermissionDialog(Constants.READ_WRITE_PERMISSION);
                needsPermission = 1;
            }
            if (needsPermission != 0) {
                return;
            }
            if (view == img_saveEffect) {
                // A new task is built per click because an AsyncTask instance can execute only
                // once.
                new SaveImageBitmapTask().execute(eraserView);
            } else if (view == img_cancel) {
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    @SuppressLint({"WrongViewCast", "ClickableViewAccessibility"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eraser);
        this.context = this;
        // Both extras are required; if either is missing the activity shows a toast and finishes,
        // and the return stops the rest of setup.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_path")) {
            file_path = getIntent().getExtras().getString("image_path");
            AppLog.debug(TAG, "File Path: " + file_path);
        } else {
            Toast.makeText(context, "Failed to Load Image!!!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("sticker_path")) {
            sticker_path = getIntent().getExtras().getString("sticker_path");
            AppLog.debug(TAG, "Sticker Path: " + sticker_path);
        } else {
            Toast.makeText(context, "Failed to Load Sricker!!!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        this.layout_main_frame = findViewById(R.id.layout_main_frame);

        userImage = findViewById(R.id.img_sticker);
        String imageUri = file_path;
        // Both image loads report through setProgress and share one dialog, so whichever load
        // finishes first hides it.
        ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                setProgress(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                setProgress(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                userImage.setImageBitmap(loadedImage);
                // Sizes the frame to the photo's pixel size, e.g. a 600x400 photo gives a 600x400
                // frame centred in its parent.
                resizeAllImageView(loadedImage.getWidth(), loadedImage.getHeight());
                setProgress(false);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                setProgress(false);
            }
        };
        ImageLoader.getInstance().loadImage(imageUri, imageLoadingListener);

        eraserView = findViewById(R.id.eraser_view);
        eraserView.setOnClickListener(null);
        eraserView.setOnTouchListener(null);
        img_saveEffect = findViewById(R.id.img_saveEffect);
        img_cancel = findViewById(R.id.img_cancel);

        img_saveEffect.setOnClickListener(mOnClickListener);
        img_cancel.setOnClickListener(mOnClickListener);

        // The local variable is reused, so from here the second load uses the sticker path, not
        // the photo path.
        imageUri = sticker_path;
        imageLoadingListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                setProgress(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                setProgress(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                eraserView.setImageBitmap(loadedImage);
                StickerOriginalHeight = loadedImage.getHeight();
                StickerOriginalWidth = loadedImage.getWidth();
                setProgress(false);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                setProgress(false);
            }
        };
        ImageLoader.getInstance().loadImage(imageUri, imageLoadingListener);
    }

    /**
     * Pads the bitmap to a square with a 20 px margin and centres the original in it. For 100x60
     * the 40 px difference is added to padding_y (60) while padding_x stays 20, giving a 120x120
     * output drawn at (10,30). A square 50x50 input gives 70x70 drawn at (10,10). Offsets use
     * integer division, so an odd padding puts the extra pixel on the bottom or right.
     */
    public Bitmap padBitmap(Bitmap bitmap) {
        int bmpWidth, bmpHeight;
        bmpWidth = bitmap.getWidth();
        bmpHeight = bitmap.getHeight();
        int padding_x = 20;
        int padding_y = 20;
        if (bmpWidth != bmpHeight) {
            if (bitmap.getWidth() > bitmap.getHeight()) {
                padding_y += (bitmap.getWidth() - bitmap.getHeight());
            } else {
                padding_x += ((bitmap.getHeight() - bitmap.getWidth()));
            }
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth() + padding_x, bitmap.getHeight() + padding_y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, padding_x / 2, padding_y / 2, paint);
        return output;
    }

    /**
     * The float sizes are cut to int, so 600.9 becomes 600.
     */
    public void resizeAllImageView(float baseW, float baseH) {
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) baseW, (int) baseH);
        params.gravity = Gravity.CENTER;
        layout_main_frame.setLayoutParams(params);
    }

    @Override
    public void onPause() {
        AppLog.debug(TAG, "On Pause");
        super.onPause();
    }


    @Override
    public void onDestroy() {
        try {
            AppLog.debug(TAG, "On Destroy");
            // Each step is wrapped so a failure is only logged and super.onDestroy still runs.
            setProgress(false);
            clearAdView(true);
        } catch (Exception exe) {
            AppLog.logException(exe);
        }
        super.onDestroy();
    }

    /**
     * Reuses a single dialog created on first show. The colour is read from the stored
     * "APP_COLOR_THEME" string each time, with a default, and any error (such as an unparsable
     * colour) is logged rather than thrown.
     */
    @Override
    public void setProgress(boolean show) {
        if (show) {
            try {
                if (materialProgressDialog == null) {
                    materialProgressDialog = new MaterialProgressDialog(getActivity());
                }
                materialProgressDialog.setColor(Color.parseColor(AppUtils.getString(getActivity(), "APP_COLOR_THEME", "#2b124c")));
                materialProgressDialog.run();
            } catch (Exception e) {
                try {
                    AppLog.logException(e);
                } catch (Exception e1) {
                    AppLog.logException(e1);
                }
            }
        } else {
            try {
                if (materialProgressDialog != null) {
                    materialProgressDialog.dismiss();
                }
            } catch (Exception e) {
                try {
                    AppLog.logException(e);
                } catch (Exception e1) {
                    AppLog.logException(e1);
                }
            }
        }
    }


    /**
     * onPreExecute and onPostExecute run on the main thread around doInBackground, so the dialog
     * is shown before the render and hidden after the result is set.
     */
    public class SaveImageBitmapTask extends AsyncTask<EraserView, Void, String> {
        EraserView view;

        /**
         * With a private constructor, only the enclosing activity can create the task.
         */
        private SaveImageBitmapTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            setProgress(true);
        }


        @Override
        public String doInBackground(EraserView... params) {
            try {
                // Only the first view passed to execute is used.
                view = params[0];
                // process Image
                Bitmap maskImage = AppUtils.getBitmapFromView(view);
                if (maskImage != null) {
                    String file_name = "Erase";
                    AppLog.debug(TAG, "file_name" + file_name);
                    // The string returned by AppUtils.saveBitmap becomes the path handed to
                    // onPostExecute.
                    return AppUtils.saveBitmap(context, maskImage, file_name);
                }
            } catch (Exception e) {
                AppLog.reportError(getActivity(), "SaveFilesTask", e);
            }
            // Reached when no bitmap was produced or any step threw; onPostExecute then receives
            // null.
            return null;
        }

        @Override
        public void onPostExecute(String path) {
            super.onPostExecute(path);
            Intent intent = new Intent(EraserActivity.this, StickerEditActivity.class);
            // The result extra key is "Sticker_path" with a capital S, unlike the incoming
            // "sticker_path", so the receiving side must read this exact key.
            intent.putExtra("Sticker_path", path);
            setResult(RESULT_OK, intent);
            setProgress(false);
            // finish comes after setResult so the result is delivered to the caller.
            finish();
        }
    }


    /**
     * Reads "<path>.png" from the app's private "imageDir" directory. It returns null if the file
     * cannot be opened or BitmapFactory cannot decode it.
     */
    private Bitmap loadImageFromStorage(String path) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("imageDir", MODE_PRIVATE);
        Bitmap b = null;
        try {
            File f = new File(directory, path + ".png");
            FileInputStream in = new FileInputStream(f);
            b = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Writes the bitmap as "<path>.png" into the private "imageDir" directory; the quality value
     * 100 has no effect on PNG, which is lossless. It returns the directory's absolute path, not
     * the file's, so a reader must add the name and ".png" itself, as loadImageFromStorage does.
     */
    private String saveToInternalStorage(Bitmap bitmapImage, String path) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("imageDir", MODE_PRIVATE);
        File mypath = new File(directory, path + ".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

    /**
     * Dismisses the dialog only while it is showing, then cancels it. The field is cleared so the
     * next dialog is built fresh, and errors are only logged.
     */
    private void dismissAlertDialog() {
        try {
            if (materialDialog != null) {
                if (materialDialog.isShowing()) {
                    materialDialog.dismiss();
                }
                materialDialog.cancel();
                materialDialog = null;
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    // Maps the four corner points onto an 800x800 square
    private Bitmap doCropping(Bitmap bitmap) {
        int rw = 800, rh = 800;
        // ARGB_8888 starts fully transparent, so areas the transform does not cover stay
        // transparent.
        Bitmap modified = Bitmap.createBitmap(rw, rh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(modified);
        float[] src = new float[8];
        src[0] = points[0]; // x0
        src[1] = points[1]; // y0
        src[2] = points[2]; // x1
        src[3] = points[3]; // y1
        src[4] = points[4]; // x2
        src[5] = points[5]; // y2
        src[6] = points[6]; // x3
        src[7] = points[7]; // y3

        // Corners map in order: point 0 to top-left (0,0), 1 to top-right, 2 to bottom-right and 3
        // to bottom-left, so points must go round the quad in that order.
        float[] dst = new float[8];
        dst[0] = 0;             // x0'
        dst[1] = 0;             // y0'
        dst[2] = rw;            // x1'
        dst[3] = 0;             // y1'
        dst[4] = rw;            // x2'
        dst[5] = rh;            // y2'
        dst[6] = 0;             // x3'
        dst[7] = rh;            // y3'
        Matrix txMatrix = new Matrix();
        // With four point pairs this builds a perspective transform. For example, the rectangle
        // (100,100), (500,100), (500,300), (100,300) is stretched 2x across (400 to 800) and 4x
        // down (200 to 800).
        txMatrix.setPolyToPoly(src, 0, dst, 0, 4);
        canvas.drawBitmap(bitmap, txMatrix, null);
        return modified;
    }


}
