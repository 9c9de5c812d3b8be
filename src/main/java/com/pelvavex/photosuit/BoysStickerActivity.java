/*
 * Lets the user dress a photo with beard, goggles, mustache, hair and cap stickers that are sized
 * and placed from detected face landmarks, then saves the combined picture. onCreate reads the
 * image path and calls initTab, which wires the views and ends by loading the photo; displayImage,
 * updateUiheight, getBitmapSize and resizeAllImageView then fit the frame to the photo, letterbox
 * a scaled copy in scaleBitmap and, half a second later, run StartDetection to fill the shared
 * landmark fields. Each bottom-bar tab rescans its category folder with getfile, toggles its panel
 * and fills its adapter on a background task. Tapping a list item either downloads more stickers
 * or loads the image, swaps it onto the sticker view under the category's tag and lets the
 * matching Set…OnFace method rescale and move it from the landmarks. OK, or Save in the back-press
 * dialog, renders the frame to a file and broadcasts its path before finishing.
 */
package com.pelvavex.photosuit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.facedetectionmodule.camera.FaceUtils;
import com.android.hlistview.widget.AdapterView;
import com.android.hlistview.widget.HListView;
import com.android.stickerview.StickerView;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.Landmark;
import com.roughike.bottombar.BottomBar;
import com.pelvavex.Object.BeardModel;
import com.pelvavex.Object.CapModel;
import com.pelvavex.Object.GogglesModel;
import com.pelvavex.Object.HairModel;
import com.pelvavex.Object.MustacheModel;
import com.pelvavex.adapter.BeardAdapter;
import com.pelvavex.adapter.CapAdapter;
import com.pelvavex.adapter.GogglesAdapter;
import com.pelvavex.adapter.HairAdapter;
import com.pelvavex.adapter.MustacheAdapter;
import com.pelvavex.async.DownloadBeardFromServerAsync;
import com.pelvavex.async.DownloadCapFromServerAsync;
import com.pelvavex.async.DownloadGogglesFromServerAsync;
import com.pelvavex.async.DownloadHairFromServerAsync;
import com.pelvavex.async.DownloadMustacheFromServerAsync;
import com.pelvavex.photosuit.facedetection.FaceDetectorWrapper;
import com.pelvavex.photosuit.utils.AdKeys;
import com.pelvavex.photosuit.utils.AppLog;
import com.pelvavex.photosuit.utils.AppUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvavex.photosuit.sticker.DrawableSticker;
import com.pelvavex.photosuit.sticker.Sticker;
import com.roughike.bottombar.OnTabReselectListener;
import com.roughike.bottombar.OnTabSelectListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Uses members inherited from LocalBaseActivity: imageLoader, alert, imageArray, TAG, getActivity,
 * initImageLoader, setProgress, startLoadAdd, processAd, rotateAd, processDirectAd and
 * OnAdsListner. The five categories are handled by parallel copies of the same fields and methods,
 * so a change to one category's flow usually has to be repeated in the other four. Each copy must
 * keep its folder name, sticker tag, panel and flags in step.
 */
public class BoysStickerActivity extends LocalBaseActivity {

    /**
     * Frame that resizeAllImageView sizes to the photo's fitted size and centers; its rendered
     * view, photo plus stickers, is the image saved by OK and by Save in the dialog.
     */
    private FrameLayout layout_main_frame;
    private ImageView img_main;
    /**
     * Photo used for face detection. updateUiheight first stores the loaded image here, and
     * resizeAllImageView then replaces it with the letterboxed copy from scaleBitmap at the
     * frame's size, so landmark coordinates are in the frame's pixel space when detection runs.
     */
    Bitmap bitmap;
    /**
     * Overlay that hideAllViewTouch makes invisible while a finger is down or moving on the
     * sticker view and visible again when it lifts.
     */
    private FrameLayout fl_prop;
    private ImageView img_ok, img_reset;
    /**
     * Holds the placed stickers. Each category uses one tag ("beard", "goggle", "mustache",
     * "hair", "cap"), and every placement removes the sticker carrying that tag before adding the
     * new one.
     */
    private StickerView stickerView;

    /**
     * Each *_hor panel wraps the matching horizontal list; every tab handler first fades the other
     * four panels out, so at most its own panel is left open.
     */
    private LinearLayout beard_hor, goggles_hor, mustache_hor, hair_hor, cap_hor;
    private HListView beard_layout, goggles_layout, mustache_layout, hair_layout, cap_layout;

    /**
     * Adapters are refilled with addAll from the matching *_res list, both after a background fill
     * and after each tap changes the selection.
     */
    private BeardAdapter beardAdapter;
    private GogglesAdapter gogglesAdapter;
    private MustacheAdapter mustacheAdapter;
    private HairAdapter hairAdapter;
    private CapAdapter capAdapter;

    /**
     * URI of the last file ending in down.data that getfile met; the addX methods append it as the
     * download tile, and the click listener recognises that tile by the same suffix. All
     * categories share this one field, so it holds whatever the most recent scan found.
     */
    private String downloadPath;
    /**
     * Last image loaded for each category. A non-null value tells the reset button which stickers
     * to rebuild and lets the Set…OnFace methods run; onStickerDeleted clears it when the final
     * sticker is removed.
     */
    private Bitmap beardBitmap, gogglesBitmap, mustacheBitmap, hairBitmap, capBitmap;


    /**
     * Faces from the last StartDetection; null until detection has run. Every Set…OnFace method
     * does nothing while it is null or empty, so a new sticker then stays where the sticker view
     * put it.
     */
    SparseArray<Face> faces;

    private boolean isFirstTime = true;
    /**
     * File URIs of each category's sticker images as returned by getfile; reassigned on every tab
     * tap and after every finished download.
     */
    private ArrayList<String> beardArray = new ArrayList<>();
    private ArrayList<String> gogglesArray = new ArrayList<>();
    private ArrayList<String> mustacheArray = new ArrayList<>();
    private ArrayList<String> hairArray = new ArrayList<>();
    private ArrayList<String> capArray = new ArrayList<>();
    private int beardCount=0, gogglesCount=0, mustacheCount=0, hairCount=0, capCount=0;

    /**
     * Most recent download task per category, kept as the instance that was executed.
     */
    private DownloadBeardFromServerAsync downloadBeardFromServerAsync;
    private DownloadGogglesFromServerAsync downloadGogglesFromServerAsync;
    private DownloadMustacheFromServerAsync downloadMustacheFromServerAsync;
    private DownloadHairFromServerAsync downloadHairFromServerAsync;
    private DownloadCapFromServerAsync downloadCapFromServerAsync;


    /**
     * True once showX has been started for the category. Tab handlers skip showX while it is set,
     * so reopening a panel keeps the old list; a completed download and the deletion of the last
     * sticker clear it, forcing a rebuild next time.
     */
    private boolean beard_loaded = false;
    private boolean goggles_loaded = false;
    private boolean mustache_loaded = false;
    private boolean hair_loaded = false;
    private boolean cap_loaded = false;

    private String image_path;

    /**
     * Models shown by the adapters: one per sticker file plus an optional trailing download tile,
     * with isSelected marking the highlighted item.
     */
    private ArrayList<BeardModel> beard_res = new ArrayList<>();
    private ArrayList<GogglesModel> goggles_res = new ArrayList<>();
    private ArrayList<MustacheModel> mustache_res = new ArrayList<>();
    private ArrayList<HairModel> hair_res = new ArrayList<>();
    private ArrayList<CapModel> cap_res = new ArrayList<>();

    /**
     * Set by any list tap and by deleting a sticker while others remain; onBackPressed uses it to
     * choose between the save dialog and closing at once.
     */
    private boolean isEditChange = false;


    @Override
    public void onBackPressed() {
        // With no recorded edit the activity closes without saving or broadcasting anything.
        if (isEditChange) {
            ShowSaveChangesDialog();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Shared by all five horizontal lists; parent tells which list was tapped. Every branch follows
     * the same steps: mark only the tapped item selected, refresh the adapter with the same list,
     * then either download more stickers (for the download tile) or load the tapped image and
     * place it on the face.
     */
    AdapterView.OnItemClickListener monItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Set before the branches, so even a tap on the download tile counts as an edit for
            // the back-press dialog.
            isEditChange = true;
            if (parent == beard_layout) {
                // Every flag is cleared and then only the tapped one set, so exactly one item is
                // highlighted when the adapter is refilled.
                for (int i = 0; i < beard_res.size(); i++) {
                    beard_res.get(i).isSelected = false;
                }

                beard_res.get(position).isSelected = true;

                // Refilling with the same list makes the adapter redraw the changed highlight.
                beardAdapter.addAll(beard_res);

                // Moves the list's selection to the tapped position after the refill.
                beard_layout.setSelection(position);

                AppLog.i(TAG, "beard_res.get(position).Pixel==> " + beard_res.get(position).Beard);
                AppLog.i(TAG, "downloadSnowPath==> " + downloadPath);
                // The download tile is the entry built from downloadPath, a name ending in
                // down.data; any other entry is a sticker image to place.
                if (beard_res.get(position).Beard.endsWith("down.data")) {
                    // Without a connection only an alert is shown; apart from the selection and
                    // isEditChange nothing changes.
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        downloadBeardFromServerAsync = new DownloadBeardFromServerAsync(getActivity(), true, new DownloadBeardFromServerAsync.OnTaskStateListner() {
                            @Override
                            public void onTaskStarted() {

                            }

                            @Override
                            public void onTaskRunning() {

                            }

                            @Override
                            public void onTaskCompleted() {
                                // Once the task reports completion the category's zip is deleted
                                // and the folder is rescanned; getfile keeps only names ending in
                                // .data, so the list is rebuilt from those.
                                File zip = new File(AdKeys.STORAGE_PATH + "boys_sticker/beard/beard.zip");
                                zip.delete();

                                // Cleared first so the guarded showBeard below runs and the
                                // adapter picks up the new files; the flag is set again right
                                // after starting it.
                                beard_loaded = false;
                                beardArray.clear();
                                beardArray = getfile(new File(AdKeys.STORAGE_PATH + "boys_sticker/beard/"));
                                beardCount = beardArray.size();
                                try {
                                    if (!beard_loaded) {
                                        showBeard();
                                        beard_loaded = true;
                                    }
                                } catch (Exception e) {
                                    AppLog.e(e);
                                }


                                // Fades the beard panel in so the refreshed list is visible even
                                // if the panel had been closed while downloading.
                                showView(beard_hor);
                            }

                            @Override
                            public void onTaskFail() {

                            }
                        });
                        // Results arrive only through onTaskCompleted; onTaskFail and the progress
                        // callbacks are empty, so a failed download leaves the list as it was.
                        downloadBeardFromServerAsync.execute();
                    } else {
                        // alert is the inherited dialog helper; its title and message come from
                        // string resources.
                        alert.showAlertDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                    }
                } else {
                    // Loads the tapped sticker image by its file URI; the failure and cancel
                    // callbacks are empty, so on error the current beard sticker stays as it was.
                    imageLoader.loadImage(beard_res.get(position).Beard, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // Cached before the sticker is built so the reset button can rebuild
                            // it, and because SetBeardOnFace does nothing while this field is
                            // null.
                            beardBitmap = bitmap;
                            // Replaces whatever sticker carries the beard tag, keeping one beard
                            // on the canvas.
                            Sticker sticker = stickerView.findStickerByTag("beard");
                            stickerView.removeSticker(sticker);
                            // SetBeardOnFace looks the sticker up by the "beard" tag, so it must
                            // run after this add; it then rescales and moves the sticker onto the
                            // face.
                            stickerView.addSticker(new DrawableSticker(new BitmapDrawable(getResources(), beardBitmap), "beard"));
                            stickerView.invalidate();
                            SetBeardOnFace();
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                }
            } else if (parent == goggles_layout) {
                for (int i = 0; i < goggles_res.size(); i++) {
                    goggles_res.get(i).isSelected = false;
                }

                goggles_res.get(position).isSelected = true;

                gogglesAdapter.addAll(goggles_res);

                goggles_layout.setSelection(position);

                AppLog.i(TAG, "goggles_res.get(position).Pixel==> " + goggles_res.get(position).Goggles);
                AppLog.i(TAG, "downloadSnowPath==> " + downloadPath);
                // Same download-tile test as the beard branch, applied to the goggles path.
                if (goggles_res.get(position).Goggles.endsWith("down.data")) {
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        downloadGogglesFromServerAsync = new DownloadGogglesFromServerAsync(getActivity(), true, new DownloadGogglesFromServerAsync.OnTaskStateListner() {
                            @Override
                            public void onTaskStarted() {

                            }

                            @Override
                            public void onTaskRunning() {

                            }

                            @Override
                            public void onTaskCompleted() {

                                // Same completion sequence as the beard branch: delete
                                // goggles.zip, rebuild gogglesArray from the folder, force
                                // showGoggles and open the panel.
                                File zip = new File(AdKeys.STORAGE_PATH + "boys_sticker/goggles/goggles.zip");
                                zip.delete();

                                goggles_loaded = false;
                                gogglesArray.clear();
                                gogglesArray = getfile(new File(AdKeys.STORAGE_PATH + "boys_sticker/goggles/"));
                                gogglesCount = gogglesArray.size();
                                try {
                                    if (!goggles_loaded) {
                                        showGoggles();
                                        goggles_loaded = true;
                                    }
                                } catch (Exception e) {
                                    AppLog.e(e);
                                }


                                // Reopens the goggles panel once the refreshed list is queued.
                                showView(goggles_hor);
                            }

                            @Override
                            public void onTaskFail() {

                            }
                        });
                        // A failed goggles download changes nothing, since onTaskFail is empty.
                        downloadGogglesFromServerAsync.execute();
                    } else {
                        alert.showAlertDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                    }
                } else {
                    // Failure or cancellation leaves the old goggles sticker in place.
                    imageLoader.loadImage(goggles_res.get(position).Goggles, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            gogglesBitmap = bitmap;
                            // The tag is "goggle", singular; onStickerDeleted and the reset button
                            // use the same spelling, so all three must change together.
                            Sticker sticker = stickerView.findStickerByTag("goggle");
                            stickerView.removeSticker(sticker);
                            stickerView.addSticker(new DrawableSticker(new BitmapDrawable(getResources(), gogglesBitmap), "goggle"));
                            stickerView.invalidate();
                            SetGoggleOnFace();
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                }
            } else if (parent == mustache_layout) {
                for (int i = 0; i < mustache_res.size(); i++) {
                    mustache_res.get(i).isSelected = false;
                }

                mustache_res.get(position).isSelected = true;

                mustacheAdapter.addAll(mustache_res);

                mustache_layout.setSelection(position);

                AppLog.i(TAG, "mustache_res.get(position).Pixel==> " + mustache_res.get(position).Mustache);
                AppLog.i(TAG, "downloadSnowPath==> " + downloadPath);
                // Download tile or mustache image, told apart by the down.data suffix as in the
                // other branches.
                if (mustache_res.get(position).Mustache.endsWith("down.data")) {
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        downloadMustacheFromServerAsync = new DownloadMustacheFromServerAsync(getActivity(), true, new DownloadMustacheFromServerAsync.OnTaskStateListner() {
                            @Override
                            public void onTaskStarted() {

                            }

                            @Override
                            public void onTaskRunning() {

                            }

                            @Override
                            public void onTaskCompleted() {

                                // After the download completes the mustache archive is removed and
                                // the folder rescanned before the list is rebuilt.
                                File zip = new File(AdKeys.STORAGE_PATH + "boys_sticker/mustache/mustache.zip");
                                zip.delete();

                                mustache_loaded = false;
                                mustacheArray.clear();
                                mustacheArray = getfile(new File(AdKeys.STORAGE_PATH + "boys_sticker/mustache/"));
                                mustacheCount = mustacheArray.size();
                                try {
                                    if (!mustache_loaded) {
                                        showMustache();
                                        mustache_loaded = true;
                                    }
                                } catch (Exception e) {
                                    AppLog.e(e);
                                }


                                // Reopens the mustache panel so the rebuilt list is shown.
                                showView(mustache_hor);
                            }

                            @Override
                            public void onTaskFail() {

                            }
                        });
                        downloadMustacheFromServerAsync.execute();
                    } else {
                        alert.showAlertDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                    }
                } else {
                    // On failure the current mustache sticker is kept.
                    imageLoader.loadImage(mustache_res.get(position).Mustache, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // Cached for the reset button and for SetMustacheOnFace, which reads
                            // its width and height to keep the aspect ratio.
                            mustacheBitmap = bitmap;
                            Sticker sticker = stickerView.findStickerByTag("mustache");
                            stickerView.removeSticker(sticker);
                            stickerView.addSticker(new DrawableSticker(new BitmapDrawable(getResources(), mustacheBitmap), "mustache"));
                            stickerView.invalidate();
                            SetMustacheOnFace();
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                }
            } else if (parent == hair_layout) {
                for (int i = 0; i < hair_res.size(); i++) {
                    hair_res.get(i).isSelected = false;
                }

                hair_res.get(position).isSelected = true;

                hairAdapter.addAll(hair_res);

                hair_layout.setSelection(position);

                AppLog.i(TAG, "hair_res.get(position).Pixel==> " + hair_res.get(position).Hair);
                AppLog.i(TAG, "downloadSnowPath==> " + downloadPath);
                // Download tile or hair image, told apart by the down.data suffix.
                if (hair_res.get(position).Hair.endsWith("down.data")) {
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        downloadHairFromServerAsync = new DownloadHairFromServerAsync(getActivity(), true, new DownloadHairFromServerAsync.OnTaskStateListner() {
                            @Override
                            public void onTaskStarted() {

                            }

                            @Override
                            public void onTaskRunning() {

                            }

                            @Override
                            public void onTaskCompleted() {

                                // After the download completes the hair archive is removed and the
                                // folder rescanned.
                                File zip = new File(AdKeys.STORAGE_PATH + "boys_sticker/hair/hair.zip");
                                zip.delete();

                                hair_loaded = false;
                                hairArray.clear();
                                hairArray = getfile(new File(AdKeys.STORAGE_PATH + "boys_sticker/hair/"));
                                hairCount = hairArray.size();

                                try {
                                    if (!hair_loaded) {
                                        showHair();
                                        hair_loaded = true;
                                    }
                                } catch (Exception e) {
                                    AppLog.e(e);
                                }

                                // Reopens the hair panel with the rebuilt list.
                                showView(hair_hor);
                            }

                            @Override
                            public void onTaskFail() {

                            }
                        });
                        downloadHairFromServerAsync.execute();
                    } else {
                        alert.showAlertDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                    }
                } else {
                    // On failure the current hair sticker is kept.
                    imageLoader.loadImage(hair_res.get(position).Hair, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // Cached for the reset button and for SetHairOnFace, which does
                            // nothing while this is null.
                            hairBitmap = bitmap;
                            Sticker sticker = stickerView.findStickerByTag("hair");
                            stickerView.removeSticker(sticker);
                            stickerView.addSticker(new DrawableSticker(new BitmapDrawable(getResources(), hairBitmap), "hair"));
                            stickerView.invalidate();
                            SetHairOnFace();
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                }
            } else if (parent == cap_layout) {
                for (int i = 0; i < cap_res.size(); i++) {
                    cap_res.get(i).isSelected = false;
                }

                cap_res.get(position).isSelected = true;

                capAdapter.addAll(cap_res);

                cap_layout.setSelection(position);

                AppLog.i(TAG, "cap_res.get(position).Pixel==> " + cap_res.get(position).Cap);
                AppLog.i(TAG, "downloadSnowPath==> " + downloadPath);
                // Only the cap branch wraps its whole tap handling in a try; any exception is
                // logged at info level and the tap then does nothing further.
                try {


                    // Download tile or cap image, told apart by the down.data suffix.
                    if (cap_res.get(position).Cap.endsWith("down.data")) {
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            downloadCapFromServerAsync = new DownloadCapFromServerAsync(getActivity(), true, new DownloadCapFromServerAsync.OnTaskStateListner() {
                                @Override
                                public void onTaskStarted() {

                                }

                                @Override
                                public void onTaskRunning() {

                                }

                                @Override
                                public void onTaskCompleted() {

                                    // After the download completes the cap archive is removed and
                                    // the folder rescanned.
                                    File zip = new File(AdKeys.STORAGE_PATH + "boys_sticker/cap/cap.zip");
                                    zip.delete();

                                    cap_loaded = false;
                                    capArray.clear();
                                    capArray = getfile(new File(AdKeys.STORAGE_PATH + "boys_sticker/cap/"));
                                    capCount = capArray.size();

                                    try {
                                        if (!cap_loaded) {
                                            showCap();
                                            cap_loaded = true;
                                        }
                                    } catch (Exception e) {
                                        AppLog.e(e);
                                    }
                                    // Reopens the cap panel with the rebuilt list.
                                    showView(cap_hor);
                                }

                                @Override
                                public void onTaskFail() {

                                }
                            });
                            downloadCapFromServerAsync.execute();
                        } else {
                            alert.showAlertDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                        }
                    } else {
                        // On failure the current cap sticker is kept.
                        imageLoader.loadImage(cap_res.get(position).Cap, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                // Cached for the reset button; SetCapOnFace then fits the newly
                                // added "cap" sticker.
                                capBitmap = bitmap;
                                Sticker sticker = stickerView.findStickerByTag("cap");
                                stickerView.removeSticker(sticker);
                                stickerView.addSticker(new DrawableSticker(new BitmapDrawable(getResources(), capBitmap), "cap"));
                                stickerView.invalidate();
                                SetCapOnFace();
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
                    }
                } catch (Exception e) {
                    AppLog.i(TAG, "Exception line 664 ==> " + e.toString());
                }
            }
        }
    };

    /**
     * Scratch list that getfile fills; callers receive a copy of it.
     */
    ArrayList<String> fileList = new ArrayList<String>();

    /**
     * Only deletion is acted on; the other sticker events are ignored.
     */
    StickerView.OnStickerOperationListener mStickerOperationListener = new StickerView.OnStickerOperationListener() {
        @Override
        public void onStickerAdded(Sticker sticker) {

        }

        @Override
        public void onStickerZoomFinished(Sticker sticker) {

        }

        @Override
        public void onStickerFlipped(Sticker sticker) {

        }

        @Override
        public void onStickerDragFinished(Sticker sticker) {

        }

        @Override
        public void onStickerTouchedDown(Sticker sticker) {

        }

        @Override
        public void onStickerClicked(Sticker sticker) {

        }

        public void onStickerEditClick(Sticker sticker) {

        }

        @Override
        public void onStickerDoubleTapped(Sticker sticker) {

        }

        @Override
        public void onStickerDeleted(Sticker sticker) {
            // When getStickerCount reports none left, the deleted sticker's category is cleared:
            // its loaded flag and cached bitmap are reset and its panel fades out, so reset no
            // longer rebuilds it and the next tab tap refills its list.
            if (stickerView.getStickerCount() <= 0) {
                // Tags are compared with the same strings used when stickers are added; a tag
                // matching none of them changes nothing.
                if (sticker.tag.equals("beard")) {
                    beard_loaded = false;
                    beardBitmap = null;
                    hideView(beard_hor);
                } else if (sticker.tag.equals("goggle")) {
                    goggles_loaded = false;
                    gogglesBitmap = null;
                    hideView(goggles_hor);
                } else if (sticker.tag.equals("mustache")) {
                    mustache_loaded = false;
                    mustacheBitmap = null;
                    hideView(mustache_hor);
                } else if (sticker.tag.equals("hair")) {
                    hair_loaded = false;
                    hairBitmap = null;
                    hideView(hair_hor);
                } else if (sticker.tag.equals("cap")) {
                    cap_loaded = false;
                    capBitmap = null;
                    hideView(cap_hor);
                }
            } else {
                // While other stickers remain, the deletion is a change, so back asks to save.
                isEditChange = true;
            }

        }
    };

    /**
     * Landmark positions from the last detection, truncated to whole pixels in the frame-sized
     * bitmap. Zero doubles as "not found", which is why some Set…OnFace methods require noseBaseX,
     * leftEyeY or bottomMouthY to be non-zero. Only CalculateLandMarks assigns them, so values
     * persist across detections.
     */
    int leftEyeX = 0,
            leftEyeY = 0,
            rightEyeX = 0,
            rightEyeY = 0,

    leftCheekX = 0,
            leftCheekY = 0,
            rightCheekX = 0,
            rightCheekY = 0,

    leftMouthX = 0,
            leftMouthY = 0,
            rightMouthX = 0,
            rightMouthY = 0,

    noseBaseX = 0,
            noseBaseY = 0,

    bottomMouthX = 0,
            bottomMouthY = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // An ad is requested only when a network is available.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boys_sticker);
        if (AppUtils.isNetworkAvailable(getActivity())) {
            startLoadAdd(R.id.adLayout);
        }


        // image_path has to be read before initTab, because initTab ends by calling displayImage
        // with it.
        Intent mainIntent = getIntent();
        if (mainIntent.hasExtra("image_path")) {
            image_path = mainIntent.getStringExtra("image_path");
        }
        // initImageLoader comes before initTab, whose displayImage call uses imageLoader.
        initImageLoader();
        initTab();
    }


    /**
     * Builds beard_res on a background thread with addBeard and hands it to the adapter in
     * onPostExecute on the main thread. An exception in addBeard is only logged, and the adapter
     * then receives whatever the list holds.
     */
    private void showBeard() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();


            }

            @Override
            public Void doInBackground(Void... params) {
                try {
                    addBeard();
                } catch (Exception e) {
                    AppLog.e(e);
                }

                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                AppLog.d("b", "clickedpost");
                super.onPostExecute(result);

                // The adapter is filled only here, after the background build has finished.
                beardAdapter.addAll(beard_res);

                if (!beard_res.isEmpty()) {
                    beard_res.size();
                }
            }
        }.execute();

    }

    /**
     * Goggles counterpart of showBeard: addGoggles runs in the background and the adapter is
     * refilled when it completes.
     */
    private void showGoggles() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            public Void doInBackground(Void... params) {
                try {
                    addGoggles();
                } catch (Exception e) {
                    AppLog.e(e);
                }

                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                AppLog.d("b", "clickedpost");
                super.onPostExecute(result);

                gogglesAdapter.addAll(goggles_res);

                if (!goggles_res.isEmpty()) {
                    goggles_res.size();
                }
            }
        }.execute();

    }

    /**
     * Mustache counterpart of showBeard: addMustache in the background, adapter refill on
     * completion.
     */
    private void showMustache() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            public Void doInBackground(Void... params) {
                try {
                    addMustache();
                } catch (Exception e) {
                    AppLog.e(e);
                }


                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                AppLog.d("b", "clickedpost");
                super.onPostExecute(result);

                mustacheAdapter.addAll(mustache_res);

                if (!mustache_res.isEmpty()) {
                    mustache_res.size();
                }
            }
        }.execute();

    }

    /**
     * Hair counterpart of showBeard: addHair in the background, adapter refill on completion.
     */
    private void showHair() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            public Void doInBackground(Void... params) {

                try {
                    addHair();
                } catch (Exception e) {
                    AppLog.e(e);
                }

                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                AppLog.d("b", "clickedpost");
                super.onPostExecute(result);

                hairAdapter.addAll(hair_res);

                if (!hair_res.isEmpty()) {
                    hair_res.size();
                }
            }
        }.execute();

    }

    /**
     * Cap counterpart of showBeard: addCap in the background, adapter refill on completion.
     */
    private void showCap() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            public Void doInBackground(Void... params) {
                try {
                    addCap();
                } catch (Exception e) {
                    AppLog.e(e);
                }

                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                AppLog.d("b", "clickedpost");
                super.onPostExecute(result);

                capAdapter.addAll(cap_res);

                if (!cap_res.isEmpty()) {
                    cap_res.size();
                }
            }
        }.execute();

    }

    /**
     * Rebuilds the model list from beardArray, all unselected, and appends the download tile while
     * there are at most 25 files. With 25 files the list holds 26 entries, the last being the
     * tile; with 26 files it holds 26 stickers and no tile.
     */
    private void addBeard() {
        beard_res.clear();
        for (int i = 0; i < beardArray.size(); i++) {
            beard_res.add(new BeardModel(beardArray.get(i), false));
            AppLog.d("b", "clicked" + beard_res);
        }
        if (beardArray.size() <= 25) {
            beard_res.add(new BeardModel(downloadPath, false));
            AppLog.d(TAG, "download Path==>" + downloadPath);
        }

    }

    /**
     * Same rule as addBeard: one unselected model per file, plus the download tile when
     * gogglesArray has 25 or fewer entries, including when it is empty.
     */
    private void addGoggles() {
        goggles_res.clear();
        for (int i = 0; i < gogglesArray.size(); i++) {
            goggles_res.add(new GogglesModel(gogglesArray.get(i), false));
            AppLog.d("b", "clicked" + goggles_res);
        }
        if (gogglesArray.size() <= 25) {
            goggles_res.add(new GogglesModel(downloadPath, false));
            AppLog.d(TAG, "download Path==>" + downloadPath);
        }
    }

    /**
     * An empty mustache folder yields a one-item list holding only the download tile.
     */
    private void addMustache() {
        mustache_res.clear();
        for (int i = 0; i < mustacheArray.size(); i++) {
            mustache_res.add(new MustacheModel(mustacheArray.get(i), false));
            AppLog.d("b", "clicked" + mustache_res);
        }
        if (mustacheArray.size() <= 25) {
            mustache_res.add(new MustacheModel(downloadPath, false));
            AppLog.d(TAG, "download Path==>" + downloadPath);
        }

    }

    /**
     * The download tile is appended while hairArray has 25 or fewer entries and dropped from 26
     * on.
     */
    private void addHair() {
        hair_res.clear();
        for (int i = 0; i < hairArray.size(); i++) {
            hair_res.add(new HairModel(hairArray.get(i), false));
            AppLog.d("b", "clicked" + hair_res);
        }
        if (hairArray.size() <= 25) {
            hair_res.add(new HairModel(downloadPath, false));
            AppLog.d(TAG, "download Path==>" + downloadPath);
        }

    }

    /**
     * As in the other categories, the tile uses whatever downloadPath the latest getfile call
     * left.
     */
    private void addCap() {
        cap_res.clear();
        for (int i = 0; i < capArray.size(); i++) {
            cap_res.add(new CapModel(capArray.get(i), false));
            AppLog.d("b", "clicked" + cap_res);
        }
        if (capArray.size() <= 25) {
            cap_res.add(new CapModel(downloadPath, false));
            AppLog.d(TAG, "download Path==>" + downloadPath);
        }
    }

    private void displayImage(String file_path) {
        if (!file_path.startsWith("file://")) {
            file_path = "file://" + file_path;
        }

        AppLog.d(TAG, "file_path:" + file_path);
        // Cached memory and disk copies under this key are dropped so a file overwritten at the
        // same path is read again instead of served from cache.
        MemoryCacheUtils.removeFromCache(file_path, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(file_path, imageLoader.getDiskCache());

        imageLoader.loadImage(file_path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                AppLog.d(TAG, "onLoadingStarted");
               setProgress(true);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                AppLog.d(TAG, "onLoadingFailed");
              setProgress(false);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                AppLog.d(TAG, "Image Loaded");
                    // On success the photo goes to img_main and the sizing chain continues from
                    // there.
                    updateUiheight(bitmap);
               setProgress(false);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                AppLog.d(TAG, "onLoadingCancelled");
                setProgress(false);
            }
        });

    }

    /**
     * Resizes the frame to the fitted size, centered, then loads the first entry of imageArray and
     * letterboxes it to exactly width by height. Any exception while setting up is swallowed
     * silently.
     */
    public void resizeAllImageView(final int width, final int height) {
        try {
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                    width, height);
            param.gravity = Gravity.CENTER;
            layout_main_frame.setLayoutParams(param);

            imageLoader.loadImage(imageArray.get(0), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    setProgress(true);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                   setProgress(false);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // The detector reads this field, so it must hold the frame-sized copy before
                    // StartDetection runs.
                    BoysStickerActivity.this.bitmap = scaleBitmap(bitmap, width, height);

                    // Detection is started 500 ms later through a Handler created in this
                    // callback; any exception from StartDetection is logged rather than thrown.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                StartDetection();
                            } catch (Exception e) {
                                AppLog.i(TAG, "Exception " + e);
                            }
                        }
                    }, 500);
                    setProgress(false);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                   setProgress(false);
                }
            });


        } catch (Exception e) {
        }
    }

    /**
     * Returns a new black bitmap of exactly maxWidth by maxHeight with bm scaled to fit inside and
     * centered along the free axis. Non-positive bounds or a null bm return bm unchanged.
     */
    public Bitmap scaleBitmap(Bitmap bm, int maxWidth, int maxHeight) {
        AppLog.i(TAG, "MaxWidth and MaxHeight are " + maxWidth + "--" + maxHeight);
        if (maxWidth > 0 && maxHeight > 0) {
            if (bm != null) {
                int width = bm.getWidth();
                int height = bm.getHeight();

                float ratioWidth = (float) maxWidth / width;
                float ratioHeight = (float) maxHeight / height;

                // Fit to the width first, fall back to the height when it does not fit.
                int scaledWidth = (int) Math.floor(width * ratioWidth);
                int scaledHeight = (int) Math.floor(height * ratioWidth);

                // Example: a 500x1000 image in a 400x400 box fits by width as 400x800, which is
                // too tall, so scaling by height gives 200x400.
                if (scaledWidth > maxWidth || scaledHeight > maxHeight) {
                    scaledWidth = (int) Math.floor(width * ratioHeight);
                    scaledHeight = (int) Math.floor(height * ratioHeight);
                }

                // Filtering is on, so the downscaled photo is smoothed.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bm, scaledWidth, scaledHeight, true);

                Bitmap backBitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(backBitmap);

                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.FILL);

                // The whole canvas is filled black first, so the strips the photo does not cover
                // stay black.
                canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

                float scaledRatio = (float) scaledWidth / scaledHeight;
                float maxratio = (float) maxWidth / maxHeight;

                float left = 0;
                float top = 0;
                // Continuing the example, 200x400 has ratio 0.5, below the box's 1.0, so left is
                // (400-200)/2 = 100 and top stays 0. A 1000x500 image becomes 400x200 with ratio
                // 2, giving left 0 and top 100.
                if (scaledRatio >= maxratio) {
                    left = 0;
                } else {
                    left = (maxWidth - scaledWidth) / 2.0F;
                }
                if (scaledRatio < maxratio) {
                    top = 0;
                } else {
                    top = (maxHeight - scaledHeight) / 2.0F;
                }

                // The intermediate scaled bitmap is only drawn; the canvas target is what the
                // caller gets.
                canvas.drawBitmap(scaledBitmap, left, top, null);
                return backBitmap;
            } else {
                return bm;
            }
        } else {
            return bm;
        }

    }

    /**
     * Computes the size the drawable takes when fitted inside img_main's measured bounds with its
     * aspect ratio kept, then passes it to resizeAllImageView. Example: a 1080x1500 view and a
     * 2000x1000 image give a height ratio of 1.5 and a width ratio of 0.54.
     */
    public void getBitmapSize(ImageView img_main) {

        int height = img_main.getMeasuredHeight();
        int width = img_main.getMeasuredWidth();

        // Needs a drawable on the view; updateUiheight sets one just before calling this.
        int realHeight = img_main.getDrawable().getIntrinsicHeight();
        int realWidth = img_main.getDrawable().getIntrinsicWidth();
        int newHeight = height, newWidth = width;
        float heightRatio = 0;
        heightRatio = (float) height / realHeight;
        float widthRatio = (float) width / realWidth;
        // The smaller ratio limits the fit. In the example the width ratio wins, so the height
        // becomes 1000*1080/2000 = 540 with integer truncation. A view not yet measured gives 0
        // for both sides, and scaleBitmap then returns the photo unscaled.
        if (heightRatio <= widthRatio) {
            newWidth = (realWidth * height) / realHeight;
            newHeight = height;
        } else {
            newHeight = (realHeight * width) / realWidth;
            newWidth = width;
        }

        AppLog.d(TAG, "New Width => " + newWidth + " Height => " + newHeight);

        resizeAllImageView(newWidth, newHeight);
    }

    /**
     * A null bitmap is ignored. Otherwise it is stored, shown and sized in that order, because
     * getBitmapSize reads the drawable set just before.
     */
    private void updateUiheight(Bitmap bitmap) {
        if (bitmap != null) {
            this.bitmap = bitmap;
            img_main.setImageBitmap(bitmap);
            getBitmapSize(img_main);
        }

    }

    /**
     * Fades the beard panel out; the other tab handlers call it so only their own panel stays
     * open. Failures are logged and ignored.
     */
    private void resetBeardIcon() {
        try {
            hideView(beard_hor);
        } catch (Exception e) {
            AppLog.e(e);
        }
    }

    /**
     * Fades the goggles panel out when another tab is used.
     */
    private void resetGogglesIcon() {
        try {
            hideView(goggles_hor);
        } catch (Exception e) {
            AppLog.e(e);
        }
    }

    /**
     * Fades the mustache panel out when another tab is used.
     */
    private void resetMustacheIcon() {
        try {
            hideView(mustache_hor);
        } catch (Exception e) {
            AppLog.e(e);
        }
    }

    /**
     * Fades the hair panel out when another tab is used.
     */
    private void resetHairIcon() {
        try {
            hideView(hair_hor);
        } catch (Exception e) {
            AppLog.e(e);
        }
    }

    /**
     * Fades the cap panel out when another tab is used.
     */
    private void resetCapIcon() {
        try {
            hideView(cap_hor);
        } catch (Exception e) {
            AppLog.e(e);
        }
    }

    /**
     * Copies the eight landmark types handled by the switch into the shared fields; other landmark
     * types are skipped. Faces are visited in array order, so with several faces the last one
     * holding a given landmark decides its value, and a landmark absent from every face keeps its
     * earlier value.
     */
    private void CalculateLandMarks(SparseArray<Face> faces) {
        for (int i = 0; i < faces.size(); i++) {
            Face thisFace = faces.valueAt(i);
            for (Landmark mark : thisFace.getLandmarks()) {
                int cx = (int) (mark.getPosition().x);
                int cy = (int) (mark.getPosition().y);
                int type = mark.getType();
                switch (type) {
                    case Landmark.LEFT_CHEEK:
                        leftCheekX = cx;
                        leftCheekY = cy;
                        break;
                    case Landmark.BOTTOM_MOUTH:
                        bottomMouthX = cx;
                        bottomMouthY = cy;
                        break;
                    case Landmark.RIGHT_EYE:
                        rightEyeX = cx;
                        rightEyeY = cy;
                        break;
                    case Landmark.RIGHT_MOUTH:
                        rightMouthX = cx;
                        rightMouthY = cy;
                        break;
                    case Landmark.LEFT_EYE:
                        leftEyeX = cx;
                        leftEyeY = cy;
                        break;
                    case Landmark.LEFT_MOUTH:
                        leftMouthX = cx;
                        leftMouthY = cy;
                        break;
                    case Landmark.NOSE_BASE:
                        noseBaseX = cx;
                        noseBaseY = cy;
                        break;
                    case Landmark.RIGHT_CHEEK:
                        rightCheekX = cx;
                        rightCheekY = cy;
                }
            }
        }
    }

    /**
     * Runs a non-tracking detector with all landmarks over the current bitmap through
     * FaceDetectorWrapper. Landmarks are copied only when at least one face is found; an empty
     * result leaves faces empty, which disables the Set…OnFace methods, while the earlier landmark
     * values stay.
     */
    private void StartDetection() {
        FaceDetector detector = new FaceDetector.Builder(getApplicationContext())
                .setTrackingEnabled(false)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .build();
        Detector<Face> safeDetector = new FaceDetectorWrapper(detector);

        Frame frame = new Frame.Builder().setBitmap(bitmap).build();
        faces = safeDetector.detect(frame);
        // A null result from the wrapper is treated like no faces.
        if (faces != null && faces.size() > 0) {
            CalculateLandMarks(faces);
        }

        // Warn about low storage while the detector is not operational.
        if (!safeDetector.isOperational()) {
            AppLog.d(TAG, "Face detector dependencies are not yet available.");

            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // registerReceiver with a null receiver only returns the current sticky broadcast, so
            // a non-null result means the low-storage state is in effect.
            boolean hasLowStorage = registerReceiver(null, lowstorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
                AppLog.d(TAG, getString(R.string.low_storage_error));
            }
        }
        // The detector is released after this single frame; each call builds a new one.
        safeDetector.release();
    }

    /**
     * Binds all views and listeners, then starts the photo load, so it must run after image_path
     * is read. The sticker view is left unlocked and constrained, with hideAllViewTouch as its
     * touch listener. All five lists share monItemClickListener, which tells them apart by the
     * parent view.
     */
    private void initTab() {
        layout_main_frame = findViewById(R.id.layout_main_frame);
        img_main = findViewById(R.id.img_main);
        fl_prop = findViewById(R.id.fl_prop);
        img_ok = findViewById(R.id.img_ok);
        // img_ok and img_reset share mOnClickListener, which branches on the clicked view.
        img_ok.setOnClickListener(mOnClickListener);
        img_reset = findViewById(R.id.img_reset);
        img_reset.setOnClickListener(mOnClickListener);
        stickerView = findViewById(R.id.stickerView);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.init();
        stickerView.setOnStickerOperationListener(mStickerOperationListener);
        stickerView.setOnTouchListener(hideAllViewTouch);

        beard_hor = findViewById(R.id.beard_hor);
        beard_layout = findViewById(R.id.beard_layout);
        beardAdapter = new BeardAdapter(getActivity());
        beard_layout.setAdapter(beardAdapter);
        beard_layout.setOnItemClickListener(monItemClickListener);

        goggles_hor = findViewById(R.id.goggles_hor);
        goggles_layout = findViewById(R.id.goggles_layout);
        gogglesAdapter = new GogglesAdapter(getActivity());
        goggles_layout.setAdapter(gogglesAdapter);
        goggles_layout.setOnItemClickListener(monItemClickListener);

        mustache_hor = findViewById(R.id.mustache_hor);
        mustache_layout = findViewById(R.id.mustache_layout);
        mustacheAdapter = new MustacheAdapter(getActivity());
        mustache_layout.setAdapter(mustacheAdapter);
        mustache_layout.setOnItemClickListener(monItemClickListener);

        hair_hor = findViewById(R.id.hair_hor);
        hair_layout = findViewById(R.id.hair_layout);
        hairAdapter = new HairAdapter(getActivity());
        hair_layout.setAdapter(hairAdapter);
        hair_layout.setOnItemClickListener(monItemClickListener);

        cap_hor = findViewById(R.id.cap_hor);
        cap_layout = findViewById(R.id.cap_layout);
        capAdapter = new CapAdapter(getActivity());
        cap_layout.setAdapter(capAdapter);
        cap_layout.setOnItemClickListener(monItemClickListener);
        try {
            // Tints the OK and reset icons with the stored theme color, falling back to a fixed
            // default; an unparseable value throws from Color.parseColor and is caught, leaving
            // the icons untinted.
            int color_theme = Color.parseColor(AppUtils.getString(getActivity(), "APP_COLOR_THEME", "#2b124c"));
            img_ok.setColorFilter(color_theme, PorterDuff.Mode.MULTIPLY);
            img_reset.setColorFilter(color_theme, PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            AppLog.e(e);
        }

        BottomBar bottomBar = findViewById(R.id.bottomBar_boys);

        // Selecting a tab runs that category's handler.
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {

                if (tabId == R.id.tab_beard) {
                 BeardSticker();

                } else if (tabId == R.id.tab_goggles) {
                GogglesSticker();

                } else if (tabId == R.id.tab_mustache) {
                 MustacheSticker();
                } else if (tabId == R.id.tab_hair) {
                HairSticker();

                } else if (tabId == R.id.tab_cap) {
                CapSticker();
                }
            }
        });

        // Reselecting the current tab runs the same handler, which closes the tab's panel if it is
        // open and opens it otherwise.
        bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(int tabId) {
                if (tabId == R.id.tab_beard) {
                    BeardSticker();

                }  else if (tabId == R.id.tab_goggles) {
                    GogglesSticker();

                }  else if (tabId == R.id.tab_mustache) {
                    MustacheSticker();

                }  else if (tabId == R.id.tab_hair) {
                    HairSticker();

                }  else if (tabId == R.id.tab_cap) {
                    CapSticker();

                }
            }
        });

        // Last step: the photo load that ends with face detection.
        displayImage(image_path);
    }

    /**
     * Handles the beard tab: closes the other four panels, processes and rotates the ad, rescans
     * the beard folder and toggles the beard panel. Opening fills the adapter only while
     * beard_loaded is false, so files found by this rescan reach the list only after the flag has
     * been cleared. Any exception is logged.
     */
    private void BeardSticker() {
        resetCapIcon();
        resetGogglesIcon();
        resetHairIcon();
        resetMustacheIcon();


        try {
            // Ad processing and rotation happen on every tab tap, before the rescan.
            processAd();
            rotateAd();
            // getfile returns a copy of fileList, so clearing beardArray leaves the other
            // categories' arrays alone.
            beardArray.clear();
            beardArray = getfile(new File(AdKeys.STORAGE_PATH + "boys_sticker/beard/"));
            beardCount = beardArray.size();


            // A visible panel is faded out; otherwise it is faded in and filled if not loaded yet.
            if (beard_hor.getVisibility() == View.VISIBLE) {
                hideView(beard_hor);
            } else {
                showView(beard_hor);
                try {
                    if (!beard_loaded) {
                        showBeard();
                        beard_loaded = true;
                    }
                } catch (Exception e) {
                    AppLog.e(e);
                }

            }


        } catch (Exception e) {
            AppLog.e(e);
        }


    }

    /**
     * Cap tab handler, same steps as BeardSticker with the cap folder, panel and flag.
     */
    private void CapSticker() {
        resetGogglesIcon();
        resetBeardIcon();
        resetMustacheIcon();
        resetHairIcon();

        try {
            processAd();
            rotateAd();

            capArray.clear();
            capArray = getfile(new File(AdKeys.STORAGE_PATH + "boys_sticker/cap/"));
            capCount = capArray.size();


            if (cap_hor.getVisibility() == View.VISIBLE) {
                hideView(cap_hor);
            } else {
                showView(cap_hor);
                try {
                    if (!cap_loaded) {
                        showCap();
                        cap_loaded = true;
                    }
                } catch (Exception e) {
                    AppLog.e(e);
                }

            }


        } catch (Exception e) {
            AppLog.e(e);
        }
    }

    /**
     * Goggles tab handler, same steps as BeardSticker with the goggles folder, panel and flag.
     */
    private void GogglesSticker() {
        resetCapIcon();
        resetBeardIcon();
        resetHairIcon();
        resetMustacheIcon();


        try {
            processAd();
            rotateAd();
            gogglesArray.clear();

            gogglesArray = getfile(new File(AdKeys.STORAGE_PATH + "boys_sticker/goggles/"));
            gogglesCount = gogglesArray.size();


            if (goggles_hor.getVisibility() == View.VISIBLE) {
                hideView(goggles_hor);
            } else {
                showView(goggles_hor);
                try {
                    if (!goggles_loaded) {
                        showGoggles();
                        goggles_loaded = true;
                    }
                } catch (Exception e) {
                    AppLog.e(e);
                }

            }

        } catch (Exception e) {
            AppLog.e(e);
        }
    }

    /**
     * Hair tab handler, same steps as BeardSticker with the hair folder, panel and flag.
     */
    private void HairSticker() {
        resetCapIcon();
        resetBeardIcon();
        resetGogglesIcon();
        resetMustacheIcon();

        try {
            processAd();
            rotateAd();
            hairArray.clear();
            hairArray = getfile(new File(AdKeys.STORAGE_PATH + "boys_sticker/hair/"));
            hairCount = hairArray.size();


            if (hair_hor.getVisibility() == View.VISIBLE) {
                hideView(hair_hor);
            } else {
                showView(hair_hor);
                try {
                    if (!hair_loaded) {
                        showHair();
                        hair_loaded = true;
                    }
                } catch (Exception e) {
                    AppLog.e(e);
                }

            }

        } catch (Exception e) {
            AppLog.e(e);
        }
    }

    /**
     * Mustache tab handler, same steps as BeardSticker with the mustache folder, panel and flag.
     */
    private void MustacheSticker() {
        resetCapIcon();
        resetBeardIcon();
        resetHairIcon();
        resetGogglesIcon();


        try {
            processAd();
            rotateAd();
            mustacheArray.clear();
            mustacheArray = getfile(new File(AdKeys.STORAGE_PATH + "boys_sticker/mustache/"));
            mustacheCount = mustacheArray.size();


            if (mustache_hor.getVisibility() == View.VISIBLE) {
                hideView(mustache_hor);
            } else {
                showView(mustache_hor);
                try {
                    if (!mustache_loaded) {
                        showMustache();
                        mustache_loaded = true;
                    }
                } catch (Exception e) {
                    AppLog.e(e);
                }

            }


        } catch (Exception e) {
            AppLog.e(e);
        }
    }


    /**
     * Every click first processes and rotates the ad, then handles OK or reset; other views get
     * nothing more.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Sticker sticker;
            processAd();
            rotateAd();

            if (v == img_ok) {

                setProgress(true);
                // Progress is shown and the sticker view locked before the frame is captured.
                stickerView.setLocked(true);

                // Renders the frame, photo plus stickers, into a bitmap; the saved file's path
                // travels in the ACTION_DASH broadcast as sticker_path.
                Bitmap btm = AppUtils.getBitmapFromView(layout_main_frame);

                // The name argument is imageArray's size as text, "3" for three entries.
                String str_frame_image = AppUtils.saveBitmap(getActivity(), btm, String.valueOf(imageArray.size()));
                final Intent i = new Intent();
                i.setAction("ACTION_DASH");
                Bundle b = new Bundle();
                b.putString("sticker_path", str_frame_image);
                i.putExtras(b);
                // With a network the broadcast and finish wait until the ad is dismissed; offline
                // they happen at once.
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    processDirectAd(getActivity(), new OnAdsListner() {
                        @Override
                        public void onAdsDismissed() {
                            setProgress(false);
                            sendBroadcast(i);
                            finish();
                        }
                    });
                } else {
                    setProgress(false);
                    sendBroadcast(i);
                    finish();
                }

            } else if (v == img_reset) {
                // Reset rebuilds every category that has a cached bitmap: its sticker is replaced
                // by a fresh one and fitted to the face again, undoing the user's moves and
                // scaling. Categories with no bitmap are only logged, and nothing happens when the
                // view holds no stickers.
                if (stickerView.getStickerCount() > 0) {
                    for (int i = 0; i < stickerView.getStickerCount(); i++) {
                        try {
                            // Categories are rebuilt in the order beard, cap, hair, mustache,
                            // goggles; an exception in one is logged and skips the rest of that
                            // pass.
                            if (beardBitmap != null) {
                                sticker = stickerView.findStickerByTag("beard");
                                stickerView.removeSticker(sticker);
                                stickerView.addSticker(new DrawableSticker(new BitmapDrawable(getResources(), beardBitmap), "beard"));
                                stickerView.invalidate();
                                SetBeardOnFace();
                            } else {
                                AppLog.d(TAG, "Beard Sticker is not Selected");
                            }

                            if (capBitmap != null) {
                                sticker = stickerView.findStickerByTag("cap");
                                stickerView.removeSticker(sticker);
                                stickerView.addSticker(new DrawableSticker(new BitmapDrawable(getResources(), capBitmap), "cap"));
                                stickerView.invalidate();
                                SetCapOnFace();
                            } else {
                                AppLog.d(TAG, "Cap Sticker is not Selected");
                            }

                            if (hairBitmap != null) {
                                sticker = stickerView.findStickerByTag("hair");
                                stickerView.removeSticker(sticker);
                                stickerView.addSticker(new DrawableSticker(new BitmapDrawable(getResources(), hairBitmap), "hair"));
                                stickerView.invalidate();
                                SetHairOnFace();
                            } else {
                                AppLog.d(TAG, "Hair Sticker is not Selected");
                            }

                            if (mustacheBitmap != null) {
                                sticker = stickerView.findStickerByTag("mustache");
                                stickerView.removeSticker(sticker);
                                stickerView.addSticker(new DrawableSticker(new BitmapDrawable(getResources(), mustacheBitmap), "mustache"));
                                stickerView.invalidate();
                                SetMustacheOnFace();
                            } else {
                                AppLog.d(TAG, "Mustache Sticker is not Selected");
                            }

                            if (gogglesBitmap != null) {
                                sticker = stickerView.findStickerByTag("goggle");
                                stickerView.removeSticker(sticker);
                                stickerView.addSticker(new DrawableSticker(new BitmapDrawable(getResources(), gogglesBitmap), "goggle"));
                                stickerView.invalidate();
                                SetGoggleOnFace();
                            } else {
                                AppLog.d(TAG, "Goggles Sticker is not Selected");
                            }
                        } catch (Exception e) {AppLog.e(e);}
                    }
                }
            }
        }
    };

    /**
     * Fits the beard. Width is twice the cheek distance plus 40, so cheeks at x 300 and 500 give
     * 440. It needs noseBaseX and bottomMouthY non-zero, a cached bitmap and a sticker tagged
     * "beard"; otherwise it does nothing.
     */
    public void SetBeardOnFace() {

        if (faces != null && faces.size() > 0) {
            int desiredWidth = (Math.abs(leftCheekX - rightCheekX) * 2) + 40;

            if (desiredWidth > 0 && noseBaseX != 0 && bottomMouthY != 0) {
                if (beardBitmap != null) {
                    Sticker sticker = stickerView.findStickerByTag("beard");
                    if (sticker != null) {
                        Matrix stickerMatrix = sticker.getMatrix();
                        // Both axes use the width ratio so the beard keeps its aspect;
                        // desiredWidth 440 over a sticker width of 220 gives scale 2, applied
                        // around the sticker's center.
                        float scaleX = (float) desiredWidth / sticker.getWidth();
                        float scaleY = (float) desiredWidth / sticker.getWidth();
                        AppLog.d(TAG, "Scale: " + scaleX + ", " + scaleY);
                        stickerMatrix.postScale(scaleX, scaleY, sticker.getCenterPoint().x, sticker.getCenterPoint().y);

                        float[] values = new float[9];
                        stickerMatrix.getValues(values);

                        float matrixX = values[Matrix.MTRANS_X];
                        float matrixY = values[Matrix.MTRANS_Y];

                        AppLog.d(TAG, "matrix: " + matrixX + ", " + matrixY);
                        AppLog.d(TAG, "noseBase: " + noseBaseX + ", " + noseBaseY);
                        AppLog.d(TAG, "beard sticker Width: " + sticker.getDrawableWidth());

                        // dx and dy run from the translation after scaling to the target point, so
                        // the next translate leaves the translation at noseBaseX minus half the
                        // sticker width and bottomMouthY minus half its height, plus 10. With
                        // noseBaseX 400 and width 200 the x translation ends at 300.
                        float dx = noseBaseX - matrixX;
                        float dy = (bottomMouthY) - matrixY;

                        AppLog.d(TAG, "dx, dy: " + dx + "," + dy);
                        AppLog.d(TAG, "Center Point: " + sticker.getWidth() + ", " + sticker.getHeight());
                        stickerMatrix.postTranslate((dx - (sticker.getWidth() / 2.0F)), (dy - (sticker.getHeight() / 2.0F)) + 10);
                        stickerView.invalidate();
                        AppLog.d(TAG, "Setting Beard Sticker to its Position");
                        FaceUtils.getDistance(rightMouthX, rightMouthY, leftMouthX, leftMouthY);
                    }
                } else {
                    //Beard Bitmap is not Loaded yet.
                }
            }
        }
    }

    /**
     * Fits the cap. Width is four times the eye distance, so eyes at x 350 and 450 give 400. It
     * needs noseBaseX and leftEyeY non-zero; the translation ends at noseBaseX minus half the
     * sticker width and leftEyeY minus half its height minus 100, higher on the photo than the
     * eyes.
     */
    public void SetCapOnFace() {

        if (faces != null && faces.size() > 0) {
            int desiredWidth = Math.abs(leftEyeX - rightEyeX) * 4;

            if (desiredWidth > 0 && noseBaseX != 0 && leftEyeY != 0) {
                if (capBitmap != null) {
                    Sticker sticker = stickerView.findStickerByTag("cap");
                    if (sticker != null) {
                        Matrix stickerMatrix = sticker.getMatrix();
                        // Uniform scale from the width ratio, as for the beard.
                        float scaleX = (float) desiredWidth / sticker.getWidth();
                        float scaleY = (float) desiredWidth / sticker.getWidth();
                        AppLog.d(TAG, "Scale: " + scaleX + ", " + scaleY);
                        stickerMatrix.postScale(scaleX, scaleY, sticker.getCenterPoint().x, sticker.getCenterPoint().y);

                        float[] values = new float[9];
                        stickerMatrix.getValues(values);

                        float matrixX = values[Matrix.MTRANS_X];
                        float matrixY = values[Matrix.MTRANS_Y];

                        AppLog.d(TAG, "matrix: " + matrixX + ", " + matrixY);
                        AppLog.d(TAG, "eye: " + leftEyeX + ", " + leftEyeY);
                        AppLog.d(TAG, "beard sticker Width: " + sticker.getDrawableWidth());

                        // Offsets are measured from the scaled translation to the nose x and left
                        // eye y.
                        float dx = noseBaseX - matrixX;
                        float dy = leftEyeY - matrixY;

                        AppLog.d(TAG, "dx, dy: " + dx + "," + dy);
                        AppLog.d(TAG, "Center Point: " + sticker.getWidth() + ", " + sticker.getHeight());
                        stickerMatrix.postTranslate((dx - (sticker.getWidth() / 2.0F)), (dy - (sticker.getHeight() / 2.0F)) - 100);
                        stickerView.invalidate();
                        AppLog.d(TAG, "Setting Cap Sticker to its Position");
                        FaceUtils.getDistance(rightMouthX, rightMouthY, leftMouthX, leftMouthY);
                    }
                } else {
                    //Cap Bitmap is not Loaded yet.
                }
            }
        }


    }

    /**
     * Fits the goggles. Width is twice the eye distance plus 20 and the height follows the
     * bitmap's aspect, so eyes 100 apart and a 400x200 bitmap give 220 by 110. Only desiredWidth
     * is checked, so with both eye x values at 0 the width is 20 and the sticker is still moved to
     * the current nose and eye values.
     */
    public void SetGoggleOnFace() {

        if (faces != null && faces.size() > 0) {
            int desiredWidth = (Math.abs(leftEyeX - rightEyeX) * 2) + 20;
            if (desiredWidth > 0) {
                if (gogglesBitmap != null) {
                    Sticker sticker = stickerView.findStickerByTag("goggle");
                    if (sticker != null) {
                        Matrix stickerMatrix = sticker.getMatrix();

                        // Height over width of the loaded image; 200 over 400 gives 0.5.
                        float ratio = (float) gogglesBitmap.getHeight() / gogglesBitmap.getWidth();

                           int height = (int) (desiredWidth * (ratio));

                        float scaleX = (float) desiredWidth / sticker.getWidth();
                        // Unlike beard, cap and hair, the axes scale separately: x to desiredWidth
                        // and y to the computed height, each relative to the sticker's current
                        // size.
                        float scaleY = (float) height / sticker.getHeight();
                        AppLog.d(TAG, "Scale: " + scaleX + ", " + scaleY);
                        stickerMatrix.postScale(scaleX, scaleY, sticker.getCenterPoint().x, sticker.getCenterPoint().y);

                        float[] values = new float[9];
                        stickerMatrix.getValues(values);

                        float matrixX = values[Matrix.MTRANS_X];
                        float matrixY = values[Matrix.MTRANS_Y];

                        AppLog.d(TAG, "matrix: " + matrixX + ", " + matrixY);
                        AppLog.d(TAG, "eye: " + leftEyeX + ", " + leftEyeY);
                        AppLog.d(TAG, "goggle sticker Width: " + sticker.getDrawableWidth());

                        // The translation ends at noseBaseX minus half the sticker width and
                        // leftEyeY minus half its height, centered on the nose x and the left
                        // eye's height.
                        float dx = noseBaseX - matrixX;
                        float dy = leftEyeY - matrixY;

                        AppLog.d(TAG, "dx, dy: " + dx + "," + dy);
                        AppLog.d(TAG, "Center Point: " + sticker.getWidth() + ", " + sticker.getHeight());
                        //We Should tranlate sticker little bit to match its center with glasses nose part.
                        stickerMatrix.postTranslate((dx - (sticker.getWidth() / 2.0F)), (dy - (sticker.getHeight() / 2.0F)));
                        stickerView.invalidate();
                        AppLog.d(TAG, "Setting Google Sticker to its Position");
                    }
                } else {
                    //Goggles Bitmap is not Loaded yet.
                }
            }
        }


    }

    /**
     * Fits the mustache. Width is 1.5 times the cheek distance, truncated, so cheeks 201 apart
     * give 301; height follows the bitmap's aspect. Only desiredWidth is checked, so equal cheek x
     * values leave the sticker where it is.
     */
    public void SetMustacheOnFace() {

        if (faces != null && faces.size() > 0) {
            int desiredWidth = (int) (Math.abs(leftCheekX - rightCheekX) +(Math.abs(leftCheekX - rightCheekX)/2F));

            if (desiredWidth > 0) {
                if (mustacheBitmap != null) {
                    Sticker sticker = stickerView.findStickerByTag("mustache");
                    if (sticker != null) {
                        Matrix stickerMatrix = sticker.getMatrix();

                        // A 300x100 mustache gives ratio one third, so width 301 yields height 100
                        // after truncation.
                        float ratio = (float) mustacheBitmap.getHeight() / mustacheBitmap.getWidth();
                        int height = (int) (desiredWidth * (ratio));

                        float scaleX = (float) desiredWidth / sticker.getWidth();
                        float scaleY = (float) height / sticker.getHeight();
                        AppLog.d(TAG, "Scale: " + scaleX + ", " + scaleY);
                        stickerMatrix.postScale(scaleX, scaleY, sticker.getCenterPoint().x, sticker.getCenterPoint().y);

                        float[] values = new float[9];
                        stickerMatrix.getValues(values);

                        float matrixX = values[Matrix.MTRANS_X];
                        float matrixY = values[Matrix.MTRANS_Y];

                        AppLog.d(TAG, "matrix: " + matrixX + ", " + matrixY);
                        AppLog.d(TAG, "noseBase: " + noseBaseX + ", " + noseBaseY);
                        AppLog.d(TAG, "mustache sticker Width: " + sticker.getDrawableWidth());

                        // Example: noseBaseX 400 and a sticker width of 300 end with an x
                        // translation of 250.
                        float dx = noseBaseX - matrixX;
                        float dy = noseBaseY - matrixY;

                        AppLog.d(TAG, "dx, dy: " + dx + "," + dy);
                        AppLog.d(TAG, "Center Point: " + sticker.getWidth() + ", " + sticker.getHeight());
                        // Center the sticker horizontally on the nose base, top edge at the nose base.
                        stickerMatrix.postTranslate((dx - (sticker.getWidth() / 2.0F)), (dy));
                        stickerView.invalidate();
                        AppLog.d(TAG, "Setting Mustache Sticker to its Position");
                    }
                } else {
                    //Mustache Bitmap is not Loaded yet.
                }
            }
        }


    }

    /**
     * Fits the hair like the cap: four times the eye distance wide, uniform scale and the same
     * non-zero checks.
     */
    public void SetHairOnFace() {
        if (faces != null && faces.size() > 0) {
            int desiredWidth = Math.abs(leftEyeX - rightEyeX) * 4;

            if (desiredWidth > 0 && noseBaseX != 0 && leftEyeY != 0) {
                if (hairBitmap != null) {
                    Sticker sticker = stickerView.findStickerByTag("hair");
                    if (sticker != null) {
                        Matrix stickerMatrix = sticker.getMatrix();
                        float scaleX = (float) desiredWidth / sticker.getWidth();
                        float scaleY = (float) desiredWidth / sticker.getWidth();
                        AppLog.d(TAG, "Scale: " + scaleX + ", " + scaleY);
                        stickerMatrix.postScale(scaleX, scaleY, sticker.getCenterPoint().x, sticker.getCenterPoint().y);

                        float[] values = new float[9];
                        stickerMatrix.getValues(values);

                        float matrixX = values[Matrix.MTRANS_X];
                        float matrixY = values[Matrix.MTRANS_Y];

                        AppLog.d(TAG, "matrix: " + matrixX + ", " + matrixY);
                        AppLog.d(TAG, "eye: " + leftEyeX + ", " + leftEyeY);
                        AppLog.d(TAG, "beard sticker Width: " + sticker.getDrawableWidth());

                        float dx = noseBaseX - matrixX;
                        float dy = leftEyeY - matrixY;

                        AppLog.d(TAG, "dx, dy: " + dx + "," + dy);
                        AppLog.d(TAG, "Center Point: " + sticker.getWidth() + ", " + sticker.getHeight());
                        // The translation ends at leftEyeY minus half the sticker height minus 50,
                        // so hair sits 50 pixels lower than a cap of the same size would.
                        stickerMatrix.postTranslate((dx - (sticker.getWidth() / 2.0F)), (dy - (sticker.getHeight() / 2.0F)) - 50);
                        stickerView.invalidate();
                        AppLog.d(TAG, "Setting Hair Sticker to its Position");
                        FaceUtils.getDistance(rightMouthX, rightMouthY, leftMouthX, leftMouthY);
                    }
                } else {
                    //Hair Bitmap is not Loaded yet.
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public ArrayList<String> getfile(File dir) {
        fileList.clear();
        File listFile[] = dir.listFiles();
        // Name order decides which down.data file is seen last and so which one downloadPath
        // keeps.
        if (listFile != null && listFile.length > 1) {
            Arrays.sort(listFile, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    return f1.getName().compareTo(f2.getName());
                }
            });
        }
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                // A subfolder's own path is added as an entry, then the subfolder is scanned by a
                // nested call on the same fileList.
                if (listFile[i].isDirectory()) {
                    fileList.add(listFile[i].getAbsolutePath());
                    getfile(listFile[i]);

                } else {
                    if (listFile[i].getName().endsWith(".data")) {
                        if (listFile[i].getName().endsWith("down.data")) {
                            // Overwritten on each match, so the last down.data in name order wins.
                            downloadPath = "file://" + listFile[i].getAbsolutePath();
                        } else {
                            fileList.add("file://" + listFile[i].getAbsolutePath());
                        }
                    }
                }
            }
        }
        Collections.sort(fileList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        });
        // A copy, so a list still being read in the background is not refilled by the next tab.
        return new ArrayList<>(fileList);
    }

    /**
     * Fades v in over 100 ms; its visibility switches to VISIBLE only when the animation ends.
     */
    public void showView(final View v) {
        v.animate()
                .alpha(1f)
                .setDuration(100)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        v.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Fades v out over 100 ms and then sets GONE so it no longer takes layout space; until then
     * getVisibility still reports the old value.
     */
    public void hideView(final View v) {
        v.animate()
                .alpha(0f)
                .setDuration(100)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        v.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Restores the overlay when the finger lifts.
     */
    public void showAllView() {
        fl_prop.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps fl_prop's layout space, so nothing shifts while the user drags.
     */
    public void hideAllView() {
        fl_prop.setVisibility(View.INVISIBLE);
    }

    /**
     * Passes every event to the sticker view itself so its dragging and scaling still work, then
     * hides fl_prop on down and move and shows it on up. Returning true consumes every event.
     */
    View.OnTouchListener hideAllViewTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v == stickerView) {
                v.onTouchEvent(event);
                // Masking drops the pointer index so multi-touch actions compare correctly.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        hideAllView();

                        break;
                    // Extra fingers going down or up leave the overlay as it is.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        hideAllView();

                        break;
                    case MotionEvent.ACTION_UP:
                        showAllView();

                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                }
            }
            return true;
        }
    };

    /**
     * Shows a full-screen dialog with a transparent background offering close, save and exit; it
     * is built only when the dialog has a window. Close just dismisses it.
     */
    public void ShowSaveChangesDialog() {

        final Dialog dialog = new Dialog(AppUtils.getDialogContext(getActivity()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            View v = getLayoutInflater().inflate(R.layout.dialog_save_change_2, null);
            TextView tvTitle = v.findViewById(R.id.tvTitleText);

            // The title uses the app's typeface from AppUtils.
            tvTitle.setTypeface(AppUtils.getTypeface(getActivity()));

            ImageView iv_close_dialog = v.findViewById(R.id.iv_close_dialog);
            TextView txt_save = v.findViewById(R.id.txt_save);
            TextView txt_exit = v.findViewById(R.id.txt_exit);


            dialog.setContentView(v);

            dialog.show();

            iv_close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            txt_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // Save shows progress and locks the view before the capture, as OK does.
                    setProgress(true);
                    stickerView.setLocked(true);

                    Bitmap btm = AppUtils.getBitmapFromView(layout_main_frame);

                    String str_frame_image = AppUtils.saveBitmap(getActivity(), btm, String.valueOf(imageArray.size()));

                    Intent i = new Intent();
                    i.setAction("ACTION_STICKER_FINISH");
                    // ACTION_STICKER_FINISH goes out immediately, before any ad; the ACTION_DASH
                    // with the saved path follows, after the ad is dismissed when online.
                    sendBroadcast(i);

                    final Intent j = new Intent();
                    j.setAction("ACTION_DASH");
                    Bundle b = new Bundle();
                    b.putString("sticker_path", str_frame_image);
                    j.putExtras(b);
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        processDirectAd(getActivity(), new OnAdsListner() {
                            @Override
                            public void onAdsDismissed() {
                                setProgress(false);
                                sendBroadcast(j);
                                finish();
                            }
                        });
                    } else {
                        setProgress(false);
                        sendBroadcast(j);
                        finish();
                    }
                }
            });

            txt_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Exit skips the capture, so the edits are discarded; with a network the
                    // finish waits for the ad.
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        processDirectAd(getActivity(), new OnAdsListner() {
                            @Override
                            public void onAdsDismissed() {
                                setProgress(false);
                                finish();
                            }
                        });
                    } else {
                        setProgress(false);
                        finish();
                    }
                }
            });
        }

    }
}
