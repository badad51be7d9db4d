/*
 * Lists family messages. Each row shows the message text and its time, which is turned into a Date
 * from an epoch-millisecond value and formatted by DateTimeUtil.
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
import cn.drateria.edao.user.entity.MessageContainerModel;
import cn.drateria.edao.user.utils.DateTimeUtil;

import com.sellavo.library.util.LogUtil;
import com.sellavo.library.widget.MethodCode;

import java.util.Date;
import java.util.List;

public class MainFamilyMessageAdapter extends BaseAdapter {
	private Context context;
	private List<MessageContainerModel> list;
	private LayoutInflater layoutInflater;
	/**
	 * These view fields are overwritten on each getView call and describe only the row bound last.
	 */
	private TextView content, time;
	private ImageView icon;

	public MainFamilyMessageAdapter(Context context, List<MessageContainerModel> list) {
		this.context = context;
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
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
			view = layoutInflater.inflate(R.layout.main_message_item, null);
		}
		content = (TextView) MethodCode.getAdapterView(view, R.id.content);
		icon = (ImageView) MethodCode.getAdapterView(view, R.id.icon);
		time = (TextView) MethodCode.getAdapterView(view, R.id.date);

		MessageContainerModel messageContainerModel = list.get(i);
		LogUtil.error("date1："+messageContainerModel.getTime());
		LogUtil.error("date:"+Long.valueOf(messageContainerModel.getTime()));
		// Date(long) reads the value as milliseconds since the epoch, so 1000 means one second
		// after it; a value in seconds would show a time far too early.
		Date date1=new Date(Long.valueOf(messageContainerModel.getTime()));
		LogUtil.error("tiem:"+date1.getTime());
		String date1111= DateTimeUtil.getCurrentDate2(date1);
		LogUtil.error("date111："+date1111);
		time.setText(date1111);
		// The text comes from the message's nested content object, so both the message content and
		// its inner content must be non-null.
		content.setText(list.get(i).getContent().getContent());

		return view;
	}
}
