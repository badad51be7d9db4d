/*
 * Shows the family doctor's header and a pull-to-refresh list of that doctor's notices, read page
 * by page from the local chat database. init fills the header from the application's family doctor
 * and loads page 1 into list, which the adapter shares. Each pull runs refresh on a background
 * thread that queries the current page. The thread hands any prepend to the main thread through
 * handler. It then sends a message whose handling ends the refresh animation and redraws the list.
 */
package cn.drateria.edao.user.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.FamilyDoctorMessageAdapter;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.db.ChatInfoHelper;
import cn.drateria.edao.user.entity.DoctorInfoModel;
import cn.drateria.edao.user.entity.MessageContainerModel;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FamilyDoctotMessageActivity extends ParentActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2 {
    private ChatInfoHelper                 chatInfoHelper;

    private PullToRefreshListView          listView;
    /**
     * Next page to query; starts at 1, which init has already loaded, and only grows when a query
     * returns rows.
     */
    private int                            page = 1;

    private List<MessageContainerModel>    list;

    private DoctorInfoModel                doctorInfoModel;                                   // 我的医生
    private TextView                       consultationBtn;                                   //咨询
    private CircleImageView                doctorHeader;                                      // 医生头像
    private TextView                       doctorName, professional;                          // 医生姓名、职称
    private FamilyDoctorMessageAdapter     adapter;

    /**
     * Created in onCreate without a looper argument, so it runs on the main thread; the worker
     * thread in refresh goes through it for every list change and view update.
     */
    private Handler                        handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_doctot_message);
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        screenManager.pushActivity(this);
        findViewById(R.id.return_btn).setOnClickListener(this);
        findViewById(R.id.commitBtn).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title)).setText("家庭医生提醒");
        chatInfoHelper = mainApplication.getChatInfoHelper();
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Runs after each refresh whether or not rows were added, so the pull indicator
                // always stops.
                listView.onRefreshComplete();
                adapter.notifyDataSetChanged();
            }

        };
        init();
    }

    /**
     * 初始化相关控件
     */
    private void init() {
        // Requires the application to already hold a family doctor; its name, title and portrait
        // fill the header.
        doctorInfoModel = mainApplication.getFamilydoctor();
        consultationBtn = (TextView) findViewById(R.id.consultation_btn);
        consultationBtn.setOnClickListener(this);
        doctorHeader = (CircleImageView) findViewById(R.id.doctor_header);
        doctorName = (TextView) findViewById(R.id.doctor_name);
        professional = (TextView) findViewById(R.id.professional);
        doctorName.setText(doctorInfoModel.getNickName());
        professional.setText(doctorInfoModel.getJobTitle());
        // The portrait field is a path appended to a fixed file host.
        bitmapTools.display(doctorHeader, "http://public-files.example/" + doctorInfoModel.getPortrait());
        listView = (PullToRefreshListView) findViewById(R.id.message_list);
        list = chatInfoHelper.selectAlldoctorNotice(page);
        adapter = new FamilyDoctorMessageAdapter(list, this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.consultation_btn:
                // The consult button only shows a toast here.
                Toast.makeText(this, "预约", Toast.LENGTH_LONG).show();
                break;
            case R.id.return_btn:
                screenManager.popActivity(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pulling down and pulling up do the same thing: each loads the next page and puts it at
        // the top of the list.
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        refresh();
    }

    private void refresh() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                LogUtil.error("page:" + page);
                // The database query runs on this worker thread, off the main thread.
                ArrayList<MessageContainerModel> mlist = (ArrayList<MessageContainerModel>) chatInfoHelper.selectAlldoctorNotice(page);
                // Trace: page starts at 1, so the first pull re-reads page 1, adds nothing, and
                // moves page to 2 if rows came back; the second pull reads page 2 and prepends it.
                // The size check is on the rows already shown, not the new ones.
                if (page > 1) {
                    if (list.size() > 0) {
                        LogUtil.error("list的长度：" + mlist.size());
                        // The insert is posted so the shared list is only changed on the main
                        // thread; it is queued before the message below, so the adapter is
                        // notified after the rows are in.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                list.addAll(0, mlist);
                            }
                        });
                    }
                }
                // An empty page leaves page unchanged, so later pulls retry the same page.
                if (mlist.size() > 0) {
                    page++;
                }
                handler.sendEmptyMessage(1);
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing, paired with the same page name in onPause.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(FamilyDoctotMessageActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(FamilyDoctotMessageActivity.class));
    }
}
