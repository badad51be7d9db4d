/*
 * The constructor inflates the card, adds a LineChartParent to it and sets its axes. It also sets
 * a click handler that passes the stored member and readings to BloodGlucoseDetailActivity.
 * buildData stores the member and posts a request for its first page of readings with the user's
 * token. On an OK answer it replaces list and redraws the chart. The click handler reads whatever
 * familymodel and list hold at click time. A tap before the first OK answer therefore sends a null
 * "model" extra, and a tap before buildData sends a null member too.
 */
package cn.drateria.edao.user.module;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.activity.BloodGlucoseDetailActivity;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.BloodGlucoseRecordInfo;
import cn.drateria.edao.user.entity.BloodGlucoseRecordModel;
import cn.drateria.edao.user.entity.Familymodel;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.HttpTools;
import com.github.mikephil.charting.data.Entry;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The blood glucose card of a member's page: a chart of the member's latest readings, oldest on the
 * left; a tap opens the blood glucose details with those readings.
 */
public class BloodGlucoseRecode extends ParentModule {

    /**
     * The click handler and buildData use this context; buildData also casts it to ParentActivity.
     */
    private Context context;
    private LineChartParent lineChartParent;
    private Familymodel familymodel;
    /**
     * Null until an OK answer arrives; each later OK answer replaces it.
     */
    private List<BloodGlucoseRecordInfo> list;

    public BloodGlucoseRecode(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.module_blood_glucose_recode, this, true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BloodGlucoseRecode.this.context, BloodGlucoseDetailActivity.class);
                intent.putExtra("people", familymodel);
                // The cast fails at click time if the list's runtime class is not Serializable.
                intent.putExtra("model", (Serializable) list);
                BloodGlucoseRecode.this.context.startActivity(intent);
            }
        });
        CardView parentView = (CardView) findViewById(R.id.content);
        lineChartParent = new LineChartParent(context);
        parentView.addView(lineChartParent);
        lineChartParent.setXTitle("次");
        ArrayList<String> x = new ArrayList<>();
        // Twenty x slots, labelled 0 to 19, one per reading.
        for (int i = 0; i < 20; i++) {
            x.add(i + "");
        }
        lineChartParent.setXValues(x);
        // Y range from 40 down to 4, with the larger value first as in the weight chart's (30, 0).
        lineChartParent.setYValues(40, 4);
        lineChartParent.initAxis();
    }

    /** Loads the member's readings from the server and charts them. */
    public void buildData(Familymodel familymodel) {
        this.familymodel = familymodel;
        // Throws ClassCastException if this view was built with a context that is not a
        // ParentActivity.
        final ParentActivity activity = (ParentActivity) context;
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.example:3000/iface/token/family/blood_sugar";
        // Only page 1 is requested, so the chart shows just what that page holds.
        requestInfo.params.put("page", "1");
        requestInfo.params.put("familyId", familymodel.getUuid());
        requestInfo.headers.put("token", ((MainApplication) context.getApplicationContext()).getUserInfoModel().getToken());
        new HttpTools(context).post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onResult(String result) {
                LogUtil.error("BloodGlucoseRecode", result);
                try {
                    String[] results = activity.parseJson(result);
                    // results[0] is used as the status code and results[1] as the payload. On a
                    // non-OK code, list and the chart keep their earlier data.
                    if (BaseSimpleConstants.isOK(results[0])) {
                        list = activity.gson.fromJson(results[1], BloodGlucoseRecordModel.class).getResult();
                        ArrayList<Entry> points = new ArrayList<>();
                        // i walks back from the last reading while j counts up from 0. With
                        // readings r0, r1 and r2 the points are (r2, 0), (r1, 1) and (r0, 2).
                        for (int i = list.size() - 1, j = 0; i >= 0; i--, j++) {
                            points.add(new Entry(Float.valueOf(list.get(i).getBloodSugar()), j));
                        }
                        lineChartParent.createLineDataSet(points, getResources().getColor(R.color.top_bar_main), true);
                        lineChartParent.showChart();
                    }
                } catch (JSONException e) {
                    // A JSONException from parseJson leaves list and the chart unchanged.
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
}
