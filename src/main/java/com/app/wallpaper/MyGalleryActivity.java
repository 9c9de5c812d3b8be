/*
 * Shows the images returned by AppUtils.getSdcardImages() as a paged grid of six thumbnail slots,
 * with previous and next arrows and a message when the list is empty. onCreate binds the views,
 * and initTab posts a load that refills imageDataList; getImages then clears every slot, moves
 * currentPage and calls displayImages to fill the slots for that page. currentPage, pageSize and
 * totalImages are shared by the paging math in displayImages, initNextPrevious and both click
 * listeners, and each filled slot carries its ImageData as its view tag. Tapping a slot serializes
 * that item to JSON and opens ImageDetailsGalleryActivity with request code 9987, whose result
 * either recreates this screen or is passed back to this screen's caller.
 */
package com.app.wallpaper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.objects.ImageData;
import com.pelvavex.photosuit.LocalBaseActivity;
import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.dialog.AlertDialogHelper;
import com.pelvavex.photosuit.images.ImageRequests;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.gson.Gson;
import com.pelvavex.photosuit.utils.AdUnitIds;
import com.pelvavex.photosuit.utils.AppLog;
import com.pelvavex.photosuit.utils.AppUtils;

import java.util.ArrayList;

public class MyGalleryActivity extends LocalBaseActivity {
	/**
	 * Tag for AppLog calls, taken from the runtime simple class name, so a subclass logs under its
	 * own name.
	 */
	public String logTag=getClass().getSimpleName();
	public ProgressBar firstProgressBar, secondProgressBar,
			thirdProgressBar, fourthProgressBar, fifthProgressBar, sixthProgressBar;
	public TextView pageText,noMediaText;
	public ImageView firstImageView, secondImageView, thirdImageView,
			fourthImageView, fifthImageView,sixthImageView;
	public  AlertDialogHelper dialogHelper = new AlertDialogHelper();
	public ImageView nextImage, previousImage;
	public FrameLayout nextFrame, previousFrame;
	/**
	 * Default thumbnail size for load requests; onCreate replaces it with
	 * AdUnitIds.getDefaultThumbnailSize before any image is requested.
	 */
	public int thumbnailSize = 720;
	/**
	 * Created during construction on the UI thread, so runnables posted to it run later on that
	 * thread's queue.
	 */
	public Handler handler = new Handler();
	/**
	 * Number of slots per page; it is 0 until onCreate sets it to 6, and every page index is
	 * multiplied or divided by it.
	 */
	public int pageSize;

	/**
	 * currentPage is zero-based; totalImages holds the list size from the last displayImages call
	 * that found images, and is 0 before one.
	 */
	public int currentPage, totalImages;
	public Toolbar toolbar;
	public LinearLayout dashboardLayout;

	/**
	 * Full image list for every page; GetImagesFromSdcard replaces its contents, and slots index
	 * into it as currentPage * pageSize + slot offset.
	 */
	public ArrayList<ImageData> imageDataList = new ArrayList<ImageData>();

	/**
	 * Copied from the launching intent and passed on to the detail screen as "isHandleimage".
	 */
	public boolean handleImage = false;
	public String pickAction = Intent.ACTION_PICK;
	/**
	 * Set on the first onResume so the theme tint is applied once, and later resumes keep the
	 * arrow tints chosen by paging.
	 */
	public boolean themeApplied = false;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_my_gallery);


		// Ad loading is started only when a network is available.
		if (AppUtils.isNetworkConnected(getActivity())) {
			startLoadAdd(R.id.adLayout);
		}

		// Intent extras are read before the views are built, so handleImage is set before any slot
		// can be tapped.
		getIntentData();


		toolbar = findViewById(R.id.toolbar);
		setupToolbar();
		dashboardLayout = findViewById(R.id.lay_dashboard);
		// Must run before initTab, whose posted load builds request URIs with this size.
		thumbnailSize = AdUnitIds.getDefaultThumbnailSize(getActivity());
		// The loader must exist before initTab, since clearAllviews and displayImages both use
		// imageLoader.
		initImageLoader();
		// Set before initTab posts the first load; initNextPrevious divides by pageSize, so it
		// must not be 0.
		pageSize = 6;
		initTab();
	}


	/**
	 * Binds the arrow frames, six image slots and six progress bars, hides the empty-list text,
	 * page label and spinners, applies the theme tint and queues the first load.
	 */
	public final void initTab() {


        noMediaText=findViewById(R.id.imgNoMedia);
        noMediaText.setBackgroundResource(R.drawable.bg_white);
        noMediaText.setText(R.string.no_download);
        noMediaText.setTextColor(getResources().getColor(R.color.colorAccent));
        // Shown again only by checkImageStatus after a load finds no images.
        noMediaText.setVisibility(View.GONE);
		pageText = findViewById(R.id.txt_page);
		pageText.setVisibility(View.INVISIBLE);

		nextImage = findViewById(R.id.img_next);
		nextFrame = findViewById(R.id.frm_next);
		nextFrame.setOnClickListener(navigationClickListener);

		previousImage = findViewById(R.id.img_previous);
		previousFrame = findViewById(R.id.frm_previous);
		previousFrame.setOnClickListener(navigationClickListener);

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
		sixthProgressBar = findViewById(R.id.progressBar06);
		sixthProgressBar.setVisibility(View.GONE);


		updateColorTheme();
		// Direction -2 matches no branch in getImages, so currentPage keeps its value, which is 0
		// on first launch, and that page is drawn as is.
		GetImagesFromSdcard(-2);

	}



	/**
	 * Posting defers the read until the current UI work finishes; the runnable replaces the whole
	 * list, draws the page for the given direction and then shows or hides the empty-list text.
	 */
	public void GetImagesFromSdcard(final int direction) {
		handler.post(new Runnable() {
			public void run() {
				imageDataList.clear();
				imageDataList.addAll(AppUtils.getSdcardImages());

				getImages(direction);
				checkImageStatus();

			}
		});

	}
	/**
	 * Decides the empty message from the list just loaded: an empty list shows noMediaText,
	 * anything else hides it, and a view already in the wanted state is left alone.
	 */
	public final void checkImageStatus() {
		AppLog.log(logTag,"imageData:"+imageDataList.size());
		if (imageDataList!=null && imageDataList.isEmpty()){
			if(noMediaText.getVisibility()==View.GONE){
				noMediaText.setVisibility(View.VISIBLE);
			}
		}else {	if(noMediaText.getVisibility()==View.VISIBLE){
			noMediaText.setVisibility(View.GONE);
		}}
	}
	
	/**
	 * Direction 1 and -1 step one page forward or back, 0 returns to the first page and any other
	 * value keeps currentPage; displayImages then fills the slots for that page.
	 */
	public void getImages(int direction) {
		try {
			// Slots are cleared first so items from the old page never stay visible when the new
			// page has fewer images.
			clearAllviews();

			if(direction==1){
				currentPage=currentPage+1;
			}else if(direction==-1){
				currentPage=currentPage-1;
			}else if(direction==0){
				currentPage=0;
			}else if(direction==2){
				// Direction 2 checks that the current page still has items: with 12 images on page
				// 2, start is 12, nothing is left at that index, so the previous arrow is clicked
				// and navigationClickListener steps back a page.
				if(imageDataList.size()>0){
					int start = currentPage * pageSize;
					AppLog.log(logTag,"imageData.size():"+imageDataList.size());
					AppLog.log(logTag,"start:"+start);
					if(imageDataList.size()>start){
						AppLog.log(logTag,"No Need previous click");
					}else{
						AppLog.log(logTag,"Need previous click");
						previousFrame.performClick();
					}
				}
			}
			displayImages();

		} catch (Exception e) {
			AppLog.logException(e);
		}
	}

	/**
	 * Reads the optional "isHandleimage" and "action" extras; the fields keep their defaults when
	 * the intent has no extras or lacks a key.
	 */
	public final void getIntentData() {
		if(getIntent()!=null &&getIntent().getExtras()!=null){
			Intent intent = getIntent();
			if(intent.hasExtra("isHandleimage")){
				handleImage=intent.getBooleanExtra("isHandleimage",false);
			}
			if(intent.hasExtra("action")){
				pickAction=intent.getStringExtra("action");
			}
		}
	}

	/**
	 * Resets all six slots to the home_bg placeholder, clears their tags so imageClickListener
	 * ignores them, cancels any pending load aimed at them and hides all spinners.
	 */
	public final void clearAllviews() {
		try {
			firstImageView.invalidate();
			firstImageView.setImageResource(R.drawable.home_bg);
			firstImageView.setTag(null);
			// Cancelling keeps a slow load from the previous page from landing in a slot after it
			// has been reused.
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
			AppLog.logException(e);

		}
	}

	/**
	 * Fills the slots for currentPage from imageDataList; an empty list returns before
	 * totalImages, the page label or the arrows are touched, so they keep earlier values.
	 */
	public final void displayImages() {
		final int totalSize = imageDataList.size();
		if (totalSize <= 0) {
			return;
		}
		totalImages = totalSize;
		AppLog.log(logTag, "total images :" + totalImages);
		// Shows the one-based page number, e.g. currentPage 0 reads "1".
		pageText.setText(""+(currentPage+1));
		// First list index on this page, e.g. page 2 with pageSize 6 starts at index 12.
		final int startIndex = currentPage * pageSize;
		// Greys out the arrows at either end of the list before the slots are filled.
		initNextPrevious();

		// Each slot is filled only when its index exists, e.g. 14 images on page 2 fill only the
		// first two slots (indexes 12 and 13), and the rest keep the placeholder.
		if (imageDataList.size() > startIndex) {
			// The tag is the ImageData that imageClickListener later reads to open this item.
			firstImageView.setTag(imageDataList.get(startIndex));
			imageLoader.displayImage(ImageRequests.buildRequestUri(getActivity(),
					imageDataList.get(startIndex), thumbnailSize, true),
					firstImageView, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// The slot's spinner shows while loading and is hidden on failure,
							// completion or cancel.
							progressStatus01(true);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							progressStatus01(false);
							// On failure the same request is made once more with no listener, so a
							// second failure does not loop back into this callback and shows no
							// spinner.
							imageLoader.displayImage(
									ImageRequests.buildRequestUri(getActivity(),
											imageDataList.get(startIndex),
											thumbnailSize, true),
									firstImageView);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							progressStatus01(false);

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							progressStatus01(false);

						}
					});
		}

		// Slots two to six repeat the same pattern at offsets 1 to 5 from startIndex, each driving
		// its own progress bar.
		if (imageDataList.size() > (startIndex + 1)) {
			secondImageView.setTag(imageDataList.get(startIndex + 1));
			imageLoader.displayImage(ImageRequests.buildRequestUri(getActivity(),
					imageDataList.get(startIndex + 1), thumbnailSize, true),
					secondImageView, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progressStatus02(true);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							progressStatus02(false);
							imageLoader.displayImage(
									ImageRequests.buildRequestUri(getActivity(),
											imageDataList.get(startIndex + 1),
											thumbnailSize, true), secondImageView);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							progressStatus02(false);

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							progressStatus02(false);

						}
					});
		}

		if (imageDataList.size() > (startIndex + 2)) {
			thirdImageView.setTag(imageDataList.get(startIndex + 2));
			imageLoader.displayImage(ImageRequests.buildRequestUri(getActivity(),
					imageDataList.get(startIndex + 2), thumbnailSize, true),
					thirdImageView, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progressStatus03(true);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							progressStatus03(false);
							imageLoader.displayImage(
									ImageRequests.buildRequestUri(getActivity(),
											imageDataList.get(startIndex + 2),
											thumbnailSize, true), thirdImageView);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							progressStatus03(false);

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							progressStatus03(false);

						}
					});
		}

		if (imageDataList.size() > (startIndex + 3)) {
			fourthImageView.setTag(imageDataList.get(startIndex + 3));
			imageLoader.displayImage(ImageRequests.buildRequestUri(getActivity(),
					imageDataList.get(startIndex + 3), thumbnailSize, true),
					fourthImageView, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progressStatus04(true);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							progressStatus04(false);
							imageLoader.displayImage(
									ImageRequests.buildRequestUri(getActivity(),
											imageDataList.get(startIndex + 3),
											thumbnailSize, true), fourthImageView);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							progressStatus04(false);

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							progressStatus04(false);

						}
					});
		}

		if (imageDataList.size() > (startIndex + 4)) {
			fifthImageView.setTag(imageDataList.get(startIndex + 4));
			imageLoader.displayImage(ImageRequests.buildRequestUri(getActivity(),
					imageDataList.get(startIndex + 4), thumbnailSize, true),
					fifthImageView, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progressStatus05(true);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							progressStatus05(false);
							imageLoader.displayImage(
									ImageRequests.buildRequestUri(getActivity(),
											imageDataList.get(startIndex + 4),
											thumbnailSize, true), fifthImageView);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							progressStatus05(false);

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							progressStatus05(false);
						}
					});
		}
		if (imageDataList.size() > (startIndex + 5)) {
			sixthImageView.setTag(imageDataList.get(startIndex + 5));
			imageLoader.displayImage(ImageRequests.buildRequestUri(getActivity(),
					imageDataList.get(startIndex + 5), thumbnailSize, true),
					sixthImageView, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progressStatus06(true);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
													FailReason failReason) {
							progressStatus06(false);
							imageLoader.displayImage(
									ImageRequests.buildRequestUri(getActivity(),
											imageDataList.get(startIndex + 5),
											thumbnailSize, true), sixthImageView);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
													  Bitmap loadedImage) {
							progressStatus06(false);

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							progressStatus06(false);

						}
					});
		}

	}
	/**
	 * Only disables; the arrows are re-enabled in navigationClickListener. The last page index is
	 * (totalImages - 1) / pageSize, e.g. 14 images gives 2 (pages 0 to 2) and 12 gives 1.
	 */
	public final void initNextPrevious() {
		if (currentPage == (totalImages - 1) / pageSize)
			disableNext();


		if (currentPage == 0)
			disablePrevious();

	}


	/**
	 * Restores the theme tint from the "APP_COLOR_THEME" preference, falling back to the same
	 * colour updateColorTheme uses; the arrow icon is multiplied by it.
	 */
	public final void enableNext() {
		int color = Color.parseColor(AppUtils.getStringPreference(getActivity(), "APP_COLOR_THEME", "#2b124c"));
		nextImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
	}

	public final void enablePrevious() {
		int color = Color.parseColor(AppUtils.getStringPreference(getActivity(), "APP_COLOR_THEME", "#2b124c"));
		previousImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
	}
	/**
	 * Disabling only changes the tint; the frame still takes clicks, and navigationClickListener
	 * repeats the bounds checks itself.
	 */
	public final void disablePrevious() {
		int color = Color.parseColor("#77777777");
		previousImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
	}

	public final void disableNext() {
		int color = Color.parseColor("#77777777");
		nextImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
	}

	/**
	 * Handles both arrows; without a network it shows a connection message and does not page, and
	 * with no images loaded yet it only logs.
	 */
	public View.OnClickListener navigationClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			if(!AppUtils.isNetworkConnected(getActivity())) {
				dialogHelper.showMessage(getActivity(), getString(R.string.connection_title),
						getString(R.string.connection_not_available));
				return;
			}
			if (totalImages != 0) {
				if (v == nextFrame) {

					AppLog.log(logTag, "page number:" + (totalImages / pageSize));
					// totalImages / pageSize equals the last page index only when the count does
					// not divide evenly: 14 / 6 = 2 stops here on page 2, but 12 / 6 = 2 is one
					// past the last page 1, so the startIndex check below catches that case: on
					// page 1, (1 + 1) * 6 = 12 equals the size and paging stops.
					if (currentPage == totalImages / pageSize) {
						disableNext();
						return;
					} else {
						int startIndex = (currentPage + 1) * pageSize;
						if (imageDataList.size() == startIndex) {
							disableNext();
							return;
						}
					}
					// Both arrows return to the theme tint before the move; displayImages then
					// greys out whichever end the new page reaches.
					enableNext();
					enablePrevious();
					getImages(1);
					processAd();
					rotateAd();
				} else if (v == previousFrame) {
					// Page 0 has no previous page, so the arrow is greyed and nothing loads.
					if (currentPage == 0) {
						disablePrevious();
						return;
					}
					enableNext();
					enablePrevious();
					getImages(-1);
					processAd();
					rotateAd();
				}

			} else {
				AppLog.log(logTag, "total page is " + totalImages);
			}

		}
	};

	/**
	 * Maps the tapped slot back to its list position and opens the detail screen; slots with no
	 * tag, whether cleared or past the list end, only log.
	 */
	public View.OnClickListener imageClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			
			ImageData imageData = (ImageData) v.getTag();
			if (imageData != null) {
				// The list index is the page start plus the slot offset, e.g. page 2, fifth slot
				// gives 12 + 4 = 16.
				int startIndex = currentPage * pageSize;
				
				if (v == firstImageView) {
					startIndex = startIndex;
				} else if (v == secondImageView) {
					startIndex = startIndex + 1;
				} else if (v == thirdImageView) {
					startIndex = startIndex + 2;
				} else if (v == fourthImageView) {
					startIndex = startIndex + 3;
				} else if (v == fifthImageView) {
					startIndex = startIndex + 4;
				} else if (v == sixthImageView) {
					startIndex = startIndex + 5;
				}
				openImageAt(imageData,startIndex);
			} else {
				AppLog.log(logTag, "No photo");
			}

		}
	};

	/**
	 * Each progressStatus method shows or hides the spinner over one slot, using GONE when hidden.
	 */
	public void progressStatus01(boolean show) {
		if (show)
			firstProgressBar.setVisibility(View.VISIBLE);
		else
			firstProgressBar.setVisibility(View.GONE);

	}

	public void progressStatus02(boolean show) {
		if (show)
			secondProgressBar.setVisibility(View.VISIBLE);
		else
			secondProgressBar.setVisibility(View.GONE);

	}

	public void progressStatus03(boolean show) {
		if (show)
			thirdProgressBar.setVisibility(View.VISIBLE);
		else
			thirdProgressBar.setVisibility(View.GONE);
	}

	public void progressStatus04(boolean show) {
		if (show)
			fourthProgressBar.setVisibility(View.VISIBLE);
		else
			fourthProgressBar.setVisibility(View.GONE);

	}

	public void progressStatus05(boolean show) {
		if (show)
			fifthProgressBar.setVisibility(View.VISIBLE);
		else
			fifthProgressBar.setVisibility(View.GONE);
	}

	public void progressStatus06(boolean show) {
		if (show)
			sixthProgressBar.setVisibility(View.VISIBLE);
		else
			sixthProgressBar.setVisibility(View.GONE);
	}

	/**
	 * Paints the dashboard background and both arrows with the fixed theme colour, which makes
	 * both arrows look enabled whatever the page.
	 */
	public void updateColorTheme() {
		int color = Color.parseColor("#2b124c");

		dashboardLayout.setBackgroundColor(color);
		nextImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		previousImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

	}





	/**
	 * Bundles the clicked position, the list total and the JSON item as strings together with
	 * handleImage, then starts ImageDetailsGalleryActivity for request code 9987.
	 */
	public void openDetailActivity(String start, String total, String category) {
		try {

			processAd();
			rotateAd();

			final Intent i = new Intent(getActivity(),
					ImageDetailsGalleryActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("start", ""+ start);
			bundle.putString("total", ""+total);
			bundle.putString("Category", category);
			bundle.putBoolean("isHandleimage", handleImage);
			i.putExtras(bundle);
			// With a network the detail screen opens only when processDirectAd reports the ad
			// dismissed; without one it opens at once.
			if(AppUtils.isNetworkConnected(getActivity())) 
			processDirectAd(getActivity(), new OnAdsListner() {
				
				@Override
				public void onAdsDismissed() {
					startActivityForResult(i, 9987);
					
				}
			});
			else
				startActivityForResult(i, 9987);
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result of 9987 for request 9987 recreates the activity, which reloads the image
		// list from scratch. RESULT_OK (pick mode) hands the picked "sdcardPath" on to this screen's
		// caller. Any other result leaves the current page as it is.
		if (requestCode == 9987
				&& resultCode == 9987) {
			try {
				getActivity().recreate();
			} catch (Exception e) {
				AppLog.logException(e);
			}

		}
		// This check does not look at requestCode, so any RESULT_OK delivered here closes this
		// screen with the returned data.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!themeApplied) {
			themeApplied = true;
			updateColorTheme();
		}
	}
	/**
	 * Puts the toolbar in place of the action bar with white title text, no home or up button, the
	 * downloaded-images title and the fixed theme background; failures while styling are logged.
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
				getSupportActionBar().setTitle(R.string.title_downloaded);
				getSupportActionBar().setBackgroundDrawable(
						new ColorDrawable(Color.parseColor("#2b124c")));

			} catch (Exception e) {
				AppLog.logException(e);
			}
		}
	}

	/**
	 * Serializes the tapped ImageData with Gson and passes it as the "Category" extra, along with
	 * its list index and totalImages.
	 */
	public final void openImageAt(ImageData detailsObject, int startIndex) {
		try {
			Gson jsonParser = new Gson();
			String category = jsonParser.toJson(detailsObject);
			AppLog.log(logTag,"Category::"+category);
			openDetailActivity(""+startIndex,""+totalImages,category);
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}

}
