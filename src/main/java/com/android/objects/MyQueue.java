package com.android.objects;

/**
 * One download request: the image and what to do with it once it is on disk.
 */
public class MyQueue {
    public ImageData photo;
    public boolean setAsWallpaper, isShare;
}
