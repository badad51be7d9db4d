/*
 * Shows a swipeable preview of the image URLs passed in the "urls" extra, opening at "position",
 * with an "n/total" indicator. Each URL becomes a PreviewImageFragment that receives it as its
 * "url" argument. When "haveDelete" is true, a delete button removes the current image. The back
 * button returns the remaining urls and the removed indices as the result.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.PreviewImageAdapter;
import cn.drateria.edao.user.app.ParentFragmentActivity;
import cn.drateria.edao.user.fragment.PreviewImageFragment;

import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PreviewImageActivity extends ParentFragmentActivity implements View.OnClickListener {

    /**
     * position is the start page from the intent, defaulting to -1. index is the current page and
     * is updated by swipes and deletes.
     */
    private int position,index;

    private ViewPager viewPager;

    private PreviewImageAdapter adapter;

    private List<Fragment> fragments;

    private TextView indicatorTextView;

    private ArrayList<String> urls;

    /**
     * Each removed index is recorded against the list as it was at that moment. Deleting index 1
     * twice from [a,b,c], for example, records [1,1].
     */
    private ArrayList<Integer> positions;

    private boolean haveDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        urls=getIntent().getStringArrayListExtra("urls");
        this.position=getIntent().getIntExtra("position",-1);
        LogUtil.error("urls size:"+urls.size()+",position:"+position);
        index = position;

        this.haveDelete = getIntent().getBooleanExtra("haveDelete", false);
        LogUtil.error("haveDelete:" + haveDelete);

        // screenManager is inherited. Pushing here lets the back button pop this screen.
        this.screenManager.pushActivity(this);
        initSystemBar();
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        setContentView(R.layout.activity_preview_image);
        findViewById(R.id.return_btn).setOnClickListener(this);
        findViewById(R.id.commitBtn).setVisibility(View.GONE);

        if (haveDelete) {
            View delete = findViewById(R.id.delet_btn);
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(this);
        }

        initview();

    }

    private void initview() {

        this.positions = new ArrayList<>();
        this.fragments=new ArrayList<>();
        viewPager= (ViewPager) findViewById(R.id.image_viewpager);
        indicatorTextView= (TextView) findViewById(R.id.indicator_text);
        // Opening at position 0 with 3 urls, for example, shows "1/3".
        indicatorTextView.setText((position+1)+"/"+urls.size());

        // One fragment is made per URL in the same order, so a fragment's index always matches its
        // URL's index.
        for (int i=0;i<urls.size();i++){
            Fragment fragment=new PreviewImageFragment();
            Bundle bundle=new Bundle();
            bundle.putString("url",urls.get(i));
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        adapter=new PreviewImageAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                indicatorTextView.setText((position+1)+"/"+urls.size());
                // Tracking the visible page makes delete remove the image the user is looking at.
                index = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_btn:
                // The result is always RESULT_OK with the current urls and removed indices;
                // positions is empty if nothing was deleted.
                Intent intent = new Intent();
                intent.putExtra("urls", urls);
                intent.putExtra("positions", positions);
                setResult(RESULT_OK, intent);
                this.screenManager.popActivity(this);
                break;
            case R.id.delet_btn:
                if (urls.isEmpty()) {
                    break;
                }
                // The URL and the fragment are removed at the same index so the two lists stay
                // aligned.
                urls.remove(index);
                positions.add(index);
                fragments.remove(index);
                adapter.notifyDataSetChanged();
                // Clamps index after removing the last page. Deleting index 2 of 3, for example,
                // sets index to 1 and shows "2/2". When the list becomes empty, index is -1 and
                // the text reads "0/0".
                if (index >= urls.size()) {
                    index = urls.size() - 1;
                }
                indicatorTextView.setText((index+1)+"/"+urls.size());
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(PreviewImageActivity.class)); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(PreviewImageActivity.class));
    }
}
