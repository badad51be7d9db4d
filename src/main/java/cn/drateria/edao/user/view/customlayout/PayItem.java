/*
 * A row for one payment choice: an icon, a title, a description and a check mark. Every
 * constructor inflates the item layout into this row and binds the four views with ButterKnife.
 * The getters and setChecked therefore work right after construction, and callers fill the row
 * through the getters.
 */
package cn.drateria.edao.user.view.customlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.drateria.edao.user.R;

public class PayItem extends LinearLayout {


    @InjectView(R.id.item_pay_icon)
    ImageView payIcon;

    @InjectView(R.id.item_pay_check)
    ImageView payCheck;
    @InjectView(R.id.item_pay_title)
    TextView payTitle;
    @InjectView(R.id.item_pay_des)
    TextView payDes;



    public PayItem(Context context) {
        super(context);
        init(context);
    }

    public PayItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PayItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
        View view = inflate(context, R.layout.item_pay, this);
        // View.inflate with a root returns that root, so the view injected here is this row
        // itself.
        ButterKnife.inject(view);
    }

    public ImageView getPayIcon() {
        return payIcon;
    }

    public TextView getPayTitle() {
        return payTitle;
    }

    public TextView getPayDes() {
        return payDes;
    }

    /**
     * Only swaps the check image between the selected and normal icon; no checked state is stored,
     * so callers must track which item is chosen.
     */
    public void setChecked(boolean isChecked) {
        payCheck.setImageResource(isChecked ? R.mipmap.icon_gou_selected : R.mipmap.icon_gou_normal);
    }
}
