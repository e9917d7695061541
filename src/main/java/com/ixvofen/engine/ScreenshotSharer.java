package com.ixvofen.engine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Shares a picture: it is stored in the shared image collection, where other apps can read it,
 * and handed to a chooser of apps that take an ACTION_SEND of an image.
 */
public class ScreenshotSharer {

    public void share(Activity activity, Bitmap bitmap) {
        String url = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "screenshot", null);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
