/*
 * Shows a spinner-style date picker in an AlertDialog and passes the confirmed date to a
 * SelectTimeCallback in two text forms. newDateView builds and shows a new dialog on each call,
 * and setCallback must be called before the user confirms, because the confirm handler calls the
 * callback directly.
 */
package com.sellavo.library.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.sellavo.library.R;

import java.util.Calendar;

public class DateDialog {
	private Context context;
	private SelectTimeCallback callback;
	
	public DateDialog(Context context) {
		this.context = context;
	}

	/**设置开放日期
	 * @param maxCalender 显示最大时间，如果不想设置最大显示时间传0
	 * @param minCalender 显示最小时间，如果不想设置最小显示时间传0
	 */
	public void newDateView(long maxCalender,long minCalender) {
		final Calendar c = Calendar.getInstance();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		View view = mLayoutInflater.inflate(R.layout.dialog_select_date, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		datePicker.setCalendarViewShown(false);
		// The picker opens on today's date, taken from c.
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
		// Zero means no bound, so passing 0 for both limits leaves the picker unbounded.
		if (minCalender!=0) {
			datePicker.setMinDate(minCalender);
		}
		if (maxCalender!=0) {
			datePicker.setMaxDate(maxCalender);
		}
		c.setTimeInMillis(System.currentTimeMillis());
		builder.setView(view);
		builder.setTitle("设置日期信息");
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// DatePicker months are zero-based, hence the +1, and the year is joined into the
				// format string rather than formatted. For example, month index 2 and day 5 give
				// "03月05日" and "-03-05".
				callback.select(String.format(datePicker.getYear() + "年" + "%02d月" + "%02d日", datePicker.getMonth() + 1, datePicker.getDayOfMonth()),
						String.format(datePicker.getYear() + "-" + "%02d-" + "%02d", datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
				dialog.cancel();
			}
		});
		builder.setNegativeButton("取  消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	public void setCallback(SelectTimeCallback callback) {
		this.callback = callback;
	}

	public interface SelectTimeCallback {
		/**
		 * Both strings carry the same date with month and day padded to two digits: chineseDate
		 * uses 年/月/日 suffixes, and isoDate uses the year-month-day form with hyphens.
		 */
		void select(String chineseDate, String isoDate);
	}
}
