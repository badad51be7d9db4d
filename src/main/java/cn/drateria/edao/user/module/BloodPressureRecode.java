/*
 * Shows a family member's blood pressure history as a two-line chart inside a card, and opens a
 * detail screen with the same records when the card is tapped. init inflates the layout and
 * prepares an empty chart with 20 numbered x positions. buildData then posts the member's id with
 * the user's token, and the result callback parses the response, stores the records in list and
 * draws the diastolic and systolic series. The click listener reads the familymodel and list
 * fields, so it passes null extras until buildData has run and a successful response has arrived.
 */
package cn.drateria.edao.user.module;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.activity.BloodPressureDetailActivity;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.BloodPressureInfo;
import cn.drateria.edao.user.entity.BloodPressureRecordModel;
import cn.drateria.edao.user.entity.Familymodel;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.HttpTools;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.Gson;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BloodPressureRecode extends ParentModule{

    private Context context;
    private View view;
    private String token;
    private HttpTools httpTools;
    private CardView parentView;
    private LineChartParent lineChartParent;
    private Gson gson;
    private Familymodel familymodel;
    /**
     * Records from the last successful response. The result callback writes them and the click
     * listener reads them; they are null before the first success.
     */
    private List<BloodPressureInfo> list;


    public BloodPressureRecode(Context context) {
        super(context);
        init(context);
    }
    public BloodPressureRecode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    private void init(Context contexts){
        this.context=contexts;
        // With attachToRoot true the inflater returns this module itself, so the findViewById
        // calls below search the inflated content.
        view= LayoutInflater.from(context).inflate(R.layout.module_blood_pressure_recode,this,true);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent = new Intent(context,BloodPressureDetailActivity.class);
                intent.putExtra("people",familymodel);
                // The cast requires the record model to return a Serializable list; any other list
                // type throws ClassCastException here.
                intent.putExtra("bloodrecode",(Serializable) list);
                context.startActivity(intent);
            }
        });
        parentView= (CardView) findViewById(R.id.content);
        lineChartParent=new LineChartParent(contexts);
        parentView.addView(lineChartParent);
        lineChartParent.setXTitle("次");
        // Fixed labels "0" to "19" give the chart 20 x positions, however many records arrive.
        ArrayList<String> x=new ArrayList<>();
        for(int i=0;i<20;i++){
           x.add(i+"");
        }
        lineChartParent.setXValues(x);
        lineChartParent.setYValues(200,4);
        lineChartParent.initAxis();
    }
    /**
     * Requires the context to be a ParentActivity (for gson and parseJson) whose application is a
     * MainApplication, since each cast throws ClassCastException otherwise. Only page "1" of the
     * records is requested.
     */
    public void buildData(Familymodel familymodel){
        this.familymodel=familymodel;
        MainApplication mainApplication=(MainApplication)context.getApplicationContext();
        token=mainApplication.getUserInfoModel().getToken();
        httpTools=new HttpTools(context);
        gson=((ParentActivity)context).gson;
        RequestInfo requestInfo=new RequestInfo();
        requestInfo.url= "http://health-app.example:3000/iface/token/family/blood_pressure";
        requestInfo.params.put("page","1");
        requestInfo.params.put("familyId",familymodel.getUuid());
        requestInfo.headers.put("token",token);
        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {

            }
            @Override
            public void onFinish() {

            }
            @Override
            public void onResult(String result) {
                LogUtil.error("BloodPressureRecode", result);
                try {
                    // parseJson splits the response into a status in results[0] and the payload in
                    // results[1]; nothing is stored or drawn unless the status passes isOK.
                    String[] results = ((ParentActivity)context).parseJson(result);
                    boolean isok = BaseSimpleConstants.isOK(results[0]);
                    if (isok) {
                        BloodPressureRecordModel bloodPressureRecordModel = gson.fromJson(results[1], BloodPressureRecordModel.class);
                        list = bloodPressureRecordModel.getResult();
                        ArrayList<Entry> dastolicPressurePoints =new ArrayList<Entry>();
                        ArrayList<Entry> systolicBloodPressurePoints=new ArrayList<Entry>();
                        int j=0;
                        // Walks the records backwards so the last record in the response lands at
                        // x index 0. With three records, i=2 gives j=0, i=1 gives j=1 and i=0
                        // gives j=2.
                        for(int i=list.size()-1;i>=0;i--) {
                            float dastolicPressure = Float.valueOf(list.get(i).getDastolicPressure());
                            Entry dpoint=new Entry(dastolicPressure,j);
                            dastolicPressurePoints.add(dpoint);

                            float systolicBloodPressure=Float.valueOf(list.get(i).getSystolicBloodPressure());
                            Entry spoint=new Entry(systolicBloodPressure,j);
                            systolicBloodPressurePoints.add(spoint);
                            j++;
                        }
                        // Both series are added to the same chart before showChart: diastolic in
                        // green and systolic in the theme text color.
                        lineChartParent.createLineDataSet(dastolicPressurePoints,getResources().getColor(R.color.green),true);
                        lineChartParent.createLineDataSet(systolicBloodPressurePoints,getResources().getColor(R.color.theme_color_text),true);
                        lineChartParent.showChart();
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
}
