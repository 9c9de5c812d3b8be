package com.android.objects;

/**
 * One image: id and file name on the image service, or sdcardPath for a downloaded file.
 */
public class ImageData {
    public String id;
    public String file;
    public String sdcardPath;
}
