/*
 * Converts a drawable resource id or a Bitmap into a Drawable, both resolved against the given
 * Context's Resources.
 */
package com.sellavo.library.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapUtil {

    /**
     * @param id :drawable 资源id
     */
    public static Drawable res2Drawable(Context mContext, int id) {

        Resources res = mContext.getResources();
        // Resources.getDrawable throws Resources.NotFoundException when the id does not exist.
        return res.getDrawable(id);
    }



    public static Drawable bitmap2Drawble(Context mContext, Bitmap bm){

        // Passing Resources lets the drawable take the screen density, so the bitmap is scaled to
        // match the display.
        return new BitmapDrawable(mContext.getResources(), bm);

    }
}
