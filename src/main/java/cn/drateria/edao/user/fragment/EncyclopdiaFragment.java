/*
 * Shows a pull-to-refresh list of the user's followed encyclopedia entries through
 * EncyclopdiaListAdapter. The list is created empty on each view creation, so the empty view's
 * no-follows message shows until rows exist. Page start and end are reported to Umeng analytics.
 */
package cn.drateria.edao.user.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.EncyclopdiaListAdapter;
import cn.drateria.edao.user.entity.DoctorSaiModel;
import cn.drateria.edao.user.view.EmptyView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class EncyclopdiaFragment extends Fragment {
    private PullToRefreshListView refreshListView;
    private TextView emptyTextView;
    private List<DoctorSaiModel> list;
    private EncyclopdiaListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_heart_encyclopedia, null);
        refreshListView=(PullToRefreshListView)rootView.findViewById(R.id.encycolpedia_list);
        EmptyView emptyView=new EmptyView(getActivity());
        emptyTextView=emptyView.getTitleText();
        emptyTextView.setText("您还没有关注的百科！！");
        refreshListView.setEmptyView(emptyView);
        // A new list on every onCreateView. The adapter is given this same instance, so the
        // adapter and the field always refer to one list.
        list=new ArrayList<>();
        LogUtil.error("context",getActivity()+"");
        adapter=new EncyclopdiaListAdapter(getActivity(),list);
        refreshListView.setAdapter(adapter);
        return rootView;
    }

    public void buildData() {

    }

    /**
     * Analytics page tracking is paired here and in onPause, keyed by the class name.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity());
        MobclickAgent.onPageStart(ToolsUtil.getClassName(EncyclopdiaFragment.class));
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(EncyclopdiaFragment.class));
    }
}
