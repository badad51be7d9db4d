/*
 * A reusable centered dialog with a title, a content view supplied by the caller, and either two
 * buttons or one. buildDialog picks the form: an empty center label shows the left and right
 * buttons; otherwise the pair is hidden and a single button shows the center label. Each button
 * runs its listener and then closes the dialog. The left and right listeners must be set for the
 * two-button form, while the single-button listener may be left null.
 */
package cn.drateria.edao.user.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drateria.edao.user.R;

import com.sellavo.library.widget.dialog.DialogUtil;

public class ThemeDialog implements View.OnClickListener {


    private Dialog dialog;

    private DialogrightBtnOnClickListener rightListener;
    private DialogleftBtnOnClickListener leftListener;

    private DialogsingelBtnOnClickListener singelListener;

    public void setLeftListener(DialogleftBtnOnClickListener leftListener) {
        this.leftListener = leftListener;
    }

    public void setRightListener(DialogrightBtnOnClickListener rightListener) {
        this.rightListener = rightListener;
    }

    public void setSingelListener(DialogsingelBtnOnClickListener singelBtnListener) {
        this.singelListener = singelBtnListener;
    }

    public interface DialogleftBtnOnClickListener {
        public void leftBtnOnClick();
    }


    public interface DialogrightBtnOnClickListener {
        public void rigthBtnOnClick();
    }
    public interface DialogsingelBtnOnClickListener{
        void singelBtnOnClick();
    }


    private Activity activity;

    public ThemeDialog(Activity activity) {
        this.activity = activity;
    }


    /**
     * leftbtn and rightbtn are used only when center is empty, and center alone otherwise.
     * Example: a center of "OK" shows one OK button and ignores both side labels.
     */
    public void buildDialog(String title, View content, String leftbtn, String rightbtn,String center) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_layout, null);
        TextView dialogTitle = (TextView) layout.findViewById(R.id.title);
        FrameLayout container = (FrameLayout) layout.findViewById(R.id.content);

        RelativeLayout doubleBtnRly = (RelativeLayout) layout.findViewById(R.id.double_btn);

        // TextUtils.isEmpty is true for both null and "".
        if (TextUtils.isEmpty(center)) {
            doubleBtnRly.setVisibility(View.VISIBLE);
            TextView letfBtn = (TextView) layout.findViewById(R.id.left_Btn);
            letfBtn.setOnClickListener(this);
            letfBtn.setText(leftbtn);

            // The right button's id is right_tBtn, and onClick matches on the same id.
            TextView rightBtn = (TextView) layout.findViewById(R.id.right_tBtn);
            rightBtn.setOnClickListener(this);
            rightBtn.setText(rightbtn);
        } else {
            doubleBtnRly.setVisibility(View.GONE);
            TextView single = (TextView) layout.findViewById(R.id.single_btn);
            single.setVisibility(View.VISIBLE);
            single.setOnClickListener(this);
            single.setText(center);
        }

        dialogTitle.setText(title);
        // Clearing first leaves the given view as the container's only child. A content view that
        // already has a parent cannot be added, so each call needs a detached view.
        container.removeAllViews();
        container.addView(content);

        dialog = DialogUtil.buildSettingDialog(activity, "", layout, false, DialogUtil.LocationType.CENTER, 0, true);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_Btn:
                // The listener runs before dismiss, so it still sees the dialog showing.
                leftListener.leftBtnOnClick();
                dialog.dismiss();
                break;
            case R.id.right_tBtn:
                rightListener.rigthBtnOnClick();
                dialog.dismiss();

                break;
            case R.id.single_btn:
                // Without a single-button listener, this button just closes the dialog.
                if (singelListener != null) {
                    singelListener.singelBtnOnClick();
                }
                dialog.dismiss();
                break;
        }
    }
}
