/*
 * Module card inflated from module_pabulum_class that shows an article image and title and opens
 * the article in HTMLActivity on tap. setData supplies the article, its display name, its image
 * URL and its uuid. The click listener reads articleInfo and uuid only when tapped, so both are
 * null until setData has run.
 */
package cn.drateria.edao.user.module;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.activity.HTMLActivity;
import cn.drateria.edao.user.entity.ArticleInfo;

import com.android.volley.ext.tools.BitmapTools;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;

public class PabulumClassModule extends ParentModule {
    private Context context;
    private View view;
    private ImageView image;
    private TextView title;
    private ArticleInfo articleInfo;
    private String uuid;

    public PabulumClassModule(Context context) {
        super(context);
        init(context);
    }

    public PabulumClassModule(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(final Context context) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.module_pabulum_class, this, true);
        image = (ImageView) view.findViewById(R.id.image);
        title = (TextView) view.findViewById(R.id.title);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.error("点击了这里");
                // ToolsUtil.getHTMLurl derives the page URL from uuid, and the article model and a
                // fixed screen title go along as extras.
                String url = ToolsUtil.getHTMLurl(uuid);
                Intent intent = new Intent(context, HTMLActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("model", articleInfo);
                intent.putExtra("title", "营养课堂");
                context.startActivity(intent);
            }
        });
    }

    public void setData(ArticleInfo articleInfo, String nameString, String imageUrl, String uuid) {
        // Each call creates a new BitmapTools instance, which loads imageUrl into the image view.
        new BitmapTools(context).display(image, imageUrl);
        title.setText(nameString);
        this.articleInfo = articleInfo;
        this.uuid = uuid;
    }

}
