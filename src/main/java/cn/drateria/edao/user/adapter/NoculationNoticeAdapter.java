/*
 * Binds ArticleInfo items to text-only rows, each with a title and summary, for the vaccination
 * notice list. The rows have no pictures, so the adapter holds no image loader.
 */
package cn.drateria.edao.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.entity.ArticleInfo;

import com.sellavo.library.widget.MethodCode;

import java.util.List;

/**
 * 接种须知: one row for each article, its title and summary.
 */
public class NoculationNoticeAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<ArticleInfo> list;

    public NoculationNoticeAdapter(Context context, List<ArticleInfo> list) {
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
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
            // Inflated without a parent, as in the other article lists; a recycled row keeps its
            // views and only gets new text.
            view = layoutInflater.inflate(R.layout.noculation_notice_item, null);
        }
        TextView title = MethodCode.getAdapterView(view, R.id.title);
        TextView content = MethodCode.getAdapterView(view, R.id.content);
        title.setText(list.get(i).getTitle());
        content.setText(list.get(i).getDes());
        return view;
    }
}
