/*
 * Displays a read-only chat record in a pull-to-refresh list. Without a "sessionId" extra it shows
 * only the single message passed in "model". With one, it first fetches the session's initial
 * messages and user ids, and when that request finishes it fetches history page by page. Both
 * network callbacks change the shared modelList behind the adapter. The sender ids from the first
 * call decide the item tags used for history. Pulling down reloads page 1, and pulling up requests
 * the next page.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.OthersChatAdapter;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.ChatModel;
import cn.drateria.edao.user.entity.InterrogationInfoModel;
import cn.drateria.edao.user.entity.MessageContainerModel;
import cn.drateria.edao.user.entity.User;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OthersChatActivity extends ParentActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2 {
	private PullToRefreshListView refreshListView;
	private OthersChatAdapter adpter;
	private List<MessageContainerModel> modelList;
	/**
	 * reciveId and sendId come from the session's user list and are used to tag history messages;
	 * both stay null until getInitMessage succeeds.
	 */
	private String token, sessionID, reciveId, sendId;
	private ListView listView;
	private MessageContainerModel model;
	/**
	 * Next history page to request, counting from 1. It is incremented before a pull-up request
	 * and stepped back if that request fails.
	 */
	private int page = 1;
	/**
	 * History entries currently in modelList, kept apart so a page-1 reload can remove exactly
	 * them while keeping the initial messages.
	 */
	private List<MessageContainerModel> historyList = new ArrayList<MessageContainerModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_others_chat);
		token = mainApplication.getUserInfoModel().getToken();
		Intent intent = getIntent();
		sessionID = intent.getStringExtra("sessionId");
		model = (MessageContainerModel) intent.getSerializableExtra("model");
		findViewById(R.id.return_btn).setOnClickListener(this);
		findViewById(R.id.commitBtn).setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.title);
		// initView must run before getInitMessage, because the callbacks add to modelList and
		// notify adpter.
		initView();
		if (TextUtils.isEmpty(sessionID)) {
			title.setText("消息详情");
		} else {
			title.setText("问诊记录");
			getInitMessage();
		}

	}

	private void initView() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		refreshListView.setOnRefreshListener(this);
		listView = refreshListView.getRefreshableView();
		modelList = new ArrayList<MessageContainerModel>();
		// The passed message is optional; without it the list starts empty.
		if (model != null) {
            modelList.add(model);
        }
		adpter = new OthersChatAdapter(OthersChatActivity.this, modelList);
		listView = refreshListView.getRefreshableView();
		adpter.setListView(listView);
		listView.setAdapter(adpter);
		if (modelList.size() > 1) {
            listView.setSelection(modelList.size() - 1);
        }
	}

	/**
	 * 获取初始的聊天消息
	 */
	private void getInitMessage() {
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.url = "http://api.example:3000/iface/token/message/session";
		requestInfo.headers.put("token", token);
		requestInfo.params.put("sessionid", sessionID);
		httpTools.post(requestInfo, new HttpCallback() {
			@Override
			public void onError(Exception e) {
			}

			@Override
			public void onStart() {
				if (spotsDialog != null && !spotsDialog.isShowing()) {
                    spotsDialog.show();
                }
			}

			@Override
			public void onFinish() {
				if (spotsDialog != null && spotsDialog.isShowing()) {
					spotsDialog.dismiss();
					adpter.notifyDataSetChanged();
				}
				// Starting the history request here means it begins only after the session call
				// completes, so when that call succeeded reciveId and sendId are already set
				// before history items are tagged.
				getMessageList();
			}

			@Override
			public void onResult(String string) {
				LogUtil.error("onResult:" + string);
				try {
					// str[0] is the status checked by isOK and str[1] is the payload.
					String[] str = parseJson(string);
					if (BaseSimpleConstants.isOK(str[0])) {
						InterrogationInfoModel info = gson.fromJson(
								str[1], InterrogationInfoModel.class);
						List<User> users = info.getUsers();
						// The first user is treated as the sender and the second as the receiver,
						// so the list must hold at least two users.
						reciveId = users.get(1).getUid();
						sendId = users.get(0).getUid();
						List<ChatModel> chatModels = info.getInitMessage();
						for (int i = 0; i < chatModels.size(); i++) {
							MessageContainerModel model = new MessageContainerModel();
							model.setSend(sendId);
							// Only TEXT and RECODER messages are kept and tagged 1. Each one is
							// inserted at index 0, which reverses the server order: server A, B, C
							// becomes C, B, A, ahead of any passed model.
							if (chatModels.get(i).getMsgType() == ChatModel.MsgType.TEXT
									|| chatModels.get(i).getMsgType() == ChatModel.MsgType.RECODER) {
								chatModels.get(i).setItemTag(1);
								model.setContent(chatModels.get(i));
								LogUtil.error("content:"
										+ String.valueOf(chatModels.get(i)));
								LogUtil.error("content2:" + model.getContent());
								LogUtil.error("content3:" + model);
								LogUtil.error("model:"
										+ model.getContent().getContent());
								modelList.add(0, model);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onCancelled() {
			}

			@Override
			public void onLoading(long count, long current) {
			}

		});

	}

	/**
	 * 获取聊天记录
	 */
	private void getMessageList() {
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.url = "http://api.example:3000/iface/token/message/history";
		requestInfo.headers.put("token", token);
		requestInfo.params.put("sessionid", sessionID);
		requestInfo.params.put("page", "" + page);
		httpTools.post(requestInfo, new HttpCallback() {
			@Override
			public void onError(Exception e) {
				// Undoes the increment from onPullUpToRefresh so the next pull-up retries the same
				// page; page 1 is never lowered.
				if (page > 1) page--;
			}

			@Override
			public void onStart() {
				LogUtil.error("onStart");
				if (spotsDialog != null && !spotsDialog.isShowing()) {
					spotsDialog.show();
				}
			}

			@Override
			public void onFinish() {
				if (spotsDialog != null && spotsDialog.isShowing()) {
					spotsDialog.dismiss();
				}
				// Refreshes the adapter and ends the pull indicator whether or not the result was
				// parsed.
				adpter.notifyDataSetChanged();
				refreshListView.onRefreshComplete();
			}

			@Override
			public void onResult(String string) {
				LogUtil.error("onResult:" + string);
				try {
					String[] str = parseJson(string);
					if (BaseSimpleConstants.isOK(str[0])) {
						// The payload's "result" field holds a JSON array, which is parsed into
						// message models through a TypeToken.
						String result = new JSONObject(str[1])
								.getString("result");
						List<MessageContainerModel> lists = gson
								.fromJson(
										result,
										new TypeToken<List<MessageContainerModel>>() {
										}.getType());
						List<MessageContainerModel> temp = new ArrayList<MessageContainerModel>();
						for (MessageContainerModel model : lists) {
							// Entries without content are dropped. A sender equal to reciveId gets
							// tag 2, one equal to sendId gets tag 1, and any other sender gets tag
							// 2. Because reciveId is checked first, tag 2 wins if the two ids are
							// equal.
							if (model.getContent() != null) {
								if (model.getSend().equals(reciveId)) {
									model.getContent().setItemTag(2);
								} else if (model.getSend().equals(sendId)) {
									model.getContent().setItemTag(1);
								} else {
									model.getContent().setItemTag(2);
								}
								temp.add(model);
							}
						}
						// A page-1 load replaces the history loaded earlier: removeAll drops those
						// entries from modelList by equals, leaving the initial messages. Later
						// pages append after what is already there.
						if (page == 1) {
							modelList.removeAll(historyList);
							historyList.clear();
						}
						historyList.addAll(temp);
						modelList.addAll(temp);
						refreshListView.onRefreshComplete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onCancelled() {
			}

			@Override
			public void onLoading(long count, long current) {
			}

		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.return_btn:
			screenManager.popActivity(this);
			break;

		default:
			break;
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Resetting to 1 makes onResult clear the earlier history before appending the fresh first
		// page.
		page = 1;
		getMessageList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// The page is raised before the request, so getMessageList sends the new value; onError
		// lowers it again on failure.
		page += 1;
		getMessageList();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(ToolsUtil.getClassName(OthersChatActivity.class));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(ToolsUtil.getClassName(OthersChatActivity.class));
	}
}
