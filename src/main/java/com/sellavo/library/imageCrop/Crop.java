package com.sellavo.library.imageCrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Starts the crop screen for a picture and reads its answer: Crop.of(source, destination)
 * .asSquare().start(activity); the activity then gets REQUEST_CROP with RESULT_OK and the
 * cropped picture written to destination, or RESULT_ERROR and the error.
 */
public class Crop {

    public static final int REQUEST_CROP = 6709;
    public static final int RESULT_ERROR = 404;

    static final String EXTRA_SOURCE = "source";
    static final String EXTRA_ASPECT_X = "aspect_x";
    static final String EXTRA_ASPECT_Y = "aspect_y";
    static final String EXTRA_ERROR = "error";

    private final Intent cropIntent = new Intent();

    private Crop(Uri source, Uri destination) {
        // Both pictures travel as extras: a file:// Uri as the intent's data isn't allowed to leave the app.
        cropIntent.putExtra(EXTRA_SOURCE, source);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
    }

    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    /** Crops a square instead of the whole picture. */
    public Crop asSquare() {
        cropIntent.putExtra(EXTRA_ASPECT_X, 1);
        cropIntent.putExtra(EXTRA_ASPECT_Y, 1);
        return this;
    }

    public void start(Activity activity) {
        cropIntent.setClass(activity, CropImageActivity.class);
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    /** Where the cropped picture was written. */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    /** Why the crop failed, with RESULT_ERROR. */
    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }
}
