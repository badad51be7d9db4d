/*
 * Binds forum posts from a shared list into rows that show the author, a relative time, a featured
 * badge, praise and comment counts, the text and up to three thumbnails. Whether the current user
 * already praised a post comes from a local table, looked up by post uuid each time a row is
 * bound. Tapping the praise count posts to the server with the user's token. On success, or on the
 * already-praised code, the row view, the model and the local table are updated together. Tapping
 * the comment count opens the comment screen for that post, and tapping a thumbnail shows it full
 * screen in a zoom popup.
 */
package cn.drateria.edao.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.activity.CommentPublishActivity;
import cn.drateria.edao.user.activity.DiseaseFriendActivity;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.db.PostTableOperater;
import cn.drateria.edao.user.entity.DiseaseFriendPostingModel;
import cn.drateria.edao.user.entity.PostInfoModel;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.BitmapTools;
import com.android.volley.ext.tools.HttpTools;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.DateFormatUtil;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.widget.ZoomPopupWindow;

import java.text.ParseException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiseaseFriendMainAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied: successful praises write the new count back into these
	 * models, so a later rebind shows it.
	 */
	private List<DiseaseFriendPostingModel> list;
	private BitmapTools bitmapTools;
	private HttpTools httpTools;
	private PostTableOperater operater;
	/**
	 * Read once in the constructor from the application's user info and sent as a header on every
	 * praise request; a later login change is not picked up by this adapter.
	 */
	private String token;
	private OnNiceBtnClickListener onNiceBtnClickListener;

	public void setOnNiceBtnClickListener(OnNiceBtnClickListener onNiceBtnClickListener){
		this.onNiceBtnClickListener=onNiceBtnClickListener;
	}

	/**
	 * The application context must be a MainApplication with user info set, or the cast and
	 * getToken call fail here.
	 */
	public DiseaseFriendMainAdapter(Context context, List<DiseaseFriendPostingModel> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		bitmapTools = new BitmapTools(context);
		httpTools = new HttpTools(context);
		MainApplication application = (MainApplication) context.getApplicationContext();
		token = application.getUserInfoModel().getToken();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public DiseaseFriendPostingModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled view is reused only when its holder was built for this same position; for any
		// other position a fresh row is inflated.
		if (convertView == null || ((ViewHolder) convertView.getTag()).pos != position) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.diseasa_friend_main_item, null);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.diseasa_friend_main_icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.diseasa_friend_main_name);
			viewHolder.nice = (TextView) convertView.findViewById(R.id.diseasa_friend_main_nice);
			viewHolder.goodIcon = (ImageView) convertView.findViewById(R.id.good_icon);
			viewHolder.comment = (TextView) convertView.findViewById(R.id.diseasa_friend_main_comment);
			viewHolder.title = (TextView) convertView.findViewById(R.id.diseasa_friend_main_title);
			viewHolder.content = (TextView) convertView.findViewById(R.id.diseasa_friend_main_content);
			viewHolder.images = new ImageView[]{(ImageView) convertView.findViewById(R.id.diseasa_friend_main_image_1),
					(ImageView) convertView.findViewById(R.id.diseasa_friend_main_image_2),
					(ImageView) convertView.findViewById(R.id.diseasa_friend_main_image_3)
			};
			viewHolder.imageParent = (LinearLayout) convertView.findViewById(R.id.image_parent);
			//设置每个item的点击位置
			viewHolder.pos = position;

			viewHolder.time = (TextView) convertView.findViewById(R.id.diseasa_friend_main_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final DiseaseFriendPostingModel diseaseFriendPostingModel = getItem(position);

		String quintessence = diseaseFriendPostingModel.getQuintessence();
		// The featured icon shows only when quintessence is exactly "1"; null, empty or any other
		// value hides it. The isEmpty check keeps equals from running on null.
		if (!TextUtils.isEmpty(quintessence) && quintessence.equals("1")) {
			viewHolder.goodIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.goodIcon.setVisibility(View.GONE);
		}
		bitmapTools.display(viewHolder.icon, "http://public-files.example/" + diseaseFriendPostingModel.getPortrait(), R.mipmap.img_default_avata);
		// A null or empty nickname is replaced by a fixed placeholder label.
		if (TextUtils.isEmpty(diseaseFriendPostingModel.getNickName())) {
			viewHolder.name.setText("匿名");
		} else {
			viewHolder.name.setText(diseaseFriendPostingModel.getNickName());
		}

		// If the create time cannot be parsed, setText is skipped and a recycled row keeps its
		// previous time text.
		try {
			String time = DateFormatUtil.getApartNow(diseaseFriendPostingModel.getCreateTime());
			viewHolder.time.setText(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		operater = new PostTableOperater(context);
		LogUtil.error("帖子id" + diseaseFriendPostingModel.getUuid());

		// A null result means the post has no local record, which is treated as not praised.
		final PostInfoModel postInfoModel = operater.serchPost(diseaseFriendPostingModel.getUuid());
		//判断帖子是否被点赞
		final boolean[] isParise = {false};
		if (postInfoModel != null) {
			isParise[0] = postInfoModel.isparise();
			LogUtil.error("是否被点赞：" + isParise[0]);
		}

		if (isParise[0]) {
			viewHolder.nice.setClickable(false);
			Drawable drawable = context.getResources().getDrawable(R.mipmap.ic_nice_gray_pressed);
			// setCompoundDrawables uses the drawable's existing bounds, so the bounds are set
			// first or the icon would not be sized; the same holds for every icon swap below.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			viewHolder.nice.setCompoundDrawables(drawable, null, null, null);
		} else {
			viewHolder.nice.setClickable(true);

			Drawable drawable = context.getResources().getDrawable(R.mipmap.ic_nice_gray);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			viewHolder.nice.setCompoundDrawables(drawable, null, null, null);
		}

		// Starts from the server count. Each successful praise adds one locally, so a post at 5
		// shows 6 and the model stores 6.
		final int[] ppariseNum = {diseaseFriendPostingModel.getPraise()};
		LogUtil.error("ppariseNum:" + ppariseNum[0]);
		viewHolder.nice.setText(diseaseFriendPostingModel.getPraise() + "");
		final ViewHolder holder = viewHolder;
		viewHolder.nice.setOnClickListener(new View.OnClickListener() {//帖子点赞接口
			@Override
			public void onClick(View v) {
				RequestInfo requestInfo = new RequestInfo();
				requestInfo.url = "http://app-api.example:3000/iface/token/bbs/praise";
				requestInfo.headers.put("token", token);
				requestInfo.params.put("contentId", diseaseFriendPostingModel.getUuid());
				// The request sends the user's token in a header and the post uuid as contentId.
				httpTools.post(requestInfo, new HttpCallback() {
					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current) {

					}

					@Override
					public void onResult(String results) {
						LogUtil.error("帖子点赞：" + results);
						try {
							String[] jsonstrs = parseJson(results);
							// Success: marks the post praised, raises the count and switches to
							// the pressed icon. It then saves the state locally, inserting a
							// record when none existed at bind time and updating the existing one
							// otherwise.
							if (BaseSimpleConstants.isOK(jsonstrs[0])) {
								LogUtil.error("ppariseNum:" + ppariseNum[0]);
								isParise[0] = true;
								ppariseNum[0]++;
								diseaseFriendPostingModel.setPraise(ppariseNum[0]);
								holder.nice.setText(ppariseNum[0] + "");
								Drawable drawable = context.getResources().getDrawable(R.mipmap.ic_nice_gray_pressed);
								drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
								holder.nice.setCompoundDrawables(drawable, null, null, null);

								if (postInfoModel == null) {
									PostInfoModel postInfoModel = new PostInfoModel();
									postInfoModel.setUid(diseaseFriendPostingModel.getUuid());
									postInfoModel.setIsparise(true);
									operater.insertPost(postInfoModel);
								} else {
									operater.updateParisePost(diseaseFriendPostingModel.getUuid());
								}

							} else if ("E0012".equals(jsonstrs[0])) {
								isParise[0] = true;
								if (postInfoModel == null) {
									PostInfoModel postInfoModel = new PostInfoModel();
									postInfoModel.setUid(diseaseFriendPostingModel.getUuid());
									postInfoModel.setIsparise(true);
									operater.insertPost(postInfoModel);
								}
								holder.nice.setClickable(false);
								Drawable drawable = context.getResources().getDrawable(R.mipmap.ic_nice_gray_pressed);
								drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
								holder.nice.setCompoundDrawables(drawable, null, null, null);
								Toast.makeText(context, "已赞", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Exception e) {

					}

					@Override
					public void onCancelled() {

					}

					@Override
					public void onFinish() {

					}
				});
				// The listener fires only if the row was not yet praised when the click ran.
				// setOnNiceBtnClickListener must have been called first, or this throws
				// NullPointerException.
				if(!isParise[0])
					onNiceBtnClickListener.onNiceBtnClick();
			}
		});

		// Must follow setOnClickListener, which makes the view clickable again; without this line
		// an already-praised post could be tapped.
		viewHolder.nice.setClickable(!isParise[0]);
		viewHolder.comment.setText(diseaseFriendPostingModel.getCommentCount() + "");
		viewHolder.comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CommentPublishActivity.class);
				// The model is passed as an intent extra, so it must be Serializable or
				// Parcelable.
				intent.putExtra("postModel", diseaseFriendPostingModel);
				((DiseaseFriendActivity) context).startActivityForResult(intent, 40000);
			}
		});
		viewHolder.title.setText(diseaseFriendPostingModel.getTitle());
		viewHolder.content.setText(diseaseFriendPostingModel.getContent());
		// The image strip shows only for a non-null, non-empty url list; otherwise it is hidden
		// and takes no space.
		if (diseaseFriendPostingModel.getUrl() != null && diseaseFriendPostingModel.getUrl().size() != 0) {
			viewHolder.imageParent.setVisibility(View.VISIBLE);
			//控制图片框内图片显示 图片列表不一定有值，要按顺序设置imageview
			for (int i = 0; i < viewHolder.imageParent.getChildCount(); i++) {
				ImageView imageView = (ImageView) viewHolder.imageParent.getChildAt(i);
				// Reset first, because a recycled row may have hidden this slot in an earlier
				// bind.
				imageView.setVisibility(View.VISIBLE);
				//图片列表有值，显示图片
				if (i < diseaseFriendPostingModel.getUrl().size()) {
					final String url = diseaseFriendPostingModel.getUrl().get(i).getUrl();
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LogUtil.error("帖子列表:" + url);
							//弹窗显示大图
							ZoomPopupWindow zoomPopupWindow = new ZoomPopupWindow(context);
							// The popup gets the full address, built with the same host prefix as
							// the thumbnail.
							zoomPopupWindow.showMatchScreen("http://public-files.example/" + url);
						}
					});
					bitmapTools.display(imageView, "http://public-files.example/" + url, R.mipmap.img_deletion_image);
				} else {
					//图片列表没有值，隐藏imageview
					imageView.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			viewHolder.imageParent.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches one row's child views. pos ties the holder to the position it was built for.
	 */
	private class ViewHolder {
		ImageView icon;
		TextView name;
		TextView nice;
		TextView comment;
		ImageView goodIcon;
		TextView title;
		TextView content;
		ImageView images[];
		LinearLayout imageParent;
		TextView time;

		int pos;
	}

	/**
	 * Returns the code at index 0 and the content text at index 1. getString throws JSONException
	 * when either key is missing, and onResult catches it.
	 */
	public String[] parseJson(String result) throws JSONException {
		JSONObject jsonObject = new JSONObject(result);
		String code=jsonObject.getString("code");
		String message=jsonObject.getString("content");
		return new String[]{code,message};
	}

	/**
	 * Called when the praise count is tapped on a post not yet praised.
	 */
	public interface OnNiceBtnClickListener{
		public void onNiceBtnClick();
	}
}
