/*
 * Returns a shareable Uri for a file: a FileProvider content URI on API 24 and later, and a plain
 * file URI before that.
 */
package com.fentalix.shtp.util;

import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.fentalix.shtp.MyApplication;

import java.io.File;

public class FileProviderAPI24 {
    /**
     * 适配API24，FileProvider
     */
    public static Uri getUri(File file){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
            // The authority must match a FileProvider registered by the app, and the file must lie
            // in one of its configured paths, or getUriForFile throws IllegalArgumentException.
            return FileProvider.getUriForFile(MyApplication.getContext(), "com.fentalix.shtp.fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }
    }
}
