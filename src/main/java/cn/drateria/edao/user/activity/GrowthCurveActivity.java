/*
 * Shows a child's growth records as four swipeable tabs, for height, weight, head and chest, each
 * a curve fragment given the same argument bundle built from the family member and record list
 * received by Intent. onCreate must build the tint manager before any bar color is applied, and
 * must read the extras before initview, because initview puts them into that bundle. Selecting a
 * tab calls that fragment's smoothTop. The add button opens GrowthRecoderActivity with request
 * code 5001. When it returns OK, the new record goes to the front of the list and only the
 * fragment on screen is told about it.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.GrowthCurveFragmentAdapter;
import cn.drateria.edao.user.entity.ChildGrowInfo;
import cn.drateria.edao.user.entity.Familymodel;
import cn.drateria.edao.user.fragment.ChestMeasuremenCurveFragment;
import cn.drateria.edao.user.fragment.HeadCircumferenceCurveFragment;
import cn.drateria.edao.user.fragment.HeightCurveFragment;
import cn.drateria.edao.user.fragment.WeightCurveFragment;
import cn.drateria.edao.user.utils.SystemBarTintManager;

import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ScreenManager;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Describe：生长曲线
 */

public class GrowthCurveActivity extends FragmentActivity implements View.OnClickListener {
    private ScreenManager screenManager;
    private ViewPager viewpager;
    private ImageView returnBtn;
    private TextView title;
    private PagerSlidingTabStrip tabStrip;
    /**
     * 所有的fragment集合
     */
    private ArrayList<Fragment> fragments;
    /**
     * 所有的fragment标题
     */
    private ArrayList<String> titles;
    private FragmentManager fm;
    /**
     * Created in initSystemBatColor and used by applySelectedColor, so it must exist before any
     * color is set, including on state restore.
     */
    private SystemBarTintManager mTintManager;
    /**
     * Member read from the 'people' extra; it goes into every fragment's bundle and is forwarded
     * to the recorder screen.
     */
    private Familymodel familymodel;
    /**
     * Records read from the 'Grows' extra; null if the extra is absent. It is put into the
     * fragments' bundle, and onActivityResult inserts new records at index 0.
     */
    private ArrayList<ChildGrowInfo> list;
    /**
     * 身高fragment
     */
    private HeightCurveFragment fragment;
    private Button add;
    /**
     * 体重纵览
     */
    private WeightCurveFragment weightCurveFragment;
    /**
     * 头围纵览
     */
    private HeadCircumferenceCurveFragment headCircumferenceCurveFragment;
    /**
     * 胸围纵览
     */
    private ChestMeasuremenCurveFragment chestMeasuremenCurveFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before applySelectedColor on the next lines, which dereferences the tint
        // manager created here.
        initSystemBatColor();
        setContentView(R.layout.activity_growth_curve);
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        screenManager = ScreenManager.getScreenManager();
        screenManager.pushActivity(this);
        Intent intent = getIntent();
        familymodel = (Familymodel) intent.getSerializableExtra("people");
        list = intent.getParcelableArrayListExtra("Grows");
        // Runs after the extras are read, since initview puts familymodel and list into the
        // fragment bundle.
        initTopbar();
        initview();
    }

    /**
     * 初始化顶部标题栏
     */
    private void initTopbar() {
        returnBtn = (ImageView) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title.setText("生长曲线");
        findViewById(R.id.commitBtn).setVisibility(View.GONE);
    }

    /**
     * 初始化内容
     */
    private void initview() {
        this.add = (Button) findViewById(R.id.add);
        add.setOnClickListener(this);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabstrip);
        tabStrip.setTextSelectColor(getResources().getColor(R.color.top_bar_main));
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        fragments = new ArrayList<>();
        titles = new ArrayList<>();
        fm = getSupportFragmentManager();
        // Title order must match the order fragments are added below: 0 height, 1 weight, 2 head,
        // 3 chest. onPageSelected and onActivityResult rely on the same indices.
        titles.add("身高");
        titles.add("体重");
        titles.add("头围");
        titles.add("胸围");
        fragment = new HeightCurveFragment();
        //需要传递的数据
        Bundle bundle = new Bundle();
        // One bundle is given to all four fragments, so each reads the same 'Grows' and 'people'
        // keys.
        bundle.putParcelableArrayList("Grows", list);
        bundle.putSerializable("people", familymodel);
        fragment.setArguments(bundle);
        fragments.add(fragment);
        weightCurveFragment = new WeightCurveFragment();
        weightCurveFragment.setArguments(bundle);
        fragments.add(weightCurveFragment);
        headCircumferenceCurveFragment = new HeadCircumferenceCurveFragment();
        headCircumferenceCurveFragment.setArguments(bundle);
        fragments.add(headCircumferenceCurveFragment);
        chestMeasuremenCurveFragment = new ChestMeasuremenCurveFragment();
        chestMeasuremenCurveFragment.setArguments(bundle);
        fragments.add(chestMeasuremenCurveFragment);
        // The adapter pairs titles and fragments by position, so both lists must stay the same
        // length and order.
        GrowthCurveFragmentAdapter adapter = new GrowthCurveFragmentAdapter(fm, titles, fragments);
        viewpager.setAdapter(adapter);
        tabStrip.setViewPager(viewpager);
        // The listener is set on the strip, not on the pager, after the strip has been attached to
        // the pager.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position is the tab index. For example, swiping to the third tab gives 2, which
                // calls smoothTop on the head fragment. Any other index does nothing.
                LogUtil.error("当前页" + position);
                if (position == 0) {
                    fragment.smoothTop();
                } else if (position == 1) {
                    weightCurveFragment.smoothTop();
                } else if (position == 2) {
                    headCircumferenceCurveFragment.smoothTop();
                } else if (position == 3) {
                    chestMeasuremenCurveFragment.smoothTop();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.add:
                //添加数据
                Intent intent = new Intent(this, GrowthRecoderActivity.class);
                intent.putExtra("people", familymodel);
                // 5001 is the code onActivityResult checks to recognise a returned record.
                startActivityForResult(intent, 5001);
                break;
            case R.id.return_btn:
                screenManager.popActivity(GrowthCurveActivity.this);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.error("返回");
        //刷新
        if (resultCode == RESULT_OK && requestCode == 5001) {
            // The recorder returns the saved record under 'childGrowInfo'. Inserting it at index 0
            // puts the newest record first in the list.
            ChildGrowInfo childGrowInfo = data.getParcelableExtra("childGrowInfo");
            list.add(0, childGrowInfo);
            // Only the visible tab is refreshed. Index 0 gets just the new record through
            // setDatalist, while 1 to 3 get the whole updated list through setDataList.
            int item = viewpager.getCurrentItem();
            switch (item) {
                case 0:
                    //身高
                    fragment.setDatalist(childGrowInfo);
                    break;
                case 1:
                    //体重
                    weightCurveFragment.setDataList(list);
                    break;
                case 2:
                    //头围
                    headCircumferenceCurveFragment.setDataList(list);
                    break;
                case 3:
                    //胸围
                    chestMeasuremenCurveFragment.setDataList(list);
                    break;
            }
        }
        // The superclass is called for every result, including ones this method ignores.
        super.onActivityResult(requestCode, resultCode, data);
    }

    //初始化系统状态栏的颜色
    private void initSystemBatColor() {
        mTintManager = new SystemBarTintManager(this);
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setNavigationBarTintEnabled(true);
    }

    //设置顶部标题栏的颜色
    protected void applySelectedColor(int color) {
        // Needs mTintManager, so it is only valid after initSystemBatColor has run.
        mTintManager.setTintColor(color);
    }


    @Override
    //恢复状态时重新设置状态栏颜色
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page under this class's name. onPause ends the same page, so the
        // two calls must stay paired.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(GrowthCurveActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(GrowthCurveActivity.class));
    }
}
