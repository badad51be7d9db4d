/*
 * Binds ArticleInfo items to recycled encyclopedia_list_item rows. Each row's small picture loads
 * through a shared BitmapTools, and its title and summary are set as text. getCount and getView
 * read the list on every call, so changes made to the list show after notifyDataSetChanged.
 */
package cn.drateria.edao.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.entity.ArticleInfo;

import com.android.volley.ext.tools.BitmapTools;
import com.sellavo.library.widget.MethodCode;

import java.util.List;

/**
 * The discover tab's chosen articles: each row shows an article's small picture, title and summary.
 * It reads the list it was given, which its fragment refills in place.
 */
public class DiscoverExericeAdapter extends BaseAdapter {
    /**
     * Held by reference and never changed by the adapter.
     */
    private List<ArticleInfo> list;
    private LayoutInflater layoutInflater;
    private BitmapTools bitmapTools;

    public DiscoverExericeAdapter(Context context, List<ArticleInfo> list) {
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
        bitmapTools = new BitmapTools(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the layout root's own layout parameters are not
            // applied; recycled rows are reused as they are.
            convertView = layoutInflater.inflate(R.layout.encyclopedia_list_item, null);
        }
        ImageView image = MethodCode.getAdapterView(convertView, R.id.image);
        TextView title = MethodCode.getAdapterView(convertView, R.id.title);
        TextView des = MethodCode.getAdapterView(convertView, R.id.content);
        ArticleInfo article = list.get(position);
        // getSmall() is used as a full address here, unlike the doctor lists, which prefix a host;
        // the launcher icon is the fallback.
        bitmapTools.display(image, article.getSmall(), R.mipmap.ic_launcher);
        title.setText(article.getTitle());
        des.setText(article.getDes());
        return convertView;
    }
}
