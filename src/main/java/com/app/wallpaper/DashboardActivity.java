/*
 * Shows a paged grid of six images fetched from a server, with next and previous controls, and
 * opens a detail screen or a gallery screen, after an ad when online. onCreate builds the toolbar
 * and views, then initTab calls getImages, which moves currentPage and either draws entries
 * already held through displayImages or sends a paged HTTP request. Its PageResponseHandler
 * appends the results to images, stores them in MyApplication and redraws. The page index, the
 * images list and totalImages are shared by the click listeners, the handler and displayImages,
 * and the handler rolls back the page move when the server reports no images. A connectivity
 * receiver registered in onStart and removed in onStop recreates the activity when the saved
 * connection state stops matching the current one.
 */
package com.app.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.objects.Category;
import com.android.objects.ImageData;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelvavex.photosuit.LocalBaseActivity;
import com.pelvavex.photosuit.MyApplication;
import com.pelvavex.photosuit.R;
import cz.msebera.android.httpclient.Header;
import com.pelvavex.photosuit.http.NetworkClient;
import com.loopj.android.http.RequestParams;
import com.pelvavex.photosuit.dialog.AlertDialogHelper;
import com.pelvavex.photosuit.images.ImageRequests;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.pelvavex.photosuit.progress.MaterialProgressDialog;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.gson.Gson;
import com.pelvavex.photosuit.utils.AdKeys;
import com.pelvavex.photosuit.utils.AppLog;
import com.pelvavex.photosuit.utils.AppUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DashboardActivity extends LocalBaseActivity {

    /**
     * Passed on as "isHandleimage" to both the detail and gallery activities; nothing in this
     * class changes it.
     */
    public boolean isHandleImage = false;
    public Toolbar toolbar;
    /**
     * Sent to the gallery activity as its "action" extra.
     */
    public String pickAction = Intent.ACTION_PICK;
    /**
     * Used as the log tag for every debug message here.
     */
    public String simpleName = getClass().getSimpleName();
    public AlertDialogHelper messageDialog = new AlertDialogHelper();
    /**
     * Width handed to ImageRequests.getImageUrl for each slot's image.
     */
    public int imageWidth = 720;
    /**
     * Every image fetched so far, in server order; page p occupies indexes p*pageSize up to
     * p*pageSize+5, which displayImages and imageClickListener both rely on.
     */
    public ArrayList<ImageData> images = new ArrayList<>();
    /**
     * Chooses the menu icon and what the menu item does; changed through setShareMode so the menu
     * is rebuilt.
     */
    public boolean shareMode = false;
    /**
     * Kept so getImages can cancel the previous request before sending a new one.
     */
    public NetworkClient httpClient;
    /**
     * pageSize matches the six image slots; currentPage is zero-based.
     */
    public int pageSize = 6, currentPage = 0;
    /**
     * Total count reported by the server; 0 until a page arrives with images, and both the nav
     * listener and getImages treat 0 as nothing known yet.
     */
    public int totalImages = 0;
    /**
     * Handles both arrow buttons; a move goes through getImages with 1 or -1, so the page index
     * and the response handler's rollback use the same value.
     */
    public View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no total yet, a tap on either button restarts from page 0 instead of moving.
            if (totalImages != 0) {
                // Integer division, taken as the last page index, e.g. 13 images gives
                // (13 - 1) / 6 = 2, so pages 0 to 2, and 12 images give pages 0 and 1.
                int lastPage = ((totalImages - 1) / pageSize);
                AppLog.debug(simpleName, "page number:" + lastPage);
                if (v == nextButton) {
                    // On the last page the tap only greys the icon; the icons are tinted, never
                    // disabled, so this check is what keeps currentPage in range. Example: with 13
                    // images and page 2 shown, Next stays on page 2.
                    if (currentPage == ((totalImages - 1) / pageSize)) {
                        disableNext();
                    } else {
                        // Both icons are re-tinted before loading; initNextPrevious inside
                        // displayImages then greys whichever one the new page makes unusable.
                        enablePrevious();
                        enableNext();
                        getImages(1);
                        processAd();
                        rotateAd();
                    }
                } else if (v == previousButton) {
                    if (currentPage == 0) {
                        disablePrevious();
                    } else {
                        enableNext();
                        enablePrevious();
                        getImages(-1);
                        processAd();
                        rotateAd();
                    }
                }
            } else {
                AppLog.debug(simpleName, "total page is " + totalImages);
                getImages(0);
            }
        }
    };
    /**
     * Opens the detail screen for the tapped slot, using the slot's place on the current page to
     * work out the image's index in the whole list.
     */
    public View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are ignored while offline.
            if (AppUtils.isNetworkAvailable(getActivity())) {
                // The tag holds the ImageData set by displayImages; clearAllviews resets it to
                // null, so an empty or cleared slot ends in the log branch below.
                ImageData item = (ImageData) v.getTag();
                if (item != null) {
                    // Index of the tapped image in images, e.g. page 1 and the third slot give 6 +
                    // 2 = 8; it becomes the "start" extra for the detail screen.
                    int position = (currentPage * pageSize);
                    int index = position;
                    if (v == firstImageView) {
                        index = position + 0;
                    } else if (v == secondImageView) {
                        index = position + 1;
                    } else if (v == thirdImageView) {
                        index = position + 2;
                    } else if (v == fourthImageView) {
                        index = position + 3;
                    } else if (v == fifthImageView) {
                        index = position + 4;
                    } else if (v == sixthImageView) {
                        index = position + 5;
                    }
                    openImageDetails(item, index);
                } else {
                    AppLog.debug(simpleName, "No photo");
                }
            }
        }
    };
    public FrameLayout nextButton, previousButton;
    public ImageView nextIcon, previousIcon;
    public ImageView firstImageView, secondImageView, thirdImageView, fourthImageView, fifthImageView, sixthImageView;
    public ProgressBar firstProgressBar, secondProgressBar, thirdProgressBar, fourthProgressBar, fifthProgressBar, sixthProgressBar;
    public TextView noMediaText;
    public TextView pageText;
    /**
     * Created in onStart and unregistered in onStop.
     */
    public BroadcastReceiver connectivityReceiver;
    /**
     * Created on first use in showProgress and reused afterwards.
     */
    public MaterialProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call in setupToolbar and initTab.
        setContentView(R.layout.activity_dashboard);
        if(AppUtils.isNetworkAvailable(getActivity()))
            startLoadAdd(R.id.adLayout);
        toolbar = findViewById(R.id.toolbar);
        setupToolbar();
        initImageLoader();
        // Runs last: it looks up the grid views, wires the listeners and starts the first page
        // load.
        initTab();
    }

    public void onClickShare() {
    }

    /**
     * Makes the toolbar the action bar with a fixed title and background and no home button, then
     * calls setShareMode(false) so the menu starts in gallery mode. Errors from the action bar
     * calls are logged and skipped.
     */
    public final void setupToolbar() {

        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        toolbar.invalidate();
        if (getSupportActionBar() != null) {
            try {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setHomeButtonEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray1)));
                getSupportActionBar().setTitle(R.string.title_ideas);
                setShareMode(false);
            } catch (Exception e) {
                AppLog.error(e);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // One item serves both modes; only its icon changes here, and onOptionsItemSelected picks
        // the action from the same shareMode flag.
        MenuItem shareItem = menu.findItem(R.id.ivShare);
        if (shareMode) {
            shareItem.setIcon(R.drawable.ic_share);
        } else {
            shareItem.setIcon(R.drawable.btn_dowload_list);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.ivShare) {
            try {
                // shareMode false, the state setupToolbar sets, sends the tap to the gallery
                // screen.
                if (shareMode) {
                    onClickShare();
                } else {
                    openGallery();
                }
            } catch (Exception e) {
                AppLog.error(e);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts the index, the total and the JSON form of the ImageData into string extras and starts
     * the detail activity with request code 9987, which onActivityResult checks. Online, the start
     * waits until the ad is dismissed; offline it starts at once.
     */
    public void startDetailsActivity(String startIndex, String totalCount, String json) {
        AppLog.debug(simpleName, "Category::" + json);
        try {
            processAd();
            rotateAd();
            final Intent intent = new Intent(getActivity(), ImageDetailsDashActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("start", "" + startIndex);
            bundle.putString("total", "" + totalCount);
            bundle.putString("Category", json);
            bundle.putBoolean("isHandleimage", isHandleImage);
            intent.putExtras(bundle);
            if (AppUtils.isNetworkAvailable(getActivity())) {
                processDirectAd(getActivity(), new LocalBaseActivity.OnAdsListner() {
                    @Override
                    public void onAdsDismissed() {
                        startActivityForResult(intent, 9987);
                    }
                });
            } else {
                startActivityForResult(intent, 9987);
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Serialises the tapped item with Gson so it can travel as a string extra; index and
     * totalImages are turned into strings as well.
     */
    public final void openImageDetails(ImageData item, int index) {
        try {
            Gson parser = new Gson();
            String json = parser.toJson(item);
            AppLog.debug(simpleName, "Category::" + json);
            startDetailsActivity("" + index, "" + totalImages, json);
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Replaces the in-memory list with the list held by MyApplication and copies its total; the
     * response handler calls it right after saveToApplication. Any exception, such as an
     * application object of another type, is logged and not rethrown.
     */
    public void loadFromApplication(Context context) {
        try {
            MyApplication myApp = (MyApplication) context.getApplicationContext();
            images.clear();
            images.addAll(myApp.getImageData());
            totalImages = myApp.gettotalImages();

        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Stores the list and total on the application object, which lives longer than this activity
     * instance.
     */
    public void saveToApplication(Context context, ArrayList<ImageData> array, int total) {
        try {
            MyApplication myApp = (MyApplication) context.getApplicationContext();
            myApp.setImageData(array);
            myApp.settotalImages(total);
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * The dialog is created once and reused; hiding it before it was ever shown does nothing. The
     * colour is set again on every show.
     */
    public final void showProgress(boolean visible) {
        try {
            if (visible) {
                if (progressDialog == null)
                    progressDialog = new MaterialProgressDialog(getActivity());
                int primary_color = Color.parseColor("#2b124c");
                progressDialog.setColor(primary_color);
                progressDialog.run();
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Invalidating the options menu makes the system call onCreateOptionsMenu again, so the icon
     * follows the new mode.
     */
    public void setShareMode(boolean shareMode) {
        try {
            this.shareMode = shareMode;
            getActivity().invalidateOptionsMenu();
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Opens the gallery activity with request code 9824 and the pick action, after clearing the ad
     * view; online it waits for the ad to be dismissed first.
     */
    public void openGallery() {
        try {
            clearAdView(true);
            final Intent intent = new Intent(getActivity(), MyGalleryActivity.class);
            intent.putExtra("action", pickAction);
            intent.putExtra("isHandleimage", isHandleImage);
            if (AppUtils.isNetworkAvailable(getActivity())) {
                processDirectAd(getActivity(), new LocalBaseActivity.OnAdsListner() {
                    @Override
                    public void onAdsDismissed() {
                        startActivityForResult(intent, 9824);
                    }
                });
            } else {
                startActivityForResult(intent, 9824);
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Request 9987 is the detail activity from startDetailsActivity and rebuilds the
            // screen only with a matching result code, while request 111 rebuilds it whatever the
            // result. The recreated instance starts with currentPage 0 and an empty images list,
            // so initTab loads the first page again.
            if (requestCode == 9987 && resultCode == 9987) {
                getActivity().recreate();
            }
            if (requestCode == 111) {
                getActivity().recreate();
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Handles one page request; direction is the same value getImages used to move currentPage,
     * kept so a response with no images can move it back.
     */
    public class PageResponseHandler extends AsyncHttpResponseHandler {
        public int direction;

        public PageResponseHandler(int direction) {
            super();
            this.direction = direction;
        }

        @Override
        public void onStart() {
            // The progress dialog stays up for the whole request and is hidden in onFinish, which
            // the library calls after both success and failure.
            super.onStart();
            showProgress(true);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            showProgress(false);

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                // Decodes the body as UTF-8; an empty body skips everything below, so nothing is
                // redrawn and currentPage stays where getImages moved it.
                String strResponse = new String(response, "UTF-8");
                if (strResponse.length() > 0) {
                    AppLog.debug(simpleName, "getImages response:" + strResponse);
                    Type categoryType = new TypeToken<Category>() {
                    }.getType();
                    Gson parser = new Gson();
                    Category data = parser.fromJson(strResponse, categoryType);
                    // Status 0 means no images for this request. Example: Next from page 2 made
                    // currentPage 3, this returns it to 2, and displayImages below redraws page 2
                    // from the list. Direction -2 from initTab matches no branch and changes
                    // nothing.
                    if (data != null && data.statuscode == 0) {
                        if (noMediaText.getVisibility() == View.GONE) {
                            noMediaText.setVisibility(View.VISIBLE);
                        }
                        // Nothing new to show: undo the page change made by getImages
                        if (direction == 1) {
                            currentPage--;
                        } else if (direction == -1) {
                            currentPage++;
                        } else if (direction == 0) {
                            currentPage = 0;
                        }
                    } else if (data != null && data.statuscode == 3) {
                        if (noMediaText.getVisibility() == View.GONE) {
                            noMediaText.setVisibility(View.VISIBLE);
                        }

                        if (direction == 1) {
                            currentPage--;
                        } else if (direction == -1) {
                            currentPage++;
                        } else if (direction == 0) {
                            currentPage = 0;
                        }
                        AppUtils.setPrefBoolean(getActivity(), AdKeys.SERVICE_UNAVAILABLE, true);
                        messageDialog.showMessage(getActivity(), getString(R.string.no_service_available), false, true);
                    } else if (data != null && (data.statuscode == 1 || data.statuscode == 2) && data.imageData != null && !data.imageData.isEmpty()) {
                        if (noMediaText.getVisibility() == View.VISIBLE) {
                            noMediaText.setVisibility(View.GONE);
                        }
                        AppUtils.setPrefBoolean(getActivity(), AdKeys.SERVICE_UNAVAILABLE, false);
                        // Status 2 also records that ads are removed and removes the ad view;
                        // status 1 clears that flag.
                        if (data.statuscode == 2) {
                            AppUtils.setPrefBoolean(getActivity(), AdKeys.ADS_REMOVED, true);
                            removeAd();
                        } else {
                            AppUtils.setPrefBoolean(getActivity(), AdKeys.ADS_REMOVED, false);
                        }
                        // total_count must parse as a whole number; if it does not, the catch logs
                        // the exception and the save and redraw below are skipped. New entries are
                        // appended, so the list grows in page order.
                        totalImages = Integer.valueOf(data.total_count);
                        for (int i = 0; i < data.imageData.size(); i++) {
                            AppLog.debug(simpleName, "onSuccess:-- " + String.valueOf(data.imageData.get(i)));
                            images.add(data.imageData.get(i));
                        }
                    } else {
                        if (noMediaText.getVisibility() == View.VISIBLE) {
                            noMediaText.setVisibility(View.GONE);
                        }
                    }
                    // Runs for every non-empty body that parsed: the list goes to MyApplication,
                    // is read back into images, and the current page is drawn.
                    saveToApplication(getActivity(), images, totalImages);
                    loadFromApplication(getActivity());
                    displayImages();
                }
            } catch (Exception e) {
                AppLog.error(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            try {
                AppLog.debug(simpleName, "error:" + e.getMessage());
                showProgress(false);
                final Intent intent = new Intent(getActivity(), FlickerGrid.class);
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    processDirectAd(getActivity(), new LocalBaseActivity.OnAdsListner() {
                        @Override
                        public void onAdsDismissed() {
                            startActivity(intent);
                            getActivity().finish();
                        }
                    });
                } else {
                    startActivity(intent);
                    getActivity().finish();
                }
            } catch (Exception e1) {
                AppLog.error(e1);
            }
        }
    }

    /**
     * Resets all six slots before a page change: placeholder image, null tag so taps only log, and
     * the pending load cancelled so a late download does not land on the new page; then every
     * progress bar is hidden.
     */
    public final void clearAllviews() {
        try {

            firstImageView.invalidate();
            firstImageView.setImageResource(R.drawable.home_bg);
            firstImageView.setTag(null);
            imageLoader.cancelDisplayTask(firstImageView);
            secondImageView.invalidate();
            secondImageView.setImageResource(R.drawable.home_bg);
            secondImageView.setTag(null);
            imageLoader.cancelDisplayTask(secondImageView);
            thirdImageView.invalidate();
            thirdImageView.setImageResource(R.drawable.home_bg);
            thirdImageView.setTag(null);
            imageLoader.cancelDisplayTask(thirdImageView);
            fourthImageView.invalidate();
            fourthImageView.setImageResource(R.drawable.home_bg);
            fourthImageView.setTag(null);
            imageLoader.cancelDisplayTask(fourthImageView);
            fifthImageView.invalidate();
            fifthImageView.setImageResource(R.drawable.home_bg);
            fifthImageView.setTag(null);
            imageLoader.cancelDisplayTask(fifthImageView);
            sixthImageView.invalidate();
            sixthImageView.setImageResource(R.drawable.home_bg);
            sixthImageView.setTag(null);
            imageLoader.cancelDisplayTask(sixthImageView);
            progressStatus01(false);
            progressStatus02(false);
            progressStatus03(false);
            progressStatus04(false);
            progressStatus05(false);
            progressStatus06(false);
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Greys the icon by multiplying its colour; the button stays clickable, and the listener's own
     * page check stops movement.
     */
    public final void disableNext() {
        int color_disable = Color.parseColor("#77777777");
        nextIcon.setColorFilter(color_disable, PorterDuff.Mode.MULTIPLY);
    }

    public final void disablePrevious() {
        int color_disable = Color.parseColor("#77777777");
        previousIcon.setColorFilter(color_disable, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Does nothing while images is empty. Otherwise slot k gets images[start + k] only where that
     * index exists, so a short last page leaves the remaining slots at the placeholder from
     * clearAllviews. Example: 14 images on page 2 give start 12, and only the first two slots are
     * filled.
     */
    public final void displayImages() {
        if (images.size() > 0) {
            // Page numbers are shown starting from 1.
            pageText.setText("" + (currentPage + 1));
            // Final so the load listeners below can read it.
            final int start = (currentPage * pageSize);
            initNextPrevious();
            if (images.size() > start) {
                // The tag is what imageClickListener reads to open the detail screen.
                firstImageView.setTag(images.get(start));
                imageLoader.displayImage(ImageRequests.getImageUrl(getActivity(), images.get(start), imageWidth, false), firstImageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressStatus01(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        // The first slot retries the load once with no listener, so a second
                        // failure does not retry again, and then leaves for FlickerGrid as
                        // onFailure does.
                        progressStatus01(false);
                        imageLoader.displayImage(ImageRequests.getImageUrl(getActivity(), images.get(start), imageWidth, false), firstImageView);
                        final Intent intent = new Intent(getActivity(), FlickerGrid.class);
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            processDirectAd(getActivity(), new OnAdsListner() {
                                @Override
                                public void onAdsDismissed() {
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            });
                        } else {
                            startActivity(intent);
                            getActivity().finish();
                        }

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressStatus01(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressStatus01(false);
                    }
                });
            }

            if (images.size() > (start + 1)) {
                secondImageView.setTag(images.get(start + 1));
                imageLoader.displayImage(ImageRequests.getImageUrl(getActivity(), images.get(start + 1), imageWidth, false), secondImageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressStatus02(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // Retries once without a listener; unlike the first slot, a failure here
                        // keeps the user on this screen.
                        progressStatus02(false);
                        imageLoader.displayImage(ImageRequests.getImageUrl(getActivity(), images.get(start + 1), imageWidth, false), secondImageView);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressStatus02(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressStatus02(false);
                    }
                });
            }
            if (images.size() > (start + 2)) {
                thirdImageView.setTag(images.get(start + 2));
                imageLoader.displayImage(ImageRequests.getImageUrl(getActivity(), images.get(start + 2), imageWidth, false), thirdImageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressStatus03(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressStatus03(false);
                        imageLoader.displayImage(ImageRequests.getImageUrl(getActivity(), images.get(start + 2), imageWidth, false), thirdImageView);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressStatus03(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressStatus03(false);
                    }
                });
            }
            if (images.size() > (start + 3)) {
                fourthImageView.setTag(images.get(start + 3));
                imageLoader.displayImage(ImageRequests.getImageUrl(getActivity(), images.get(start + 3), imageWidth, false), fourthImageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressStatus04(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressStatus04(false);
                        imageLoader.displayImage(ImageRequests.getImageUrl(getActivity(), images.get(start + 3), imageWidth, false), fourthImageView);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressStatus04(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressStatus04(false);
                    }
                });
            }

            if (images.size() > (start + 4)) {
                fifthImageView.setTag(images.get(start + 4));
                imageLoader.displayImage(ImageRequests.getImageUrl(getActivity(), images.get(start + 4), imageWidth, false), fifthImageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressStatus05(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        progressStatus05(false);
                        imageLoader.displayImage(ImageRequests.getImageUrl(getActivity(), images.get(start + 4), imageWidth, false), fifthImageView);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        progressStatus05(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressStatus05(false);
                    }
                });
            }

            if (images.size() > (start + 5)) {
                sixthImageView.setTag(images.get(start + 5));
                imageLoader.displayImage(ImageRequests.getImageUrl(getActivity(), images.get(start + 5), imageWidth, false), sixthImageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressStatus06(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressStatus06(false);
                        imageLoader.displayImage(ImageRequests.getImageUrl(getActivity(), images.get(start + 5), imageWidth, false), sixthImageView);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressStatus06(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressStatus06(false);
                    }
                });
            }
        }
    }

    /**
     * The theme colour comes from the "APP_COLOR_THEME" preference with a fixed fallback; a stored
     * value that Color.parseColor cannot read makes it throw.
     */
    public final void enableNext() {
        int colorcode = Color.parseColor(AppUtils.getPrefString(getActivity(), "APP_COLOR_THEME", "#2b124c"));
        nextIcon.setColorFilter(colorcode, PorterDuff.Mode.MULTIPLY);
    }

    public final void enablePrevious() {
        int colorcode = Color.parseColor(AppUtils.getPrefString(getActivity(), "APP_COLOR_THEME", "#2b124c"));
        previousIcon.setColorFilter(colorcode, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Moves currentPage by direction (1 forward, -1 back, 0 to the first page, any other value
     * leaves it) and then draws or fetches that page. Offline it only shows an alert and leaves
     * currentPage unchanged.
     */
    public void getImages(int direction) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                // Views are cleared before either path, so the old page is not left showing while
                // the new one loads.
                clearAllviews();
                if (direction == 1) {
                    currentPage += 1;
                } else if (direction == -1) {
                    currentPage -= 1;
                } else if (direction == 0) {
                    currentPage = 0;
                }
                // The whole page is already in the list, e.g. page 1 needs 12 entries, so it is
                // drawn from memory with no request.
                if (images.size() >= ((currentPage * pageSize) + pageSize)) {

                    displayImages();
                } else {
                    // When the server total is known and every image is already held, the page is
                    // drawn from what exists; otherwise the page is requested with offset
                    // currentPage*pageSize and count pageSize, e.g. page 2 asks for 6 starting at
                    // 12.
                    if (!(totalImages != 0 && totalImages == images.size())) {
                        RequestParams params = ImageRequests.getPageParams(getActivity(), "" + String.valueOf((currentPage * pageSize)), "" + String.valueOf(pageSize));
                        // Cancels any still running earlier request before the client is replaced.
                        if (httpClient != null) {
                            httpClient.cancelRequests(getActivity(), true);
                        }
                        httpClient = new NetworkClient();
                        // 60 * 1000 ms, i.e. 60 seconds.
                        httpClient.setTimeout(60 * 1000);
                        httpClient.setEnableRedirects(true);
                        httpClient.setUserAgent(AppUtils.getPrefString(getActivity(), "User_Agent", ""));
                        httpClient.sendRequest(getActivity(), ImageRequests.getServiceUrl(getActivity()), params, new PageResponseHandler(direction));
                    } else {
                        displayImages();
                    }
                }
            } catch (Exception e) {
                AppLog.error(e);
            }
        } else {
            messageDialog.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }
    }

    /**
     * Only greys icons; the normal tint comes from updateColorTheme or enableNext and
     * enablePrevious. With totalImages 0 the last index is (0 - 1) / 6 = 0 in Java integer
     * division, so on page 0 both icons are greyed.
     */
    public final void initNextPrevious() {
        if (currentPage == ((totalImages - 1) / pageSize)) {
            disableNext();
        }
        if (currentPage == 0) {
            disablePrevious();
        }
    }

    /**
     * Looks up and wires every view, hides the progress bars, tints the icons, then starts the
     * first load.
     */
    public final void initTab() {

        pageText = findViewById(R.id.txt_page);
        pageText.setVisibility(View.INVISIBLE);
        noMediaText = findViewById(R.id.imgNoMedia);
        noMediaText.setBackgroundResource(R.drawable.bg_white);
        // The notice starts hidden; the response handler shows it when the server reports no
        // images.
        noMediaText.setText(R.string.no_service_available);
        noMediaText.setVisibility(View.GONE);
        nextIcon = findViewById(R.id.img_next);
        nextButton = findViewById(R.id.frm_next);
        nextButton.setOnClickListener(navClickListener);
        previousIcon = findViewById(R.id.img_previous);
        previousButton = findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(navClickListener);
        firstImageView = findViewById(R.id.image01);
        firstImageView.setOnClickListener(imageClickListener);
        secondImageView = findViewById(R.id.image02);
        secondImageView.setOnClickListener(imageClickListener);
        thirdImageView = findViewById(R.id.image03);
        thirdImageView.setOnClickListener(imageClickListener);
        fourthImageView = findViewById(R.id.image04);
        fourthImageView.setOnClickListener(imageClickListener);
        fifthImageView = findViewById(R.id.image05);
        fifthImageView.setOnClickListener(imageClickListener);
        sixthImageView = findViewById(R.id.image06);
        sixthImageView.setOnClickListener(imageClickListener);

        firstProgressBar = findViewById(R.id.progressBar01);
        firstProgressBar.setVisibility(View.GONE);
        secondProgressBar = findViewById(R.id.progressBar02);
        secondProgressBar.setVisibility(View.GONE);
        thirdProgressBar = findViewById(R.id.progressBar03);
        thirdProgressBar.setVisibility(View.GONE);
        fourthProgressBar = findViewById(R.id.progressBar04);
        fourthProgressBar.setVisibility(View.GONE);
        fifthProgressBar = findViewById(R.id.progressBar05);
        fifthProgressBar.setVisibility(View.GONE);
        sixthProgressBar = findViewById(R.id.progressBar06);
        sixthProgressBar.setVisibility(View.GONE);
        updateColorTheme();
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // -2 matches none of getImages's direction branches, so currentPage keeps its value, 0
            // on a fresh instance, and the response handler rolls nothing back for it.
            getImages(-2);
        } else {
            messageDialog.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }
    }

    /**
     * Shows or hides the first slot's spinner; the five methods below do the same for slots two to
     * six, driven by the load listeners and clearAllviews.
     */
    public void progressStatus01(boolean visible) {
        if (visible) {
            firstProgressBar.setVisibility(View.VISIBLE);
        } else {
            firstProgressBar.setVisibility(View.GONE);
        }
    }

    public void progressStatus02(boolean visible) {
        if (visible) {
            secondProgressBar.setVisibility(View.VISIBLE);
        } else {
            secondProgressBar.setVisibility(View.GONE);
        }
    }

    public void progressStatus03(boolean visible) {
        if (visible) {
            thirdProgressBar.setVisibility(View.VISIBLE);
        } else {
            thirdProgressBar.setVisibility(View.GONE);
        }
    }

    public void progressStatus04(boolean visible) {
        if (visible) {
            fourthProgressBar.setVisibility(View.VISIBLE);
        } else {
            fourthProgressBar.setVisibility(View.GONE);
        }
    }

    public void progressStatus05(boolean visible) {
        if (visible) {
            fifthProgressBar.setVisibility(View.VISIBLE);
        } else {
            fifthProgressBar.setVisibility(View.GONE);
        }
    }

    public void progressStatus06(boolean visible) {
        if (visible) {
            sixthProgressBar.setVisibility(View.VISIBLE);
        } else {
            sixthProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Acts only when the saved "Internet_Connected" flag differs from the current
                // state, so later broadcasts for an unchanged state do nothing. It saves the new
                // state, shows a toast when going offline, dismisses any open dialog and recreates
                // the activity.
                if (AppUtils.getBoolean(getActivity(), "Internet_Connected", false) != AppUtils.isNetworkAvailable(getActivity())) {
                    AppUtils.setPrefBoolean(getActivity(), "Internet_Connected", AppUtils.isNetworkAvailable(getActivity()));
                    if (!AppUtils.isNetworkAvailable(getActivity())) {
                        Toast.makeText(context, "Internet Connection Disabled.\nPlease Wait ", Toast.LENGTH_SHORT).show();
                    }

                    if (messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }
                    getActivity().recreate();
                }
            }
        };
        // Registered on every start and removed in onStop, so each registration is paired with one
        // unregister.
        registerReceiver(connectivityReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (connectivityReceiver != null)
            unregisterReceiver(connectivityReceiver);

    }

    /**
     * Tints both arrows with the theme colour; initNextPrevious later greys the one that cannot be
     * used.
     */
    public void updateColorTheme() {
        int colorcode = Color.parseColor(AppUtils.getPrefString(getActivity(), "APP_COLOR_THEME", "#2b124c"));
        nextIcon.setColorFilter(colorcode, PorterDuff.Mode.MULTIPLY);
        previousIcon.setColorFilter(colorcode, PorterDuff.Mode.MULTIPLY);
    }
}
