package com.pelvavex.photosuit.images;

import android.content.Context;

import com.android.objects.ImageData;
import com.loopj.android.http.RequestParams;

/**
 * Addresses of the image service: the page request and the URL of each image.
 */
public class ImageRequests {
    public static final String SERVER_URL = "https://www.downloads.example/";

    public static String getServiceUrl(Context context) {
        return SERVER_URL + "api/ideas";
    }

    public static RequestParams getPageParams(Context context, String offset, String count) {
        RequestParams params = new RequestParams();
        params.put("offset", offset);
        params.put("count", count);
        return params;
    }

    /**
     * A downloaded image is read from its file, any other from the service by its file name. The
     * size and the flag are not part of the URL.
     */
    public static String getImageUrl(Context context, ImageData image, int size, boolean thumbnail) {
        if (image.sdcardPath != null && image.sdcardPath.length() > 0) {
            return "file://" + image.sdcardPath;
        }
        return SERVER_URL + "ideas/" + image.file;
    }

    public static String buildRequestUri(Context context, ImageData image, int size, boolean thumbnail) {
        return getImageUrl(context, image, size, thumbnail);
    }

    public static String getImageUri(Context context, ImageData image, int size, boolean thumbnail) {
        return getImageUrl(context, image, size, thumbnail);
    }
}
