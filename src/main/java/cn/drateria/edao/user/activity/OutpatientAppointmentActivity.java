/*
 * Shows a doctor's weekly outpatient timetable and lets the user book one of its open slots.
 * onCreate records the current weekday and time-of-day period. initView collects the seven cells
 * of each of the morning, afternoon and evening rows, fills the doctor header and calls getData to
 * fetch the doctor's schedule. initData turns each column's three flags into visible, clickable
 * cells. A click computes the concrete date with getAppointmentDate and asks for confirmation in
 * createDialog; on confirm, appointment posts the booking with the user's token. week and
 * currentMoment are fixed once in onCreate and read later by getAppointmentDate.
 */
package cn.drateria.edao.user.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.DiagnoseContent;
import cn.drateria.edao.user.entity.DoctorInfoModel;
import cn.drateria.edao.user.utils.DateTimeUtil;
import cn.drateria.edao.user.view.dialog.ThemeDialog;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.google.gson.reflect.TypeToken;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 门诊预约
 */
public class OutpatientAppointmentActivity extends ParentActivity implements View.OnClickListener {

    /**
     * Rows of the timetable grid; initView reads their children into the three cell arrays below.
     */
    private TableRow mAmTableRow;
    private TableRow mPmTableRow;
    private TableRow mNightTableRow;
    /**
     * One cell per weekday column for each period; getAppointmentDate treats index 0 as Monday and
     * index 6 as Sunday, and initData shows or hides each cell and attaches its click handler.
     */
    private TextView[] amTextViews = new TextView[7];
    private TextView[] pmTextViews = new TextView[7];
    private TextView[] nightTextViews = new TextView[7];
    /**
     * Doctor passed in by the previous screen; its uid is sent with both the schedule request and
     * the booking request.
     */
    private DoctorInfoModel doctorInfo;
    /**
     * Session token read from the application's user info in onCreate; only appointment sends it,
     * as a request header.
     */
    private String token;
    private CircleImageView header;
    private TextView doctorName;
    private TextView tag;
    private TextView hospitalName;
    private TextView doctorClass;
    private int positions;//记录最后处理的列
    /**
     * Calendar.DAY_OF_WEEK at the time onCreate ran: 1 is Sunday, 2 is Monday, and so on through 7
     * for Saturday.
     */
    private int week;//记录当前星期
    /**
     * Time-of-day period when onCreate ran: 1 for 9:00-11:59, 2 for 12:00-17:59, 3 for
     * 18:00-23:59, and left at 0 before 9:00.
     */
    private int currentMoment;//记录当前时间段
    /**
     * Calendar taken in onCreate for the hour and weekday; getAppointmentDate only logs from it
     * and counts days from a fresh instance.
     */
    private Calendar c;//获得日历


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outpatient_appointment);
        // Registers with the shared screen stack; the return button and a successful booking
        // remove it again with popActivity.
        screenManager.pushActivity(this);
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        //获得上个页面传的数据
        doctorInfo = getIntent().getParcelableExtra("doctor");
        token = mainApplication.getUserInfoModel().getToken();
        //初始化顶部
        ImageView returnBtn = (ImageView) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("门诊预约");
        TextView commitBtn = (TextView) findViewById(R.id.commitBtn);
        commitBtn.setText("提交");
        commitBtn.setOnClickListener(this);
        // The submit button stays hidden, so bookings start only from timetable cells.
        commitBtn.setVisibility(View.GONE);

        c = Calendar.getInstance();
        int h = c.get(Calendar.HOUR_OF_DAY);
        // Hours are bucketed into the three periods used by the rows; for example, hour 14 gives
        // 2. Hours 0-8 match no branch, so currentMoment keeps its default 0, which is lower than
        // every period and lets today's cells book for today.
        if (h <= 11 && h > 8) {     //9点至11点为上午
            currentMoment = 1;
        } else if (h >= 12 && h <= 17) {
            currentMoment = 2;
        } else if (h >= 18 && h <= 23) {
            currentMoment = 3;
        }
        // Read only once here; getAppointmentDate uses it to find which column is today.
        week = c.get(Calendar.DAY_OF_WEEK);
        LogUtil.error("week:" + week);

        initView();
    }

    /**
     * 得到控件
     */
    private void initView() {
        // Each row holds its period's cells at child indices 2, 4, 6 and so on. With 15 children,
        // childCount / 2 is 7, so i runs from 1 to 7 and fills slots 0 to 6 from children 2 to 14.
        // The same walk is repeated for the afternoon and evening rows.
        mAmTableRow = (TableRow) findViewById(R.id.am_row);
        LogUtil.error("AmTableRow.getChildCount", mAmTableRow.getChildCount() + "");
        int i;
        for (i = 1; i < mAmTableRow.getChildCount() / 2 + 1; i++) {
            TextView amText = (TextView) mAmTableRow.getChildAt(i * 2);
            amTextViews[i - 1] = amText;
        }

        mPmTableRow = (TableRow) findViewById(R.id.pm_row);

        for (i = 1; i < mPmTableRow.getChildCount() / 2 + 1; i++) {
            TextView amText = (TextView) mPmTableRow.getChildAt(i * 2);
            pmTextViews[i - 1] = amText;
        }

        mNightTableRow = (TableRow) findViewById(R.id.night_row);
        for (i = 1; i < mNightTableRow.getChildCount() / 2 + 1; i++) {
            TextView amText = (TextView) mNightTableRow.getChildAt(i * 2);
            nightTextViews[i - 1] = amText;
        }
        TextView textView = (TextView) findViewById(R.id.row1_1);
        textView.setOnClickListener(this);
        header = (CircleImageView) findViewById(R.id.doctor_header);
        doctorName = (TextView) findViewById(R.id.doctor_name);
        tag = (TextView) findViewById(R.id.professional);
        hospitalName = (TextView) findViewById(R.id.hosiptal);
        doctorClass = (TextView) findViewById(R.id.doctor_class);

        //初始化数据
        bitmapTools.display(header, "http://images.clinic-app.example/" + doctorInfo.getPortrait(), R.mipmap.img_default_avata);
        doctorName.setText(doctorInfo.getNickName());
        tag.setText(doctorInfo.getJobTitle());
        hospitalName.setText(doctorInfo.getHospital());
        doctorClass.setText(doctorInfo.getDepartmentsName());

        // The schedule request starts only after all three cell arrays are filled, because
        // initData indexes them when the response arrives.
        getData();
    }


    @Override
    public void onClick(View v) {
        // Only the return button is handled; other views routed to this listener do nothing here.
        int id = v.getId();
        switch (id) {
            case R.id.return_btn://返回按钮
                screenManager.popActivity(this);
                break;
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reapplies the top bar colour before the base class restores the saved state.
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        super.onRestoreInstanceState(savedInstanceState);
    }

    //获取门诊时间
    private void getData() {
        // Asks the server for the doctor's working schedule by doctorId; this request carries no
        // token.
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.clinic-app.example:3000/iface/definition/doctor/work";
        requestInfo.params.put("doctorId", doctorInfo.getUid());

        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {
                // The loading dialog opened here is closed in onFinish.
                spotsDialog.show();
            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onResult(String result) {
                try {


                    // parseJson yields a status code at index 0 and a payload at index 1, the same
                    // way it is used in appointment.
                    String[] strs = parseJson(result);
                    if (BaseSimpleConstants.isOK(strs[0])) {
                        JSONArray jsonArray = new JSONArray(strs[1]);
                        LogUtil.error("strs:" + result);
                        // Only the first schedule record is used. Its content field is itself a
                        // JSON string listing one DiagnoseContent per weekday column. An empty
                        // array leaves the grid as the layout defined it.
                        if (jsonArray.length() > 0) {
                            String contentStr = jsonArray.getJSONObject(0).getString("content");
                            List<DiagnoseContent> lists = gson.fromJson(contentStr, new TypeToken<List<DiagnoseContent>>() {
                            }.getType());

                            // When content deserialises to null, seven all-false days are
                            // substituted, so initData hides every cell instead of leaving the
                            // layout's default state.
                            if (lists == null) {
                                lists = new ArrayList<>();

                                for (int i = 0; i < 7; i++) {
                                    DiagnoseContent diagnoseContent = new DiagnoseContent(false, false, false);
                                    lists.add(diagnoseContent);
                                }
                            }
                            initData(lists);
                        }

                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed, and a non-OK status is ignored; in both
                    // cases the grid keeps its layout state.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Exception e) {
                // Network failures are only logged; the user sees no message.
                LogUtil.error("onError:" + e.getMessage());

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {
                // Closes the dialog shown in onStart.
                spotsDialog.dismiss();
            }
        });
    }

    //初始化数据
    private void initData(List<DiagnoseContent> lists) {
        // j is the weekday column, 0 for Monday through 6 for Sunday, and must stay below the
        // seven array slots. Each day's isExist list gives morning, afternoon and evening at
        // indices 0, 1 and 2.
        for (int j = 0; j < lists.size(); j++) {
            List<Boolean> IsExists = lists.get(j).getIsExist();
            for (int i = 0; i < IsExists.size(); i++) {
                final boolean isExist = IsExists.get(i);
                LogUtil.error("门诊时间：" + isExist);
                positions = j;
                switch (i) {
                    case 0:
                        // Open slots become visible and clickable. Closed ones turn INVISIBLE
                        // rather than GONE, so they keep their space and the columns stay aligned.
                        if (isExist) {
                            amTextViews[j].setVisibility(View.VISIBLE);
                            // j is copied into a final local so the anonymous listener can capture
                            // the column; a click resolves the date for moment 1 and asks for
                            // confirmation.
                            final int finalJ = j;
                            amTextViews[j].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LogUtil.error("上午finalJ:" + finalJ);
                                    String time = getAppointmentDate(finalJ, 1);
                                    createDialog(time, "1");
                                }
                            });
                        } else {
                            amTextViews[j].setVisibility(View.INVISIBLE);
                        }

                        break;
                    case 1:
                        if (isExist) {
                            pmTextViews[j].setVisibility(View.VISIBLE);
                            // Same as the morning case, with moment 2 for the afternoon row.
                            final int finalJ1 = j;
                            pmTextViews[j].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LogUtil.error("上午finalJ:" + finalJ1);
                                    String time = getAppointmentDate(finalJ1, 2);
                                    createDialog(time, "2");
                                }
                            });
                        } else {
                            pmTextViews[j].setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 2:
                        if (isExist) {
                            nightTextViews[j].setVisibility(View.VISIBLE);

                            // Same again for the evening row, with moment 3.
                            final int finalJ2 = j;
                            nightTextViews[j].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LogUtil.error("上午finalJ:" + finalJ2);
                                    String time = getAppointmentDate(finalJ2, 3);
                                    createDialog(time, "3");
                                }
                            });
                        } else {
                            nightTextViews[j].setVisibility(View.INVISIBLE);
                        }
                        break;
                }
            }

        }
    }

    /**
     * 预约
     */
    private void appointment(String time, String moment) {
        // Books the chosen slot. The token header identifies the user, bespokeTime is the date
        // text from getAppointmentDate, and moment is "1", "2" or "3" for morning, afternoon or
        // evening.
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.clinic-app.example:3000/iface/token/work/offline/save";
        requestInfo.headers.put("token", token);
        requestInfo.params.put("doctorId", doctorInfo.getUid());
        requestInfo.params.put("bespokeTime", time);
        requestInfo.params.put("moment", moment);
        LogUtil.error("doctorId:" + doctorInfo.getUid()
                + "," + "bespokeTime:" + time + ",moment:" + moment);
        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onResult(String result) {
                LogUtil.error("onResult:" + result);
                try {
                    String[] str = parseJson(result);
                    // Success closes this screen. E0016 means the doctor's day is full, and E0012
                    // means the user already holds this slot. Any other status code gives no
                    // feedback.
                    if (BaseSimpleConstants.isOK(str[0])) {
                        screenManager.popActivity(OutpatientAppointmentActivity.this);
                        Toast.makeText(OutpatientAppointmentActivity.this, "预约成功", Toast.LENGTH_SHORT).show();
                    } else if ("E0016".equals(str[0])) {
                        Toast.makeText(OutpatientAppointmentActivity.this, "医生今日的预约满了，换个时间吧", Toast.LENGTH_SHORT).show();
                    } else if ("E0012".equals(str[0])) {
                        Toast.makeText(OutpatientAppointmentActivity.this, "您已经预约了这个时段！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                // Network errors get a generic retry message; unlike getData, this request shows
                // no loading dialog.
                Toast.makeText(OutpatientAppointmentActivity.this, "预约失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    //提示对话框
    private void createDialog(final String time, final String type) {
        // type doubles as the moment code passed to appointment, so it must be "1", "2" or "3";
        // any other value leaves the message text empty.
        ThemeDialog themeDialog = new ThemeDialog(this);
        TextView textView = new TextView(this);
        if ("1".equals(type)) {
            textView.setText("是否确认预约" + time + "上午的号?");
        } else if ("2".equals(type)) {
            textView.setText("是否确认预约" + time + " 下午的号?");
        } else if ("3".equals(type)) {
            textView.setText("是否确认预约" + time + " 晚上的号?");
        }
        themeDialog.buildDialog("提示", textView, "取消", "确认", null);
        // The cancel handler performs no action of its own.
        themeDialog.setLeftListener(new ThemeDialog.DialogleftBtnOnClickListener() {
            @Override
            public void leftBtnOnClick() {

            }
        });

        // Only confirmation sends the booking, using the same time and type shown in the message.
        themeDialog.setRightListener(new ThemeDialog.DialogrightBtnOnClickListener() {
            @Override
            public void rigthBtnOnClick() {
                appointment(time, type);
            }
        });
    }

    /**
     * 得到预约时间
     */
    private String getAppointmentDate(int position, int moment) {
        // Days are counted from the time of the click; c serves only for the log line below.
        Calendar calendar = Calendar.getInstance();
        LogUtil.error(c.get(Calendar.DAY_OF_MONTH) + "");
        // dx is the number of days from today to the next date of the column at position, where
        // column 0 is Monday. With todayCol = week - 2 (and 6 for Sunday), later columns give
        // position - todayCol and earlier ones give 7 - todayCol + position. For example, on
        // Friday (week 6, todayCol 4), Tuesday's column 1 gives 6 + 1 - 3 = 4, and Friday plus 4
        // days is Tuesday.
        int dx = 0;
        // In every weekday case, the three moment branches compute the same offsets; moment
        // matters only in the comparison for today's own column.
        switch (week) {
            case 1:
                if (moment == 1) {
                    if (position == 6) {
                        // Today's own column books today only if its period has not begun, since
                        // currentMoment >= moment pushes it a full week ahead. On a Sunday at
                        // 14:00 (currentMoment 2), the Sunday morning cell gives 7 days while the
                        // evening cell gives 0.
                        if (currentMoment >= moment) {
                            dx = 7;
                        } else {
                            dx = 0;
                        }
                    } else {
                        // On Sunday every other column lies in the coming week, so Monday
                        // (position 0) is 1 day away and Saturday is 6.
                        dx = position + 1;
                    }
                } else if (moment == 2) {
                    if (position == 6) {
                        if (currentMoment >= moment) {
                            dx = 7;
                        } else {
                            dx = 0;
                        }
                    } else {
                        dx = position + 1;
                    }
                }
                if (moment == 3) {
                    if (position == 6) {
                        if (currentMoment >= moment) {
                            dx = 7;
                        } else {
                            dx = 0;
                        }
                    } else {
                        dx = position + 1;
                    }
                }
                break;
            // On Monday the columns line up with the offset directly: position p is p days ahead.
            case 2:
                LogUtil.error("week:" + week);
                if (moment == 1) {
                    if (position == 0) {
                        if (currentMoment >= moment) {
                            dx = 7;
                        } else {
                            dx = 0;
                        }
                    } else {
                        dx = position;
                    }
                } else if (moment == 2) {
                    if (position == 0) {
                        if (currentMoment >= moment) {
                            dx = 7;
                        } else {
                            dx = 0;
                        }
                    } else {
                        dx = position;
                    }
                } else if (moment == 3) {
                    if (position == 0) {
                        if (currentMoment >= moment) {
                            dx = 7;
                        } else {
                            dx = 0;
                        }
                    } else {
                        dx = position;
                    }
                }
                break;
            case 3:
                if (moment == 1) {
                    if (position == 1) {
                        if (currentMoment >= moment) {
                            dx = 7;
                        } else {
                            dx = 0;
                        }
                    } else {
                        // Tuesday: Monday's column wraps to next week, 6 days ahead.
                        if (position < 1) {
                            dx = 6 + position;
                        } else {
                            dx = position - 1;
                        }
                    }
                } else if (moment == 2) {
                    if (position == 1) {
                        if (currentMoment >= moment) {
                            dx = 7;
                        } else {
                            dx = 0;
                        }
                    } else {
                        if (position < 1) {
                            dx = 6 + position;
                        } else {
                            dx = position - 1;
                        }
                    }
                } else if (moment == 3) {
                    if (position == 1) {
                        if (currentMoment >= moment) {
                            dx = 7;
                        } else {
                            dx = 0;
                        }
                    } else {
                        if (position < 1) {
                            dx = 6 + position;
                        } else {
                            dx = position - 1;
                        }
                    }
                }
                break;
            case 4:
                if (moment == 1) {
                    if (position == 2) {
                        if (currentMoment >= moment) {
                            dx = 7;
                        } else {
                            dx = 0;
                        }
                    } else {
                        if (position < 2) {
                            // Wednesday: earlier columns wrap to 5 + position days ahead, so
                            // Monday is 5 and Tuesday is 6.
                            dx = 6 + position - 1;
                        } else {
                            dx = position - 2;
                        }
                    }
                } else if (moment == 2) {
                    if (position == 2) {
                        if (currentMoment >= moment) {
                            dx = 7;
                        } else {
                            dx = 0;
                        }
                    } else {
                        if (position < 2) {
                            dx = 6 + position - 1;
                        } else {
                            dx = position - 2;
                        }
                    }
                } else if (moment == 3) {
                    if (position == 2) {
                        if (currentMoment >= moment) {
                            dx = 7;
                        } else {
                            dx = 0;
                        }
                    } else {
                        if (position < 2) {
                            dx = 6 + position - 1;
                        } else {
                            dx = position - 2;
                        }
                    }
                }
                break;
            case 5:
                if (moment == 1) {
                    if (position == 3) {
                        if (currentMoment >= moment) {
                            dx = 7;
                        } else {
                            dx = 0;
                        }
                    } else {
                        if (position < 3) {
                            // Thursday: earlier columns are 4 + position days ahead, so Monday is
                            // 4.
                            dx = 6 + position - 2;
                        } else {
                            dx = position - 3;
                        }
                    }
                } else if (moment == 2) {
                    if (position == 3) {
                        if (currentMoment >= moment) {
                            dx = 7;
                        } else {
                            dx = 0;
                        }
                    } else {
                        if (position < 3) {
                            dx = 6 + position - 2;
                        } else {
                            dx = position - 3;
                        }
                    }
                } else if (moment == 3) {
                    if (position == 3) {
                        if (currentMoment >= moment) {
                            dx = 7;
                        } else {
                            dx = 0;
                        }
                    } else {
                        if (position < 3) {
                            dx = 6 + position - 2;
                        } else {
                            dx = position - 3;
                        }
                    }
                }
                break;
            case 6:
                if (moment == 1) {
                    if (position == 4) {
                        if (currentMoment >= moment) {
                            dx = 7;
                        } else {
                            dx = 0;
                        }
                    } else {
                        if (position < 4) {
                            // Friday: earlier columns are 3 + position days ahead, so Monday is 3.
                            dx = 6 + position - 3;
                        } else {
                            dx = position - 4;
                        }
                    }
                } else if (moment == 2) {
                    if (position == 4) {
                        if (currentMoment >= moment) {
                            dx = 7;
                        } else {
                            dx = 0;
                        }
                    } else {
                        if (position < 4) {
                            dx = 6 + position - 3;
                        } else {
                            dx = position - 4;
                        }
                    }
                } else if (moment == 3) {
                    if (position == 4) {
                        if (currentMoment >= moment) {
                            dx = 7;
                        } else {
                            dx = 0;
                        }
                    } else {
                        if (position < 4) {
                            dx = 6 + position - 3;
                        } else {
                            dx = position - 4;
                        }
                    }
                }
                break;
            case 7:
                if (moment == 1) {
                    if (position == 5) {
                        if (currentMoment >= moment) {
                            dx = 7;
                        } else {
                            dx = 0;
                        }
                    } else {
                        if (position < 5) {
                            // Saturday: earlier columns are 2 + position days ahead, so Monday is
                            // 2 and Friday is 6.
                            dx = 6 + position - 4;
                        } else {
                            dx = position - 5;
                        }
                    }
                } else if (moment == 2) {
                    if (position == 5) {
                        if (currentMoment >= moment) {
                            dx = 7;
                        } else {
                            dx = 0;
                        }
                    } else {
                        if (position < 5) {
                            dx = 6 + position - 4;
                        } else {
                            dx = position - 5;
                        }
                    }
                } else if (moment == 3) {
                    if (position == 5) {
                        if (currentMoment >= moment) {
                            dx = 7;
                        } else {
                            dx = 0;
                        }
                    } else {
                        if (position < 5) {
                            dx = 6 + position - 4;
                        } else {
                            dx = position - 5;
                        }
                    }
                }
                break;
        }
        // Calendar.add rolls the month and year over when dx crosses their end.
        calendar.add(Calendar.DAY_OF_MONTH, dx);  //把日期往后推dx天
        Date time = calendar.getTime();   //这个时间就是日期往后推dx天的结果
        // The formatted date goes into both the confirmation text and the bespokeTime parameter.
        String date = DateTimeUtil.getCurrentDate1(time);
        return date;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics session and page tracking start here and end in onPause, keyed by this
        // class's name.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(OutpatientAppointmentActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the analytics page and session opened in onResume.
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(OutpatientAppointmentActivity.class));
    }

}
