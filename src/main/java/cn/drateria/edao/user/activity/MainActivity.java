/*
 * Runs the main screen: a four-tab bottom bar that swaps fragments into one container, plus a
 * right-side sliding menu listing messages loaded from the chat database. onCreate registers a
 * local receiver for "sendmsg" broadcasts, builds the tab bar, shows tab 0, then builds the
 * sliding menu and fills its list. That order matters because initMenuData reads views inside the
 * menu that initSlidingMenu inflates. The message list is shared state: item clicks, the mark-all
 * and delete-all actions and incoming broadcasts all change it, and the session-click, mark-all,
 * delete-all and broadcast paths then refresh the adapter and the unread badge set up in
 * initTopClick. The login token is re-read on resume and after a login result, and is sent with
 * the add-doctor request that follows a QR scan.
 */
package cn.drateria.edao.user.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.SlideMenuAdapter;
import cn.drateria.edao.user.app.ParentFragmentActivity;
import cn.drateria.edao.user.db.ChatInfoHelper;
import cn.drateria.edao.user.entity.MessageContainerModel;
import cn.drateria.edao.user.fragment.DiscoverFragment;
import cn.drateria.edao.user.fragment.DoctorDiagosisHaveHistoryFragment;
import cn.drateria.edao.user.fragment.FamilyDoctorFragment;
import cn.drateria.edao.user.fragment.HelpFromExpert2Fragment;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.HttpTools;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.PhoneMsgUtil;
import com.sellavo.library.util.ScreenManager;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import zxing.activity.CaptureActivity;

public class MainActivity extends ParentFragmentActivity implements View.OnClickListener
{
	private FragmentManager fm;
	/**
	 * Tab views, labels and icons share one index from 0 to 3, the same index used for fragments
	 * and both icon arrays.
	 */
	private View[] bottomBtns;
	private TextView[] bottomTexts;
	private ImageView[] bottomImages;
	/**
	 * Each tab's fragment is created on first selection by setDefaultFragment and kept here, so
	 * returning to a tab reuses the same instance.
	 */
	private Fragment[] fragments = new Fragment[4];
	/**
	 * Index of the shown tab; it is -1 until setDefaultFragment first runs, so no tab index can
	 * match it before then.
	 */
	private int currentItem = -1;
	private int[] tab_image_normal = { R.mipmap.tab_ic_doctor_normal, R.mipmap.tab_ic_home_normal,
			R.mipmap.tab_ic_expert_normal, R.mipmap.tab_ic_discover_normal };
	private int[] tab_image_select = { R.mipmap.tab_ic_doctor_pressed, R.mipmap.tab_ic_home_pressed,
			R.mipmap.tab_ic_expert_pressed, R.mipmap.tab_ic_discover_pressed };
	private int tab_text_select = R.color.top_tab_select_true;
	private int tab_text_normal = R.color.top_tab_select_true;
	private SlideMenuAdapter slideMenuAdapter;
	private SlidingMenu slidingMenu;
	private View slideMenu;
	private View clickLayout;
	private ChatInfoHelper chatInfoHelper;
	private TextView emptyText;
	private TextView messageNum;
	/**
	 * Messages shown in the sliding menu, filled by initMenuData; click handlers and the broadcast
	 * receiver change it in place, then call notifyDataSetChanged.
	 */
	private List<MessageContainerModel> list;
	/**
	 * Read from the application's user model in onCreate, onResume and after a 1300 login result;
	 * a null token, or for the scan button an empty one, sends the user to the login screen.
	 */
	private String token;
	private HttpTools httpTools;
	/**
	 * Passed as the "names" argument to the Discover fragment when tab 3 is first created.
	 */
	private String[] names =
	{ "示例医疗" };
	/**
	 * Time of the last back press that showed the exit prompt; starting at 0 means the first press
	 * always prompts.
	 */
	private long fristClickTimemillis = 0;
	private ReciveMessageBroadCast broadCast;

	/**
	 * 初始化话fragment(onCreat)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		screenManager.pushActivity(this);
		LogUtil.error("application.getUserInfoModel():" + mainApplication.getUserInfoModel());
		token = mainApplication.getUserInfoModel().getToken();
		chatInfoHelper = mainApplication.getChatInfoHelper();
		httpTools = new HttpTools(this);

		// The receiver is registered here and unregistered in onDestroy, so it only receives while
		// this activity exists.
		broadCast = new ReciveMessageBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("sendmsg");
		LocalBroadcastManager.getInstance(this).registerReceiver(broadCast, filter);
		// initView must come before setDefaultFragment, which reads the tab arrays, and
		// initSlidingMenu before initMenuData, which looks up views in the menu it inflates.
		initView();
		setDefaultFragment(0);
		slidingMenu = initSlidingMenu(MainActivity.this);
		// initSlidingMenu ends by toggling the menu, so showContent brings the main content to the
		// front at start-up.
		slidingMenu.showContent();
		initMenuData();

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

	}

	/**
	 * Loads messages from chatInfoHelper.serchnotRead into list and binds them to the menu's
	 * ListView. The empty-state text is only made visible here and in delete-all; the broadcast
	 * receiver hides it again.
	 */
	private void initMenuData()
	{

		ListView listView = (ListView) slideMenu.findViewById(R.id.listview);
		emptyText = (TextView) slideMenu.findViewById(R.id.empty_text);
		list = chatInfoHelper.serchnotRead();
		slideMenuAdapter = new SlideMenuAdapter(MainActivity.this, list);
		if (list.size() == 0)
		{
			emptyText.setVisibility(View.VISIBLE);
		}
		listView.setAdapter(slideMenuAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				// An entry without a session id is treated as a single notice and opened alone; an
				// entry with one marks its whole session read, both in the database and in memory.
				String sessionId = list.get(position).getSessionid();
				ArrayList<MessageContainerModel> messageContainerModels = new ArrayList<MessageContainerModel>();
				if (TextUtils.isEmpty(sessionId))
				{
					MessageContainerModel model = list.get(position);
					model.getContent().setRead(true);
					model.getContent().setItemTag(2);
					Intent intent = new Intent(MainActivity.this, OthersChatActivity.class);
					intent.putExtra("model", model);
					startActivity(intent);
				} else
				{
					chatInfoHelper.updateRead(sessionId);
					// Every in-memory entry of the clicked session is marked read, not only the
					// clicked row, so the badge check below sees the session as fully read.
					for (MessageContainerModel m : list)
					{
						if (sessionId.equals(m.getSessionid()))
						{
							if (!m.getContent().isRead())
							{
								messageContainerModels.add(m);
								m.getContent().setRead(true);
							}
						}
					}
					/**
					 * 判断是否还有未读的信息
					 */
					boolean haveNoRead = false;
					// Recomputes the badge from the whole list: any remaining unread entry from
					// another session keeps it visible.
					for (MessageContainerModel model : list)
					{
						if (!model.getContent().isRead())
						{
							haveNoRead = true;
						}
					}

					if (haveNoRead)
					{
						/**
						 * 有未读的信息
						 */
						messageNum.setVisibility(View.VISIBLE);
					} else
					{
						/**
						 * 没有未读的信息
						 */
						messageNum.setVisibility(View.GONE);
					}
					slideMenuAdapter.notifyDataSetChanged();

					Intent chatIntent = null;
					// The session type picks the chat screen: "consultation" opens
					// GroupChatActivity, while "chitchat", "proficient" and "shortcut" open
					// ConsultChatActivity; only sessionId is passed on.
					if (list.get(position).getSessionType().equals("consultation"))
					{
						chatIntent = new Intent(MainActivity.this, GroupChatActivity.class);

					} else if (list.get(position).getSessionType().equals("chitchat"))
					{
						chatIntent = new Intent(MainActivity.this, ConsultChatActivity.class);

					} else if (list.get(position).getSessionType().equals("proficient"))
					{

						chatIntent = new Intent(MainActivity.this, ConsultChatActivity.class);
					}

					if (list.get(position).getSessionType().equals("shortcut"))
					{
						chatIntent = new Intent(MainActivity.this, ConsultChatActivity.class);

					}
					chatIntent.putExtra("sessionId", sessionId);
					startActivity(chatIntent);
				}

			}
		});
		/**
		 * 点击三个圆点
		 */
		slideMenu.findViewById(R.id.setting).setOnClickListener(this);

		clickLayout = slideMenu.findViewById(R.id.clickLayout);
		/*
		 * 全部标为已读
		 */
		slideMenu.findViewById(R.id.notify_all_read).setOnClickListener(this);
		/**
		 * 全部删除
		 */
		slideMenu.findViewById(R.id.notify_all_delete).setOnClickListener(this);

	}

	/**
	 * Builds a right-side menu that opens by dragging from the screen edge, inflates slide_menu as
	 * its content into the slideMenu field, and attaches it around the activity's content.
	 */
	public SlidingMenu initSlidingMenu(Activity activity)
	{
		SlidingMenu localSlidingMenu = new SlidingMenu(activity);
		localSlidingMenu.setMode(SlidingMenu.RIGHT);
		localSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		localSlidingMenu.setBehindOffsetRes(R.dimen.behind_offset);
		// The offset is the first value from getDPI divided by 3.5 and truncated, e.g. 1080 / 3.5
		// = 308.57, giving 308. It is set after the dimension resource, so this computed value is
		// the one that applies.
		int behindOffset = (int) (new PhoneMsgUtil(MainActivity.this).getDPI()[0] / 3.5);
		localSlidingMenu.setBehindOffset(behindOffset);
		localSlidingMenu.setFadeEnabled(false);
		localSlidingMenu.setFadeDegree(0.35F);
		localSlidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		// Kept in a field because initMenuData and its click handlers look up the list, popup and
		// buttons inside this view.
		slideMenu = LayoutInflater.from(MainActivity.this).inflate(R.layout.slide_menu, null);
		localSlidingMenu.setMenu(slideMenu);
		localSlidingMenu.toggle();
		localSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener()
		{

			@Override
			public void onOpened()
			{

			}
		});
		return localSlidingMenu;
	}

	@Override
	protected void onDestroy()
	{

		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCast);
	}

	private void initView()
	{
		bottomBtns = new View[]
		{ findViewById(R.id.click_1), findViewById(R.id.click_2), findViewById(R.id.click_3),
				findViewById(R.id.click_4), };
		bottomTexts = new TextView[]
		{ (TextView) findViewById(R.id.click_1_text), (TextView) findViewById(R.id.click_2_text),
				(TextView) findViewById(R.id.click_3_text), (TextView) findViewById(R.id.click_4_text) };

		bottomImages = new ImageView[]
		{ (ImageView) findViewById(R.id.click_1_image), (ImageView) findViewById(R.id.click_2_image),
				(ImageView) findViewById(R.id.click_3_image), (ImageView) findViewById(R.id.click_4_image), };

		// Each button's tag holds its index, so one listener can tell which tab was pressed.
		for (int i = 0; i < bottomBtns.length; i++)
		{
			View view = bottomBtns[i];
			view.setTag(i);
			view.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					int selectItem = (Integer) view.getTag();
					// Tapping the tab that is already shown does nothing, which avoids replacing a
					// fragment with itself.
					if (selectItem != currentItem)
					{
						setDefaultFragment(selectItem);
					}
				}
			});
		}

	}

	/**
	 * Highlights the chosen tab's icon and label, creates its fragment on first use, and swaps it
	 * into frameParent. selectItem must be 0 to 3, because fragments has only four slots.
	 */
	public void setDefaultFragment(int selectItem)
	{
		if (fm == null)
		{
			fm = getSupportFragmentManager();
		}
		/************************* 设置底部菜单状态 ********************************************************/
		ImageView imageView;
		for (int i = 0; i < bottomImages.length; i++)
		{
			imageView = bottomImages[i];
			if (selectItem == i)
			{
				imageView.setImageResource(tab_image_select[i]);
			} else
			{
				imageView.setImageResource(tab_image_normal[i]);
			}
		}
		TextView textView;
		for (int i = 0; i < bottomTexts.length; i++)
		{
			textView = bottomTexts[i];
			if (selectItem == i)
			{
				textView.setTextColor(getResources().getColor(tab_text_select));
			} else
			{
				textView.setTextColor(getResources().getColor(tab_text_normal));
			}
		}
		FragmentTransaction transaction = fm.beginTransaction();
		if (fragments[selectItem] == null)
		{
			switch (selectItem)
			{
			case 0:
				fragments[0] = new DoctorDiagosisHaveHistoryFragment();
				break;
			case 1:
				fragments[1] = new FamilyDoctorFragment();
				break;
			case 2:
				fragments[2] = new HelpFromExpert2Fragment();
				break;
			case 3:
				fragments[3] = new DiscoverFragment();
				Bundle bundle = new Bundle();
				bundle.putStringArray("names", names);
				fragments[3].setArguments(bundle);
				break;
			default:
				break;
			}
		}
		// The tag "tabs" plus the index, e.g. "tabs2" for the expert tab, names the fragment in
		// the manager.
		transaction.replace(R.id.frameParent, fragments[selectItem], "tabs" + selectItem);
		transaction.commit();
		// Set after commit so the tab click guard blocks repeat taps on this tab.
		currentItem = selectItem;
	}

	/** Marks every listed session read in the database; notices without a session are stored read. */
	private void updateReadAll()
	{
		// Only writes to the database; the in-memory read flags are set by the callers before this
		// runs.
		for (int i = 0; i < list.size(); i++)
		{
			if (!TextUtils.isEmpty(list.get(i).getSessionid()))
			{
				chatInfoHelper.updateRead(list.get(i).getSessionid());
			}
		}
	}

	/**
	 * 监听是否再按一次返回键退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back needs two presses within 2000 ms to close every activity in the screen stack. E.g.
		// a press at 10000 ms shows the prompt and stores 10000, and a press at 11500 ms (1500 ≤
		// 2000) exits; a press at 12500 ms instead prompts again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if (System.currentTimeMillis() - fristClickTimemillis > 2000L)
			{
				Toast.makeText(MainActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
				fristClickTimemillis = System.currentTimeMillis();
			} else
			{
				ScreenManager.getScreenManager().popAllActivity();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.error("requestCode:" + requestCode + "resultCode:" + resultCode);
		// 205 is the request code used for the scan screen in onClick; its "result" extra is sent
		// as the doctor id.
		if (resultCode == RESULT_OK && requestCode == 205)
		{
			String result = data.getStringExtra("result");
			addDoctor(result);
		}

		/**
		 * 重新登录成功后
		 */
		if (resultCode == RESULT_OK && requestCode == 1300)
		{
			// 1300 is the request code used for the login screen; after a successful login the new
			// token is picked up here.
			token = mainApplication.getUserInfoModel().getToken();

		}

	}

	/**
	 * Posts the scanned id with the current token in a header. parseJson's first element is the
	 * status: OK shows a success toast, and timeout opens the login screen with plain
	 * startActivity, so the new token is read back in onResume rather than through
	 * onActivityResult.
	 */
	private void addDoctor(String doctorId)
	{
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.url = "http://service.example:3000/iface/token/user/relation/save";
		requestInfo.headers.put("token", token);
		requestInfo.params.put("doctorId", doctorId);
		httpTools.post(requestInfo, new HttpCallback()
		{
			@Override
			public void onStart()
			{

				LogUtil.error("onStart");
			}

			@Override
			public void onFinish()
			{

				LogUtil.error("onFinish");
			}

			@Override
			public void onResult(String result)
			{
				LogUtil.error("string:" + result);

				try
				{
					String[] jsonStr = parseJson(result);
					if (BaseSimpleConstants.isOK(jsonStr[0]))
					{
						Toast.makeText(MainActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
					} else if (BaseSimpleConstants.isTimeOut(jsonStr[0]))
					{
						Intent intent = new Intent(MainActivity.this, LoginActivity.class);
						startActivity(intent);
					}

				} catch (JSONException e)
				{
					e.printStackTrace();
				}

			}

			@Override
			public void onLoading(long count, long current)
			{

				LogUtil.error("onLoading");
			}

			@Override
			public void onError(Exception e)
			{
				// Only transport errors reach here; a server status that is neither OK nor timeout
				// shows nothing.
				Toast.makeText(MainActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled()
			{

			}
		});

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// The three-dot button toggles the small popup that holds the mark-all and delete-all
		// actions.
		case R.id.setting:
			if (clickLayout.getVisibility() == View.VISIBLE)
			{
				clickLayout.setVisibility(View.GONE);
			} else
			{
				clickLayout.setVisibility(View.VISIBLE);
			}
			break;
		// Mark-all updates memory and the database, then hides the badge; with an empty list it
		// only closes the popup.
		case R.id.notify_all_read:
			clickLayout.setVisibility(View.GONE);
			if (list.size() > 0)
			{

				for (int i = 0; i < list.size(); i++)
				{
					list.get(i).getContent().setRead(true);
				}
				updateReadAll();
				slideMenuAdapter.notifyDataSetChanged();
				messageNum.setVisibility(View.GONE);
			}
			break;
		// The empty-state text is shown even when the list was already empty.
		case R.id.notify_all_delete:
			emptyText.setVisibility(View.VISIBLE);
			clickLayout.setVisibility(View.GONE);
			if (list.size() > 0)
			{
				for (int i = 0; i < list.size(); i++)
				{
					list.get(i).getContent().setRead(true);
				}
				updateReadAll();
				// Clears only the in-memory list; the database only receives the read updates made
				// just before.
				list.clear();
				slideMenuAdapter.notifyDataSetChanged();
				messageNum.setVisibility(View.GONE);

			}

			break;
		case R.id.own:
		{
			// Checks only for null; the scan button below also treats an empty token as logged
			// out.
			if (token == null)
			{
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				intent.putExtra("relogin", true);
				startActivityForResult(intent, 1300);
			} else
			{
				Intent intent = new Intent(MainActivity.this, PersonalCenterMainActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		}
			break;
		case R.id.message1:
			if (slidingMenu.isMenuShowing())
			{
				slidingMenu.showContent();
			} else
			{
				slidingMenu.showMenu();
			}
			break;
		case R.id.search_btn:
			Toast.makeText(MainActivity.this, "敬请期待", Toast.LENGTH_SHORT).show();
			break;
		case R.id.ecode:
			if (TextUtils.isEmpty(token))
			{
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				intent.putExtra("relogin", true);
				startActivityForResult(intent, 1300);
			} else
			{
				Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
				startActivityForResult(intent, 205);
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Wires the top bar's buttons to this activity's onClick and sets the unread badge. It reads
	 * list, so it relies on initMenuData having already run.
	 */
	public void initTopClick(View view)
	{
		view.findViewById(R.id.own).setOnClickListener(this);
		view.findViewById(R.id.message1).setOnClickListener(this);
		messageNum = (TextView) view.findViewById(R.id.num);

		/**
		 * 判断是否还有未读的信息
		 */
		boolean haveNoRead = false;
		// An empty list hides the badge; the loop below then finds nothing unread and hides it
		// again.
		if (list.size() == 0)
		{
			messageNum.setVisibility(View.GONE);
		}
		for (MessageContainerModel model : list)
		{
			LogUtil.error("read:" + model.getContent().isRead());
			if (!model.getContent().isRead())
			{
				haveNoRead = true;
			}
		}

		if (haveNoRead)
		{
			/**
			 * 有未读的信息
			 */
			messageNum.setVisibility(View.VISIBLE);
		} else
		{
			/**
			 * 没有未读的信息
			 */
			messageNum.setVisibility(View.GONE);
		}

		/**
		 * e码，二维码
		 */
		view.findViewById(R.id.ecode).setOnClickListener(this);
		/**
		 * 查找
		 */
		view.findViewById(R.id.search_btn).setOnClickListener(this);

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Re-read on every resume so a login done in another screen takes effect here.
		token = mainApplication.getUserInfoModel().getToken();
		LogUtil.error("token  onResume" + mainApplication.getUserInfoModel().getToken());
		// Page start and end are paired with onPause so the analytics can time the visit.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(ToolsUtil.getClassName(MainActivity.class));
		// 统计时长
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(ToolsUtil.getClassName(MainActivity.class));
	}

	/**
	 * Handles "sendmsg" broadcasts carrying a serialized MessageContainerModel under "msg", and
	 * runs on the main thread so it can touch views directly.
	 */
	private class ReciveMessageBroadCast extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			MessageContainerModel messageContainerModel = (MessageContainerModel) intent.getSerializableExtra("msg");
			messageContainerModel.getContent().isRead();
			String sessionID = messageContainerModel.getSessionid();
			LogUtil.error("sessionID:" + sessionID);

			// Family-doctor pushes go only to the family doctor fragment, and are dropped if that
			// tab has not been opened yet.
			if (messageContainerModel.getType().equals("doctor_family_push"))
			{
				// the family doctor tab is created lazily at index 1
				if (fragments[1] != null)
				{
					((FamilyDoctorFragment) fragments[1]).setMessge(messageContainerModel);
				}
			} else
			{
				boolean hasSame = false;
				int size = list.size();

				// A message whose session already appears replaces that entry at the same
				// position, so the list order stays the same. E.g. with sessions [A, B, C], a new
				// B replaces index 1; a new D becomes [D, A, B, C]. Remove followed by add at the
				// same index keeps size unchanged, so the cached bound stays valid.
				for (int i = 0; i < size; i++)
				{
					String sessionid = list.get(i).getSessionid();
					if (!TextUtils.isEmpty(sessionid))
					{
						if (sessionid.equals(sessionID))
						{
							LogUtil.error("相同消息位置：" + i);
							list.remove(i);
							list.add(i, messageContainerModel);
							hasSame = true;
						}
					}

				}
				// Entries without a session id never match, so an incoming message with no session
				// id is always added at the top.
				if (!hasSame)
				{
					LogUtil.error("位置不同");
					list.add(0, messageContainerModel);
				}

				// Any new non-family message makes the list non-empty and shows the badge without
				// rechecking read flags.
				emptyText.setVisibility(View.GONE);
				messageNum.setVisibility(View.VISIBLE);
				slideMenuAdapter.notifyDataSetChanged();

			}

		}

	}
}
