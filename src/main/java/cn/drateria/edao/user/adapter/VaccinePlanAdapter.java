/*
 * Shows a vaccination schedule of VaccineInfo entries with two check boxes per row, one marking
 * the dose as given and one turning on a reminder alarm for the inoculation date. Both boxes write
 * directly into the shared VaccineInfo objects, and saveState stores those two flags in
 * SharedPreferences, keyed by vaccine name. On every bind the listeners are attached before
 * setChecked, so a recycled box always notifies the listener for the row it now shows, never for
 * the row it showed before.
 */
package cn.drateria.edao.user.adapter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.entity.VaccineInfo;

import com.sellavo.library.util.DateFormatUtil;

import java.text.ParseException;
import java.util.List;

public class VaccinePlanAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater layoutInflater;

	private List<VaccineInfo> vaccineInfos;

	public VaccinePlanAdapter(Context context, List<VaccineInfo> vaccineInfos) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.vaccineInfos = vaccineInfos;
	}

	@Override
	public int getCount() {
		return vaccineInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return vaccineInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (null == convertView) {
			convertView = layoutInflater.inflate(R.layout.vaccine_plan_item, null);
			viewHolder = new ViewHolder();
			viewHolder.timeTag = (TextView) convertView.findViewById(R.id.time_tag);
			viewHolder.vaccineName = (TextView) convertView
					.findViewById(R.id.vaccine_name);
			viewHolder.noculationDate = (TextView) convertView
					.findViewById(R.id.noculation_date);
			viewHolder.okBtn = (CheckBox) convertView.findViewById(R.id.ok);
			viewHolder.remindBtn = (CheckBox) convertView.findViewById(R.id.clock);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.timeTag.setVisibility(View.VISIBLE);
		viewHolder.timeTag.setText(vaccineInfos.get(position).getTime_tag());
		viewHolder.vaccineName.setText(vaccineInfos.get(position)
				.getVaccineName());
		viewHolder.noculationDate.setText(vaccineInfos.get(position)
				.getNoculationDate());
		// Set before the setChecked below, so if a recycled box changes state, setChecked calls
		// this new listener, which stores the value the item already holds.
		viewHolder.okBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							vaccineInfos.get(position).setOk(true);
						} else {
							vaccineInfos.get(position).setOk(false);
						}
					}
				});
		if (vaccineInfos.get(position).isOk()) {
			viewHolder.okBtn.setChecked(true);
		} else {
			viewHolder.okBtn.setChecked(false);
		}
		// As above, setChecked fires this listener only when a recycled box's state differs.
		// Binding then passes the item's own value, so the listener returns without touching the alarm.
		viewHolder.remindBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Returns early when the state is unchanged, so scheduling and cancelling
						// happen only on a real change by the user.
						if (vaccineInfos.get(position).isRemind() == isChecked) {
							return;
						}
						vaccineInfos.get(position).setRemind(isChecked);

						Intent intent = new Intent("something");
						// The position is used as the request code, so each row has its own
						// PendingIntent; for example, unchecking row 3 builds the intent again
						// with code 3 and cancels the alarm that row set.
						PendingIntent pi = PendingIntent.getBroadcast(context,
								position, intent, 0);
						AlarmManager am = (AlarmManager) context
								.getSystemService(Context.ALARM_SERVICE);
						if (isChecked) {
							// The alarm fires as the row's vaccination day begins, at once for a
							// day that has passed.
							try {
								// The date text is parsed with a year, month, day pattern into
								// epoch milliseconds, which RTC_WAKEUP treats as wall-clock time.
								am.set(AlarmManager.RTC_WAKEUP, DateFormatUtil.parseStringToMs(
										vaccineInfos.get(position).getNoculationDate(), "yyyy年M月d日"), pi);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						} else {
							am.cancel(pi);
						}

					}
				});
		if (vaccineInfos.get(position).isRemind()) {
			viewHolder.remindBtn.setChecked(true);
		} else {
			viewHolder.remindBtn.setChecked(false);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView timeTag;
		TextView vaccineName;
		TextView noculationDate;
		CheckBox okBtn;
		CheckBox remindBtn;
	}
	
	/**
	 * Writes two booleans per entry, under the vaccine name plus "ok" and plus "remind", so
	 * entries that share a name overwrite each other's keys. commit writes them synchronously on
	 * the calling thread.
	 */
	public void saveState(){
		SharedPreferences sharedPreferences=context.getSharedPreferences("vaccineplansetting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sharedPreferences.edit();
		for(VaccineInfo vaccineInfo:vaccineInfos){
			editor.putBoolean(vaccineInfo.getVaccineName()+"ok", vaccineInfo.isOk());
			editor.putBoolean(vaccineInfo.getVaccineName()+"remind", vaccineInfo.isRemind());
		}
		editor.commit();
	}

}
