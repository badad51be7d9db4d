/*
 * Shows the details of one consultation that is passed in as an AlreadyAnswerInfo under the intent
 * extra "detail". It renders who the question was asked for, the question text, its pictures, and
 * the list of answering doctors.
 */
package cn.drateria.edao.user.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.MyInterrogationDetailDoctorsAdapter;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.AlreadyAnswerInfo;
import cn.drateria.edao.user.view.OverScrollListView;

public class MyInterrogationDetailsActivity extends ParentActivity implements View.OnClickListener {

    private TextView forWho;
    private TextView askTime;
    private TextView problemDescription;
    private LinearLayout imgLayout;
    private OverScrollListView doctorListView;
    private AlreadyAnswerInfo answerInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_interrogation_ditails);

        // Must be present and of this type; every line in initData reads from it.
        answerInfo = (AlreadyAnswerInfo) getIntent().getSerializableExtra("detail");
        screenManager.pushActivity(this);
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        ImageView returnBtn = (ImageView) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("问诊详情");

        TextView commitBtn = (TextView) findViewById(R.id.commitBtn);
        commitBtn.setVisibility(View.GONE);

        forWho = (TextView) findViewById(R.id.forwho);
        askTime = (TextView) findViewById(R.id.ask_time);
        problemDescription = (TextView) findViewById(R.id.problem_description);
        imgLayout = (LinearLayout) findViewById(R.id.img_layout);
        doctorListView = (OverScrollListView) findViewById(R.id.doctor_list);

        initData();
    }

    private void initData(){
        // The %s slot receives the family member's name and is coloured differently from the text
        // around it; Html.fromHtml turns the font tags into styled text.
        String template = "<font color= '#4a4a4a'>为</font><font color= '#5aafee'>%s</font><font color= '#4a4a4a'>提问</font>";
        String html = String.format(template,answerInfo.getFamilyPeople());
        forWho.setText(Html.fromHtml(html));
        problemDescription.setText(answerInfo.getQuestionContent());

        String[] urls = answerInfo.getPicUrl();
        // With no picture URLs the image row keeps the visibility set in the layout.
        if (urls.length > 0){
            imgLayout.setVisibility(View.VISIBLE);
            for (int i = 0;i < urls.length;i++){
                // Picture i goes into the layout's child i, so the layout needs at least as many
                // ImageView children as there are URLs.
                ImageView imageView = (ImageView) imgLayout.getChildAt(i);
                bitmapTools.display(imageView,urls[i],R.mipmap.ic_launcher);
            }
        }

        // The doctor list is filled straight from the doctors carried in the passed-in info, with
        // no further request.
        MyInterrogationDetailDoctorsAdapter adapter = new MyInterrogationDetailDoctorsAdapter(this,answerInfo.getDoctors());
        doctorListView.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {

    }
}
