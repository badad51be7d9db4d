/*
 * Binds a list of maps to rows of a list view, each map giving a title, a count and two drawable
 * resource ids for the row. A recycled row view is reused when the list view passes one in;
 * otherwise the row layout is inflated.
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

import com.sellavo.library.widget.MethodCode;

import java.util.List;
import java.util.Map;

public class DiscoverPatientsAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * These view fields are reassigned on every getView call, so they only refer to the row bound
     * most recently.
     */
    private TextView themeName;
    private TextView count;
    private ImageView centerIcon;
    private ImageView background;
    private List<Map> list;
    private View bgColor;

    public DiscoverPatientsAdapter(Context context, List<Map> parisePostModels) {
        super();
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.list = parisePostModels;
    }

    @Override
    public int getCount() {
        // The list must be non-null; its size is the row count.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflating with a null parent means the root's layout parameters from the XML are not
            // applied.
            convertView = layoutInflater.inflate(R.layout.patients_list_item, null);
        }

        themeName = MethodCode.getAdapterView(convertView, R.id.theme_name);
        count = MethodCode.getAdapterView(convertView, R.id.number);
        centerIcon = MethodCode.getAdapterView(convertView, R.id.center_icon);
        background = MethodCode.getAdapterView(convertView, R.id.bg);
        bgColor=MethodCode.getAdapterView(convertView, R.id.bg_color);

        themeName.setText((CharSequence) list.get(position).get("themeName"));
        // Appending "" turns any value into text, e.g. Integer 12 gives "12" and a missing key
        // gives "null".
        count.setText(list.get(position).get("count") + "");
        // The cast unboxes, so the value must be an Integer; a missing key throws
        // NullPointerException.
        centerIcon.setBackgroundResource((int) list.get(position).get("image"));

        int resID = (int) list.get(position).get("bg");
        background.setBackgroundResource(resID);

        return convertView;
    }
}
