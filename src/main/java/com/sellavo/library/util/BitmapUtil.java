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
        // Throws Resources.NotFoundException when the id does not exist.
        Drawable drawable = res.getDrawable(id);
        return drawable;
    }



    public static Drawable bitmap2Drawble(Context mContext, Bitmap bm){

        // Passing Resources lets the drawable scale to the display density.
        BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), bm);

        return bd;

    }
}
