/*
 * All three home buttons share one click listener that branches on the view id. The edit button
 * starts the gallery for a result, and onActivityResult forwards the returned photo path to
 * StickerEditActivity.
 */
package com.pelvavex.photosuit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.wallpaper.DashboardActivity;
import com.app.wallpaper.MyGalleryActivity;
import com.pelvavex.photosuit.utils.AppUtils;

/**
 * Home screen: Ideas, My photos, and editing a photo picked from My photos.
 */
public class StartActivity extends LocalBaseActivity {

    /**
     * The gallery in pick mode hands back the picked image's path under "sdcardPath".
     */
    static final int PICK_PHOTO = 9824;

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_ideas) {
                startActivity(new Intent(getActivity(), DashboardActivity.class));
            } else if (v.getId() == R.id.btn_my_photos) {
                startActivity(new Intent(getActivity(), MyGalleryActivity.class));
            } else if (v.getId() == R.id.btn_edit_photo) {
                // These extras put the gallery in pick mode so that it finishes with the picked
                // image's path. PICK_PHOTO ties that result back to onActivityResult.
                Intent intent = new Intent(getActivity(), MyGalleryActivity.class);
                intent.putExtra("action", Intent.ACTION_PICK);
                intent.putExtra("isHandleimage", true);
                startActivityForResult(intent, PICK_PHOTO);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // The ad loads only when a network connection is available; otherwise the ad layout stays
        // empty.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            startLoadAdd(R.id.adLayout);
        }
        findViewById(R.id.btn_ideas).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_my_photos).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_edit_photo).setOnClickListener(mOnClickListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing result intent opens nothing.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null) {
            Intent intent = new Intent(getActivity(), StickerEditActivity.class);
            intent.putExtra("image_path", data.getStringExtra("sdcardPath"));
            startActivity(intent);
        }
    }
}
