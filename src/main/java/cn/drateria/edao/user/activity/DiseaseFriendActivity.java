/*
 * Shows one forum board, picked by a code passed in the Intent, as a pull-to-refresh list of posts
 * under a sticky header. onCreate reads the Intent extras and the login token, wires the adapter,
 * animations and listeners, fills the header for the board code and loads page one. getPostList
 * fetches a page from the server and either replaces or appends to the shared list that the
 * adapter renders. The page counter, the quintessence filter and the token are fields shared by
 * the header toggle, the refresh gestures and onActivityResult, which prepends a newly published
 * post or reloads after login.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.DiseaseFriendMainAdapter;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.DiseaseFriendPostingModel;
import cn.drateria.edao.user.entity.PostListModel;
import cn.drateria.edao.user.view.EmptyView;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.StickLayoutPullUpOrDownCallback;
import com.sellavo.library.widget.StickyLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as the click listener for the back and publish buttons, and as the StickyLayout's pull
 * callback and touch give-up listener.
 */
public class DiseaseFriendActivity extends ParentActivity implements View.OnClickListener, StickLayoutPullUpOrDownCallback, StickyLayout.OnGiveUpTouchEventListener {

    /**
     * Holds the same refreshable ListView as listView, both taken from mPullRefreshListView; this
     * reference takes the adapter and the item clicks.
     */
    private ListView actualListView;
    /**
     * Read only by giveUpTouchEvent to check which row is first visible.
     */
    private ListView listView;
    private PullToRefreshListView mPullRefreshListView;
    private View toptitle;
    private EmptyView emptyView;
    private TextView emptyText;

    /**
     * Built in initAnim: the show action slides the view from one own height above into place, and
     * the hidden action slides it back up, each over 500 ms.
     */
    private TranslateAnimation mShowAction;
    private TranslateAnimation mHiddenAction;
    /**
     * Total post count passed in the Intent, shown as given in the header by initTop.
     */
    private String count;
    private TextView titleCount;
    /**
     * Icon animated in and then out whenever the adapter reports a nice-button click; it is looked
     * up after that listener is set, which works because the listener only runs on later clicks.
     */
    private ImageView praiseIc;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Applies the same top-bar colour as onCreate before the superclass restores the saved
        // state.
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        setContentView(R.layout.activity_disease_friend_main);
        // Registers with screenManager so the back button's popActivity can remove this screen
        // again.
        screenManager.pushActivity(this);
        Intent intent = getIntent();

        code = intent.getStringExtra("code");
        String name = intent.getStringExtra("name");
        count = intent.getStringExtra("count");
        // May be null when the user is not logged in; the publish button checks for that, and
        // every list request sends it as a header.
        token = mainApplication.getUserInfoModel().getToken();

        ((TextView) findViewById(R.id.title)).setText(name);
        TextView publish = (TextView) findViewById(R.id.commitBtn);
        findViewById(R.id.return_btn).setOnClickListener(this);
        publish.setText("发布主题");
        publish.setOnClickListener(this);
        stickyLayout = (StickyLayout) findViewById(R.id.sticky_layout);
        stickyLayout.setOnGiveUpTouchEventListener(this);
        stickyLayout.setCallback(this);


        toptitle = findViewById(R.id.toptitle);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

        emptyView = new EmptyView(this);
        emptyText = emptyView.getTitleText();
        // The empty view starts with a loading message; getPostList later swaps it for an
        // empty-board message, or loadFailed for a failure message, only while the list holds no
        // posts.
        emptyText.setText("努力加载中，请稍后...");
        mPullRefreshListView.setEmptyView(emptyView);
        listView = mPullRefreshListView.getRefreshableView();
        actualListView = mPullRefreshListView.getRefreshableView();

        // The adapter shares the list field itself, so rows update by clearing or adding to that
        // list and then calling notifyDataSetChanged; reassigning the field would detach it from
        // the adapter.
        adapter = new DiseaseFriendMainAdapter(DiseaseFriendActivity.this, list);
        adapter.setOnNiceBtnClickListener(new DiseaseFriendMainAdapter.OnNiceBtnClickListener() {
            @Override
            public void onNiceBtnClick() {


                // Two-stage effect: the first animation makes praiseIc visible when it starts, and
                // when it ends an out animation is attached whose end hides the icon again.
                Animation animation = AnimationUtils.loadAnimation(DiseaseFriendActivity.this, R.anim.priase_anim);
                praiseIc.startAnimation(animation);

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        praiseIc.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Animation animation1 = AnimationUtils.loadAnimation(DiseaseFriendActivity.this, R.anim.priase_anim_out);
                        praiseIc.setAnimation(animation1);
                        animation1.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                praiseIc.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }
        });
        actualListView.setAdapter(adapter);
        praiseIc = (ImageView) findViewById(R.id.praise_ic);
        // initTop must run after code and count are read above, and getPostList(false, false) then
        // loads page 1 with the filter off.
        initAnim();
        setListListener();
        initTop(toptitle);
        getPostList(false, false);

    }

    private void initAnim() {

        mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(500);
        mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        mHiddenAction.setDuration(500);
    }

    private void initTop(View view) {

        ImageView titleImageView = (ImageView) view.findViewById(R.id.title_img);
        TextView titleText = (TextView) view.findViewById(R.id.title_text);
        TextView titleMsg = (TextView) view.findViewById(R.id.title_msg);
        titleCount = (TextView) view.findViewById(R.id.title_count);
        titleCount.setText("总贴数：" + count);
        // Five board codes each choose an image, background colour, title and subtitle; any other
        // code leaves these header views as the layout defines them.
        switch (code) {
            case "YQ":
                titleImageView.setImageResource(R.mipmap.ic_ic_help1_pregnant);
                titleImageView.setBackgroundColor(getResources().getColor(R.color.YQ_title_bg));

                titleText.setText("孕期");
                titleMsg.setText("关于孕期的点点滴滴");
                break;
            case "YE":
                titleImageView.setBackgroundColor(getResources().getColor(R.color.YE_title_bg));
                titleImageView.setImageResource(R.mipmap.ic_ic_help2_baby);
                titleText.setText("育儿");
                titleMsg.setText("宝宝妈咪的讨论交流圈");
                break;
            case "MR":
                titleImageView.setBackgroundColor(getResources().getColor(R.color.MR_title_bg));
                titleImageView.setImageResource(R.mipmap.ic_ic_help3_beauty);
                titleText.setText("美容");
                titleMsg.setText("美貌是女人一辈子的事业");
                break;

            case "KQ":
                titleImageView.setBackgroundColor(getResources().getColor(R.color.KQ_title_bg));
                titleImageView.setImageResource(R.mipmap.ic_ic_help4_mouth);
                titleText.setText("口腔");
                titleMsg.setText("牙好，胃口才好");
                break;

            case "MX":
                titleImageView.setBackgroundColor(getResources().getColor(R.color.MX_title_bg));
                titleImageView.setImageResource(R.mipmap.ic_help5_chronic);
                titleText.setText("慢性病");
                titleMsg.setText("科学管理，留住健康");
                break;

        }
        view.findViewById(R.id.title_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the filter between 0 and 1 and reloads from page 1, replacing the list;
                // going 0 to 1 adds quintessence=1 to the request, and going back omits it.
                quintessence = quintessence == 1 ? 0 : 1;
                getPostList(false, false);

            }
        });
    }

    private void setListListener() {
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down resets page to 1 and replaces the list with the result.
                getPostList(true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up moves to the next page and appends the result.
                getPostList(false, true);
                LogUtil.error("more");
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                LogUtil.error("onLastItemVisible");
            }
        });
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DiseaseFriendActivity.this, DiseaseFriendDetailActivity.class);
                // The item position is offset by one from the list index, so the row at position 1
                // opens list.get(0); the model is passed as a Parcelable extra.
                intent.putExtra("model", (Parcelable) list.get(position - 1));
                LogUtil.error("是否是精华：" + list.get(position - 1).getQuintessence());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.return_btn:
                screenManager.popActivity(this);
                break;
            case R.id.commitBtn:

                // Without a token, opens login with the relogin flag, and result 5003 re-reads the
                // token and reloads; with one, opens the publish screen for this board, and result
                // 4200 brings the new post back.
                if (token == null) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("relogin", true);
                    startActivityForResult(intent, 5003);
                } else {
                    Intent intent = new Intent(this, PublishThemeActivity.class);
                    intent.putExtra("code", code);
                    startActivityForResult(intent, 4200);
                }
                break;
        }
    }

    private StickyLayout stickyLayout;
    private List<DiseaseFriendPostingModel> list = new ArrayList<DiseaseFriendPostingModel>();
    private DiseaseFriendMainAdapter adapter;
    private String token;
    private String code;
    private boolean isTop = true;
    /**
     * One-based number of the page last requested; getPostList changes it before each request.
     */
    private int page = 1;
    /**
     * Only 0 or 1; at 1 the request asks for quintessence posts only.
     */
    private int quintessence = 0;

    private void getPostList(final boolean isrefresh, final boolean isupload) {
        // For example, at page 2 a pull-up requests page 3, a failure brings it back to 2, and any
        // non-append load starts over at 1.
        if (isupload)
            page++;
        else
            page = 1;
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://forum-api.example:3000/iface/token/bbs/patient/list";
        requestInfo.headers.put("token", token);
        requestInfo.params.put("code", code);
        LogUtil.error("page:" + page + "code：" + code);
        requestInfo.params.put("page", "" + page);
        // The filter parameter is sent only when on; otherwise it is left out of the request.
        if (quintessence == 1) {
            requestInfo.params.put("quintessence", "" + quintessence);
        }
        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String string) {
                try {
                    // parseJson splits the response: index 0 is the status checked by isOK, and
                    // index 1 is the payload parsed into a PostListModel.
                    String[] jsonStr = parseJson(string);
                    LogUtil.error("onResult" + string);
                    if (BaseSimpleConstants.isOK(jsonStr[0])) {
                        PostListModel postListModel = gson.fromJson(jsonStr[1], PostListModel.class);
                        List<DiseaseFriendPostingModel> postingModelLists = postListModel.getResult();
                        // Each fetched post is stamped with the current board code before it
                        // enters the list.
                        for (DiseaseFriendPostingModel d : postingModelLists) {
                            d.setCode(code);
                        }
                        // Appending keeps the posts already shown; an empty extra page shows a
                        // toast and leaves the list as it was.
                        if (isupload) {

                            if (postingModelLists.size() == 0)
                                Toast.makeText(DiseaseFriendActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
                            list.addAll(postingModelLists);
                            // onRefreshComplete is called on both branches and in loadFailed, so
                            // the refresh indicator stops after success, a bad status, bad JSON or
                            // a network error.
                            mPullRefreshListView.onRefreshComplete();
                        } else {
                            list.clear();
                            list.addAll(postingModelLists);
                            mPullRefreshListView.onRefreshComplete();
                        }
                        // The empty-board message is set only when the list is still empty after
                        // the merge.
                        if (list.size() == 0)
                            emptyText.setText("一个帖子都没有！！");
                        adapter.notifyDataSetChanged();
                    } else {
                        loadFailed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadFailed();
                }
            }

            @Override
            public void onError(Exception ex) {
                loadFailed();
            }

            /** The page did not come: a pull-up asks for it again, and an empty list says so. */
            private void loadFailed() {
                if (isupload)
                    page--;
                mPullRefreshListView.onRefreshComplete();
                if (list.size() == 0)
                    emptyText.setText("加载失败，请稍后重试");
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A post returned by the publish screen is inserted at index 0, so it shows at the top
        // without a reload; the extras are read only on RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == 4200) {
            DiseaseFriendPostingModel model = data.getParcelableExtra("model");
            list.add(0, model);
            adapter.notifyDataSetChanged();
        }
        // After a successful login the token is read again and page 1 is reloaded with it.
        if (resultCode == RESULT_OK && requestCode == 5003) {
            token = mainApplication.getUserInfoModel().getToken();
            getPostList(false, false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void stickLayoutPullUp() {
    }

    @Override
    public void stickLayoutPullDown() {

    }

    @Override
    public boolean giveUpTouchEvent(int y, int offset) {
        if (stickyLayout != null && stickyLayout.getHeader() != null) {
            if (y < 0 && offset > 0) {
                if (listView.getFirstVisiblePosition() == 0)
                    return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the MobclickAgent session and page tracking under the class name; onPause ends
        // both with the same name.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(DiseaseFriendActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(DiseaseFriendActivity.class));
    }
}
