/*
 * Shows one forum post with its comments and lets the user comment, praise and collect it.
 * onCreate takes the post either as a parcelable model or as a bare id. With a model it builds the
 * list header at once; with only an id it fetches the post detail first. Comments are loaded page
 * by page through pull-to-refresh into the list that also backs the adapter. The page and
 * isComment fields track paging and whether comments are on screen. When there are no comments, a
 * panel in the main layout repeats the post detail in place of the list header.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.DiseaseFriendDetailAdapter;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.CommentListModel;
import cn.drateria.edao.user.entity.DiseaseFriendCommentModel;
import cn.drateria.edao.user.entity.DiseaseFriendPostingModel;
import cn.drateria.edao.user.entity.ImageModel;
import cn.drateria.edao.user.entity.PostListModel;
import cn.drateria.edao.user.view.EmptyView;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.DateFormatUtil;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.PhoneMsgUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.ZoomPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 病友圈帖子详情
 */

public class DiseaseFriendDetailActivity extends ParentActivity implements View.OnClickListener {
    /**
     * Post being shown. It stays null when only an id was passed until getPostDetail fills it, and
     * showNoCommentHeader does nothing while it is null.
     */
    private DiseaseFriendPostingModel model;
    private TextView commentEdit;
    private TextView pariseBtn;
    private ListView actualListView;
    private PullToRefreshListView mPullRefreshListView;
    private TextView emptyTextView;
    /**
     * Read from the application's user info at the end of onCreate, before the first request that
     * puts it in a token header.
     */
    private String token;
    private DiseaseFriendDetailAdapter adapter;
    private ImageView praiseIc;
    private View noCommentHeader;
    private View collect;
    /**
     * Post id sent with every request. It comes from the "postID" extra, but a passed model's uuid
     * replaces it.
     */
    private String mainId;
    /**
     * Backing list shared with the adapter. Every change here is followed by notifyDataSetChanged.
     */
    private List<DiseaseFriendCommentModel> list=new ArrayList<>();
    /**
     * One-based comment page for the next request. Pull-down resets it to 1, pull-up increments
     * it, and a failed request rolls the increment back.
     */
    private int page=1;
    /**
     * True once comments are on screen. When the server answers with a non-OK status, the
     * no-comment panel is shown only while this is false.
     */
    private boolean isComment;
    /**
     * Copied from the passed model onto each loaded comment; it stays null when the activity was
     * opened by id only, since getPostDetail does not set it.
     */
    private String code;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Applies the same top bar color as onCreate before the superclass restores saved state.
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        // Either extra may be absent. The model takes priority below, and mainId is overwritten
        // with its uuid.
        model= getIntent().getParcelableExtra("model");
        mainId=getIntent().getStringExtra("postID");
        LogUtil.error("postID:"+mainId);
        if (model!=null){
            code=model.getCode();
            mainId=model.getUuid();
            LogUtil.error("mainId:"+mainId);
        }
        // Registers with the shared screen manager so the return button can pop this activity
        // through it.
        screenManager.pushActivity(this);
        setContentView(R.layout.activity_disease_detail);
        findViewById(R.id.return_btn).setOnClickListener(this);
        TextView title= (TextView) findViewById(R.id.title);
        title.setText("详情");
        findViewById(R.id.commitBtn).setVisibility(View.GONE);
        collect=findViewById(R.id.top_colect);
        collect.setVisibility(View.VISIBLE);
        collect.setOnClickListener(this);
        commentEdit= (TextView) findViewById(R.id.comment_edit);
        commentEdit.setOnClickListener(this);
        pariseBtn= (TextView) findViewById(R.id.praise_btn);
        pariseBtn.setOnClickListener(this);
        noCommentHeader=findViewById(R.id.no_comment_header);
        noCommentHeader.setVisibility(View.GONE);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        // BOTH enables pull-down (reload page 1) and pull-up (next page). Both are handled in
        // setListListener.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        EmptyView emptyView=new EmptyView(this);
        emptyTextView=emptyView.getTitleText();
        // The empty view starts with a loading message. The request callbacks later replace it
        // with the empty or failure text.
        emptyTextView.setText("努力加载中，请稍后");
        mPullRefreshListView.setEmptyView(emptyView);
        actualListView = mPullRefreshListView.getRefreshableView();
        // The adapter holds the same list instance, so the callbacks only mutate list and notify.
        adapter = new DiseaseFriendDetailAdapter(this,list);
        actualListView.setAdapter(adapter);
        praiseIc= (ImageView) findViewById(R.id.praise_ic);
        // The adapter's own praise button plays the same animation as a successful praise request.
        adapter.setOnNiceBtnClickListener(new DiseaseFriendDetailAdapter.OnNiceBtnClickListener() {
            @Override
            public void onNiceBtnClick() {
                showAnim();
            }
        });

        setListListener();
        // With a model the header is built now; otherwise it is built when getPostDetail returns.
        if (model!=null){
            initHeaderData(model);
        }else {
            getPostDetail();
        }
        findViewById(R.id.comment_publish).setOnClickListener(this);
        findViewById(R.id.comment_good).setOnClickListener(this);
        MainApplication application= (MainApplication) getApplication();
        // The token must be set here, before getCommentList and getcelectList, because both send
        // it as a header.
        token=application.getUserInfoModel().getToken();
        getCommentList();
        getcelectList();
    }

    /**
     * Fetches the user's collected posts for the current page value, which is 1 when called from
     * onCreate. If any uuid equals mainId, the star is shown pressed. It never resets the star, so
     * a non-matching result leaves the layout default. The progress dialog is shown for the
     * request's duration.
     */
    private void  getcelectList(){
        RequestInfo requestInfo=new RequestInfo();
        requestInfo.url="http://api.example:3000/iface/token/user/bbs/collect";
        requestInfo.headers.put("token",token);
        requestInfo.params.put("page",page+"");
        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {
                if (spotsDialog!=null&&!spotsDialog.isShowing()){
                    spotsDialog.show();
                }
            }

            @Override
            public void onFinish() {
                if (spotsDialog!=null&&spotsDialog.isShowing()){
                    spotsDialog.dismiss();
                }
            }

            @Override
            public void onResult(String string) {
                try {
                    String[] jsonStrs=parseJson(string);
                    // jsonStrs[0] holds the status code and jsonStrs[1] the payload, as in the
                    // other callbacks here.
                    if(BaseSimpleConstants.isOK(jsonStrs[0])){
                        PostListModel postListModel= gson.fromJson(jsonStrs[1],PostListModel.class);
                        List<DiseaseFriendPostingModel> postListModelResult=postListModel.getResult();
                        for (DiseaseFriendPostingModel postingModel:postListModelResult){
                            if (mainId.equals(postingModel.getUuid())) {
                                LogUtil.error("已收藏");
                                collect.setBackgroundResource(R.mipmap.ic_star_pressed);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onLoading(long l, long l1) {

            }

            @Override
            public void onError(Exception e) {
                // A failure here only changes the empty-view text; the collected state is left as
                // it was.
                emptyTextView.setText("数据获取失败，请稍后重试！");
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * Inflates the post header, fills title, badge, time, author, text and images from the model,
     * and adds it above the comments. It runs once, either from onCreate or from getPostDetail's
     * result, so only one header is added.
     */
    private void initHeaderData(DiseaseFriendPostingModel model) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View header = layoutInflater.inflate(R.layout.disease_detail_header_layout,null);

        ImageView goodIcon= (ImageView) header.findViewById(R.id.good_icon);
        TextView textView= (TextView) header.findViewById(R.id.top_title);
        textView.setText(model.getTitle());
        final String quintessence=model.getQuintessence();
        LogUtil.error("is good?:"+quintessence);
        // The badge shows only when quintessence is exactly "1". Null, empty or any other value
        // hides it.
        if (!TextUtils.isEmpty(quintessence)&&quintessence.equals("1")){
            goodIcon.setVisibility(View.VISIBLE);
        }else {
            goodIcon.setVisibility(View.GONE);
        }

        TextView pushTime= (TextView) header.findViewById(R.id.diseasa_friend_detail_time);
        try {
            // getApartNow turns the creation time into a time relative to now. On a ParseException
            // the time view keeps its layout text.
            String time=DateFormatUtil.getApartNow(model.getCreateTime());
            pushTime.setText(time);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        ImageView userIcon= (ImageView) header.findViewById(R.id.top_usericon);
        // The portrait path is appended to the image host, with the default avatar as placeholder.
        bitmapTools.display(userIcon, "http://images.example/"+model.getPortrait(),R.mipmap.img_default_avata);
        TextView name= (TextView) header.findViewById(R.id.top_name);
        // Reads the nickname through the field. Both callers pass the field itself, so it is the
        // same object as the parameter. An empty nickname is shown as anonymous.
        if (TextUtils.isEmpty(DiseaseFriendDetailActivity.this.model.getNickName())){
            name.setText("匿名");
        }else {
            name.setText(model.getNickName());
        }
        TextView topContent= (TextView) header.findViewById(R.id.top_content);
        // The title is set first, then replaced by the content when content is non-null. A null
        // content hides the view.
        topContent.setText(model.getTitle());
        LinearLayout imageParent= (LinearLayout) header.findViewById(R.id.image_parent);
        if(model.getContent()==null){
            topContent.setVisibility(View.GONE);
        }else {
            topContent.setVisibility(View.VISIBLE);
            topContent.setText(model.getContent());
        }

        PhoneMsgUtil phoneMsgUtil=new PhoneMsgUtil(this);
        // dpi[0] is used as both width and height, so each image is a square of that size.
        int[] dpi=phoneMsgUtil.getDPI();
        for (final ImageModel image:model.getUrl()){
            View view=getLayoutInflater().inflate(R.layout.view_image,null);
            ImageView imageView= (ImageView) view.findViewById(R.id.image);
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(dpi[0],dpi[0]);
            imageView.setLayoutParams(lp);
            // Tapping an image opens it full screen in a zoom popup, using the same URL it was
            // loaded from.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZoomPopupWindow zoomPopupWindow=new ZoomPopupWindow(DiseaseFriendDetailActivity.this);
                    zoomPopupWindow.showMatchScreen("http://images.example/"+image.getUrl());
                }
            });
            bitmapTools.display(imageView,"http://images.example/"+image.getUrl());
            imageParent.addView(view);
        }


        actualListView.addHeaderView(header);
    }

    @Override
    public void onClick(View v) {
        // Dispatches only the four ids listed. Other registered views fall through with no action.
        switch (v.getId()){
            case R.id.return_btn:
                screenManager.popActivity(this);
                break;
            case R.id.comment_edit:
                Intent intent=new Intent(this,CommentPublishActivity.class);
                intent.putExtra("postModel",model);
                // Request code 1001 is matched in onActivityResult to take the new comment back.
                startActivityForResult(intent,1001);
                break;
            case R.id.praise_btn:
                praise();
                break;
            case R.id.top_colect:
                postCollect();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A comment published from this screen is put at the top, and the no-comment panel is
        // hidden because at least one comment now exists.
        if (resultCode==RESULT_OK&&requestCode==1001){
            DiseaseFriendCommentModel commentModel=data.getParcelableExtra("newComment");
            list.add(0,commentModel);
            hideNocommendHeader();
            adapter.notifyDataSetChanged();

        }
        // A result for request code 3000 also puts the comment at the top, but leaves the panel
        // and isComment unchanged.
        if (resultCode==RESULT_OK&&requestCode==3000){
            DiseaseFriendCommentModel commentModel=data.getParcelableExtra("newComment");
            list.add(0,commentModel);
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setListListener(){
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView){
                // Resetting to 1 makes onResult clear the list before adding, so a pull-down
                // replaces instead of appending.
                page=1;
                getCommentList();
                LogUtil.error("onRefresh");

            }
            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView){
                // Incremented before the request. onError decrements it again so the same page is
                // retried next time.
                page++;
                getCommentList();
                LogUtil.error("more");
            }
        });

        // Only logs; loading more is triggered by pull-up, not by reaching the last item.
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                LogUtil.error("onLastItemVisible");
            }
        });
    }

    /**
     * Sends a collect request for mainId. Both an OK status and E0012 show the same success toast
     * and pressed star. Any other status, and any network error, is ignored without feedback.
     */
    private void postCollect() {
        RequestInfo requestInfo=new RequestInfo();
        requestInfo.url="http://api.example:3000/iface/token/bbs/collect";
        requestInfo.headers.put("token",token);
        requestInfo.params.put("contentId",mainId);
        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String string) {
                LogUtil.error("帖子收藏："+string);
                try {
                    String[] jsonstrs=parseJson(string);
                    if(BaseSimpleConstants.isOK(jsonstrs[0])){
                        collect.setBackgroundResource(R.mipmap.ic_star_pressed);
                        Toast.makeText(DiseaseFriendDetailActivity.this,"收藏成功",Toast.LENGTH_SHORT).show();
                    }else if("E0012".equals(jsonstrs[0])){
                        Toast.makeText(DiseaseFriendDetailActivity.this,"收藏成功",Toast.LENGTH_SHORT).show();
                        collect.setBackgroundResource(R.mipmap.ic_star_pressed);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoading(long l, long l1) {

            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * Loads one page of comments for mainId and merges it into list. Example: pulling up from page
     * 1 sets page 2; if that returns five comments they are appended after the first page. If page
     * 1 returns none, the empty text and the no-comment panel appear. If a later page returns
     * none, the list is unchanged and no message shows.
     */
    private void getCommentList(){
        RequestInfo requestInfo=new RequestInfo();
        requestInfo.url="http://api.example:3000/iface/token/bbs/patient/detail";
        requestInfo.headers.put("token",token);
        requestInfo.params.put("mainId",mainId);
        requestInfo.params.put("page",page+"");
        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, so the pull indicator is always released.
                mPullRefreshListView.onRefreshComplete();
            }

            @Override
            public void onResult(String string) {
                LogUtil.error("评论列表",string);
                try {
                    String[] jsonStr=parseJson(string);
                    if(BaseSimpleConstants.isOK(jsonStr[0])){
                        CommentListModel commentListModel= gson.fromJson(jsonStr[1],CommentListModel.class);
                        List<DiseaseFriendCommentModel> commentModelLists=commentListModel.getResult();
                        // Each comment is stamped with the post's code and id before reaching the
                        // adapter.
                        for (DiseaseFriendCommentModel d:commentModelLists){
                            d.setCode(code);
                            d.setMainId(mainId);
                        }
                        // Only the first page clears, so later pages accumulate below earlier
                        // ones.
                        if(page==1){
                            list.clear();
                        }
                        list.addAll(commentModelLists);
                        adapter.notifyDataSetChanged();
                        if (list.size()==0&&page==1){
                            emptyTextView.setText("还没有人评论，沙发！");
                            showNoCommentHeader();
                        }
                        // isComment only turns true here. An empty result on a later page leaves
                        // it as it was.
                        if (list.size()>0){
                            isComment=true;
                        }
                    }else {
                        // A non-OK status hides nothing already shown. The panel appears only if
                        // no comments were on screen.
                        if (!isComment){
                            showNoCommentHeader();
                        }
                        emptyTextView.setText("数据获取失败，请稍后重试！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onLoading(long l, long l1) {

            }

            @Override
            public void onError(Exception e) {
                // Example: page 3 fails and drops back to 2, so the next pull-up asks for 3 again.
                // Page 1 stays 1. The panel is shown on any failure while model is set.
                if (page > 1) page--;
                showNoCommentHeader();
                emptyTextView.setText("数据获取失败，请稍后重试！");
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * Sends a praise for mainId. OK plays the praise animation, and E0012 shows an already-praised
     * toast. Other statuses and network errors produce no feedback.
     */
    private void praise(){
        RequestInfo requestInfo=new RequestInfo();
        requestInfo.url="http://api.example:3000/iface/token/bbs/praise";
        requestInfo.headers.put("token",token);
        requestInfo.params.put("contentId",mainId);
        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String string) {
                LogUtil.error("帖子点赞："+string);
                try {
                    String[] jsonstrs=parseJson(string);
                    if(BaseSimpleConstants.isOK(jsonstrs[0])){
                        showAnim();

                    }else if("E0012".equals(jsonstrs[0])){
                        Toast.makeText(DiseaseFriendDetailActivity.this,"已赞",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoading(long l, long l1) {

            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * Plays the praise icon's enter animation, making the icon visible as it starts. When it ends,
     * the exit animation is attached, and the icon becomes invisible when that one ends. Each call
     * loads fresh Animation objects, so repeated taps do not share state.
     */
    private void showAnim() {
        Animation animation= AnimationUtils.loadAnimation(this,R.anim.priase_anim);
        praiseIc.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                praiseIc.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation animation1= AnimationUtils.loadAnimation(DiseaseFriendDetailActivity.this,R.anim.priase_anim_out);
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

    /**
     * Fetches the post by uuid without a token header. Only used when no model was passed. On an
     * OK status it sets model and builds the header. On any other outcome model stays null, which
     * keeps showNoCommentHeader a no-op.
     */
    private void getPostDetail(){
        RequestInfo requestInfo=new RequestInfo();
        requestInfo.url="http://api.example:3000/iface/bbs/info";
        requestInfo.params.put("uuid",mainId);
        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {
                LogUtil.error("getPostDetail onStart");
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String string) {
                LogUtil.error("getPostDetail:"+string);
                try {
                    String[] strings=parseJson(string);
                    if(BaseSimpleConstants.isOK(strings[0])){
                        // Assigning the field before initHeaderData matters, because
                        // initHeaderData and showNoCommentHeader read the field.
                        model= gson.fromJson(strings[1],DiseaseFriendPostingModel.class);
                        initHeaderData(model);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoading(long l, long l1) {

            }

            @Override
            public void onError(Exception e) {
                LogUtil.error("getPostDetail onError");
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    //没有评论时，展示帖子详情布局
    private void showNoCommentHeader() {
        // Returns without changes until a model exists. Otherwise it fills the panel that is part
        // of the activity layout, not the list header, with the same fields initHeaderData uses.
        // It also marks that no comments are on screen.
        if (model==null){
            return;
        }
        noCommentHeader.setVisibility(View.VISIBLE);
        isComment=false;
        ImageView goodIcon= (ImageView) findViewById(R.id.good_icon);
        TextView textView= (TextView) findViewById(R.id.top_title);
        textView.setText(model.getTitle());
        final String quintessence=model.getQuintessence();
        LogUtil.error("is good?:"+quintessence);
        // Same badge rule as the header: only the value "1" shows it.
        if (!TextUtils.isEmpty(quintessence)&&quintessence.equals("1")){
            goodIcon.setVisibility(View.VISIBLE);
        }else {
            goodIcon.setVisibility(View.GONE);
        }

        TextView pushTime= (TextView) findViewById(R.id.diseasa_friend_detail_time);
        try {
            String time=DateFormatUtil.getApartNow(model.getCreateTime());
            pushTime.setText(time);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        ImageView userIcon= (ImageView) findViewById(R.id.top_usericon);
        bitmapTools.display(userIcon, "http://images.example/"+model.getPortrait(),R.mipmap.img_default_avata);
        TextView name= (TextView) findViewById(R.id.top_name);
        // An empty nickname is shown as anonymous, as in the header.
        if (TextUtils.isEmpty(DiseaseFriendDetailActivity.this.model.getNickName())){
            name.setText("匿名");
        }else {
            name.setText(model.getNickName());
        }
        TextView topContent= (TextView) findViewById(R.id.top_content);
        topContent.setText(model.getTitle());
        LinearLayout imageParent= (LinearLayout) findViewById(R.id.image_parent);
        // This method can run after every empty or failed load. Clearing first keeps the images
        // from being added again on each call.
        imageParent.removeAllViews();
        if(model.getContent()==null){
            topContent.setVisibility(View.GONE);
        }else {
            topContent.setVisibility(View.VISIBLE);
            topContent.setText(model.getContent());
        }

        PhoneMsgUtil phoneMsgUtil=new PhoneMsgUtil(this);
        int[] dpi=phoneMsgUtil.getDPI();
        // Each image is rebuilt as a square view that opens the zoom popup when tapped, matching
        // the header images.
        for (final ImageModel image:model.getUrl()){
            View view=getLayoutInflater().inflate(R.layout.view_image,null);
            ImageView imageView= (ImageView) view.findViewById(R.id.image);
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(dpi[0],dpi[0]);
            imageView.setLayoutParams(lp);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZoomPopupWindow zoomPopupWindow=new ZoomPopupWindow(DiseaseFriendDetailActivity.this);
                    zoomPopupWindow.showMatchScreen("http://images.example/"+image.getUrl());
                }
            });
            bitmapTools.display(imageView,"http://images.example/"+image.getUrl());
            imageParent.addView(view);
        }

    }

    /**
     * Called when a new comment arrives from the publish screen. Hiding the panel and setting
     * isComment keeps a later non-OK reload from showing it again.
     */
    private void hideNocommendHeader(){
        noCommentHeader.setVisibility(View.GONE);
        isComment=true;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics session and page timing, named after this class. They are paired
        // with the calls in onPause.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(DiseaseFriendDetailActivity.class));
    }
    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page timing and session that onResume started.
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(DiseaseFriendDetailActivity.class));
    }


}
