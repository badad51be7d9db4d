/*
 * Uses the same row layout and binding as the discover article list, but passes img_deletion_image
 * as the picture's fallback. Rows are recycled through the view argument, and their child views
 * are found with MethodCode.getAdapterView.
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
 * 医生说: one row for each article, its small picture, title and summary.
 */
public class DoctorSayListAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<ArticleInfo> list;
    /**
     * One image loader for all rows, made with the adapter's context.
     */
    private BitmapTools bitmapTools;

    public DoctorSayListAdapter(Context context, List<ArticleInfo> list) {
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
        bitmapTools = new BitmapTools(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = layoutInflater.inflate(R.layout.encyclopedia_list_item, null);
        }
        ImageView image = MethodCode.getAdapterView(view, R.id.image);
        TextView title = MethodCode.getAdapterView(view, R.id.title);
        TextView content = MethodCode.getAdapterView(view, R.id.content);
        // The small picture's address is used unchanged, with no host prefix.
        bitmapTools.display(image, list.get(i).getSmall(), R.mipmap.img_deletion_image);
        title.setText(list.get(i).getTitle());
        content.setText(list.get(i).getDes());
        return view;
    }
}
