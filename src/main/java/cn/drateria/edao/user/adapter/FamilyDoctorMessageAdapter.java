/*
 * Fills rows for the family doctor's messages. Each MessageContainerModel's time text is parsed
 * into a Date and formatted by DateTimeUtil, and the text of its nested content object is shown.
 * Rows are recycled through convertView.
 */
package cn.drateria.edao.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.entity.MessageContainerModel;
import cn.drateria.edao.user.utils.DateTimeUtil;

import com.sellavo.library.widget.MethodCode;

import java.util.Date;
import java.util.List;

/**
 * The family doctor's messages, each with when it came (its time is epoch milliseconds as text)
 * and its whole text.
 */
public class FamilyDoctorMessageAdapter extends BaseAdapter {
    private List<MessageContainerModel> list;
    private LayoutInflater layoutInflater;

    public FamilyDoctorMessageAdapter(List<MessageContainerModel> list, Context context) {
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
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
            convertView = layoutInflater.inflate(R.layout.family_doctor_message_item, parent, false);
        }
        TextView date = MethodCode.getAdapterView(convertView, R.id.date);
        TextView content = MethodCode.getAdapterView(convertView, R.id.content);
        MessageContainerModel message = list.get(position);
        // Long.valueOf parses the time text into milliseconds for the Date; a time that is not a
        // number throws NumberFormatException from getView, since nothing here catches it.
        date.setText(DateTimeUtil.getCurrentDate(new Date(Long.valueOf(message.getTime()))));
        // getContent() returns the nested content object, and that object's own getContent() is
        // the text shown.
        content.setText(message.getContent().getContent());
        return convertView;
    }
}
