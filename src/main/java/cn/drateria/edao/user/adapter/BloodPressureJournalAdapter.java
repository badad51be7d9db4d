/*
 * Turns blood pressure records into ListView rows of two kinds, using the same header-or-reading
 * pattern as the glucose journal. isNewDay chooses the row type, and getView inflates or reuses
 * the matching layout with a holder kept in the view tag. A reading row shows systolic/diastolic
 * pressure, heart rate and the time of day. Pressure and heart rate are rated separately with the
 * Target enum declared in BloodGlucoseRecordInfo. Each level chooses both a text colour and an
 * icon.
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
import cn.drateria.edao.user.entity.BloodPressureInfo;
import cn.drateria.edao.user.utils.DateTimeUtil;

import com.sellavo.library.util.LogUtil;

import java.util.Date;
import java.util.List;

/**
 * 血压记录
 */
public class BloodPressureJournalAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<BloodPressureInfo> list;
	private Context context;
	/**
	 * These two type ids fill the range 0 to getViewTypeCount() - 1 that ListView requires for
	 * recycling.
	 */
	private final int TIME = 0;
	private final int RECORD = 1;

	private class RecordViewHolder {
		TextView bloodRressure;
		TextView heartRate;
		TextView time;
		ImageView pressureIcon;
		ImageView heartIcon;
	}

	private class TimeViewHolder {
		TextView date;
	}

	/**
	 * The list comes before the context here, the reverse of the glucose adapter's constructor.
	 */
	public BloodPressureJournalAdapter(List<BloodPressureInfo> list,
			Context context) {
		layoutInflater = LayoutInflater.from(context);
		this.context = context;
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
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		boolean isNewDay = list.get(position).isNewDay();
		// A new-day entry becomes only a date header, drawn from its time field.
		return isNewDay ? TIME : RECORD;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordViewHolder recordViewHolder = null;
		TimeViewHolder timeViewHolder = null;
		int type = getItemViewType(position);

		// Recycled views are always of the same type as this position, so the tag can be cast to
		// the matching holder.
		if (convertView == null) {
			switch (type) {
			case TIME:
				convertView = layoutInflater.inflate(R.layout.time_itme, null);
				timeViewHolder = new TimeViewHolder();
				timeViewHolder.date = (TextView) convertView
						.findViewById(R.id.date);
				convertView.setTag(timeViewHolder);
				break;
			case RECORD:
				convertView = layoutInflater.inflate(
						R.layout.blood_pressure_journal_item, null);
				recordViewHolder = new RecordViewHolder();
				recordViewHolder.time = (TextView) convertView
						.findViewById(R.id.time);
				recordViewHolder.bloodRressure = (TextView) convertView
						.findViewById(R.id.pressure_record);
				recordViewHolder.heartRate = (TextView) convertView
						.findViewById(R.id.heart_rate);
				LogUtil.error("heartRate", "" + recordViewHolder.heartRate);
				recordViewHolder.pressureIcon = (ImageView) convertView
						.findViewById(R.id.blood_icon);
				recordViewHolder.heartIcon = (ImageView) convertView
						.findViewById(R.id.heart_icon);
				convertView.setTag(recordViewHolder);
				break;
			}
		} else {
			switch (type) {
			case TIME:
				timeViewHolder = (TimeViewHolder) convertView.getTag();
				break;
			case RECORD:
				recordViewHolder = (RecordViewHolder) convertView.getTag();
				break;
			}
		}

		switch (type) {
		case TIME:
			// The header shows the day of the readings below it.
			Date date = list.get(position).getTime();
			String s = DateTimeUtil.getCurrentDateandWeek(date);
			timeViewHolder.date.setText(s);
			break;
		case RECORD:
			BloodGlucoseRecordInfo.Target pressuretarget = list.get(position).getPressureTarget();
			BloodGlucoseRecordInfo.Target hearttarget = list.get(position).getHeartRateTarget();
			// Shown as systolic/diastolic: 120 and 80 give "120/80".
			recordViewHolder.bloodRressure.setText(list.get(position)
					.getSystolicBloodPressure()
					+ "/"
					+ list.get(position).getDastolicPressure());
			recordViewHolder.heartRate.setText(list.get(position)
					.getHeartRate());
			Date da = list.get(position).getTime();
			recordViewHolder.time.setText(DateTimeUtil.getCurrentTime(da));

			// For the three known levels, each branch sets the colour and the icon together, so a
			// reused row gets both replaced. Low is green, normal gray and high red.
			if (pressuretarget == BloodGlucoseRecordInfo.Target.LOW) {
				recordViewHolder.bloodRressure.setTextColor(context
						.getResources().getColor(R.color.blood_low));
				recordViewHolder.pressureIcon.setImageResource(R.mipmap.ic_bloodrecode_green);
			} else if (pressuretarget == BloodGlucoseRecordInfo.Target.NOMEL) {
				recordViewHolder.bloodRressure.setTextColor(context
						.getResources().getColor(R.color.viewfinder_frame));
				recordViewHolder.pressureIcon.setImageResource(R.mipmap.ic_bloodrecode_gray);
			} else if (pressuretarget == BloodGlucoseRecordInfo.Target.HIGH) {
				recordViewHolder.bloodRressure.setTextColor(context
						.getResources().getColor(R.color.blood_high));
				recordViewHolder.pressureIcon.setImageResource(R.mipmap.ic_bloodrecode_red);
			}

			// Heart rate is rated independently of pressure, so one row can show high pressure
			// next to a normal heart rate.
			if (hearttarget == BloodGlucoseRecordInfo.Target.LOW) {
				recordViewHolder.heartRate.setTextColor(context.getResources()
						.getColor(R.color.blood_low));
				recordViewHolder.heartIcon.setImageResource(R.mipmap.ic_blood_heart_green);
			} else if (hearttarget == BloodGlucoseRecordInfo.Target.NOMEL) {
				recordViewHolder.heartRate.setTextColor(context.getResources()
						.getColor(R.color.viewfinder_frame));
				recordViewHolder.heartIcon.setImageResource(R.mipmap.ic_blood_heart);
			} else if (hearttarget == BloodGlucoseRecordInfo.Target.HIGH) {
				recordViewHolder.heartRate.setTextColor(context.getResources()
						.getColor(R.color.blood_high));
				recordViewHolder.heartIcon.setImageResource(R.mipmap.ic_blood_heart_red);
			}
			
			break;
		}
		return convertView;
	}
}
