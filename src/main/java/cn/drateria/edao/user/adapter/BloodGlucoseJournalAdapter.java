/*
 * Turns a list of blood glucose records into ListView rows of two kinds. A record flagged as a new
 * day becomes a date header, and any other record becomes a reading row with time, meal tag and
 * value. getItemViewType picks the kind, and getViewTypeCount declares that there are two. getView
 * inflates or reuses the matching layout, keeping its child views in a holder stored as the row's
 * tag. Reading rows colour the value by the record's target level and show a marker icon unless
 * the level is normal.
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
import cn.drateria.edao.user.entity.BloodGlucoseRecordInfo;
import cn.drateria.edao.user.utils.DateTimeUtil;

import com.sellavo.library.util.LogUtil;

import java.util.Date;
import java.util.List;

/**
 * 血糖记录
 */
public class BloodGlucoseJournalAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<BloodGlucoseRecordInfo> list;
	private Context context;
	/**
	 * ListView needs view type ids from 0 to getViewTypeCount() - 1, and these two values cover
	 * exactly that range.
	 */
	private final int TIME = 0;
	private final int RECORD = 1;

	public BloodGlucoseJournalAdapter(Context context,
			List<BloodGlucoseRecordInfo> list) {

		layoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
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
	public int getItemViewType(int position) {
		// Headers live in the same list as readings. An entry with isNewDay() true is drawn only
		// as its date header, and its reading fields are not shown.
		return list.get(position).isNewDay() ? TIME : RECORD;
	}

	/**
	 * 因为要绘制列表的种类数和position对应的type
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	private class RecordViewHodler {
		TextView time;
		TextView record;
		ImageView target;
		TextView cook_tag;
	}

	private class TimeViewHodler {
		TextView date;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordViewHodler recordViewHodler = null;
		TimeViewHodler timeViewHodler = null;
		int type = getItemViewType(position);
		LogUtil.error("第一条" + type);

		// ListView hands back only a recycled view of the same type, so a non-null convertView
		// already carries the holder class that matches type.
		if (convertView == null) {
			switch (type) {
			case TIME:
				convertView = layoutInflater.inflate(R.layout.time_itme, null);
				timeViewHodler = new TimeViewHodler();
				timeViewHodler.date = (TextView) convertView
						.findViewById(R.id.date);
				convertView.setTag(timeViewHodler);
				break;
			case RECORD:
				convertView = layoutInflater.inflate(
						R.layout.blood_glucose_journal_item, null);
				recordViewHodler = new RecordViewHodler();
				recordViewHodler.time = (TextView) convertView
						.findViewById(R.id.time);
				recordViewHodler.record = (TextView) convertView
						.findViewById(R.id.record);
				recordViewHodler.target = (ImageView) convertView
						.findViewById(R.id.target);
				recordViewHodler.cook_tag = (TextView) convertView
						.findViewById(R.id.cook_tag);
				convertView.setTag(recordViewHodler);
				break;
			}
		} else {
			switch (type) {
			case TIME:
				timeViewHodler = (TimeViewHodler) convertView.getTag();
				break;
			case RECORD:
				recordViewHodler = (RecordViewHodler) convertView.getTag();
				break;
			}
		}

		switch (type) {
		case TIME:
			LogUtil.error("BloodGlucoseJournalAdapter", list.get(position)
					.getDate() + "");
			// The header text is the entry's date in the day-and-weekday format produced by
			// DateTimeUtil.
			String s = DateTimeUtil.getCurrentDateandWeek(list.get(position)
					.getDate());
			timeViewHodler.date.setText(s);
			break;
		case RECORD:
			Date da = list.get(position).getDate();
			recordViewHodler.cook_tag.setText(list.get(position).getEatTime());
			recordViewHodler.time.setText(DateTimeUtil.getCurrentTime(da));
			recordViewHodler.record
					.setText(list.get(position).getBloodSugar());
			BloodGlucoseRecordInfo.Target target = list.get(position).getTarget();
			// 复用的视图可能之前被隐藏
			recordViewHodler.target.setVisibility(View.VISIBLE);
			// HIGH and LOW keep the marker visible and use their own colours. NOMEL uses the
			// neutral viewfinder_frame colour and hides the marker.
			if (target == BloodGlucoseRecordInfo.Target.HIGH) {
				recordViewHodler.record.setTextColor(context.getResources()
						.getColor(R.color.blood_high));

			} else if (target == BloodGlucoseRecordInfo.Target.LOW) {
				recordViewHodler.record.setTextColor(context.getResources()
						.getColor(R.color.blood_low));
			} else if (target == BloodGlucoseRecordInfo.Target.NOMEL) {
				recordViewHodler.record.setTextColor(context.getResources()
						.getColor(R.color.viewfinder_frame));
				recordViewHodler.target.setVisibility(View.GONE);
			}
			break;
		}

		return convertView;
	}
}
