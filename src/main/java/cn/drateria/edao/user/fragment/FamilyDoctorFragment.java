/*
 * Shows a family-doctor home tab with three parts: a header that either prompts the user to choose
 * a doctor or shows the signed doctor with up to four recent notices, a row of family-member
 * avatars, and a list of recommended articles. onCreateView builds the view once and keeps it in
 * rootView. It then calls changHeaderView and initData, which start HTTP requests for the doctor,
 * the family list and the articles. Each callback splits the reply into a code and content through
 * parseJson, stores the result in shared lists and rebuilds its views. onResume refreshes the
 * token and reloads data when application flags say it changed, and setMessge pushes incoming
 * notices into the visible list.
 */
package cn.drateria.edao.user.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.activity.DoctorMainActivity;
import cn.drateria.edao.user.activity.FamilyAddActivity;
import cn.drateria.edao.user.activity.FamilyDoctotMessageActivity;
import cn.drateria.edao.user.activity.GravidaMainActivity;
import cn.drateria.edao.user.activity.HTMLActivity;
import cn.drateria.edao.user.activity.InfantMianActivity;
import cn.drateria.edao.user.activity.LoginActivity;
import cn.drateria.edao.user.activity.MainActivity;
import cn.drateria.edao.user.activity.OldMainActivity;
import cn.drateria.edao.user.activity.SelectFamilyDoctorActivity;
import cn.drateria.edao.user.activity.SignFamilyDoctorActivity;
import cn.drateria.edao.user.adapter.MainFamilyMessageAdapter;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.db.ChatInfoHelper;
import cn.drateria.edao.user.entity.ArticleInfo;
import cn.drateria.edao.user.entity.ChatModel;
import cn.drateria.edao.user.entity.DoctorInfoModel;
import cn.drateria.edao.user.entity.Familymodel;
import cn.drateria.edao.user.entity.MessageContainerModel;
import cn.drateria.edao.user.entity.UserInfoModel;
import cn.drateria.edao.user.view.OverScrollListView;
import cn.drateria.edao.user.view.dialog.FamilyDoctorNitceDialog;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.BitmapTools;
import com.android.volley.ext.tools.HttpTools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.CircleImageView;
import com.sellavo.library.widget.dialog.progress.SpotsDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the more button, the center image and the two service
 * links, all dispatched by view id in onClick.
 */
public class FamilyDoctorFragment extends Fragment implements View.OnClickListener{
    private HttpTools httpTools;
    private UserInfoModel userInfoModel;
    private Gson gson;
    private String token;
    /**
     * Members from the server plus any added through setFamily; init rebuilds the avatar row from
     * this list in order.
     */
    private ArrayList<Familymodel> familymodels = new ArrayList<>();
    private SpotsDialog spotsDialog;
    private LayoutInflater layoutInflater;
    private BitmapTools bitmapTools;
    private ImageView img;
    private TextView title;
    private TextView content;

    /**
     * Set in onAttach, which runs before onCreateView, so every later use of activity depends on
     * that order.
     */
    private Activity activity;
    private Context context;
    private View rootView;
    private RelativeLayout topbar;
    private ScrollView mainView;
    private LinearLayout familyaddLayout;
    private LinearLayout familyLayout;
    private LinearLayout familyList;
    private LinearLayout articleLayout;
    private TextView serviceDetile;
    private TextView servicenotice;
    /**
     * Kept on the fragment rather than the view, so a recreated view can redraw the articles
     * without a new request.
     */
    private List<ArticleInfo> articleInfoLists = new ArrayList<ArticleInfo>();
    private TextView emptyTextView;
    private TextView address;
    private DoctorInfoModel doctorInfoModel;
    private MainApplication application;
    private CircleImageView doctorHeader;
    private TextView doctorName;
    private TextView doctorProfessional;
    private OverScrollListView messages;
    private RelativeLayout moreBtn;
    /**
     * Every notice read from the local database; only the first four are copied into templist for
     * display.
     */
    private List<MessageContainerModel> messageInfos;
    /**
     * List backing the adapter, holding at most four notices; showFamilyDoctor fills it and
     * setMessge keeps it at that size.
     */
    private List<MessageContainerModel> templist;
    /**
     * Stays null until showFamilyDoctor runs, which is why setMessge checks it before touching
     * templist.
     */
    private MainFamilyMessageAdapter adapter;
    private ChatInfoHelper chatInfoHelper;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(rootView==null){
            rootView = inflater.inflate(R.layout.fragment_family_doctor,null);
            // The application object holds the shared user model, the cached family doctor, the
            // chat database helper and the reload flags.
            application = (MainApplication) activity.getApplicationContext();
            token = application.getUserInfoModel().getToken();
            chatInfoHelper = application.getChatInfoHelper();
            httpTools = new HttpTools(activity);
            // The static init is called as well as the instance constructor, so requests made
            // through httpTools have the library set up first.
            HttpTools.init(activity);
            gson = new Gson();
            bitmapTools = new BitmapTools(activity);
            userInfoModel = application.getUserInfoModel();
            layoutInflater= inflater;
            context = activity;

            topbar = (RelativeLayout) rootView.findViewById(R.id.toplayout);
            mainView = (ScrollView) rootView.findViewById(R.id.main_layout);
            // The cast requires the host activity to be MainActivity, otherwise a
            // ClassCastException is thrown here.
            MainActivity mAactivity = (MainActivity) context;
            mAactivity.initTopClick(rootView);
            familyaddLayout = (LinearLayout) rootView.findViewById(R.id.family_doctor_add);
            familyLayout = (LinearLayout) rootView.findViewById(R.id.family_doctor_layout);
            // The doctor block starts hidden; showFamilyDoctor makes it visible and hides the add
            // block once a doctor is known.
            familyLayout.setVisibility(View.GONE);
            address = (TextView) rootView.findViewById(R.id.address);
            ImageView centerImg = (ImageView) rootView.findViewById(R.id.center_img);
            centerImg.setOnClickListener(this);
            spotsDialog = new SpotsDialog(activity);
            doctorHeader = (CircleImageView) rootView.findViewById(R.id.doctor_header);
            // Opens the doctor's detail page only once doctorInfoModel is set; before that, taps
            // do nothing.
            rootView.findViewById(R.id.my_doctor_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.error("rootView click");
                    if(doctorInfoModel!=null) {
                        Intent intent = new Intent(activity, DoctorMainActivity.class);
                        intent.putExtra("doctor", doctorInfoModel);
                        startActivity(intent);
                    }
                }
            });
            doctorName = (TextView) rootView.findViewById(R.id.doctor_name);
            doctorProfessional = (TextView) rootView.findViewById(R.id.professional);
            messageList = (LinearLayout) rootView.findViewById(R.id.message_list);
            messages = (OverScrollListView) rootView.findViewById(R.id.messages);
            moreBtn = (RelativeLayout)rootView.findViewById(R.id.more_btn);
            moreBtn.setOnClickListener(this);
            familyList = (LinearLayout) rootView.findViewById(R.id.family_list);
            articleLayout = (LinearLayout) rootView.findViewById(R.id.article_layout);
            emptyTextView = (TextView) rootView.findViewById(R.id.empty_text);
            img = (ImageView) rootView.findViewById(R.id.image);
            title = (TextView) rootView.findViewById(R.id.title);
            content = (TextView) rootView.findViewById(R.id.content);
            serviceDetile = (TextView) rootView.findViewById(R.id.service_detile);
            serviceDetile.setText(Html.fromHtml("<u>家庭医生免费服务项目详情>></u>"));
            serviceDetile.setOnClickListener(this);
            servicenotice = (TextView) rootView.findViewById(R.id.service_notice_btn);
            servicenotice.setOnClickListener(this);
            // Runs before initData so the header is decided, or its request started, before the
            // family and article requests go out.
            changHeaderView();
            initData();
            if(articleInfoLists.size()>0){
                initArticle();
            }
        }
        // A cached view may still be attached to the old container, and adding a view that already
        // has a parent throws IllegalStateException, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // On a recreated view this redraws articles from the kept list; on the first pass the list
        // is normally still empty and the request callback draws it.
        if(articleInfoLists.size()>0){
            initArticle();
        }
        return rootView;
    }

    /**
     * 根据是否已有家庭医生改变界面头部显示
     */
    private void changHeaderView(){
        // An empty uid means no doctor is known locally, so the header asks the server; any other
        // value is shown directly without a request.
        doctorInfoModel = application.getFamilydoctor();
        if(TextUtils.isEmpty(doctorInfoModel.getUid())){
            LogUtil.error("familydoctor.getUid():"+doctorInfoModel.getUid());
            getFamilyDoctor();
        }else {
            showFamilyDoctor(doctorInfoModel);
        }
    }

    /**
     * 显示家庭医生
     * @param familydoctor
     */
    private void showFamilyDoctor(final DoctorInfoModel familydoctor){
        // Swaps the add block for the doctor block and places the scroll view below the top bar
        // through a BELOW rule on its layout params.
        familyLayout.setVisibility(View.VISIBLE);
        familyaddLayout.setVisibility(View.GONE);
        topbar.setBackgroundResource(R.color.top_bar_main);
        RelativeLayout.LayoutParams lp =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW,R.id.toplayout);
        mainView.setLayoutParams(lp);
        address.setText(familydoctor.getpAreaAddress()+"  "+familydoctor.getAreaAddress());
        // When storage holds no notices, a greeting that names the doctor is built and written to
        // the database. Later visits then load it from storage and do not create it again.
        messageInfos = chatInfoHelper.selectAlldoctorNotice(1);
        templist = new ArrayList<MessageContainerModel>();
        if(messageInfos.size()==0){
            MessageContainerModel messageContainerModel = new MessageContainerModel();
            messageContainerModel.set_id("21");
            messageContainerModel.setType("doctor_family_push");
            messageContainerModel.setSend("321");
            messageContainerModel.setTime(""+System.currentTimeMillis());
            ChatModel chatModel = new ChatModel();
            chatModel.setContent("您好，我是您的家庭医生"+familydoctor.getNickName()+",我将竭诚为您提供健康服务");
            chatModel.setMsgType(ChatModel.MsgType.TEXT);
            messageContainerModel.setContent(chatModel);
            templist.add(messageContainerModel);
            chatInfoHelper.insertCharRecoder(messageContainerModel);
        }else if(messageInfos.size()>4){
            for(int i = 0;i<4;i++){
                templist.add(messageInfos.get(i));
            }
        }else {
            templist.addAll(messageInfos);
        }
        adapter = new MainFamilyMessageAdapter(activity,templist);
        messages.setAdapter(adapter);
        // Tapping a notice opens a dialog built from the doctor and the text of that notice.
        messages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FamilyDoctorNitceDialog familyDoctorNitceDialog = new FamilyDoctorNitceDialog(activity);
                familyDoctorNitceDialog.buildDialog(familydoctor,templist.get(position).getContent().getContent());
            }
        });
        // The portrait field is a path appended to a fixed base address, and the default avatar
        // resource is passed as the fallback image.
        bitmapTools.display(doctorHeader,"http://static.example/"+familydoctor.getPortrait(),R.mipmap.img_default_avata);
        doctorName.setText(familydoctor.getNickName());
        doctorProfessional.setText(familydoctor.getJobTitle());
    }

    /**
     * 获取家庭医生
     */
    private void getFamilyDoctor(){
        // Sends the login token as a header; a null token is still put into the header map.
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.example:3000/iface/token/user/myfamilyDoctor";
        LogUtil.error("token:"+(token!=null));
        requestInfo.headers.put("token",token);
        httpTools.get(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {
                LogUtil.error("获取我的家庭医生：onStart");
            }

            @Override
            public void onFinish() {
                LogUtil.error("获取我的家庭医生：onFinish");
            }

            @Override
            public void onResult(String string) {
                LogUtil.error("获取我的家庭医生："+string);
                try {
                    String[] strs = parseJson(string);
                    // The doctor is cached in the application and shown only when the code is OK
                    // and the parsed uid is non-empty; otherwise the add prompt stays.
                    if(BaseSimpleConstants.isOK(strs[0])){
                        LogUtil.error("strs[1]:"+ strs[1]);
                        doctorInfoModel = gson.fromJson(strs[1],DoctorInfoModel.class);
                        LogUtil.error("doctorInfoModel.getUid():"+doctorInfoModel.getUid());
                        if(!TextUtils.isEmpty(doctorInfoModel.getUid())){
                            application.setFamilydoctor(doctorInfoModel);
                            showFamilyDoctor(doctorInfoModel);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "家庭医生数据解析失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onError(Exception e) {
                LogUtil.error("获取我的家庭医生：onError");
            }
        });
    }


    /**
     * 初始化数据
     */
    private void initData(){
        // Starts the article request first, then fills the placeholder avatars. The loop stops one
        // child before the end because the last child is the add entry.
        getArticleList();
        //家庭成员没有登录状态下显示图片
        for(int i = 0;i<familyList.getChildCount()-1;i++){
            View view = familyList.getChildAt(i);
            TextView name = (TextView) view.findViewById(R.id.name);
            CircleImageView header = (CircleImageView) view.findViewById(R.id.header);
            // The first three placeholders are labelled parents, children and self with matching
            // images; any further child keeps its layout defaults.
            if(i==0){
                header.setImageResource(R.mipmap.img_preant);
                name.setText("父母");
            }else if (i==1){
                header.setImageResource(R.mipmap.img_baby1);
                name.setText("子女");
            }else if(i==2){
                header.setImageResource(R.mipmap.img_own);
                name.setText("自己");
            }
        }
        LogUtil.error("token:"+(token!=null));
        // The member list is requested only with a non-null token; without one, the placeholders
        // stay.
        if(token!=null){
            //用户登录的情况下加载家庭成员列表
            getFamilyList();
        }


        // Placeholder taps send a user with an empty token to login. Otherwise they open the add
        // screen with request code 3001, which onActivityResult matches.
        for(int i = 0;i<familyList.getChildCount()-1;i++){
            View view = familyList.getChildAt(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到登录页，如果用户已经登录直接跳转到添加家庭成员页
                    if(TextUtils.isEmpty(token)) {
                        Intent intent = new Intent(activity,LoginActivity.class);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(activity,FamilyAddActivity.class);
                        startActivityForResult(intent,3001);
                    }
                }
            });
        }
        // The last child is always the add entry, labelled add; it is the one view init keeps when
        // it rebuilds the row.
        View view = familyList.getChildAt(familyList.getChildCount()-1);
        TextView name = (TextView) view.findViewById(R.id.name);
        CircleImageView header = (CircleImageView) view.findViewById(R.id.header);
        name.setText("新增");
        header.setImageResource(R.drawable.btn_add_click);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到登录页，如果用户已经登录直接跳转到添加家庭成员页
                if(token==null) {
                    Intent intent = new Intent(activity,LoginActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(activity,FamilyAddActivity.class);
                    startActivityForResult(intent,3001);
                }
            }
        });

    }

    private LinearLayout messageList;
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.more_btn:
                Intent intentmessage = new Intent(activity,FamilyDoctotMessageActivity.class);
                startActivity(intentmessage);
                break;
            case R.id.center_img:
                Intent intent = new Intent(activity,SelectFamilyDoctorActivity.class);
                startActivity(intent);
                break;
            case R.id.service_detile:
                Intent intent2 = new Intent(activity,SignFamilyDoctorActivity.class);
                startActivity(intent2);
                break;
            case R.id.service_notice_btn:
                Intent intent3 = new Intent(activity,SignFamilyDoctorActivity.class);
                startActivity(intent3);
                break;
        }
    }
    /**
     * 获取家庭成员列表
     */

    public void getFamilyList(){
        // Shows the progress dialog while the request runs. It is dismissed both in onResult and
        // in onFinish, so it closes whichever callback arrives.
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.example:3000/iface/token/user/family";
        requestInfo.headers.put("token",token);
        httpTools.get(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {
                spotsDialog.show();
            }

            @Override
            public void onFinish() {
                LogUtil.error("onFinish");
                spotsDialog.dismiss();
            }

            @Override
            public void onResult(String string) {
                spotsDialog.dismiss();
                try {
                    String[] str = parseJson(string);
                    LogUtil.error("FirstFragment"+string);
                    boolean isok = BaseSimpleConstants.isOK(str[0]);
                    if(isok){
                        // The TypeToken keeps the generic element type, so Gson builds Familymodel
                        // objects instead of plain maps.
                        ArrayList<Familymodel> list = gson.fromJson(str[1],new TypeToken<ArrayList<Familymodel>>(){}.getType());
                        if(list!=null){
                            // Clears before adding so repeated calls from onResume replace the
                            // list rather than duplicate members.
                            familymodels.clear();
                            familymodels.addAll(list);
                            init();
                        }
                    }else if(str[0].equals("E0008")){
                        userInfoModel.setToken(null);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "家庭成员数据解析失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onError(Exception e) {
                LogUtil.error("onError",e.toString());
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }
    //解析异步返回的json数据
    public String[] parseJson(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        String code = jsonObject.getString("code");
        String message = jsonObject.getString("content");
        return new String[]{code,message};
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.error("添加数据");
        if(requestCode==3001&&resultCode==Activity.RESULT_OK){
            Familymodel familymodel = (Familymodel) data.getSerializableExtra("model");
            setFamily(familymodel);
        }
        token = application.getUserInfoModel().getToken();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 设置家庭成员
     * @param family
     */
    public void setFamily(Familymodel family){
        familymodels.add(familymodels.size(),family);
        init();
    }

    /**
     * Removes every child except the last by deleting index 0 count times. Example: four children
     * give count 3, and three removals leave only the add entry.
     */
    private void init(){
        int count = familyList.getChildCount()-1;
        for(int i = 0;i<count;i++){
            familyList.removeViewAt(0);
            LogUtil.error("删除："+familyList.getChildCount());
        }
        // Each member is added at index 0, so later members appear before earlier ones: members A,
        // B give the row B, A, add.
        for(int i = 0;i<familymodels.size();i++){
            final Familymodel familymodel = familymodels.get(i);
            View view = layoutInflater.inflate(R.layout.famally_member_item, null);
            TextView name = (TextView) view.findViewById(R.id.name);
            CircleImageView header = (CircleImageView) view.findViewById(R.id.header);
            name.setText(familymodel.getName());
            Familymodel.TypeEnum typeEnum = familymodel.getTypeEnum();
            // The avatar fallback image is chosen by member type; a type outside these four gets
            // the portrait call skipped and keeps the layout image.
            if(typeEnum== Familymodel.TypeEnum.gravida){
                bitmapTools.display(header, "http://static.example/"+familymodel.getPortrait(),R.mipmap.img_pregnant_on);
            }else if(typeEnum== Familymodel.TypeEnum.oldpeople){
                bitmapTools.display(header, "http://static.example/"+familymodel.getPortrait(),R.mipmap.img_grandfather_on);
            }else if(typeEnum== Familymodel.TypeEnum.youth){
                bitmapTools.display(header, "http://static.example/"+familymodel.getPortrait(),R.mipmap.img_man_on);
            }else if(typeEnum== Familymodel.TypeEnum.infant){
                bitmapTools.display(header, "http://static.example/"+familymodel.getPortrait(),R.mipmap.img_baby_on);
            }
            final Familymodel finalFamilymodel = familymodel;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    // The target screen is chosen by member type, and the member is passed as the
                    // people extra. The youth type opens the same screen as the elderly type.
                    Familymodel.TypeEnum typeEnum = finalFamilymodel.getTypeEnum();
                    if(typeEnum== Familymodel.TypeEnum.gravida){
                        intent = new Intent(activity,GravidaMainActivity.class);
                    }else if(typeEnum== Familymodel.TypeEnum.oldpeople){
                        intent = new Intent(activity,OldMainActivity.class);
                    }else if(typeEnum== Familymodel.TypeEnum.youth){
                        intent = new Intent(activity,OldMainActivity.class);
                    }else if(typeEnum== Familymodel.TypeEnum.infant){
                        intent = new Intent(activity,InfantMianActivity.class);
                    }
                    intent.putExtra("people",finalFamilymodel);
                    startActivity(intent);
                }
            });
            LogUtil.error("家庭成员::"+familymodel.getName());
            familyList.addView(view,0);
        }
    }


    /**
     * 获取文章列表
     */
    private void getArticleList(){
        // POST for the first page of up to five articles with the category code WZ01.
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url= "http://api.example:3000/iface/article";
        requestInfo.params.put("page","1");
        requestInfo.params.put("limit","5");
        requestInfo.params.put("code","WZ01");
        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {
                LogUtil.error("onStart:");
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String string) {
                LogUtil.error(" 文章  onResult:"+string);
                try {
                    String[] str = parseJson(string);
                    if(BaseSimpleConstants.isOK(str[0])){
                        // The content holds an object whose result field is the article array, so
                        // it is parsed again before Gson reads the list.
                        JSONObject jsonObject = new JSONObject(str[1]);
                        String jsonStr = jsonObject.getString("result");
                        List<ArticleInfo> articleInfoList = gson.fromJson(jsonStr,new TypeToken<List<ArticleInfo>>(){}.getType());
                        // Clear then add, so each successful reply replaces earlier articles
                        // before the views are rebuilt.
                        articleInfoLists.clear();
                        articleInfoLists.addAll(articleInfoList);
                        initArticle();
                    }
                } catch (JSONException e) {
                    // Parse errors are only printed, leaving any earlier articles on screen.
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onError(Exception e) {
                LogUtil.error("onError:"+e.toString());
            }
        });
    }

    private void initArticle(){
        // All article views are removed first so repeated calls from onCreateView and the request
        // callback do not duplicate items.
        articleLayout.removeAllViews();
        if(articleInfoLists.size()>0) {
            emptyTextView.setVisibility(View.GONE);
            for (int i = 0; i < articleInfoLists.size(); i++) {
                final ArticleInfo articleInfo = articleInfoLists.get(i);
                View view = layoutInflater.inflate(R.layout.article_promotion_layout, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.image);
                TextView title = (TextView) view.findViewById(R.id.title);
                TextView des = (TextView) view.findViewById(R.id.content);
                bitmapTools.display(imageView, articleInfo.getSmall(),R.mipmap.img_deletion_image);
                title.setText(articleInfo.getTitle());
                des.setText(articleInfo.getDes());
                articleLayout.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each article opens an HTML page whose address ToolsUtil.getHTMLurl
                        // builds from the uuid, passing the model and a recommended-reading title.
                        String url = ToolsUtil.getHTMLurl(articleInfo.getUuid());
                        Intent intent = new Intent(activity, HTMLActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("model", articleInfo);
                        intent.putExtra("title", "推荐阅读");
                        startActivity(intent);
                    }
                });
            }
        }else {
            // With no articles, only the empty-state text is shown.
            emptyTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.error("onResume token:"+(token!=null));
        MobclickAgent.onResume(getActivity());
        MobclickAgent.onPageStart(ToolsUtil.getClassName(FamilyDoctorFragment.class));
        token = application.getUserInfoModel().getToken();
        LogUtil.error("token:"+(token!=null));
        // Each application flag triggers one reload and is then reset, so a change causes a single
        // refetch instead of one on every resume.
        if(application.ischangedFamilydoctor()){
            LogUtil.error("家庭医生  onResume");
            getFamilyList();
            application.setIschangedFamilydoctor(false);
        }
        if(application.isReLoading()){
            getFamilyDoctor();
            application.setReLoading(false);
        }
    }

    /**
     * Does nothing before the doctor block exists. Only messages with an empty session id are
     * inserted, at the top; with more than three shown the last is dropped first. Example: four
     * shown, one removed, the new one inserted at 0, still four. The adapter is notified even when
     * nothing was inserted.
     */
    public void setMessge(MessageContainerModel messageContainerModel){
        if(adapter!=null) {
            LogUtil.error("接收到提醒");
            if(TextUtils.isEmpty(messageContainerModel.getSessionid())&&templist!=null) {
                if(templist.size()>3){
                    templist.remove(templist.size()-1);
                    templist.add(0,messageContainerModel);
                }else {
                    templist.add(0,messageContainerModel);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(FamilyDoctorFragment.class));
    }
}
