/*
 * Shows one row per MessageContainerModel as a conversation summary, with the sender's name and
 * avatar, a preview of the message, its time and an unread marker. For any sender other than
 * "manager", each bind posts a user lookup with the sender id through HttpTools. When the JSON
 * reply arrives, the name and avatar are written into the ViewHolder captured when the request was
 * made. A view is reused only when its tag holds the same position as the one requested, so while
 * scrolling most rows are inflated fresh. The message type chooses the preview text, and types not
 * listed leave it null.
 */
package cn.drateria.edao.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.entity.ChatModel;
import cn.drateria.edao.user.entity.MessageContainerModel;
import cn.drateria.edao.user.entity.User;
import cn.drateria.edao.user.utils.DateTimeUtil;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.BitmapTools;
import com.android.volley.ext.tools.HttpTools;
import com.google.gson.Gson;
import com.sellavo.library.util.LogUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SlideMenuAdapter extends BaseAdapter {
	private Context context;
	private List<MessageContainerModel> list;
	private LayoutInflater inflater;
	private BitmapTools bitmapTools;

	public SlideMenuAdapter(Context context, List<MessageContainerModel> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Reuse needs a recycled view that was built for this same position; for example, a view
		// inflated for row 2 and offered for row 5 is dropped and a new one is inflated. pos is
		// written only on inflate, so a view that is kept always shows the same row.
		if (null == convertView || ((ViewHolder) convertView.getTag()).pos != position) {
			convertView = inflater.inflate(R.layout.slide_menu_list, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.doctorNameText = (TextView) convertView
					.findViewById(R.id.doctorNameText);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			viewHolder.newMassageTg = (ImageView) convertView
					.findViewById(R.id.new_massage_tag);
			viewHolder.date = (TextView) convertView.findViewById(R.id.date);
			viewHolder.pos = position;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final MessageContainerModel messageContainerModel = list.get(position);
		LogUtil.error("time:" + messageContainerModel.getTime());
		LogUtil.error("type:" + messageContainerModel.getType());
		// Time is expected as epoch milliseconds in a decimal string; an empty value or the
		// literal text "null" leaves the date view untouched.
		if (!TextUtils.isEmpty(messageContainerModel.getTime()) && !messageContainerModel.getTime().equals("null")) {
			long d = Long.valueOf(messageContainerModel.getTime());
			Date date = new Date(d);
			viewHolder.date.setText(DateTimeUtil.getCurrentDate2(date));
		}
		
		final String doctorId = messageContainerModel.getSend();
		// getSend must not be null here. The "manager" sender gets a fixed name and a bundled
		// icon, and no network request is made.
		if(doctorId.equals("manager")){
			viewHolder.doctorNameText.setText("小e助手");
			viewHolder.image.setImageResource(R.mipmap.img_e_small);
		}else{
			// A new request is built on every bind, so scrolling back to a row fetches the same
			// user again.
			RequestInfo requestInfo_user = new RequestInfo();
			requestInfo_user.url = "http://api.example:3000/iface/user";
			requestInfo_user.params.put("uid", doctorId);
			final ViewHolder holder=viewHolder;
			new HttpTools(context).post(requestInfo_user, new HttpCallback() {
				
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onResult(String result) {
					LogUtil.error("slideMenuadapter:"+result);
					Gson gson = new Gson();
					try {
						// The reply's "content" field holds the User as a JSON string, which Gson
						// then maps to User; an empty nickname shows placeholder text.
						JSONObject jsonObject=new JSONObject(result);
						LogUtil.error("slideMenuadapter:"+jsonObject.getString("content"));
						User user = gson.fromJson(jsonObject.getString("content"), User.class);
						if(TextUtils.isEmpty(user.getNickName())){
							holder.doctorNameText.setText("匿名");
						}else{
							holder.doctorNameText.setText(user.getNickName());
						}
						bitmapTools.display(holder.image, "http://images.example/"
								+ user.getPortrait(), R.mipmap.img_default_avata);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onLoading(long total, long current) {
					
				}
				
				@Override
				public void onFinish() {
					
				}
				
				@Override
				public void onError(Exception ex) {
					
				}
				
				@Override
				public void onCancelled() {
					
				}
			});
		}
		LogUtil.error(""+position);
		String content = null;
		// Image, voice and web-link messages show fixed bracketed labels, while text and
		// consultation messages show their own content.
		if (messageContainerModel.getContent().getMsgType() == ChatModel.MsgType.IMAGE) {
			content = "[图片信息]";
		} else if (messageContainerModel.getContent().getMsgType() == ChatModel.MsgType.RECODER) {
			content = "[语音信息]";
		} else if (messageContainerModel.getContent().getMsgType() == ChatModel.MsgType.WEB) {
			content = "[网页链接]";
		} else if (messageContainerModel.getContent().getMsgType() == ChatModel.MsgType.TEXT) {
			content = messageContainerModel.getContent().getContent();
		} else if (messageContainerModel.getContent().getMsgType() == ChatModel.MsgType.CONSULTATION_PROJECT) {
			content = messageContainerModel.getContent().getContent();
		}
		viewHolder.content.setText(content);
		// The unread marker is shown only while the message's read flag is false.
		boolean read = messageContainerModel.getContent().isRead();
		if (read) {
			viewHolder.newMassageTg.setVisibility(View.GONE);
		} else {
			viewHolder.newMassageTg.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * pos records the row index the view was inflated for, and the reuse check in getView compares
	 * against it.
	 */
	public static class ViewHolder {
		public ImageView image;
		public ImageView newMassageTg;
		public TextView date;
		public TextView content;
		public TextView doctorNameText;
		public int pos;
	}

}
