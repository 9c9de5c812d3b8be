package com.pelvavex.photosuit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

/**
 * The photo being edited. It opens the sticker screen on the photo, shows the picture that
 * screen broadcasts with ACTION_DASH, and opens the eraser on that picture.
 */
public class StickerEditActivity extends LocalBaseActivity {

    static final int ERASE_STICKER = 9021;
    ImageView img_photo;
    ImageView img_picture;
    View btn_erase;
    String image_path;
    String sticker_path;

    /**
     * BoysStickerActivity saves the photo with its stickers and sends the path under
     * "sticker_path" with sendBroadcast.
     */
    BroadcastReceiver dashReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showPicture(intent.getStringExtra("sticker_path"));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_edit);
        img_photo = findViewById(R.id.img_photo);
        img_picture = findViewById(R.id.img_picture);
        btn_erase = findViewById(R.id.btn_erase);
        btn_erase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The eraser loads through the image loader, which wants file:// URIs. Saved
                // pictures reuse their file names, so a cached copy would be stale.
                String sticker_uri = "file://" + sticker_path;
                MemoryCacheUtils.removeFromCache(sticker_uri, ImageLoader.getInstance().getMemoryCache());
                DiskCacheUtils.removeFromCache(sticker_uri, ImageLoader.getInstance().getDiskCache());
                Intent intent = new Intent(getActivity(), EraserActivity.class);
                intent.putExtra("image_path", "file://" + image_path);
                intent.putExtra("sticker_path", sticker_uri);
                startActivityForResult(intent, ERASE_STICKER);
            }
        });

        image_path = getIntent().getStringExtra("image_path");
        img_photo.setImageBitmap(BitmapFactory.decodeFile(image_path));

        IntentFilter filter = new IntentFilter("ACTION_DASH");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(dashReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(dashReceiver, filter);
        }

        if (savedInstanceState == null) {
            // BoysStickerActivity reads the photo from imageArray.get(0) through the image
            // loader, so the list holds this photo alone, as a file:// URI.
            imageArray.clear();
            addImageArray("file://" + image_path);
            Intent intent = new Intent(getActivity(), BoysStickerActivity.class);
            intent.putExtra("image_path", image_path);
            startActivity(intent);
        }
    }

    public void showPicture(String path) {
        sticker_path = path;
        img_picture.setImageBitmap(BitmapFactory.decodeFile(path));
        btn_erase.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ERASE_STICKER && resultCode == RESULT_OK && data != null && data.getStringExtra("Sticker_path") != null) {
            showPicture(data.getStringExtra("Sticker_path"));
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(dashReceiver);
        super.onDestroy();
    }
}
