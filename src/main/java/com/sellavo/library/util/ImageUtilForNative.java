/*
 * Decodes images from raw resources, file paths or assets and shows them on a View, as the image
 * of an ImageView or as any other view's background. One BitmapFactory.Options, built in the
 * constructor with RGB_565 pixels and a fixed sample size, is reused by every display call, and
 * the last stream and bitmap are kept in instance fields. Decode and display errors are logged and
 * swallowed. The static calculateInSampleSizeFromAssets reads only an asset's bounds to pick a
 * sample size that can be passed to the two-argument constructor.
 */
package com.sellavo.library.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtilForNative {
	
	/**
	 * RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory but
	 * dropping alpha.
	 */
	private static final Bitmap.Config config = Bitmap.Config.RGB_565 ;
	private Context context ;
	
	private BitmapFactory.Options options ;
	private Bitmap bitmap ;
	private InputStream is ;
	
	public ImageUtilForNative(Context context){
		this(context,1) ;
	}
	
	/**
	 * The sample size is fixed for the instance's lifetime because the options are built only
	 * here.
	 */
	public ImageUtilForNative(Context context,int sampleSize){
		
		this.context = context ;
		
		options = new BitmapFactory.Options() ;
		// A 100 KB scratch buffer the decoder reuses while reading.
		options.inTempStorage = new byte[1024*100] ;
		options.inPreferredConfig = config ;
		// A sample size of 2 decodes every second pixel in each direction, a quarter of the
		// pixels; 1 decodes full size.
		options.inSampleSize = sampleSize ;
		options.inJustDecodeBounds = false ;
		
	}
	
	
	/**
	 * Shows the bitmap as the image of an ImageView, otherwise as the view's background.
	 * */
	@SuppressWarnings("deprecation")
	private void displayBitmap(View view,Bitmap bitmap){
		if(view instanceof ImageView){
			((ImageView) view).setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
		}else{
			view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
		}
		
	}
	
	
	public void displayFromResource(View view,int resId){
		try {
			is = context.getResources().openRawResource(resId) ;
			bitmap = BitmapFactory.decodeStream(is, null, options) ;
			is.close();
			displayBitmap(view, bitmap);
		}catch (Exception e){
			// The view keeps whatever it showed before when any step fails.
			LogUtil.error(e.getMessage());
		}
		
	}
	
	
	public void displayFromPath(View view,String path){
		// path is a filesystem path; a missing file raises FileNotFoundException, which is caught
		// and logged below.
		try {
			is = new FileInputStream(path) ;
			bitmap = BitmapFactory.decodeStream(is, null, options) ;
			is.close(); 
			displayBitmap(view, bitmap);
		}catch (Exception e){
			LogUtil.error(e.getMessage());
		}
		
	}
	
	public void displayFromAssets(View view,String path){
		// path is relative to the assets folder, such as img/a.png.
		try {
			is = context.getAssets().open(path) ; 
			bitmap = BitmapFactory.decodeStream(is, null, options) ;
			is.close();
			displayBitmap(view, bitmap);
		}catch (Exception e){
			LogUtil.error(e.getMessage());
		}
		
	}
	
	
	/**
	 * @return 图片压缩率，root值,如果等于1则不进行压缩
	 * */
	public static int calculateInSampleSizeFromAssets(Context context,String path, int reqWidth, int reqHeight) throws IOException {
		
	    // inJustDecodeBounds makes decodeStream read only the header, filling outWidth and
	    // outHeight without allocating pixels.
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    InputStream in = context.getAssets().open(path);
	    try {
	        BitmapFactory.decodeStream(in, null, options);
	    } finally {
	        // Closing in finally releases the asset stream even when the bounds decode throws.
	        in.close();
	    }

	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    
	    LogUtil.error("new:"+reqWidth+";"+reqHeight);
	    LogUtil.error("old:"+width+";"+height);
	    
	    int inSampleSize = 1;

	    // Only an image bigger than the request in some dimension is reduced; otherwise the result
	    // stays 1.
	    if (height > reqHeight || width > reqWidth) {

	        // Calculate ratios of height and width to requested height and width
	        final int heightRatio = Math.round((float) height / (float) reqHeight);
	        // Example: a 1200x900 image for a 400x400 request gives heightRatio round(2.25) = 2
	        // and widthRatio 3, so 2 is returned; the decoder rounds values that are not powers of
	        // two down, such as 3 to 2.
	        final int widthRatio = Math.round((float) width / (float) reqWidth);

	        // Choose the smallest ratio as inSampleSize value, this will guarantee
	        // a final image with both dimensions larger than or equal to the
	        // requested height and width.
	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	    }
	    
	    LogUtil.error("simple:"+inSampleSize);

	    return inSampleSize;
	}

}
