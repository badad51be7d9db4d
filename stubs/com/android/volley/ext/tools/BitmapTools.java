// Stand-in for the outside volley extension library, which no registry serves: shows a picture fetched with the
// served Volley core in an ImageView, the default resource until it arrives or when it fails. Given no view (a
// screen passes one that it never looked up), it shows nothing.
package com.android.volley.ext.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

public class BitmapTools {

    public BitmapTools(Context context) {
        HttpTools.init(context);
    }

    public void display(ImageView view, String url) {
        display(view, url, 0);
    }

    public void display(final ImageView view, String url, final int defaultRes) {
        if (view == null) {
            return;
        }
        if (defaultRes != 0) {
            view.setImageResource(defaultRes);
        }
        view.setTag(url);
        HttpTools.queue().add(new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                view.setImageBitmap(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }));
    }
}
