package com.tcs.djb.mr.crop.cropoverlay.utils;

import android.net.Uri;

import java.io.File;

public class Utils {

    /** A file Uri for the path. */
    public static Uri getImageUri(String path) {
        return Uri.fromFile(new File(path));
    }
}
