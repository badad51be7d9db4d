/*
 * Lists chronic conditions as rows, each with a checkbox and a name, and keeps every row's checked
 * state in a parallel list indexed like the data list. The state starts from each item's isCheck.
 * It changes when the checkbox is toggled directly or through a tap on the name, and it is copied
 * back into the items only when getSelectChronic runs. Because the two lists are matched by index,
 * the data list must keep its size and order once the adapter is built.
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
import cn.drateria.edao.user.entity.ChronicInfo;

import com.sellavo.library.widget.MethodCode;

import java.util.ArrayList;
import java.util.List;

public class SelectChroincAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;

    private List<ChronicInfo> list;

    /**
     * One entry per item, at the same index. Rows read and write this list rather than the items,
     * so a recycled checkbox does not carry another row's state.
     */
    private List<Type> checktype;

    public enum Type{
        Checked,
        UnCheck
    }

    public SelectChroincAdapter(Context context, List<ChronicInfo> list) {
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
        checktype=new ArrayList<Type>();
        for(ChronicInfo info:list){
            checktype.add(info.isCheck()?Type.Checked:Type.UnCheck);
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
    public View getView(final int position,View convertView, ViewGroup parent) {
       final ViewHodler viewHodler;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.select_chronic_item,null);
            viewHodler=new ViewHodler();
            viewHodler.checkBox= (CheckBox) MethodCode.getAdapterView(convertView,R.id.checkbox);
            viewHodler.textView= (TextView) MethodCode.getAdapterView(convertView,R.id.content);
            convertView.setTag(viewHodler);
        }else {
           viewHodler= (ViewHodler) convertView.getTag();
        }

        // The listener is replaced before setChecked below because setChecked fires it. If the old
        // listener were still attached, a recycled view would write this row's value into the slot
        // of the row it last showed. With the new listener in place, the call only writes back the
        // value just read.
        viewHodler.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    checktype.set(position,Type.Checked);
                }else {
                    checktype.set(position,Type.UnCheck);
                }
            }
        });

        // Any entry other than Checked is shown unchecked.
        if(checktype.get(position)==Type.Checked){
            viewHodler.checkBox.setChecked(true);
        }else if(checktype.get(position)==Type.UnCheck){
            viewHodler.checkBox.setChecked(false);
        }else {
            viewHodler.checkBox.setChecked(false);
        }
        viewHodler.textView.setText(list.get(position).getName());
        // Tapping the name flips the checkbox, and the change reaches checktype through the
        // checkbox listener set above.
        viewHodler.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checktype.get(position)==Type.Checked){
                    viewHodler.checkBox.setChecked(false);
                }else {
                    viewHodler.checkBox.setChecked(true);
                }
            }
        });
        return convertView;
    }

    protected class ViewHodler {
        private CheckBox checkBox;
        private TextView textView;
    }

    /**
     * Writes every stored state into the matching item and returns the same list object rather
     * than a copy, so the caller and the adapter share the updated items.
     */
    public List<ChronicInfo>getSelectChronic(){
        for (int i=0;i<checktype.size();i++) {
            if(checktype.get(i)==Type.Checked){
                list.get(i).setCheck(true);
            }else {
                list.get(i).setCheck(false);
            }
        }
        return list;
    }
}
