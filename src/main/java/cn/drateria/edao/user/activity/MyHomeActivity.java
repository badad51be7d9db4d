/*
 * Shows the user's own circle screen as two swipeable tabs, one holding a MyHomePostFragment and
 * one a MyHomeAnswerFragment, with a tab strip above the pager. onCreate sets up the top bar and
 * then initData, which builds the tab titles and fragments, hands them to one adapter and links
 * the strip to the pager. Analytics page tracking is opened in onResume and closed in onPause
 * under the same class-derived page name.
 */
package cn.drateria.edao.user.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.GrowthCurveFragmentAdapter;
import cn.drateria.edao.user.app.ParentFragmentActivity;
import cn.drateria.edao.user.fragment.MyHomeAnswerFragment;
import cn.drateria.edao.user.fragment.MyHomePostFragment;

import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyHomeActivity extends ParentFragmentActivity implements
        View.OnClickListener {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private ArrayList<String> titles;
    private ArrayList<Fragment> fragments;
    private List<Object> postAnswerInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center_my_home);
        // Registers this screen with screenManager; onClick hands the back button to the same
        // manager through popActivity.
        screenManager.pushActivity(this);
        initSystemBar();

        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        ImageView returnBtn = (ImageView) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("我的圈子");

        TextView commitBtn = (TextView) findViewById(R.id.commitBtn);
        commitBtn.setVisibility(View.GONE);

        initData();
    }

    private void initData(){
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabstrip);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // Titles and fragments are matched by index, so the first title labels the post fragment
        // and the second the answer fragment; adding a tab means adding to both lists in the same
        // order.
        titles = new ArrayList<String>();
        titles.add("我的帖子");
        titles.add("收到的回复");

        fragments = new ArrayList<Fragment>();

        postAnswerInfos = new ArrayList<Object>();

        MyHomePostFragment postFragment = new MyHomePostFragment();
        MyHomeAnswerFragment answerFragment = new MyHomeAnswerFragment();
        // 将两个fragment加入到集合中
        fragments.add(postFragment);
        fragments.add(answerFragment);

        // The adapter takes the fragment manager plus both lists and serves each page's fragment
        // and tab title from them.
        GrowthCurveFragmentAdapter adapter = new GrowthCurveFragmentAdapter(getSupportFragmentManager(),titles,fragments);

        viewPager.setAdapter(adapter);

        // The strip is linked only after the pager already has its adapter, so it sees both tabs
        // when it is attached.
        tabStrip.setViewPager(viewPager);
    }
    @Override
    public void onClick(View v) {
        // Only the back button is handled; other view ids fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.return_btn:
                screenManager.popActivity(this);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause use the same name, so each visible period of
        // this screen is recorded as one page visit.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(MyHomeActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(MyHomeActivity.class));
    }
}
