/*
 * Shows a child's growth records as four swipeable line charts (height, weight, head
 * circumference, chest circumference) with a row of indicators below. Tapping opens the growth
 * curve screen with all records. init inflates the pager layout and caches the indicator views.
 * searchGrow posts the family member's id with the user's token, and a successful response
 * rebuilds the four charts from the returned list, fills lineChartParents in that order and hands
 * it to the pager. Page changes call settext, which styles the indicator at the page position, so
 * the chart order must match the label order in texts.
 */
package cn.drateria.edao.user.module;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.activity.GrowthCurveActivity;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.ChildGrowInfo;
import cn.drateria.edao.user.entity.Familymodel;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.HttpTools;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.PhoneMsgUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GrowRecode extends ParentModule {
    private Context context;
    private String token;
    private ViewPager viewPager;
    /**
     * One indicator per child of the bottom layout, in child order; settext indexes them by page
     * position.
     */
    private TextView[] textViews;
    /**
     * Labels for the selected indicator, indexed like the pages: 0 height, 1 weight, 2 head
     * circumference, 3 chest circumference.
     */
    private String[] texts;
    private Gson gson;
    private Familymodel familymodel;
    /**
     * Pages currently shown by the pager. The list is cleared and refilled on each successful
     * response, and MyPagerAdapter holds this same list object rather than a copy.
     */
    private  ArrayList<LineChartParent> lineChartParents = new ArrayList<>();

    /**
     * Records from the last successful response, read by every click listener; null until the
     * first success.
     */
    private ArrayList<ChildGrowInfo> list;

    public GrowRecode(Context context) {
        super(context);
        init(context);
    }

    public GrowRecode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The constructor requires a ParentActivity context, because gson is read from it here and
        // the cast throws ClassCastException otherwise.
        gson=((ParentActivity)context).gson;
        LayoutInflater inflater=LayoutInflater.from(context);
        View view=inflater.inflate(R.layout.module_line_chart,this,true);
        viewPager= (ViewPager) view.findViewById(R.id.vPager);
        // Inflating with this module as the attached root returns the module itself, so view and
        // this are the same object and either lookup finds the layout.
        LinearLayout text= (LinearLayout) findViewById(R.id.textBotoom);
        // The array size follows the layout's child count, so settext covers every indicator the
        // layout declares.
        textViews=new TextView[text.getChildCount()];
        texts=new String[]{"身高","体重","头围","胸围"};

        for(int i=0;i<textViews.length;i++){
            textViews[i]= (TextView) text.getChildAt(i);
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent = new Intent(context, GrowthCurveActivity.class);
                intent.putParcelableArrayListExtra("Grows", list);
                intent.putExtra("people",familymodel);
               context.startActivity(intent);
            }
        });
    }
    /**
     * Called only after the chart list is filled. A new adapter replaces any previous pages, and
     * settext(0) highlights the first indicator to match setCurrentItem(0).
     */
    private  void initViewPager(ArrayList<LineChartParent> lineChartParents){
        viewPager.setAdapter(new MyPagerAdapter(lineChartParents));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        settext(0);
    }
    /**
     * ViewPager加载的适配器
     */
    public class MyPagerAdapter extends PagerAdapter {
        public List<LineChartParent> mListViews;

        public MyPagerAdapter(List<LineChartParent> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the chart view itself as the page key, so an identity
            // comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each chart is a single view instance. It is added here and removed in destroyItem,
            // so it never has two parents.
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));
        }
    }
    /**
     * 自定义 OnPageChangeListener
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Keeps the indicator row in step with swipes by restyling it for the newly selected page.
         */
        public void onPageSelected(int arg0) {
            settext(arg0);
        }

    }
    /**
     * Restyles every indicator. The one at pos gets the checked background, its label from texts,
     * 20px side padding and wrap-content width; the others become empty fixed-size squares. With
     * pos 1, the second indicator shows the weight label and the other three show no text. Only
     * texts[pos] is read, so pos must stay below texts.length.
     */
    private  void  settext(int pos){
        for(int i=0;i<textViews.length;i++){
            if(pos==i){
                textViews[i].setBackgroundResource(R.drawable.border_linechart_bottom_checked);
                textViews[i].setText(texts[i]);
                textViews[i].setPadding(20,0,20,0);
                // Both branches use the same height value; only width, padding, background and
                // text differ, so the selected indicator stretches to fit its label.
                textViews[i].getLayoutParams().height= PhoneMsgUtil.dip2px(context,15);
                textViews[i].getLayoutParams().width= ViewGroup.LayoutParams.WRAP_CONTENT;
            }else {
                textViews[i].setBackgroundResource(R.drawable.border_linechart_bottom_normal);
                textViews[i].setText("");
                textViews[i].setPadding(0,0,0,0);
                textViews[i].getLayoutParams().height= PhoneMsgUtil.dip2px(context,15);
                textViews[i].getLayoutParams().width= PhoneMsgUtil.dip2px(context,15);
            }
        }
    }
    /**
     * Requires a MainApplication context for the token. f is stored first so the click listeners,
     * which fire later, pass the same family member.
     */
    public  void searchGrow(Familymodel f) {
  familymodel=f;
        MainApplication mainApplication=(MainApplication)context.getApplicationContext();
        token =mainApplication.getUserInfoModel().getToken();
        RequestInfo requestInfo=new RequestInfo();
        requestInfo.url= "http://health-app.example:3000/iface/token/family/growth";
        requestInfo.params.put("familyId",f.getUuid());
        requestInfo.headers.put("token", token);
        HttpTools httpTools=new HttpTools(context);
        // Only onResult changes the module's state. A failed or cancelled request leaves the
        // previous charts and records in place.
        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {
                LogUtil.error("onStart");
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String result) {
                LogUtil.error("生长记录数据"+result);
                try {
                    // parseJson returns the status in results[0] and the JSON payload in
                    // results[1]; charts are rebuilt only when the status passes isOK.
                    String[] results=((ParentActivity)context).parseJson(result);
                    boolean isok = BaseSimpleConstants.isOK(results[0]);
                    if(isok){
                        // Clearing before rebuilding keeps the pager at exactly four pages when
                        // searchGrow is called again.
                        lineChartParents.clear();
                        // The TypeToken carries the generic element type so Gson builds
                        // ChildGrowInfo objects. For a List type Gson creates an ArrayList, which
                        // the ArrayList field and putParcelableArrayListExtra need.
                        list=gson.fromJson(results[1],new TypeToken<List<ChildGrowInfo>>() {}.getType());
                        LineChartParent statureChart=new LineChartParent(context);
                        // Every chart opens the same growth curve screen with the same extras as
                        // the module's own listener, whichever page is tapped.
                        statureChart.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, GrowthCurveActivity.class);
                                intent.putParcelableArrayListExtra("Grows", list);
                                intent.putExtra("people",familymodel);
                                context.startActivity(intent);
                            }
                        });
                        statureChart.setXTitle("月");
                        ArrayList<String> x=new ArrayList<String>();
                        // Labels "0" to "35" give each chart 36 x positions.
                        for(int i=0;i<36;i++){
                            x.add(i+"");
                        }
                        statureChart.setXValues(x);
                        statureChart.setYValues(100, 0);
                        statureChart.initAxis();
                        LineChartParent weightChart=new LineChartParent(context);
                        weightChart.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, GrowthCurveActivity.class);
                                intent.putParcelableArrayListExtra("Grows", list);
                                intent.putExtra("people",familymodel);
                                context.startActivity(intent);
                            }
                        });
                        weightChart.setXTitle("月");
                        ArrayList<String> weightx=new ArrayList<String>();
                        for(int i=0;i<36;i++){
                            weightx.add(i+"");
                        }
                        weightChart.setXValues(x);
                        weightChart.setYValues(50, 4);
                        weightChart.initAxis();

                        LineChartParent headCircumferenceChart=new LineChartParent(context);
                        headCircumferenceChart.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, GrowthCurveActivity.class);
                                intent.putParcelableArrayListExtra("Grows", list);
                                intent.putExtra("people",familymodel);
                                context.startActivity(intent);
                            }
                        });
                        headCircumferenceChart.setXTitle("月");
                        ArrayList<String> headCircumferencex= new ArrayList<String>();
                        for(int i=0;i<36;i++){
                            headCircumferencex.add(i+"");
                        }
                        headCircumferenceChart.setXValues(x);
                        headCircumferenceChart.setYValues(50, 0);
                        headCircumferenceChart.initAxis();

                        LineChartParent chestMeasuremenChart=new LineChartParent(context);
                        chestMeasuremenChart.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, GrowthCurveActivity.class);
                                intent.putParcelableArrayListExtra("Grows", list);
                                intent.putExtra("people",familymodel);
                                context.startActivity(intent);
                            }
                        });
                        chestMeasuremenChart.setXTitle("月");
                        ArrayList<String> chestMeasuremenx=new ArrayList<String>();
                        for(int i=0;i<36;i++){
                            chestMeasuremenx.add(i+"");
                        }
                        chestMeasuremenChart.setXValues(x);
                        chestMeasuremenChart.setYValues(100, 0);
                        chestMeasuremenChart.initAxis();

                        ArrayList<Entry> statureChartpoints =new ArrayList<Entry>();
                        ArrayList<Entry> weightChartpoints=new ArrayList<Entry>();
                        ArrayList<Entry> headCircumferenceChartpoints=new ArrayList<Entry>();
                        ArrayList<Entry> chestMeasuremenChartpoints=new ArrayList<Entry>();
                        int j=0;
                        // Iterates from the last record to the first, so the last record in the
                        // response is plotted at x index 0. j counts every record, including those
                        // with missing values. For example, with three records where the middle
                        // one has no weight, weight points sit at x 0 and 2 and stature points at
                        // 0, 1 and 2, keeping the four charts aligned by record.
                        for(int i=list.size()-1;i>=0;i--) {
                            ChildGrowInfo childGrowInfo=list.get(i);
                            // A null measurement is skipped, so each chart shows only the records
                            // that carry its value.
                            if(childGrowInfo.getStature()!=null) {
                                float staturey = Float.valueOf(childGrowInfo.getStature());
                          Entry staturepoint=new Entry(staturey,j);
                                statureChartpoints.add(staturepoint);
                            }
                            if(childGrowInfo.getWeight()!=null){
                                float weighty=Float.valueOf(childGrowInfo.getWeight());
                                Entry weightpoint=new Entry(weighty,j);
                                weightChartpoints.add(weightpoint);
                            }
                            if(childGrowInfo.getHeadCircumference()!=null) {
                                float headCircumferencey = Float.valueOf(childGrowInfo.getHeadCircumference());
                                Entry headCircumferencepoint = new Entry(headCircumferencey, j);
                                headCircumferenceChartpoints.add(headCircumferencepoint);
                            }
                            if(childGrowInfo.getChestMeasuremen()!=null){
                                float chestMeasuremeny=Float.valueOf(childGrowInfo.getChestMeasuremen());
                                Entry chestMeasuremenpoint=new Entry(chestMeasuremeny,j);
                                chestMeasuremenChartpoints.add(chestMeasuremenpoint);
                            }
                            j++;
                        }
                        // Charts are appended in the order stature, weight, head, chest, matching
                        // the label order in texts so that the indicator names the visible page.
                        statureChart.createLineDataSet(statureChartpoints, getResources().getColor(R.color.top_bar_main), true);
                        statureChart.showChart();
                        lineChartParents.add(statureChart);

                        weightChart.createLineDataSet(weightChartpoints, getResources().getColor(R.color.top_bar_main),true);
                        weightChart.showChart();
                        lineChartParents.add(weightChart);

                        headCircumferenceChart.createLineDataSet(headCircumferenceChartpoints, getResources().getColor(R.color.top_bar_main), true);
                        headCircumferenceChart.showChart();
                        lineChartParents.add(headCircumferenceChart);

                        chestMeasuremenChart.createLineDataSet(chestMeasuremenChartpoints, getResources().getColor(R.color.top_bar_main), true);
                        chestMeasuremenChart.showChart();
                        lineChartParents.add(chestMeasuremenChart);
                        // The pager gets its adapter only here, so it shows no charts before the
                        // first successful response.
                        initViewPager(lineChartParents);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                // Errors are only logged; the previous charts and records stay as they were.
                LogUtil.error("onError:"+e.toString());
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onLoading(long count, long current) {

            }
        });
    }
}
