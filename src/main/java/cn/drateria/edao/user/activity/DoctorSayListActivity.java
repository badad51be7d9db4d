/*
 * Shows a paged list of doctor-advice articles for one family member, and lets the user swipe
 * between weeks when that member is pregnant or an infant. onCreate reads the member passed as
 * "model". From it, it picks the article category code and works out a starting week from the due
 * date or the birthday; then initDate and setView build the first page. Each setView inflates a
 * fresh pull-to-refresh list over the shared article list and starts getArticleList, whose
 * callback fills that list. Swipes change currentWeek and pulls change page, and both lead back
 * into these methods. Any other member type gets one category, with no week header and no swipe
 * handling.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.DoctorSayListAdapter;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.ArticleInfo;
import cn.drateria.edao.user.entity.Familymodel;
import cn.drateria.edao.user.view.EmptyView;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.DateFormatUtil;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorSayListActivity extends ParentActivity implements GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener, PullToRefreshBase.OnRefreshListener2 {
    private int currentWeek;// 孕周或婴儿周数，53 表示1-3岁，54 表示3-6岁
    private Familymodel.TypeEnum type;//家庭成员类型
    private TextView centerDay;//中间的日期
    private ImageView fastBtn;
    private ViewFlipper viewFlipper;//滑动切换
    private GestureDetector mGestureDetector;//手势识别
    private LayoutInflater layoutInflater;
    private Familymodel familymodel;

    private String code;//文章类别

    /**
     * Recreated by every setView, so these fields always point at the page built last, and the
     * request callbacks complete that page's refresh.
     */
    private PullToRefreshListView refreshListView;
    private ListView listView;
    /**
     * One list is shared by every page's adapter: a page 1 response replaces its contents and
     * later pages append to it.
     */
    private List<ArticleInfo> list = new ArrayList<ArticleInfo>();//文章列表
    private DoctorSayListAdapter adapter;
    /**
     * 1-based page number sent to the server; it is reset to 1 whenever the week changes.
     */
    private int page = 1;
    private TextView empityTextView;
    private int tempWeek;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mother_change);
        screenManager.pushActivity(this);
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        layoutInflater = LayoutInflater.from(this);
        // Without the member there is nothing to compute, so the screen closes itself and no view
        // setup runs.
        familymodel = (Familymodel) getIntent().getSerializableExtra("model");
        if (familymodel == null) {
            screenManager.popActivity(this);
        } else {
            type = familymodel.getTypeEnum();
            if (type == Familymodel.TypeEnum.gravida) {
                code = "WZ03";
                int days = 0;
                try {
                    // If the due date fails to parse, days stays 0 and the week below works out as
                    // 40.
                    days = DateFormatUtil.getDays(new Date(), DateFormatUtil.parseStringToDate(familymodel.getEdc(), "yyyy-MM-dd"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Capping at 280 keeps the week from going negative. Example: 140 days gives (280
                // - 140) / 7 = 20, which initDate then shows as week 21.
                if (days > 280) {
                    days = 280;
                }

                currentWeek = (280 - days) / 7;//计算孕周
            } else if (type == Familymodel.TypeEnum.infant) {
                code = "WZ17";
                // 计算周期
                int days = 0;
                try {
                    days = DateFormatUtil.getDays(new Date(), DateFormatUtil.parseStringToDate(familymodel.getBirthday(), "yyyy-MM-dd"));
                    LogUtil.error("days:" + days);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Up to one year the week is days / 7; older children fall into the two fixed
                // buckets 53 and 54. Example: 100 days gives 14, shown as week 15; 364 days gives
                // 52, which the increment in initDate turns into 53, the 1-3 label.
                float year = days / 365f;
                if (year <= 1) {
                    currentWeek = (days / 7);
                } else if (year > 1 && year < 3) {
                    currentWeek = 53;
                } else if (year >= 3) {
                    currentWeek = 54;
                }
            } else {
                // Other member types keep currentWeek at 0 and never send a week, so the week
                // header is hidden.
                findViewById(R.id.top_layout).setVisibility(View.GONE);
                code = "WZ18";
            }
            initTopBar();
            initDate();
        }
    }

    private void initTopBar() {
        ImageView returnBtn = (ImageView) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);
        TextView titleTxt = (TextView) findViewById(R.id.title);
        titleTxt.setText("医生说");
        //隐藏顶部布局右上角按钮
        findViewById(R.id.commitBtn).setVisibility(View.GONE);
    }

    private void initDate() {
        centerDay = (TextView) findViewById(R.id.center_day);

        tempWeek = currentWeek + 1;
        // The computed week is 0-based. It is capped at 39 for pregnancy and then incremented, so
        // pregnancy pages run from week 1 to 40; the age buckets 53 and 54 are left unchanged.
        if (type == Familymodel.TypeEnum.gravida && currentWeek > 39) {
            currentWeek = 39;
        }
        if (currentWeek < 53) currentWeek++;
        viewFlipper = (ViewFlipper) findViewById(R.id.content);
        mGestureDetector = new GestureDetector(this, this);
        viewFlipper.setOnTouchListener(this);
        fastBtn = (ImageView) findViewById(R.id.fast_move_btn);
        fastBtn.setOnClickListener(this);

        setView();
    }

    private void setView() {

        // Weeks 1 to 52 are shown as a number, and 53 and 54 as their age ranges.
        if (currentWeek<=52 ){
            centerDay.setText(currentWeek + "周");
        }else if (currentWeek == 53){
            centerDay.setText("1-3岁");
        }else if (currentWeek == 54){
            centerDay.setText("3-6岁");
        }

        // Each week gets a new page view; the adapter is rebuilt but wraps the same shared list.
        View v = layoutInflater.inflate(R.layout.doctor_say_list, null);
        refreshListView = (PullToRefreshListView) v.findViewById(R.id.article_list);
        // 设置adapter
        adapter = new DoctorSayListAdapter(this, list);

        listView = refreshListView.getRefreshableView();


        EmptyView emptyView = new EmptyView(this);
        empityTextView = emptyView.getTitleText();
        // Shown whenever the list is empty, including while the first request is still in flight.
        empityTextView.setText("正在努力加载中...请稍候");

        refreshListView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        refreshListView.setOnRefreshListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The pull-to-refresh ListView carries a header row, so list position 1 is the
                // first article.
                ArticleInfo articleInfo = list.get(position - 1);

                String url = ToolsUtil.getHTMLurl(articleInfo.getUuid());
                Intent intent = new Intent(DoctorSayListActivity.this, HTMLActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("model",articleInfo);
                intent.putExtra("title", "医生说");
                startActivity(intent);
            }
        });

        // The request is started before the view is attached; its result lands in the shared list
        // and shows through the new adapter.
        getArticleList();
        // Keeping at most two children means the flipper holds only the page currently shown and
        // the new one, so both showNext and showPrevious land on the new page.
        if (viewFlipper.getChildCount() > 1) {
            viewFlipper.removeViewAt(0);
        }
        viewFlipper.addView(v, viewFlipper.getChildCount());
    }


    /**
     * 上一页
     */
    private void movePrevious() {
        // Week 1 is the lower bound for every member type.
        if (currentWeek == 1) {
            ToolsUtil.makeToast(this, "没有更多了");
        } else {
            currentWeek--;
            page = 1;
            setView();
            viewFlipper.setInAnimation(this, R.anim.in_leftright);
            viewFlipper.setOutAnimation(this, R.anim.out_leftright);
            viewFlipper.showPrevious();
        }
    }

    /**
     * 下一页
     */
    private void moveNext() {
        // Pregnancy pages stop at week 40 and infant pages at 54, the 3-6 bucket. The week and
        // page change before setView, so the new page requests the right data.
        if ((type == Familymodel.TypeEnum.gravida && currentWeek == 40) || (type == Familymodel.TypeEnum.infant && currentWeek >= 54)) {
            ToolsUtil.makeToast(this, "没有更多了");
        } else {
            currentWeek++;
            page = 1;
            setView();
            viewFlipper.setInAnimation(this, R.anim.in_rightleft);
            viewFlipper.setOutAnimation(this, R.anim.out_rightleft);
            viewFlipper.showNext();
        }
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

    /**
     * 获取文章列表
     */
    private void getArticleList() {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.sample-clinic.example:3000/iface/article";
        // Ten articles per page. The week is sent as sort only for pregnant and infant members, so
        // other types get the whole category.
        requestInfo.params.put("page", page + "");
        requestInfo.params.put("limit", "10");
        requestInfo.params.put("code", code);
        if (type == Familymodel.TypeEnum.gravida || type == Familymodel.TypeEnum.infant) {
            requestInfo.params.put("sort", "" + currentWeek);
        }

        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {
                LogUtil.error("onStart:");
                spotsDialog.show();
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String string) {
                spotsDialog.dismiss();
                LogUtil.error(" 文章  onResult:" + string);

                try {
                    String[] str = parseJson(string);
                    if (BaseSimpleConstants.isOK(str[0])) {
                        String jsonStr = new JSONObject(str[1]).getString("result");
                        List<ArticleInfo> articleInfoList = gson.fromJson(jsonStr, new TypeToken<List<ArticleInfo>>() {
                        }.getType());

                        // Page 1 replaces the list, as after a week change or a pull-down; later
                        // pages append.
                        if (page == 1) {
                            list.clear();
                        }

                        list.addAll(articleInfoList);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Also runs when parsing fails, so the pull indicator is released after every
                    // result.
                    refreshListView.onRefreshComplete();
                }

            }

            @Override
            public void onError(Exception e) {
                LogUtil.error("onError:" + e.toString());
                // Undoes the page++ from a pull-up, so the next pull-up asks for the same page
                // again.
                if (page > 1) page--;
                spotsDialog.dismiss();
                refreshListView.onRefreshComplete();
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onLoading(long count, long current) {

            }
        });

    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // x is the signed horizontal travel and y the absolute vertical travel. A mostly
        // horizontal fling longer than 100 px picks the direction: a finger moving right goes to
        // the previous week, and one moving left goes to the next. Example: start x 300 and end x
        // 120 give -180, so moveNext runs.
        int x = (int) (e2.getX() - e1.getX());
        int y = (int) Math.abs(e2.getY() - e1.getY());
        if (x > 100 && y < 100) {
            movePrevious();
        } else if (x < -100 && y < 100) {
            moveNext();
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only members with weeks get swipe handling; returning true keeps the touch sequence on
        // the flipper.
        if (type == Familymodel.TypeEnum.gravida || type == Familymodel.TypeEnum.infant) {
            mGestureDetector.onTouchEvent(event);
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Feeding the detector from the activity's dispatch lets swipes that start over the list
        // still register. super still delivers the event, so the list keeps scrolling.
        if (type == Familymodel.TypeEnum.gravida || type == Familymodel.TypeEnum.infant) {
            mGestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down reloads page 1 of the current week. Pull-up asks for the next page and relies
        // on onError to step back if the request fails.
        page = 1;
        getArticleList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        page++;
        getArticleList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so the analytics time for this page is counted between the two
        // calls.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(DoctorSayListActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(DoctorSayListActivity.class));
    }

}
