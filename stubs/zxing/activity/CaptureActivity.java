// Stand-in for the QR scanner's camera screen: the camera is a device, so the picture it would take is the image file
// that the system property "capture.picture" names. The picture is decoded with the served zxing core, and the
// text goes back to the caller as the extra "result", as the scanner hands it on.
package zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = System.getProperty("capture.picture");
        Bitmap picture = path == null ? null : BitmapFactory.decodeFile(path);
        if (picture != null) {
            int[] pixels = new int[picture.getWidth() * picture.getHeight()];
            picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
            try {
                String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels)))).getText();
                setResult(RESULT_OK, new Intent().putExtra("result", text));
            } catch (NotFoundException e) {
                Log.i("CaptureActivity", "no code in " + path);
            }
        }
        finish();
    }
}
