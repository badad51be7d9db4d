/*
 * Shows a list of raw maps as one-line rows, taking each row's text from the map's "name" key.
 */
package cn.drateria.edao.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drateria.edao.user.R;

import java.util.List;
import java.util.Map;

/**
 * The rows of a pop-up choice list: each map's "name", one row each.
 */
public class EdoaSimpleAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    /**
     * A raw Map type, so its keys and values are unchecked; the adapter only ever reads
     * get("name").
     */
    private List<Map> list;

    public EdoaSimpleAdapter(Context context, List<Map> list) {
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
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
            // Inflated against the parent without attaching, so the row keeps the layout's width
            // and height parameters while the list attaches it itself.
            convertView = layoutInflater.inflate(R.layout.edoa_simple_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.name);
        // String.valueOf turns a missing key into the text "null" instead of failing, and turns
        // any other value into its toString.
        name.setText(String.valueOf(list.get(position).get("name")));
        return convertView;
    }
}
