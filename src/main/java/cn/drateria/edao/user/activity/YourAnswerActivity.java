/*
 * Shows the user's questions, each with its doctors' replies, in a pull-to-refresh list drawn by
 * YourAnswerMianAdapter. The content is built in code when the screen is created: five identical
 * question entries, each holding three identical doctor answers. Pulling in either direction
 * starts a FinishRefresh task. The task waits one second off the UI thread and then ends the
 * refresh animation. A refresh never changes the list data.
 */
package cn.drateria.edao.user.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.YourAnswerMianAdapter;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.AlreadyAnswerInfo;
import cn.drateria.edao.user.entity.DoctorAnswerInfo;
import cn.drateria.edao.user.entity.DoctorInfo;
import cn.drateria.edao.user.entity.YourAnswerModel;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class YourAnswerActivity extends ParentActivity implements View.OnClickListener{
	
	private PullToRefreshListView listView;
	private List<YourAnswerModel> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_your_answer);
		screenManager.pushActivity(this);
		
		applySelectedColor(getResources().getColor(R.color.top_bar_main));
		ImageView returnBtn = (ImageView)findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(this);
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("你的回复");
		TextView commitBtn = (TextView)findViewById(R.id.commitBtn);
		commitBtn.setVisibility(View.GONE);
		
		initDate();
	}
	/**
	 * 初始化列表数据
	 */
	private void  initDate(){
		listView = (PullToRefreshListView)findViewById(R.id.answer_list);
		// OnRefreshListener2 gives separate callbacks for pulling down and pulling up. Each one
		// starts a new task tagged with its mode, because an AsyncTask instance can be executed
		// only once.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				new FinishRefresh(0).execute();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new FinishRefresh(1).execute();
			}
		});
		list = new ArrayList<YourAnswerModel>();
		for (int i = 0; i < 5; i++) {
			YourAnswerModel model = new YourAnswerModel();
			AlreadyAnswerInfo info = new AlreadyAnswerInfo();
			info.setUserName("小雨");
			info.setFamilyPeople("儿子");
			info.setQuestionContent("肚子经常疼，怎么回事");
			info.setUserHeaderUrl("http://p2.so.qhimg.com/t01e656f9b02228646c.jpg");
			// Each question carries two picture URLs, which reach the adapter as a String array.
			info.setPicUrl(new String[]{
					"http://img.taopic.com/uploads/allimg/140326/235113-1403260Q33526.jpg",
							"http://img.taopic.com/uploads/allimg/140326/235113-1403260Q33526.jpg"
			});
			
			List<DoctorAnswerInfo> doctorAnswerInfos = new ArrayList<DoctorAnswerInfo>();
			for (int j = 0; j < 3; j++) {
				DoctorAnswerInfo d = new DoctorAnswerInfo();
				DoctorInfo di = new DoctorInfo();
				di.setHeaderUrl("http://p1.so.qhimg.com/t017043f8ac86a1955b.jpg");
				di.setName("李华");
				di.setDoctorProfessional("主治医师");
				d.setDoctorInfo(di);
				d.setAnswerContent("少吃辣椒，和刺激性食物");
				doctorAnswerInfos.add(d);
			}
			model.setAnswerInfo(info);
			model.setDoctorAnswerInfoList(doctorAnswerInfos);
			list.add(model);
		}
		
		// The adapter gets the list that was just filled. The list is not touched again, so
		// refreshes leave the rows as they are.
		YourAnswerMianAdapter adapter = new YourAnswerMianAdapter(this, list);
		listView.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View v) {
	}
	
	
	/**
	 * 恢复系统时，修复标题栏
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		applySelectedColor(getResources().getColor(R.color.top_bar_main));
		super.onRestoreInstanceState(savedInstanceState);
	}
	

	/**
	 * 完成刷新数据
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void>{
		/**
		 *  0:下拉刷新
		 *  1:上拉加载更多
		 */
		private int mode;
		
		public FinishRefresh(int mode) {
			this.mode = mode;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Runs on a background thread, so the one-second pause does not block the UI. An
				// interruption only ends the wait early, and the refresh still completes.
				Thread.sleep(1000);
			} catch (InterruptedException e) {}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the UI thread, where the list may be updated. This call ends
			// the refreshing state that the pull started.
			listView.onRefreshComplete();
		}
	}
	
}
