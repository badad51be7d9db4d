/*
 * Hosts two swipeable tabs in a ViewPager with a sliding tab strip: a DiscoverPatientsFragment
 * page first and a DiscoverExericeFragment page second. onCreateView reads the names array from
 * its arguments and lets MainActivity attach its top-bar handlers to the inflated view. init then
 * builds the titles and pages in matching order. Page timing goes to the analytics agent on resume
 * and pause.
 */
package cn.drateria.edao.user.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.activity.MainActivity;
import cn.drateria.edao.user.adapter.GrowthCurveFragmentAdapter;

import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 发现页面
 */
public class DiscoverFragment extends Fragment {

    private View rootView;
    private FragmentManager fm;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private ArrayList<String> titles;
    private ArrayList<Fragment> fragments;
    private String[] names;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_discover, null);
        fm = getFragmentManager();
        // getArguments() must be non-null here; names is passed on unchanged to the article page.
        names = getArguments().getStringArray("names");
        // This cast requires the host to be MainActivity; any other activity throws
        // ClassCastException.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.initTopClick(rootView);

        init();

        return rootView;
    }

    private void init() {
        titles = new ArrayList<String>();
        fragments = new ArrayList<Fragment>();

        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabstrip);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // Titles are added in the same order as the pages below, because the adapter pairs them by
        // index: the first title labels the patients page and the second the article page.
        titles.add("\u5708\u5b50");
        titles.add("\u7cbe\u9009");
        DiscoverExericeFragment exericeFragment = new DiscoverExericeFragment();
        Bundle exericebundle = new Bundle();
        // Only the article page receives names; the patients page gets an empty Bundle.
        exericebundle.putStringArray("names", names);
        exericeFragment.setArguments(exericebundle);
        DiscoverPatientsFragment patientsFragment = new DiscoverPatientsFragment();
        Bundle patientsbundle = new Bundle();
        patientsFragment.setArguments(patientsbundle);
        fragments.add(patientsFragment);
        fragments.add(exericeFragment);
        // The child fragment manager makes the two pages children of this fragment.
        GrowthCurveFragmentAdapter adapter = new GrowthCurveFragmentAdapter(getChildFragmentManager(), titles, fragments);
        viewPager.setAdapter(adapter);
        // The strip is bound after setAdapter so it can take its tab titles from the pager's
        // adapter.
        tabStrip.setViewPager(viewPager);
        LogUtil.error("\u5b8c\u6210\u53d1\u73b0\u5065\u5eb7Fragment");
    }
    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(getActivity());       //统计时长
        MobclickAgent.onPageStart(ToolsUtil.getClassName(DiscoverFragment.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(DiscoverFragment.class));
    }
}
