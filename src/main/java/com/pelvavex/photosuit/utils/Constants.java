package com.pelvavex.photosuit.utils;

public class Constants {
    /**
     * Request code of the storage permission request.
     */
    public static final int READ_WRITE_PERMISSION = 101;
}
