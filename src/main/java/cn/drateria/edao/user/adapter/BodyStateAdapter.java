/*
 * Shows body-state entries, each a map holding an "icon" drawable resource id and a "name" text,
 * as rows of a checkbox and a label, and records which rows are checked. That state lives in
 * checktype, a list kept parallel to the data list by index. A recycled row view always redraws
 * from checktype, not from its own widget state. Ticking the box, or tapping the label (which
 * toggles the box), writes to checktype through the checkbox listener, and getCheckedBodyState
 * reads it back.
 */
package cn.drateria.edao.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.drateria.edao.user.R;

import com.sellavo.library.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BodyStateAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<Map> list;

    /**
     * Holds one entry per data row at the same index. It is sized once in the constructor, so the
     * data list must keep its size afterwards or get(position) runs past the end.
     */
    private List<SelectChroincAdapter.Type> checktype;

    public BodyStateAdapter(Context context, List<Map> list) {
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
        checktype = new ArrayList<SelectChroincAdapter.Type>();
        // Every row starts unchecked.
        for (Map item : list) {
            checktype.add(SelectChroincAdapter.Type.UnCheck);
        }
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.body_state_icon_item, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (CheckBox) convertView.findViewById(R.id.icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.icon.setBackgroundResource((Integer) list.get(position).get("icon"));
        viewHolder.name.setText((CharSequence) list.get(position).get("name"));
        // This listener is set before setChecked below because a recycled view still carries the
        // listener for its previous position. Setting the state first would let that old listener
        // overwrite the other row's entry.
        viewHolder.icon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checktype.set(position, SelectChroincAdapter.Type.Checked);
                } else {
                    checktype.set(position, SelectChroincAdapter.Type.UnCheck);
                }
            }
        });

        // Any Type other than Checked shows an unchecked box.
        if (checktype.get(position) == SelectChroincAdapter.Type.Checked) {
            viewHolder.icon.setChecked(true);
        } else if (checktype.get(position) == SelectChroincAdapter.Type.UnCheck) {
            viewHolder.icon.setChecked(false);
        } else {
            viewHolder.icon.setChecked(false);
        }
        final ViewHolder finalViewHolder = viewHolder;
        viewHolder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.error("点击文字");
                // Toggling the box fires the listener above, which updates checktype, so this
                // handler never writes checktype itself.
                if (checktype.get(position) == SelectChroincAdapter.Type.Checked) {
                    LogUtil.error("true");
                    finalViewHolder.icon.setChecked(false);
                } else {
                    LogUtil.error("false");
                    finalViewHolder.icon.setChecked(true);
                }
            }
        });
        return convertView;
    }


    /**
     * Walks checktype in order and collects the names of checked rows. For example, rows A, B, C
     * with only B checked give [B], and none checked gives an empty list.
     */
    public ArrayList<String> getCheckedBodyState() {
        ArrayList<String> checkList = new ArrayList<String>();
        for (int i = 0; i < checktype.size(); i++) {
            if (checktype.get(i) == SelectChroincAdapter.Type.Checked) {
                checkList.add((String) list.get(i).get("name"));
            }
        }
        return checkList;
    }

    private class ViewHolder {
        CheckBox icon;
        TextView name;
    }
}
