/*
 * Shows monthly height records kept as raw maps, one row per map. Each row has the measured value,
 * the date, a reference value and a month label, all read by fixed keys.
 */
package cn.drateria.edao.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drateria.edao.user.R;

import com.sellavo.library.widget.MethodCode;

import java.util.List;
import java.util.Map;

public class HeightDataAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Each map is read by the keys data, date, nomel and month. Because Map is raw, the value
	 * types are not checked until getView casts them.
	 */
	private List<Map> list;
	private TextView myheight, date, nomel, monthAgo;

	public HeightDataAdapter(Context context, List<Map> list) {
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = layoutInflater.inflate(R.layout.height_month_item, null);
		}
		myheight = (TextView) MethodCode.getAdapterView(view, R.id.myheight);
		date = (TextView) MethodCode.getAdapterView(view, R.id.date);
		nomel = (TextView) MethodCode.getAdapterView(view, R.id.nomel_heigth);
		monthAgo = (TextView) MethodCode.getAdapterView(view, R.id.month_ago);

		// A value that is not a CharSequence throws ClassCastException here, and a missing key
		// yields null, which goes straight to setText.
		myheight.setText((CharSequence) list.get(i).get("data"));
		// The date value must be a String, a narrower type than the CharSequence the other keys
		// need.
		String date1 = (String) list.get(i).get("date");
		date.setText(date1);
		nomel.setText((CharSequence) list.get(i).get("nomel"));
		monthAgo.setText((CharSequence) list.get(i).get("month"));
		return view;
	}
}
