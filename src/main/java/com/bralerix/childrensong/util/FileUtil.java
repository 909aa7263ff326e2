/*
 * Shares a file with other apps as audio by wrapping it in a content Uri and granting the receiver
 * read access.
 */
package com.bralerix.childrensong.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileUtil {

    /**
     * Opens a share chooser for an audio file, handed on through the app's FileProvider.
     */
    public static void shareFile(Context context, File file) {
        // The authority must match the provider declared for this package, and the file must lie
        // under one of its paths, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, file.getName()));
    }
}
