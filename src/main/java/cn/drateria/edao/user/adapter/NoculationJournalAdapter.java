/*
 * Lists vaccination records grouped under vaccine headers, using two row layouts: header rows for
 * items flagged as a new vaccine and detail rows for the rest. getItemViewType picks the layout
 * from that flag, getViewTypeCount tells the list there are two, and getView inflates or reuses
 * the matching holder before binding text. A detail row gets one of two backgrounds, depending on
 * whether the item just before it is the header of the same vaccine.
 */
package cn.drateria.edao.user.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.entity.NoculationDetailsInfo;
import cn.drateria.edao.user.utils.DateTimeUtil;

import com.sellavo.library.util.LogUtil;

import java.util.List;

public class NoculationJournalAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<NoculationDetailsInfo> list;

    /**
     * View type codes. They must stay within 0..1 because getViewTypeCount reports 2.
     */
    private final int NAME = 0;
    private final int RECORD = 1;

    private Context context;
    /**
     * State carried between getView calls. A header row sets both fields, and the next matching
     * record consumes the flag. The record highlight is taken from the previous item instead.
     */
    boolean isfirstSame = false;
    String name = null;

    public NoculationJournalAdapter(Context context, List<NoculationDetailsInfo> list) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
    }

    @Override

    public int getViewTypeCount() {
        return 2;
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
        // Every item reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // An item with isNewVaccine true is drawn as a header; every other item is drawn as a
        // record.
        boolean b = list.get(position).isNewVaccine();
        return b ? NAME : RECORD;
    }

    /**
     * setBackground, used below, was added in API level 16, and this annotation tells lint the
     * method targets that level.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordViewHolder recordViewHolder = null;
        NameViewHolder nameViewHolder = null;
        // The type is computed once and drives all three switches. The tag casts match because the
        // list only hands back a recycled view of the same view type.
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case NAME:
                    convertView = layoutInflater.inflate(R.layout.vaccine_name_item, null);
                    nameViewHolder = new NameViewHolder();
                    nameViewHolder.vaccineName = (TextView) convertView.findViewById(R.id.name);
                    convertView.setTag(nameViewHolder);
                    break;

                case RECORD:
                    convertView = layoutInflater.inflate(R.layout.noculation_details_item, null);
                    recordViewHolder = new RecordViewHolder();
                    recordViewHolder.num = (TextView) convertView.findViewById(R.id.num);
                    recordViewHolder.time = (TextView) convertView.findViewById(R.id.time);
                    recordViewHolder.baby = (TextView) convertView.findViewById(R.id.baby);
                    recordViewHolder.nurse = (TextView) convertView.findViewById(R.id.nurse);
                    recordViewHolder.manufacturer = (TextView) convertView.findViewById(R.id
                            .manufacturer);
                    recordViewHolder.hospital = (TextView) convertView.findViewById(R.id.hosiptal);
                    recordViewHolder.code = (TextView) convertView.findViewById(R.id.code);
                    convertView.setTag(recordViewHolder);
                    break;

            }
        } else {
            switch (type) {
                case NAME:
                    nameViewHolder = (NameViewHolder) convertView.getTag();
                    break;

                case RECORD:
                    recordViewHolder = (RecordViewHolder) convertView.getTag();
                    break;
            }
        }
        NoculationDetailsInfo detailsInfo = list.get(position);
        switch (type) {
            case NAME:
                // A header stores its vaccine name in the name field and also sends it to the
                // error log before displaying it.
                name = detailsInfo.getVaccineName();
                LogUtil.error("名字", name);
                nameViewHolder.vaccineName.setText(name);
                isfirstSame = true;
                break;
            case RECORD:
                LogUtil.error("是否相同", detailsInfo.getVaccineName());
                // Only the record directly after its header gets the details background; later
                // records use the plain one. Both branches set a background so
                // that recycled rows do not keep an old one.
                NoculationDetailsInfo previous = position > 0 ? list.get(position - 1) : null;
                // Example: for items [header A, record A, record A, header B, record B], positions
                // 1 and 4 get the details background and position 2 gets the plain one. A record
                // at position 0 has no previous item and also gets the plain one.
                if (previous != null && previous.isNewVaccine()
                        && detailsInfo.getVaccineName().equals(previous.getVaccineName())) {
                    LogUtil.error("改变convertview的背景");
                    convertView.setBackground(context.getResources().getDrawable(R.drawable
                            .bg_noculation_details));
                    isfirstSame = false;
                } else {
                    convertView.setBackground(context.getResources().getDrawable(R.drawable
                            .bg_input_recoder));
                }

                recordViewHolder.num.setText(detailsInfo.getNum());
                // The stored date is shown as formatted by DateTimeUtil.getCurrentDate1, not as
                // stored.
                recordViewHolder.time.setText(DateTimeUtil.getCurrentDate1(detailsInfo.getDate()));
                recordViewHolder.baby.setText(detailsInfo.getBaby());
                recordViewHolder.nurse.setText(detailsInfo.getNurse());
                recordViewHolder.manufacturer.setText(detailsInfo.getManufacturer());
                recordViewHolder.hospital.setText(detailsInfo.getHospital());
                recordViewHolder.code.setText(detailsInfo.getCode());
                break;
        }


        return convertView;
    }

    private class NameViewHolder {
        TextView vaccineName;
    }

    private class RecordViewHolder {
        TextView num, time, baby, nurse, manufacturer, hospital, code;
    }

}
