/*
 * Loads the picture named by the source extra, scaled down and turned upright, and hands it to
 * CropImageView with a starting frame. On done it cuts the framed pixels out of that loaded bitmap
 * and writes them as a JPEG to the destination extra. The frame is in the loaded bitmap's pixels,
 * so the saved picture has the reduced resolution of the load, not the original's. The activity
 * ends with RESULT_OK and the destination, RESULT_CANCELED, or Crop.RESULT_ERROR carrying the
 * exception through fail.
 */
package com.sellavo.library.imageCrop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;

import com.sellavo.library.R;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen that Crop starts: shows the picture with the crop frame, which a finger moves;
 * done writes the framed part as a JPEG to the destination.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

    /** Pictures are read at most this many pixels on a side. */
    private static final int MAX_SIDE = 2048;

    private Uri source;
    private Uri destination;
    /**
     * The picture after sampling and rotation; the frame and the saved crop both refer to its
     * pixels.
     */
    private Bitmap bitmap;
    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.crop__activity_crop);
        cropImageView = (CropImageView) findViewById(R.id.crop_image);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);

        Intent intent = getIntent();
        source = intent.getParcelableExtra(Crop.EXTRA_SOURCE);
        destination = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            // A missing or unreadable picture ends the screen at once with RESULT_ERROR; the
            // return skips setting up the view of a finishing activity.
            bitmap = load(source);
        } catch (IOException e) {
            fail(e);
            return;
        }
        // Both extras default to 0 when asSquare was not called, which initialFrame reads as no
        // aspect.
        int aspectX = intent.getIntExtra(Crop.EXTRA_ASPECT_X, 0);
        int aspectY = intent.getIntExtra(Crop.EXTRA_ASPECT_Y, 0);
        cropImageView.setImage(bitmap, initialFrame(bitmap.getWidth(), bitmap.getHeight(), aspectX, aspectY));
    }

    /** The largest centred frame of the asked aspect, or the whole picture when none is asked. */
    private static Rect initialFrame(int width, int height, int aspectX, int aspectY) {
        if (aspectX <= 0 || aspectY <= 0) {
            return new Rect(0, 0, width, height);
        }
        int frameWidth = width;
        // Tries the full width and derives the height, falling back to the full height when that
        // is too tall. E.g. 3000x2000 at 1:1 gives height 3000, too tall, so the frame is
        // 2000x2000 at left 500, top 0. Integer division rounds the derived side down.
        int frameHeight = width * aspectY / aspectX;
        if (frameHeight > height) {
            frameHeight = height;
            frameWidth = height * aspectX / aspectY;
        }
        int left = (width - frameWidth) / 2;
        int top = (height - frameHeight) / 2;
        return new Rect(left, top, left + frameWidth, top + frameHeight);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.getId() == R.id.btn_done) {
            save();
        }
    }

    private void save() {
        Rect frame = cropImageView.getFrame();
        // initialFrame and CropImageView's clamping keep the frame inside the bitmap, so these
        // bounds suit createBitmap.
        Bitmap cropped = Bitmap.createBitmap(bitmap, frame.left, frame.top, frame.width(), frame.height());
        OutputStream out = null;
        try {
            out = ContentResolver.SCHEME_FILE.equals(destination.getScheme())
                    ? new FileOutputStream(destination.getPath())
                    : getContentResolver().openOutputStream(destination);
            // A null stream and a failed compress both become an IOException so one catch handles
            // every write failure; JPEG quality is 90.
            if (out == null || !cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("cannot write " + destination);
            }
        } catch (IOException e) {
            fail(e);
            return;
        } finally {
            // Runs on success and failure alike; close skips the null left when opening failed.
            close(out);
        }
        setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, destination));
        finish();
    }

    private void fail(Throwable error) {
        // The Throwable travels as a Serializable extra, which Crop.getError reads back.
        setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, error));
        finish();
    }

    /** Reads the picture, scaled down to MAX_SIDE and turned upright as the camera noted. */
    private Bitmap load(Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("no picture to crop");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the picture's size, decoding no pixels.
        options.inJustDecodeBounds = true;
        InputStream in = open(uri);
        BitmapFactory.decodeStream(in, null, options);
        close(in);
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side fits; e.g. 4000x3000 stops at 2, decoding
        // about 2000x1500.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        // The first decode used up its stream, so the pixels are read from a fresh one.
        options.inJustDecodeBounds = false;
        in = open(uri);
        Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
        close(in);
        if (decoded == null) {
            throw new IOException("not a picture: " + uri);
        }
        int degrees = rotation(uri);
        if (degrees == 0) {
            return decoded;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Turning by 90 or 270 swaps width and height; the filter flag smooths the turned pixels.
        return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
    }

    private InputStream open(Uri uri) throws IOException {
        // Files are read by path; content Uris go through the resolver, whose null answer becomes
        // an IOException.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot read " + uri);
        }
        return in;
    }

    /** The turn a camera photo's EXIF asks for; only files carry it here. */
    private static int rotation(Uri uri) {
        // Only file Uris are read for EXIF; content Uris are taken as upright.
        if (!ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return 0;
        }
        try {
            // A missing tag counts as normal, and mirrored orientations fall to 0 below.
            int orientation = new ExifInterface(uri.getPath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // Unreadable EXIF leaves the picture as decoded rather than failing the crop.
            return 0;
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // Nothing left to do with a stream that won't close.
            }
        }
    }
}
