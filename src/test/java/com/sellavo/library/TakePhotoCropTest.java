/*
 * Follows a camera photo through the dialog's take, crop and report steps, with the test itself
 * playing the camera and the crop screen. It calls getTakePhoto, reads the output Uri from the
 * started intent, writes a 300 by 200 red JPEG there, and hands the dialog a camera result. The
 * dialog is then expected to start the crop screen, whose Done result is fed back through result.
 * Finally, the photo path from the callback is decoded for its bounds only, and must be a 200 by
 * 200 square, the length of the picture's shorter side.
 */
package com.sellavo.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.sellavo.library.imageCrop.Crop;
import com.sellavo.library.imageCrop.CropImageActivity;
import com.sellavo.library.widget.dialog.TakePhotoDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Native graphics mode makes bitmaps really encode and decode pixels, so the cropped file's true
 * size can be read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakePhotoCropTest {

    @Test
    public void aCameraPhotoComesBackCroppedToASquare() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TakePhotoDialog takePhoto = new TakePhotoDialog(activity);
        // One-element arrays let the anonymous callback store what it receives, for the assertions
        // at the end.
        final String[] path = new String[1];
        final Drawable[] drawable = new Drawable[1];
        takePhoto.setCallback(new TakePhotoDialog.TakePhotoCallback() {
            @Override
            public void setShowViewCallBack(Drawable d, String photoPath) {
                drawable[0] = d;
                path[0] = photoPath;
            }
        });

        // The camera writes a 300x200 photo where the app asked for it.
        takePhoto.getTakePhoto();
        // The dialog is expected to start the camera for a result with an EXTRA_OUTPUT file Uri;
        // its path is where the test writes the picture a camera would have taken.
        Uri photo = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Reports the camera as finished with a null data intent, so the photo exists only in the
        // file written above.
        takePhoto.result(takePhoto.TAKE_RESULT, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        // The crop activity is built from the very intent the dialog started, so it receives the
        // same source and options; pressing Done must end it with RESULT_OK.
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropScreen.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        // Passes the crop screen's result intent back to the dialog under REQUEST_CROP, completing
        // the round trip.
        takePhoto.result(Crop.REQUEST_CROP, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());

        // inJustDecodeBounds reads only the width and height of the saved file, without loading
        // its pixels.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(path[0])) {
            BitmapFactory.decodeStream(in, null, size);
        }
        assertEquals(200, size.outWidth);
        assertEquals(200, size.outHeight);
        assertNotNull(drawable[0]);
    }
}
