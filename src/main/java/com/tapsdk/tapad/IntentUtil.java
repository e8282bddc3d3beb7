/*
 * Turns a file into a content URI whose authority is built from the app's package name. It logs
 * and returns null when the file is null, and also when the context is null.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.tapsdk.tapad.log.TapADLogger;

import java.io.File;

public final class IntentUtil {

    public static Uri getFileUri(Context context, File file) {
        Uri uri;
        if (file == null) {
            TapADLogger.e("IntentUtil: targetFile is null");
            return null;
        }
        if (context != null) {
            String authority = context.getPackageName() + ".com.tds.ad.fileprovider";
            // If FileProvider.getUriForFile throws, for example because no configured root matches
            // the file, a URI is assembled by hand under the same authority.
            try {
                uri = FileProvider.getUriForFile(context, authority, file);
            } catch (Throwable th) {
                // Build the provider URI by hand under the external_files path
                String absolutePath = file.getAbsolutePath();
                if (absolutePath.startsWith("/")) {
                    absolutePath = absolutePath.substring(1);
                }
                uri = new Uri.Builder().scheme("content").authority(authority).appendPath("external_files").appendEncodedPath(absolutePath).build();
            }
            return uri;
        }
        TapADLogger.e("IntentUtil: context is null");
        return null;
    }
}
