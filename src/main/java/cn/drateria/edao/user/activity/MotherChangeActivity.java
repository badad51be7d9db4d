/*
 * Shows one pregnancy week of special notices at a time, starting from the week derived from the
 * "date" extra and moving one week per horizontal fling. onCreate reads the extra and either
 * closes the screen or builds the reader helper and calls initDate, which computes currentWeek and
 * renders the first page through setView. movePrevious and moveNext change the shared currentWeek,
 * then call setView to load that week's text and append its page before animating to it. Touches
 * reach the GestureDetector through both onTouch and dispatchTouchEvent, and only onFling acts on
 * them.
 */
package cn.drateria.edao.user.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.db.readDB.StaticDataReadHelper;
import cn.drateria.edao.user.entity.GravidaChangeModel;

import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

public class MotherChangeActivity extends ParentActivity implements GestureDetector.OnGestureListener,
        View.OnClickListener, View.OnTouchListener {

    private ImageView returnBtn;
    private ImageView fastBtn;
    private TextView title;
    private ViewFlipper viewFlipper;
    private GestureDetector mGestureDetector;
    private StaticDataReadHelper helper;

    /**
     * Value of the "date" extra; -1 means the extra was absent.
     */
    private int date = -1;
    /**
     * Week on screen; movePrevious stops at 1 and moveNext stops at 40.
     */
    private int currentWeek = 0;
    /**
     * Week computed in initDate before the upper clamp and the one-based shift.
     */
    private int tempWeek = 0;
    private TextView centerDay;
    private LayoutInflater layoutInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mother_change);
        screenManager.pushActivity(this);
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        layoutInflater = LayoutInflater.from(this);
        initTopBar();

        date = getIntent().getIntExtra("date", -1);
        // Without a valid extra nothing is built: the screen is popped right away and helper stays
        // null.
        if (date == -1) {
            ToolsUtil.makeToast(this, "数据传输错误！");
            screenManager.popActivity(this);
        } else {
            helper = new StaticDataReadHelper();
            initDate();
        }
    }

    private void initTopBar() {
        returnBtn = (ImageView) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title.setText("孕期变化");
        findViewById(R.id.commitBtn).setVisibility(View.GONE);
    }

    private void initDate() {
        centerDay = (TextView) findViewById(R.id.center_day);

        // Integer division counts whole weeks of 280 minus date; for example date 100 gives 180 /
        // 7 = 25, shown as week 26 after the increment below. Only the upper end is clamped, so a
        // date above 286 yields a week below 1.
        currentWeek = (280 - date) / 7;
        LogUtil.error("week:"+currentWeek);
        tempWeek = currentWeek;
        // Clamping to 39 keeps the one-based week at most 40, the same bound moveNext uses; date 0
        // gives 40, clamped to 39 and shown as 40.
        if (currentWeek > 39) {
            currentWeek = 39;
        }
        currentWeek++;
        viewFlipper = (ViewFlipper) findViewById(R.id.content);
        // 创建手势识别器
        mGestureDetector = new GestureDetector(this, this);
        // 给容器添加触摸监听
        viewFlipper.setOnTouchListener(this);

        fastBtn = (ImageView) findViewById(R.id.fast_move_btn);
        fastBtn.setOnClickListener(this);

        setView();
    }

    private void setView() {
        centerDay.setText(currentWeek + "周");
        GravidaChangeModel changeModel = helper.readGravidaChangeByWeek(currentWeek);
        View v = layoutInflater.inflate(R.layout.moter_change_item, null);
        TextView textView = (TextView) v.findViewById(R.id.pager_itme);
        LogUtil.error(changeModel.getSpecialNotice());
        // The stored text carries literal backslash-n pairs, and replacing them produces real line
        // breaks.
        textView.setText(changeModel.getSpecialNotice().replace("\\n", "\n"));

        // Dropping the oldest child before adding keeps at most two pages in the flipper: the one
        // on screen and the new one that showNext or showPrevious then moves to.
        if (viewFlipper.getChildCount() > 1) {
            viewFlipper.removeViewAt(0);
        }
        viewFlipper.addView(v, viewFlipper.getChildCount());
    }

    private void movePrevious() {
        if (currentWeek == 1) {
            ToolsUtil.makeToast(this, "没有更多了");
        } else {
            // setView runs before showPrevious so the new week's page already exists as the
            // flipper's other child when the animation starts.
            currentWeek--;
            setView();
            viewFlipper.setInAnimation(this, R.anim.in_leftright);
            viewFlipper.setOutAnimation(this, R.anim.out_leftright);
            viewFlipper.showPrevious();
        }
    }

    private void moveNext() {
        if (currentWeek == 40) {
            ToolsUtil.makeToast(this, "没有更多了");
        } else {
            // As in movePrevious, the page is built first and then shown with the opposite slide
            // direction.
            currentWeek++;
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
        // A fling counts only with more than 100 px of horizontal and under 100 px of vertical
        // travel; for example 150 px right and 30 px down goes to the previous week, and 150 px
        // left goes to the next.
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
        // 把触摸事件交给GestureDetector
        mGestureDetector.onTouchEvent(event);
        // Returning true makes the flipper consume its touches so the detector receives the whole
        // gesture.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Feeding every touch to the detector before normal dispatch lets a fling anywhere on the
        // screen change the week.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The top bar color is applied again before the saved state is restored.
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session and page tracking are paired here and in onPause, with the page named
        // after this class.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(MotherChangeActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(MotherChangeActivity.class));
    }
}
