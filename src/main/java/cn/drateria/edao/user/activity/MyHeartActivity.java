/*
 * Builds a three-tab screen that pairs titles with encyclopedia, post and doctor fragments inside
 * a ViewPager driven by a tab strip. initData fills the title and fragment lists in matching
 * order. It creates ten sample post models with zero to three images each and hands them to the
 * post fragment through its argument bundle. The encyclopedia fragment is filled by calling
 * buildData on it directly, while the doctor fragment gets no arguments. The adapter then binds
 * both lists to the pager, and the strip is attached last.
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
import cn.drateria.edao.user.entity.DiseaseFriendPostingModel;
import cn.drateria.edao.user.entity.ImageModel;
import cn.drateria.edao.user.fragment.EncyclopdiaFragment;
import cn.drateria.edao.user.fragment.MyHeartDoctorFragment;
import cn.drateria.edao.user.fragment.MyHeartPostFragment;

import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyHeartActivity extends ParentFragmentActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Tab titles, index-aligned with listFragments.
     */
    private ArrayList<String> titles;
    private ArrayList<Fragment> listFragments;
    private GrowthCurveFragmentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center_my_heart);
        screenManager.pushActivity(this);
        initSystemBar();
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        ImageView returnBtn = (ImageView) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText("我的收藏");
        ((TextView) findViewById(R.id.commitBtn)).setVisibility(View.GONE);

        initData();
    }

    private void initData() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabstrip);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        titles = new ArrayList<String>();
        titles.add("百科");
        titles.add("贴子");
        titles.add("医生");
        listFragments = new ArrayList<Fragment>();
        ArrayList<DiseaseFriendPostingModel> list = new ArrayList<DiseaseFriendPostingModel>();
        // Builds ten models; list.size() equals the loop index when read, so names and titles run
        // from name0 to name9.
        for (int i = 0; i < 10; i++) {
            DiseaseFriendPostingModel model = new DiseaseFriendPostingModel();
            model.setPortrait("http://b.hiphotos.baidu.com/image/pic"
                    + "/item/b90e7bec54e736d1fe5815e49f504fc2d4626997.jpg");
            model.setNickName("name" + list.size());
            model.setPraise(25);
            model.setCommentCount(23);
            model.setTitle("title" + list.size());
            model.setContent("sdsdsd第三方士大夫第三方士大夫士大夫发生的" + list.size());
            ArrayList<ImageModel> images = new ArrayList<ImageModel>();
            // The %4 test is checked first, so image counts by index are: 0, 4 and 8 get one
            // image, 1 and 7 get two, 2 and 5 get three, and 3, 6 and 9 match no branch and keep
            // an empty image list.
            if (list.size() % 4 == 0) {
                // 一张图的时候
                ImageModel image = new ImageModel();
                image.setUrl("http://e.hiphotos.baidu.com/image/pic/item"
                        + "/0b55b319ebc4b7450fb32d1bcdfc1e178a821593.jpg");
                images.add(image);
            } else if (list.size() % 3 == 1) {
                // 两张图的时候
                ImageModel image = new ImageModel();
                image.setUrl("http://e.hiphotos.baidu.com/image/pic/item"
                        + "/0b55b319ebc4b7450fb32d1bcdfc1e178a821593.jpg");
                ImageModel image1 = new ImageModel();
                image1.setUrl("http://h.hiphotos.baidu.com/image/pic/item"
                        + "/314e251f95cad1c8705329c17d3e6709c83d5168.jpg");
                images.add(image);
                images.add(image1);
            } else if (list.size() % 3 == 2) {
                // 多张图的时候
                ImageModel image = new ImageModel();
                image.setUrl("http://e.hiphotos.baidu.com/image/pic/item"
                        + "/0b55b319ebc4b7450fb32d1bcdfc1e178a821593.jpg");
                ImageModel image1 = new ImageModel();
                image1.setUrl("http://h.hiphotos.baidu.com/image/pic/item"
                        + "/314e251f95cad1c8705329c17d3e6709c83d5168.jpg");
                ImageModel image2 = new ImageModel();
                image2.setUrl("http://b.hiphotos.baidu.com/image/pic/item"
                        + "/77c6a7efce1b9d16e4ebdc7ff1deb48f8c5464fb.jpg");
                images.add(image);
                images.add(image1);
                images.add(image2);
            }
            model.setUrl(images);
            list.add(model);
        }

        EncyclopdiaFragment encyclopdiaFragment = new EncyclopdiaFragment();
        encyclopdiaFragment.buildData();
        MyHeartPostFragment postFragment = new MyHeartPostFragment();
        Bundle postFragmentbundle = new Bundle();
        // The posts travel as a parcelable list under the key "list" in the fragment's arguments,
        // which the framework keeps when it recreates the fragment.
        postFragmentbundle.putParcelableArrayList("list", list);
        postFragment.setArguments(postFragmentbundle);
        MyHeartDoctorFragment doctorFragment = new MyHeartDoctorFragment();
        listFragments.add(encyclopdiaFragment);
        listFragments.add(postFragment);
        listFragments.add(doctorFragment);
        // The adapter receives titles and fragments in the same order, so index 0 is the
        // encyclopedia tab.
        adapter = new GrowthCurveFragmentAdapter(getSupportFragmentManager(), titles, listFragments);
        viewPager.setAdapter(adapter);
        // The strip is attached after setAdapter because it reads the pager's adapter to draw its
        // tabs.
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.return_btn:
                screenManager.popActivity(this);

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session and page tracking are paired here and in onPause, with the page named
        // after this class.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(MyHeartActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(MyHeartActivity.class));
    }
}
