/*
 * Shows the user's family members in a swipe list, lets the user delete one by swiping, and lets
 * the user add one through another screen. initDate binds the list to an adapter that shares the
 * list field, installs a single red delete swipe action, and fetches the members with the stored
 * token. A deletion posts the member's uuid and drops the matching entry locally only after the
 * server reports success. An addition comes back through onActivityResult as a serialized model
 * that is appended to the list. Each change sets a flag on the application object, so other code
 * can tell the family data changed.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.ManageFamilyMembersAdapter;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.Familymodel;
import cn.drateria.edao.user.view.swipemenulistview.SwipeMenu;
import cn.drateria.edao.user.view.swipemenulistview.SwipeMenuCreator;
import cn.drateria.edao.user.view.swipemenulistview.SwipeMenuItem;
import cn.drateria.edao.user.view.swipemenulistview.SwipeMenuListView;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.google.gson.reflect.TypeToken;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 管理家庭成员
 *
 */
public class ManagerFamilyMemberActivity extends ParentActivity implements View.OnClickListener {
	private View view;
	private SwipeMenuListView listView;
	private ManageFamilyMembersAdapter adapter;
	/**
	 * Backing data for the adapter; getFamilyList replaces it with the parsed response and hands
	 * the same reference to the adapter, so later local removals and additions show after
	 * notifyDataSetChanged.
	 */
	private List<Familymodel> list;
	/**
	 * Set in getFamilyList and reused for deleteMember's header, so the fetch has to run first,
	 * which initDate ensures.
	 */
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_family_members);
		applySelectedColor(getResources().getColor(R.color.top_bar_main));
		ImageView returnBtn = (ImageView) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(this);
		TextView text = (TextView) findViewById(R.id.title);
		text.setText("家庭成员管理");
		TextView commit = (TextView) findViewById(R.id.commitBtn);
		commit.setVisibility(View.GONE);
		initDate();
	}

	private void initDate() {
		view = findViewById(R.id.add);
		view.setOnClickListener(this);
		listView = (SwipeMenuListView) findViewById(R.id.my_family_list);
		list = new ArrayList<Familymodel>();
		adapter = new ManageFamilyMembersAdapter(this, list);
		listView.setAdapter(adapter);
		// Each row gets exactly one swipe item, so the listener below ignores index.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
				openItem.setBackground(R.drawable.bg_red_no_circle);
				// 56 dp converted to pixels, e.g. 112 px on a density-2.0 screen.
				openItem.setWidth(dp2px(56));
				openItem.setTitle("删除");
				openItem.setTitleSize(14);
				openItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(openItem);
			}
		};
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				LogUtil.error("position:" + position);
				// position indexes list directly, which matches the row order because the adapter
				// shows that same list.
				deleteMember(list.get(position).getUuid());
				return false;
			}
		});
		getFamilyList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.add:
				Intent intent = new Intent(this, FamilyAddActivity.class);
				// 3000 is the request code that onActivityResult matches to append the returned
				// member.
				startActivityForResult(intent, 3000);
				break;
			case R.id.return_btn:
				screenManager.popActivity(this);
				break;
		}
	}

	//获取添加过的列表
	private void getFamilyList() {
		MainApplication application = (MainApplication) getApplicationContext();
		// The token is cached in the field here so deleteMember can send it later.
		token = application.getUserInfoModel().getToken();
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.url = "http://api.example:3000/iface/token/user/family";
		requestInfo.headers.put("token", token);
		httpTools.get(requestInfo, new HttpCallback() {
			@Override
			public void onLoading(long count, long current) {

			}

			@Override
			public void onStart() {
				spotsDialog.show();
			}

			@Override
			public void onFinish() {
				spotsDialog.dismiss();
			}

			@Override
			public void onResult(String string) {
				try {
					LogUtil.error("接收到的信息" + string);
					String[] str = parseJson(string);
					boolean isok = BaseSimpleConstants.isOK(str[0]);
					if (isok) {
						// The field gets a new object rather than being filled, so setList is
						// needed to point the adapter at it; on a non-OK status the old list stays
						// shown.
						list = gson.fromJson(str[1], new TypeToken<ArrayList<Familymodel>>() {
						}.getType());
						adapter.setList(list);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Exception error) {
				Toast.makeText(ManagerFamilyMemberActivity.this, "获取家庭成员失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled() {

			}
		});
	}

	//删除家庭成员，删除掉对应列表里的某项成员，param:token,家庭关系id

	private void deleteMember(final String familyId) {
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.url = "http://api.example:3000/iface/token/user/family/del";
		requestInfo.headers.put("token", token);
		// familyId is the uuid of the swiped row's member.
		requestInfo.params.put("familyId", familyId);
		httpTools.post(requestInfo, new HttpCallback() {
			@Override
			public void onLoading(long count, long current) {

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onResult(String string) {
				try {
					String[] str = parseJson(string);
					boolean isok = BaseSimpleConstants.isOK(str[0]);
					if (isok) {
						// Matches by uuid rather than the swiped position, so the right entry goes
						// even if the list changed while the request was pending; only the first
						// match is removed.
						for (int i = 0; i < list.size(); i++) {
							if (TextUtils.equals(familyId, list.get(i).getUuid())) {
								list.remove(i);
								break;
							}
						}
						adapter.notifyDataSetChanged();
						mainApplication.setIschangedFamilydoctor(true);
						Toast.makeText(ManagerFamilyMemberActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ManagerFamilyMemberActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Exception error) {
				Toast.makeText(ManagerFamilyMemberActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled() {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.error("返回的家庭成员");
		// Request code 1023 refetches the whole list from the server instead of patching it
		// locally.
		if (resultCode == RESULT_OK && requestCode == 1023) {
			getFamilyList();
			mainApplication.setIschangedFamilydoctor(true);
		} else if (resultCode == RESULT_OK && requestCode == 3000) {
			// The add screen returns the new member as a serialized extra named model; it is
			// appended at the end without a refetch, so it stays last until the next fetch.
			Familymodel familymodel = (Familymodel) data.getSerializableExtra("model");
			list.add(familymodel);
			adapter.notifyDataSetChanged();
			mainApplication.setIschangedFamilydoctor(true);
		}
	}

	//单位换算
	private int dp2px(int dp) {
		// The cast truncates toward zero; 56 dp at density 1.5 gives 84 px.
		return (int) TypedValue
				.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP,
						dp,
						this.getResources().getDisplayMetrics()
				);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page analytics start here and end in onPause, keyed by the class name.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(ToolsUtil.getClassName(ManagerFamilyMemberActivity.class));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(ToolsUtil.getClassName(ManagerFamilyMemberActivity.class));
	}
}
