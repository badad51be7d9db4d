/*
 * Renders AppraiseModel entries as review rows: the reviewer's avatar and nickname, how long ago
 * the review was made, a rating tag and the comment. View lookups are stored in instance fields
 * instead of a per-row holder, so they run again on every getView call and, between calls, refer
 * only to the views of the last row bound. ismaxLine is fixed at construction and decides whether
 * the comment view keeps its line setting from the layout or is switched to multi-line.
 */
package cn.drateria.edao.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.entity.AppraiseModel;

import com.android.volley.ext.tools.BitmapTools;
import com.sellavo.library.util.DateFormatUtil;
import com.sellavo.library.widget.CircleImageView;

import java.text.ParseException;
import java.util.List;

public class UserEvalutionListAdapter extends BaseAdapter {

	private Context context;
	private List<AppraiseModel> list;

	private LayoutInflater layoutInflater;
	/**
	 * These view fields are overwritten on each getView call and are meaningful only inside that
	 * call.
	 */
	private CircleImageView userHeader;
	private TextView userName;
	private TextView tag;
	private TextView answerTime;
	private TextView problemDescription;

	private boolean ismaxLine;

	private BitmapTools bitmapTools;

	public UserEvalutionListAdapter(Context context, List<AppraiseModel> list,
			boolean ismaxLine) {
		this.context = context;
		this.list = list;
		this.ismaxLine = ismaxLine;
		layoutInflater = LayoutInflater.from(context);
		bitmapTools = new BitmapTools(context);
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = layoutInflater.inflate(R.layout.user_evaluation_list_item,
					null);
		}
		userHeader = (CircleImageView) convertView.findViewById(R.id.user_header);
		userName = (TextView) convertView.findViewById(R.id.user_name);
		tag = (TextView) convertView.findViewById(R.id.tag);
		answerTime = (TextView) convertView.findViewById(R.id.answer_time);
		problemDescription = (TextView) convertView
				.findViewById(R.id.problem_description);
		AppraiseModel appraiseModel = list.get(position);
		bitmapTools.display(userHeader, "http://images.example/"
				+ appraiseModel.getPortrait(), R.mipmap.img_default_avata);
		userName.setText(appraiseModel.getNickname());
		String time = appraiseModel.getCreateTime();
		try {
			answerTime.setText(DateFormatUtil.getApartNow(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// This call sets the final text whatever the call above did: the time relative to now on
		// success, or the raw createTime string when parsing fails.
		try {
			answerTime.setText(DateFormatUtil.getApartNow(appraiseModel
					.getCreateTime()));
		} catch (ParseException e) {
			e.printStackTrace();
			answerTime.setText(appraiseModel.getCreateTime());
		}
		//1代表不好  2代表一般 3代表满意
		int state = appraiseModel.getNum();
		// Ratings 3, 2 and 1 get their own label and background; any other value, such as 0, is
		// shown the same way as 3.
		if (state == 3) {
			tag.setText("满意");
			tag.setBackgroundResource(R.drawable.bg_evalution_good);
		} else if (state == 2) {
			tag.setText("一般");
			tag.setBackgroundResource(R.drawable.bg_evalution_nomel);
		} else if (state == 1) {
			tag.setText("不好");
			tag.setBackgroundResource(R.drawable.bg_evalution_bad);
		} else {
			tag.setText("满意");
			tag.setBackgroundResource(R.drawable.bg_evalution_good);
		}
		// True keeps the view's existing line setting; false forces multi-line. Because the flag
		// is the same for the whole adapter, every row is treated the same way.
		if (ismaxLine) {
			problemDescription.setText(appraiseModel.getComment());
		} else {
			problemDescription.setSingleLine(false);
			problemDescription.setText(appraiseModel.getComment());
		}
		return convertView;
	}
}
