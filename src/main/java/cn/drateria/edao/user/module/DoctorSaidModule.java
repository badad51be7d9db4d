/*
 * Displays one article card (image, title, description) with two exits. Tapping the card opens the
 * article page in an HTML screen, and the more button opens the doctor-said list screen with the
 * stored family member. buildDate fills the views and stores the article, its uuid and the family
 * member that both click listeners read, so taps before it runs send null extras.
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
import cn.drateria.edao.user.activity.DoctorSayListActivity;
import cn.drateria.edao.user.activity.HTMLActivity;
import cn.drateria.edao.user.entity.ArticleInfo;
import cn.drateria.edao.user.entity.Familymodel;

import com.android.volley.ext.tools.BitmapTools;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;

public class DoctorSaidModule extends ParentModule {


    private View view;
    private Context context;
    private ImageView image;
    private TextView title,content;
    private BitmapTools bitmapTools;
    private String uuid;
    private TextView moreBtn;
    private Familymodel familymodel;
    private ArticleInfo articleInfo;
    public DoctorSaidModule(Context context) {
        super(context);
        init(context);
    }
    public DoctorSaidModule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    private void init(Context context){
       this.context=context;
        view= LayoutInflater.from(context).inflate(R.layout.module_doctor_said,this,true);

        // Kept as a field so buildDate can load the article thumbnail into the image view.
        bitmapTools=new BitmapTools(context);
        image=(ImageView) view.findViewById(R.id.image);
        title= (TextView) view.findViewById(R.id.title);
        content= (TextView) view.findViewById(R.id.content);
        moreBtn=(TextView)view.findViewById(R.id.more_btn);

        moreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,DoctorSayListActivity.class);

                intent.putExtra("model",familymodel);
                // The null check keeps this log call from dereferencing a family member that was
                // never set.
                LogUtil.error("familymodel.type:"+(familymodel==null?"null":familymodel.getTypeEnum().name()));
                context.startActivity(intent);
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.error("点击了这里");
                // The page address is built from the uuid stored by buildDate. The screen title
                // extra is the fixed label 医生说.
                String url=  ToolsUtil.getHTMLurl(uuid);
                Intent intent=new Intent(context, HTMLActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("model",articleInfo);
                intent.putExtra("title","医生说");
                context.startActivity(intent);
            }
        });
    }
    public void buildDate(ArticleInfo articleInfo,Familymodel f){
        LogUtil.error("familymodel:"+f);
        this.articleInfo=articleInfo;
        // Passes a local drawable resource to display alongside the small image address.
        bitmapTools.display(image, articleInfo.getSmall(), R.mipmap.img_deletion_image);
        title.setText(articleInfo.getTitle());
        content.setText(articleInfo.getDes());
        this.familymodel=f;
        uuid=articleInfo.getUuid();
    }
}
