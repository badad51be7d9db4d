/*
 * Shows a vaccination log built from twenty locally created sample entries, with no network
 * request. onCreate sets the layout, bar colour and top bar. init then fills the list and hands it
 * to NoculationJournalAdapter.
 */
package cn.drateria.edao.user.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.NoculationJournalAdapter;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.NoculationDetailsInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 接种日志页面
 */
public class NoculationJournalActivity extends ParentActivity implements View.OnClickListener {

    //顶部
    private ImageView returnBtn;
    private TextView title;


    private ListView noculationListView;
    private List<NoculationDetailsInfo> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_noculation_journal);
        screenManager.pushActivity(this);

        // Tints the bar area with the top-bar colour before the views are set up.
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        initTopbar();
        init();
    }

    private void initTopbar() {
        returnBtn = (ImageView) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);

        title = (TextView) findViewById(R.id.title);
        title.setText("接种记录");
        findViewById(R.id.commitBtn).setVisibility(View.GONE);

    }

    private void init() {
        noculationListView = (ListView) findViewById(R.id.journal_list);

        list = new ArrayList<NoculationDetailsInfo>();


        Date date = new Date(System.currentTimeMillis());
        NoculationDetailsInfo info = null;
        // The loop cycles by i % 3. Example: i = 0, 3, 6, …, 18 give seven new-vaccine entries,
        // and i = 1, 2, 4, 5, … give thirteen detail records.
        for (int i = 0; i < 20; i++) {
            // True only when i is 0, and it builds the same kind of entry as the i % 3 == 0 case.
            if (list.size() == 0) {
                info = new NoculationDetailsInfo();
                info.setVaccineName("流感疫苗");
                info.setNewVaccine(true);
            } else {

                if (i % 3 == 0) {
                    info = new NoculationDetailsInfo();
                    info.setVaccineName("流感疫苗");
                    info.setNewVaccine(true);
                } else if (i % 3 == 1) {
                    // Every detail record shares the one creation-time Date and carries the loop
                    // counter as text.
                    info = new NoculationDetailsInfo(date, "流感疫苗", i + "", "左臂", "邓丽君", "天翼", "妇儿院", "TF-22", false);
                } else if (i % 3 == 2) {
                    info = new NoculationDetailsInfo(date, "流感疫苗", i + "", "左臂", "邓丽君", "天翼", "妇儿院", "TF-22", false);
                }

            }
            list.add(info);
        }

        NoculationJournalAdapter adapter = new NoculationJournalAdapter(this, list);
        noculationListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // Compares identity with the stored return button, the only view registered with this
        // listener.
        if (view == returnBtn) {
            screenManager.popActivity(this);
        }
    }
}
