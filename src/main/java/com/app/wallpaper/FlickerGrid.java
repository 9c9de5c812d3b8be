package com.app.wallpaper;

import android.os.Bundle;


import com.pelvavex.photosuit.LocalBaseActivity;
import com.pelvavex.photosuit.R;

/**
 * Opened by DashboardActivity when the image service can't be reached: says the service is not
 * available.
 */
public class FlickerGrid extends LocalBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flicker_grid);
        setSupportActionBar(findViewById(R.id.toolbar));
    }
}
