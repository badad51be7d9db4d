package com.sellavo.library.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.volley.ext.tools.BitmapTools;
import com.sellavo.library.R;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.widget.zoomView.PhotoView;
import com.sellavo.library.widget.zoomView.PhotoViewAttacher;

import java.io.File;

public class ZoomPopupWindow implements PhotoViewAttacher.OnFrontViewTapListener {

    private Context context;
    private PopupWindow popupWindow;

    public ZoomPopupWindow(Context context) {
        this.context = context;
    }


    public void showMatchScreen(String fileName) {
        LogUtil.error("show showMatchScreen");
        View view = View.inflate(context, R.layout.image_show_popwindow_layout, null);
        PhotoView photoView = (PhotoView) view.findViewById(R.id.image_mactch_screen);
        // The prefix match is case-sensitive, and a null fileName throws here.
        if (fileName.startsWith("http://") || fileName.startsWith("https://")) {
            new BitmapTools(context).display(photoView, fileName, R.mipmap.img_deletion_image);
        } else {
            photoView.setImageURI(Uri.fromFile(new File(fileName)));
        }

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // showAtLocation needs a view in a window, so the Activity's decor view is used; for any
        // other context the popup's own unattached view is passed.
        View anchor = context instanceof Activity ? ((Activity) context).getWindow().getDecorView() : view;
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);

        photoView.setOnFrontViewTapListener(this);
    }


    /**
     * Each showMatchScreen call replaces popupWindow, so only the most recently shown popup is
     * dismissed here.
     */
    @Override
    public void onFrontViewTap(View view, float x, float y) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }


}
