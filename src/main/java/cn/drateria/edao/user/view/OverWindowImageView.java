/*
 * Image view that opens a full-screen popup when tapped. The popup shows a picture loaded from the
 * url field or, when url is null, the drawable this view already shows. Tapping the enlarged
 * picture closes the popup.
 */
package cn.drateria.edao.user.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.drateria.edao.user.R;

import com.android.volley.ext.tools.BitmapTools;

public class OverWindowImageView extends ImageView {
    private long fristClickTimemillis = 0;
    private Context context;
    private PopupWindow popupWindow;
    private int mode = 0;
    private PointF startPoint = new PointF();
    private Matrix matrix = new Matrix();
    private Matrix currentMatrix = new Matrix();
    private String url;

    public OverWindowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OverWindowImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMatchScreen(url);
            }
        });
    }

    private void showMatchScreen(String url) {
        // Each tap inflates a new layout and builds a new popup; popupWindow keeps the latest one,
        // which is the one the inner click closes.
        View view = LayoutInflater.from(context).inflate(R.layout.image_show_popwindow_layout, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_mactch_screen);
        if (url == null) {
            // Given no address, the popup enlarges the picture this view shows.
            imageView.setImageDrawable(getDrawable());
        } else {
            BitmapTools bitmapTools = new BitmapTools(context);
            bitmapTools.display(imageView, url, R.mipmap.photo);
        }
        // The popup fills the screen and is focusable, so it takes key events such as back while
        // it is open.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // The view serves as the anchor only to reach its window; at full-screen size,
        // bottom-centre gravity with zero offsets covers the whole window.
        popupWindow.showAtLocation(OverWindowImageView.this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

    }
}
