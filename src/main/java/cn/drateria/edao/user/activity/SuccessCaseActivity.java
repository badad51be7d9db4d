/*
 * Shows a fixed list of answered questions. The user can open one in AnswerDetailsActivity, or go
 * to LunchHelpActivity from the help button. onCreate wires the top bar and help button; then
 * initData builds the entries locally without any request, binds them through
 * AlreadyAnswerListAdapter and installs an item-click handler that reads from the same list.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.AlreadyAnswerListAdapter;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.AlreadyAnswerInfo;

import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SuccessCaseActivity extends ParentActivity implements View.OnClickListener {

    private ListView listView;
    /**
     * Backs the adapter and is indexed by the click handler, so a list position maps directly to
     * an entry.
     */
    private List<AlreadyAnswerInfo> alreadyAnswerInfos;
    private AlreadyAnswerListAdapter adapter;
    private TextView helpBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenManager.pushActivity(this);
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        setContentView(R.layout.activity_success_case);

        ImageView returnBtn = (ImageView) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);
        ((TextView)findViewById(R.id.title)).setText("成功案例");
        ((TextView)findViewById(R.id.commitBtn)).setVisibility(View.GONE);


        listView = (ListView)findViewById(R.id.success_case_list);
        helpBtn = (TextView)findViewById(R.id.help_btn);
        helpBtn.setOnClickListener(this);
        initData();

    }



    /**
     * Builds 20 entries by cycling through three fixed templates on i % 3. Indexes 0, 3 … 18 give
     * 7 of the first, 1, 4 … 19 give 7 of the second, and 2, 5 … 17 give 6 of the third. Each date
     * is the current time when the loop runs.
     */
    private void initData(){
        alreadyAnswerInfos = new ArrayList<>();
        for(int i = 0; i < 20; i++){
            AlreadyAnswerInfo alreadyAnswerInfo = null;
            // The three branches cover every remainder of i % 3, so the initial null never reaches
            // the list.
            if( i % 3 == 0){
                alreadyAnswerInfo = new AlreadyAnswerInfo();
                alreadyAnswerInfo.setUserHeaderUrl("http://p1.so.qhimg.com/t017043f8ac86a1955b.jpg");
                alreadyAnswerInfo.setDate(new Date(System.currentTimeMillis()));
                alreadyAnswerInfo.setSex(1);
                alreadyAnswerInfo.setUserName("帝释天");
                alreadyAnswerInfo.setQuestionContent("阿迪拉决定了你的面锁膜的价格卖给你那么肯定，免得，订单面对面对面的面对面的，门洞口对面对苯二甲格卖给你那么肯定，免得，订单面对面对面的面对面的，门洞口对面对苯二甲格卖给你那么肯定，免得，订单面对面对面的面对面的，门洞口对面对苯二甲");

            }else if( i % 3 == 1){
                alreadyAnswerInfo = new AlreadyAnswerInfo();
                alreadyAnswerInfo.setUserHeaderUrl("http://p2.so.qhimg.com/t01e656f9b02228646c.jpg");
                alreadyAnswerInfo.setDate(new Date(System.currentTimeMillis()));
                alreadyAnswerInfo.setSex(0);
                alreadyAnswerInfo.setUserName("雄霸");
                alreadyAnswerInfo.setQuestionContent("阿迪拉决定了你的面锁膜的价格卖给你那么肯定，免得，订单面对面对面的面对面的，门洞口对");

            }else if(i % 3 == 2){
                alreadyAnswerInfo = new AlreadyAnswerInfo();
                alreadyAnswerInfo.setUserHeaderUrl("http://p2.so.qhimg.com/t01e656f9b02228646c.jpg");
                alreadyAnswerInfo.setDate(new Date(System.currentTimeMillis()));
                alreadyAnswerInfo.setSex(0);
                alreadyAnswerInfo.setUserName("神话");
                alreadyAnswerInfo.setQuestionContent("阿迪拉决定了你的面锁膜的价格卖给你那么肯定，免得，订对");
            }
            // Appended in loop order, so the adapter's row order follows the template cycle.
            alreadyAnswerInfos.add(alreadyAnswerInfo);
        }

        adapter = new AlreadyAnswerListAdapter(this, alreadyAnswerInfos);
        // The adapter is given this same list object, so later changes to alreadyAnswerInfos would
        // reach it only through the adapter's own notification.
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SuccessCaseActivity.this, AnswerDetailsActivity.class);
                // The cast requires AlreadyAnswerInfo to be Serializable, otherwise a click throws
                // ClassCastException; the entry is passed under the key answer.
                intent.putExtra("answer", (Serializable) alreadyAnswerInfos.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only return_btn and help_btn register this listener.
        switch (v.getId()) {

            case R.id.return_btn:
                screenManager.popActivity(this);
                break;
            case R.id.help_btn:
                Intent  intent = new Intent(this,LunchHelpActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics session and page that onPause ends, keyed by class name.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(SuccessCaseActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(SuccessCaseActivity.class));
    }
}
