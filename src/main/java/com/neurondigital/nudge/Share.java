/*
 * Writes a bitmap to the shared image collection and opens the share chooser on it, one new image
 * per call.
 */
package com.neurondigital.nudge;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

public class Share {

    // Stores the bitmap as a PNG in MediaStore, where other apps can read it, and opens the share
    // chooser with it.
    public void share_screenshot(Activity activity, Bitmap bitmap) {
        ContentValues values = new ContentValues();
        // The millisecond time in the name keeps repeated shares from clashing.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "screenshot_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // try-with-resources closes the stream, so the PNG is complete before the chooser opens;
        // on an IOException no chooser is shown.
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        // Sends the content URI rather than a file path, so the receiving app reads the image
        // through the content resolver.
        send.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(Intent.createChooser(send, null));
    }
}
