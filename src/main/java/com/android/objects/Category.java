package com.android.objects;

import java.util.ArrayList;

/**
 * One page reply of the image service, read with Gson: statuscode 1 or 2 with the images, 0 when
 * nothing lies at the offset, 3 when the service has no images.
 */
public class Category {
    public int statuscode;
    public String total_count;
    public ArrayList<ImageData> imageData;
}
