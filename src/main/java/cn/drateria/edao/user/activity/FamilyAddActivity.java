/*
 * Lets the user add a new family member or edit an existing one, then posts the member to the
 * server and hands it back to the calling screen. onCreate reads an optional Familymodel from the
 * intent. initView binds the views and fills them from that model, and when the model has a uuid,
 * getFamilyModel fetches the stored record to restore its chronic-disease labels. getChroincInfo
 * loads the full disease list that the selection dialog offers. The click handlers keep the
 * choices in checkedSexPos, checkedPeoplePos, checkedList and portraitPath; the commit click
 * checks them, copies them into familymodel, and passes it to addFamily, with iscommit blocking
 * repeat submissions.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.ChronicInfo;
import cn.drateria.edao.user.entity.Familymodel;
import cn.drateria.edao.user.https.UpdataEntity;
import cn.drateria.edao.user.https.UploadCallback;
import cn.drateria.edao.user.view.FlowLayout;
import cn.drateria.edao.user.view.LableView;
import cn.drateria.edao.user.view.dialog.SelectDialog;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.google.gson.reflect.TypeToken;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.dialog.DateDialog;
import com.sellavo.library.widget.dialog.TakePhotoDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;


/**
 * Screen for entering a family member's portrait, name, sex, population group, date or age, and
 * chronic diseases.
 */
public class FamilyAddActivity extends ParentActivity implements View.OnClickListener {

    private ImageView sexMan, sexWoman, circleImage;
    /**
     * The three arrays are indexed by group tile position: 0 pregnant woman, 1 infant, 2 elderly,
     * 3 young or middle-aged adult. The same order is used by names, imagesCheck, imagesNormal and
     * the type switch in the commit handler.
     */
    private ImageView imageView[] = new ImageView[4];
    private TextView textViews[] = new TextView[4];
    private View views[] = new View[4];
    private String names[] = {"孕妇", "婴幼儿", "老年人", "中青年"};
    /**
     * Highlighted tile icons, one per group position. imagesNormal holds the matching
     * unhighlighted icons.
     */
    private int imagesCheck[] = {R.mipmap.img_pregnant_on, R.mipmap.img_baby_on, R.mipmap.img_grandfather_on,
            R.mipmap.img_man_on};
    private int imagesNormal[] = {R.mipmap.img_pregnant, R.mipmap.img_baby, R.mipmap.img_grandfather, R.mipmap.img_man};
    /**
     * Selected group tile, 0 to 3, or -1 when none is chosen. The commit handler rejects -1.
     */
    private int checkedPeoplePos = -1;
    /**
     * Selected sex, -1 for none. 0 shows the female radio pressed and 1 shows the male radio
     * pressed, and this value is sent as the member's sex.
     */
    private int checkedSexPos = -1;

    private FlowLayout flowLayout;
    private TextView addBtn;
    private SelectDialog selectDialog;
    /**
     * Every chronic disease returned by the server. The selection dialog shows this list, and each
     * entry's check flag is cleared when its label is removed.
     */
    private List<ChronicInfo> chronicInfolist = new ArrayList<>();
    /**
     * Diseases currently chosen for this member. Each one has a matching label in flowLayout, and
     * their uuids are joined to form the disease parameter on commit.
     */
    private List<ChronicInfo> checkedList = new ArrayList<>();
    private TextView defultText;

    private View takePhoto;
    private TakePhotoDialog takePhotoDialog;
    private EditText nameEdit, oldEdit;
    private TextView yearText;
    /**
     * Key returned by the portrait upload. It stays null until an upload succeeds, and it replaces
     * the model's portrait on commit only when it is non-empty.
     */
    private String portraitPath = null;

    /**
     * Uuid of the member being edited. When it is empty, the screen is in add mode.
     */
    private String familyid;
    private Familymodel familymodel;

    /**
     * True from the moment a commit passes the guard until validation fails or the request fails.
     * While it is true, further commit taps only show a toast.
     */
    private boolean iscommit = false;
    private String token;


    /**
     * Applies the bar colour before the superclass restores saved view state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The activity is pushed onto screenManager, so the return button and a successful save both
     * leave through popActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenManager.pushActivity(this);
        setContentView(R.layout.activity_add_family);

        // The caller may pass the member to edit as the "people" extra. Without it, an empty model
        // is used, and initView's checks on empty portrait, null name and null type then treat the
        // screen as a fresh add.
        familymodel = (Familymodel) getIntent().getSerializableExtra("people");
        if (familymodel == null)
            familymodel = new Familymodel();

        // The token is cached here because getFamilyModel, which initView may call, sends it as a
        // header.
        token = mainApplication.getUserInfoModel().getToken();
        initView();
        applySelectedColor(getResources().getColor(R.color.top_bar_main));

        // The chronic-disease list is requested on every open, so the add button's dialog has data
        // once the response arrives.
        getChroincInfo();
    }


    /**
     * Finds the views, wires the listeners, and copies the model's current values into them. The
     * title and the editability of sex and group depend on whether the model already carries them.
     */
    private void initView() {

        TextView commitBtn = (TextView) findViewById(R.id.commitBtn);
        commitBtn.setText("提交");
        commitBtn.setOnClickListener(this);
        findViewById(R.id.return_btn).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);

        // A non-empty uuid means editing. In that case the saved record is fetched again, mainly
        // so its disease labels can be shown.
        familyid = familymodel.getUuid();
        if (!TextUtils.isEmpty(familyid)) {
            getFamilyModel();
            title.setText("编辑家庭成员");
        } else
            title.setText("添加家庭成员");


        takePhoto = findViewById(R.id.takePhoto);
        takePhoto.setOnClickListener(this);
        circleImage = (ImageView) findViewById(R.id.circleImage);
        circleImage.setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.name);
        sexWoman = (ImageView) findViewById(R.id.sex_woman);
        sexWoman.setOnClickListener(createSexClick());
        sexMan = (ImageView) findViewById(R.id.sex_man);
        sexMan.setOnClickListener(createSexClick());

        yearText = (TextView) findViewById(R.id.year);
        yearText.setOnClickListener(this);
        oldEdit = (EditText) findViewById(R.id.old);

        // Both the date and age fields start hidden; choosing a group decides which of them
        // appear.
        yearText.setVisibility(View.GONE);
        oldEdit.setVisibility(View.GONE);


        addBtn = (TextView) findViewById(R.id.add_chronic);
        addBtn.setOnClickListener(this);
        flowLayout = (FlowLayout) findViewById(R.id.label);
        defultText = (TextView) findViewById(R.id.defult_text);


        // 对控件赋值
        if (TextUtils.isEmpty(familymodel.getPortrait())) {
            circleImage.setVisibility(View.GONE);
        } else {
            takePhoto.setVisibility(View.GONE);
            circleImage.setVisibility(View.VISIBLE);
            bitmapTools.display(circleImage, "http://files.example/" + familymodel.getPortrait(), R.mipmap.img_default_avata);
        }
        if (familymodel.getName() != null)
            nameEdit.setText(familymodel.getName());
        // A sex other than -1 preselects the matching radio and then disables both radios, so an
        // existing member's sex cannot be changed here.
        int sex = familymodel.getSex();
        if (sex != -1) {
            if (0 == sex) {
                checkedSexPos = 0;
                sexMan.setImageResource(R.mipmap.radio_male_normal);
                sexWoman.setImageResource(R.mipmap.radio_female_pressed);
            } else if (1 == sex) {
                sexMan.setImageResource(R.mipmap.radio_male_pressed);
                sexWoman.setImageResource(R.mipmap.radio_female_normal);
                checkedSexPos = 1;
            }
            sexWoman.setClickable(false);
            sexMan.setClickable(false);
        }
        // The layout's children are the group tiles. More than four children would overflow the
        // four-slot arrays.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.add_family_layout);
        Familymodel.TypeEnum peopleType = familymodel.getTypeEnum();
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            views[i] = linearLayout.getChildAt(i);
            imageView[i] = (ImageView) views[i].findViewById(R.id.image);
            imageView[i].setImageResource(imagesNormal[i]);
            textViews[i] = (TextView) views[i].findViewById(R.id.name);
            textViews[i].setText(names[i]);

            // Click listeners are attached only when the model has no group, so an existing
            // member's group is fixed.
            if (peopleType == null) {
                views[i].setOnClickListener(createPeopleClick(i));
            }
        }
        // Highlights the saved group and shows its fields: pregnant shows the due date and age,
        // infant shows only the birthday, and elderly or adult show only the age.
        if (peopleType != null) {
            if (peopleType == Familymodel.TypeEnum.gravida) {
                checkedPeoplePos = 0;
                textViews[0].setTextColor(getResources().getColor(R.color.add_family_text_checked));
                imageView[0].setImageResource(imagesCheck[0]);
                yearText.setText(familymodel.getEdc());
                oldEdit.setText(familymodel.getAge() + "");
                yearText.setVisibility(View.VISIBLE);
                oldEdit.setVisibility(View.VISIBLE);
            } else if (peopleType == Familymodel.TypeEnum.infant) {
                checkedPeoplePos = 1;
                textViews[1].setTextColor(getResources().getColor(R.color.add_family_text_checked));
                imageView[1].setImageResource(imagesCheck[1]);
                yearText.setText(familymodel.getBirthday());
                yearText.setVisibility(View.VISIBLE);
                oldEdit.setVisibility(View.GONE);
            } else if (peopleType == Familymodel.TypeEnum.oldpeople) {
                checkedPeoplePos = 2;
                textViews[2].setTextColor(getResources().getColor(R.color.add_family_text_checked));
                imageView[2].setImageResource(imagesCheck[2]);
                LogUtil.error("年龄" + familymodel.getAge());
                oldEdit.setText(familymodel.getAge() + "");
                oldEdit.setVisibility(View.VISIBLE);
                yearText.setVisibility(View.GONE);
            } else if (peopleType == Familymodel.TypeEnum.youth) {
                checkedPeoplePos = 3;
                textViews[3].setTextColor(getResources().getColor(R.color.add_family_text_checked));
                imageView[3].setImageResource(imagesCheck[3]);
                LogUtil.error("年龄" + familymodel.getAge());
                oldEdit.setText(familymodel.getAge() + "");
                oldEdit.setVisibility(View.VISIBLE);
                yearText.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Camera and gallery results are forwarded to the photo dialog, which created those requests.
     * Before the dialog exists, results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.error("enter onActivityResult");
        if (takePhotoDialog != null) {
            takePhotoDialog.result(requestCode, resultCode, data);
        }
    }


    /**
     * Builds the shared listener for both sex radios. Tapping the pressed radio again clears the
     * selection.
     */
    private View.OnClickListener createSexClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.sex_man) {
                    if (checkedSexPos == 1) {
                        checkedSexPos = -1;
                        sexMan.setImageResource(R.mipmap.radio_male_normal);
                    } else {
                        // Choosing male makes the pregnant tile unclickable and unhighlights it.
                        // If pregnant was the selected group, the group selection is cleared and
                        // its date and age fields are hidden.
                        checkedSexPos = 1;
                        sexMan.setImageResource(R.mipmap.radio_male_pressed);
                        sexWoman.setImageResource(R.mipmap.radio_female_normal);
                        views[0].setClickable(false);
                        imageView[0].setImageResource(imagesNormal[0]);
                        textViews[0].setTextColor(getResources().getColor(R.color.add_family_text_normal));
                        if (checkedPeoplePos == 0) {
                            checkedPeoplePos = -1;
                            yearText.setVisibility(View.GONE);
                            oldEdit.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (checkedSexPos == 0) {
                        checkedSexPos = -1;
                        sexWoman.setImageResource(R.mipmap.radio_female_normal);
                    } else {
                        // Choosing female makes the pregnant tile clickable again.
                        checkedSexPos = 0;
                        views[0].setClickable(true);
                        sexMan.setImageResource(R.mipmap.radio_male_normal);
                        sexWoman.setImageResource(R.mipmap.radio_female_pressed);
                    }
                }

            }
        };
    }

    /**
     * Builds a tile's listener. A different tile highlights pos, resets the others, and sets the
     * hints and visible fields for that group; tapping the selected tile again clears the
     * selection.
     */
    private View.OnClickListener createPeopleClick(final int pos) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkedPeoplePos != pos) {        //点击的不是当前选中的条目

                    for (int i = 0; i < imageView.length; i++) {

                        if (i == pos) { // 操作前未被选中图标和文字设置为选中效果
                            textViews[i].setTextColor(getResources().getColor(R.color.add_family_text_checked));
                            imageView[i].setImageResource(imagesCheck[i]);
                            if (i == 0) {
                                yearText.setHint("预产期");
                                oldEdit.setHint("年龄");
                                yearText.setVisibility(View.VISIBLE);
                                oldEdit.setVisibility(View.VISIBLE);
                            } else if (i == 1) {
                                yearText.setHint("出生年月日");
                                yearText.setVisibility(View.VISIBLE);
                                oldEdit.setVisibility(View.GONE);
                            } else {
                                oldEdit.setHint("年龄");
                                oldEdit.setVisibility(View.VISIBLE);
                                yearText.setVisibility(View.GONE);
                            }
                        } else {
                            textViews[i].setTextColor(getResources().getColor(R.color.add_family_text_normal));
                            imageView[i].setImageResource(imagesNormal[i]);
                        }
                        // This assignment runs on every pass of the loop, so checkedPeoplePos ends
                        // up as pos in any case.
                        checkedPeoplePos = pos;
                    }

                } else {
                    // Deselecting hides both fields, but their text is kept. If the user later
                    // picks another group, the commit reads whatever is still in them.
                    yearText.setVisibility(View.GONE);
                    oldEdit.setVisibility(View.GONE);
                    imageView[pos].setImageResource(imagesNormal[pos]);
                    textViews[pos].setTextColor(getResources().getColor(R.color.add_family_text_normal));
                    checkedPeoplePos = -1;
                }
            }
        };
    }

    /**
     * Posts the member to the add endpoint, which is used both for new members and for edits via
     * familyId. Only the parameters that belong to the member's type are sent: pregnant sends edc
     * and age, infant sends birthday, and the other two send age.
     */
    public void addFamily(final Familymodel familymodel) {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.example:3000/iface/token/user/family/add";
        // The type string must exactly match a TypeEnum constant name, or Enum.valueOf throws. The
        // commit handler always sets it from a constant's name().
        Familymodel.TypeEnum typeEnum = Enum.valueOf(Familymodel.TypeEnum.class, familymodel.getType());
        switch (typeEnum) {
            case gravida:
                requestInfo.params.put("edc", familymodel.getEdc());
                requestInfo.params.put("age", "" + familymodel.getAge());
                break;
            case infant:
                requestInfo.params.put("birthday", familymodel.getBirthday());
                break;
            case oldpeople:
                requestInfo.params.put("age", "" + familymodel.getAge());
                break;
            case youth:
                requestInfo.params.put("age", "" + familymodel.getAge());
                break;
        }
        // For a new member the uuid is whatever the model holds, and the server's reply supplies
        // the uuid that is stored back on success.
        requestInfo.params.put("familyId", familymodel.getUuid());
        requestInfo.params.put("portrait", familymodel.getPortrait());
        requestInfo.params.put("name", familymodel.getName());
        requestInfo.params.put("sex", "" + familymodel.getSex());
        requestInfo.params.put("disease", familymodel.getDiseaseStr());
        requestInfo.params.put("type", familymodel.getType());

        requestInfo.headers.put("token", mainApplication.getUserInfoModel().getToken());
        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String string) {
                LogUtil.error(string);
                try {
                    String info[] = ToolsUtil.parseJsonContent(string);
                    // On success, info[1] is taken as the member's uuid. The completed model goes
                    // back to the caller as the "model" extra with RESULT_OK, and the screen
                    // closes.
                    if (BaseSimpleConstants.isOK(info[0])) {
                        familymodel.setUuid(info[1]);
                        Intent i = new Intent();
                        i.putExtra("model", familymodel);
                        setResult(RESULT_OK, i);
                        screenManager.popActivity(FamilyAddActivity.this);
                    } else
                        iscommit = false;
                } catch (JSONException e) {
                    iscommit = false;
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                iscommit = false;
                LogUtil.error(e.getMessage());
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onLoading(long count, long current) {

            }
        });
    }


    /**
     * Fetches the chronic-disease catalogue and appends it to chronicInfolist. Only a SUCCESS
     * status with a non-empty array adds entries, so on failure the dialog shows whatever the list
     * already holds.
     */
    private void getChroincInfo() {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.example:3000/iface/disease/chronic";
        LogUtil.error("url:" + requestInfo.url);

        httpTools.get(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                LogUtil.error("onFinish", "onFinish");
            }

            @Override
            public void onResult(String string) {
                LogUtil.error("onResult", string);
                try {
                    String info[] = ToolsUtil.parseJsonContent(string);
                    if (info[0].equals("SUCCESS")) {
                        // The TypeToken carries the generic element type, so Gson builds
                        // ChronicInfo objects rather than untyped maps.
                        Type listType = new TypeToken<ArrayList<ChronicInfo>>() {
                        }.getType();
                        List<ChronicInfo> list = gson.fromJson(info[1], listType);
                        if (list != null && list.size() != 0) {
                            chronicInfolist.addAll(list);
                        }
                    }
                } catch (JSONException e) {
                    LogUtil.error("JSONException", e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.error("onError", e.toString());
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onLoading(long count, long current) {

            }
        });
    }

    /**
     * 移除慢性病标签
     */
    private void removeLable(ChronicInfo chronicInfo) {
        // Labels are matched by display text, not uuid. Only the first label with the same name is
        // removed.
        for (int i = 0; i < flowLayout.getChildCount(); i++) {
            View view = flowLayout.getChildAt(i);
            String name = ((LableView) view).getText();
            LogUtil.error("name:" + name + ";" + chronicInfo.getName());
            if (name.equals(chronicInfo.getName())) {
                flowLayout.removeView(view);
                break;
            }
        }
    }


    /**
     * 添加慢性病标签
     */
    public void addChronicLable(ChronicInfo chronic) {
        // Appends a removable label for the disease to the flow layout, with a 10-pixel right
        // margin as spacing between labels.
        String content = chronic.getName();
        String uuid = chronic.getUuid();
        final LableView textView = new LableView(this);
        textView.setlableContent(content);
        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = 10;
        textView.setLayoutParams(layoutParams);
        flowLayout.addView(textView);
        // Removing a label also drops the checkedList entry with the same name, clears the check
        // flag on the catalogue entry with that uuid so the dialog shows it unticked, and shows
        // the placeholder text once nothing is left.
        textView.remove(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FamilyAddActivity.this.flowLayout.removeView(textView);
                ChronicInfo temp = null;
                for (ChronicInfo c : checkedList) {
                    if (c.getName().equals(textView.getText())) {
                        temp = c;
                        break;
                    }
                }
                if (temp != null) {
                    checkedList.remove(temp);
                }
                for (ChronicInfo info : chronicInfolist) {
                    LogUtil.error(info.getName());
                    if (temp.getUuid().equals(info.getUuid())) {
                        info.setCheck(false);
                        break;
                    }
                }
                if (checkedList.size() == 0)
                    defultText.setVisibility(View.VISIBLE);

            }
        });

    }


    @Override
    public void onClick(View v) {

        // The dialog is given chronicInfolist itself, and the commit callback reconciles the
        // returned check flags with checkedList.
        if (v == addBtn) {
            selectDialog = SelectDialog.createDialog(this);
            selectDialog.show();
            selectDialog.setData(chronicInfolist);
            selectDialog.setOnCommitClickListener(new SelectDialog.OnCommitClickListener() {
                @Override
                public void OnCommit(List<ChronicInfo> isSelects) {
                    selectDialog.dismiss();
                    LogUtil.error("  size:" + isSelects.size() + ";checkedList.s:" + checkedList.size());
                    // temp is another reference to checkedList, not a copy, so the inner loops
                    // walk the same list that is being changed.
                    List<ChronicInfo> temp = checkedList;
                    for (ChronicInfo chronicInfo : isSelects) {
                        // A ticked entry whose uuid is not yet in checkedList is added and gets a
                        // label. For example, with A already chosen and A and B ticked, only B is
                        // added.
                        if (chronicInfo.isCheck()) {
                            boolean isChecked = false;
                            for (ChronicInfo info : temp) {
                                if (info.getUuid().equals(chronicInfo.getUuid())) {
                                    isChecked = true;
                                    break;
                                } else
                                    isChecked = false;
                            }
                            if (!isChecked) {
                                checkedList.add(chronicInfo);
                                addChronicLable(chronicInfo);
                            }
                            if (checkedList.size() != 0)
                                defultText.setVisibility(View.GONE);
                        } else {
                            // An unticked entry that is in checkedList is removed along with its
                            // label. The break right after the removal stops iterating the list
                            // that was just changed.
                            for (ChronicInfo info : temp) {
                                if (info.getUuid().equals(chronicInfo.getUuid())) {
                                    checkedList.remove(chronicInfo);
                                    removeLable(chronicInfo);
                                    break;
                                }
                            }
                            if (checkedList.size() == 0)
                                defultText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        } else if (v.getId() == R.id.return_btn) {
            screenManager.popActivity(this);
        } else if (v.getId() == R.id.commitBtn) {

            // Validation runs in a fixed order: name, sex, group, then the group's own fields.
            // Each failure shows a toast, clears iscommit and returns before any request is made.
            if (!iscommit) {
                iscommit = true;
                // A finished upload's key replaces the stored portrait. Otherwise the existing
                // portrait value is sent unchanged.
                if (!ToolsUtil.isStringNullOrEmpty(portraitPath))
                    familymodel.setPortrait(portraitPath);

                String name = nameEdit.getEditableText().toString();
                if (name == null || name.equals("")) {
                    ToolsUtil.makeToast(this, "请填写称呼");
                    iscommit = false;
                    return;
                }
                familymodel.setName(name);
                if (checkedSexPos == -1) {
                    ToolsUtil.makeToast(this, "请选择性别");
                    iscommit = false;
                    return;
                }
                familymodel.setSex(checkedSexPos);

                if (checkedPeoplePos == -1) {
                    ToolsUtil.makeToast(this, "请选择人群");
                    iscommit = false;
                    return;
                }
                // Maps the tile position to the type name that addFamily converts back to the
                // enum.
                switch (checkedPeoplePos) {
                    case 0:
                        familymodel.setType(Familymodel.TypeEnum.gravida.name());
                        break;
                    case 1:
                        familymodel.setType(Familymodel.TypeEnum.infant.name());
                        break;
                    case 2:
                        familymodel.setType(Familymodel.TypeEnum.oldpeople.name());
                        break;
                    case 3:
                        familymodel.setType(Familymodel.TypeEnum.youth.name());
                        break;
                }
                // Both fields are read whatever their visibility, but only the ones that belong to
                // the chosen type are checked and stored.
                String year = yearText.getText().toString();
                String old = oldEdit.getEditableText().toString();

                String type = familymodel.getType();
                if (type.equals(Familymodel.TypeEnum.gravida.name())) {
                    if (ToolsUtil.isStringNullOrEmpty(old)) {
                        ToolsUtil.makeToast(this, "请输入年龄");
                        iscommit = false;
                        return;
                    }
                    // The age must parse as an int. For example, "30" becomes 30, while "3o" or a
                    // value beyond int range shows the invalid-age toast.
                    try {
                        familymodel.setAge(Integer.parseInt(old));
                    } catch (Exception e1) {
                        ToolsUtil.makeToast(this, "请输入正确的年龄");
                        iscommit = false;
                        return;
                    }
                    if (ToolsUtil.isStringNullOrEmpty(year)) {
                        ToolsUtil.makeToast(this, "请选择预产期");
                        iscommit = false;
                        return;
                    }
                    familymodel.setEdc(year);
                } else if (type.equals(Familymodel.TypeEnum.infant.name())) {
                    if (ToolsUtil.isStringNullOrEmpty(year)) {
                        ToolsUtil.makeToast(this, "请选择出生年月日");
                        iscommit = false;
                        return;
                    }
                    familymodel.setBirthday(year);
                } else if (type.equals(Familymodel.TypeEnum.oldpeople.name()) || type.equals(Familymodel.TypeEnum.youth.name())) {
                    if (ToolsUtil.isStringNullOrEmpty(old)) {
                        ToolsUtil.makeToast(this, "请输入年龄");
                        iscommit = false;
                        return;
                    }
                    try {
                        familymodel.setAge(Integer.parseInt(old));
                    } catch (Exception e1) {
                        ToolsUtil.makeToast(this, "请输入正确的年龄");
                        iscommit = false;
                        return;
                    }
                }
                // Joins the chosen disease uuids with commas and no trailing comma. For uuids a, b
                // and c it builds "a,b,c"; an empty list gives "".
                String disease = "";
                for (int i = 0; i < checkedList.size(); i++) {
                    ChronicInfo info = checkedList.get(i);
                    if (i == checkedList.size() - 1) {
                        disease += info.getUuid();
                    } else
                        disease += info.getUuid() + ",";
                }
                LogUtil.error(disease);
                familymodel.setDiseaseStr(disease);
                addFamily(familymodel);
            } else
                ToolsUtil.makeToast(this, "请勿重复提交");
        } else if (v.getId() == R.id.takePhoto || v.getId() == R.id.circleImage) {
            // The photo dialog is created once and reused, because onActivityResult needs the same
            // instance to deliver results to.
            if (takePhotoDialog == null) {
                takePhotoDialog = new TakePhotoDialog(FamilyAddActivity.this);
                takePhotoDialog.setCallback(new TakePhotoDialog.TakePhotoCallback() {
                    @Override
                    public void setShowViewCallBack(Drawable d, final String path) {
                        circleImage.setImageDrawable(d);
                        circleImage.setVisibility(View.VISIBLE);
                        takePhoto.setVisibility(View.GONE);
                        UpdataEntity updataEntity = new UpdataEntity(FamilyAddActivity.this, new UploadCallback() {
                            @Override
                            public void progress(long cur, long count) {
                                LogUtil.error(cur + "/" + count);
                            }

                            @Override
                            public void success(String key) {
                                portraitPath = key;
                            }

                            @Override
                            public void onError(Exception e) {
                                LogUtil.error(e.getMessage());
                            }
                        });
                        updataEntity.updata(path, mainApplication.getUserInfoModel().getToken(), "portrait");
                    }
                });
            }
            takePhotoDialog.buildSettingDialog();
        } else if (v.getId() == R.id.year) {
            // The chosen date's detail string goes into yearText, which the commit handler stores
            // as the due date or the birthday.
            DateDialog dateDialog = new DateDialog(this);
            dateDialog.setCallback(new DateDialog.SelectTimeCallback() {
                @Override
                public void select(String s, String detail) {
                    yearText.setText(detail);
                }
            });
            Calendar calendar = Calendar.getInstance();
            // For the pregnant group, the dialog gets a time one year ahead plus the current time.
            // For the other groups (in practice the infant, whose date field is the only other one
            // visible), it gets the current time plus a time six years back.
            if (checkedPeoplePos == 0) {
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
                dateDialog.newDateView(calendar.getTimeInMillis(), System.currentTimeMillis());
            } else {
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 6);
                dateDialog.newDateView(System.currentTimeMillis(), calendar.getTimeInMillis());
            }
        }
    }

    /**
     * Loads the stored record for familyid with the cached token and replaces familymodel with it,
     * so the later commit sends the server's copy with the edited fields applied. Its disease list
     * then replaces checkedList and is drawn as labels.
     */
    private void getFamilyModel() {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.example:3000/iface/token/user/family/get";
        requestInfo.params.put("uuid", familyid);
        requestInfo.headers.put("token", token);
        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {
                LogUtil.error("获取家庭成员   onStart");
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String string) {

                LogUtil.error("家庭成员信息：" + string);
                try {
                    String info[] = parseJson(string);
                    if (BaseSimpleConstants.isOK(info[0])) {
                        familymodel = FamilyAddActivity.this.gson.fromJson(info[1], Familymodel.class);
                        List<ChronicInfo> list = familymodel.getDisease();
                        // The list is cleared before the record's diseases are added, so
                        // checkedList mirrors the server's list, and the placeholder is hidden
                        // only when that list has entries.
                        checkedList.clear();
                        checkedList.addAll(list);
                        if (list.size() > 0) {
                            defultText.setVisibility(View.GONE);
                            for (int i = 0; i < list.size(); i++) {
                                addChronicLable(list.get(i));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onLoading(long count, long current) {

            }
        });
    }

    /**
     * Marks the page start for analytics under this class's name, paired with the page end in
     * onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(FamilyAddActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(FamilyAddActivity.class));
    }
}
