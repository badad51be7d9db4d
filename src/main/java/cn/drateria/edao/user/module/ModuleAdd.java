package cn.drateria.edao.user.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.drateria.edao.user.R;

/**
 * The card at the end of a member's dashboard that leads to choosing more services.
 */
public class ModuleAdd extends ParentModule {

    public ModuleAdd(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView text = new TextView(context);
        text.setText("+ 添加服务");
        text.setTextColor(getResources().getColor(R.color.top_bar_main));
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, 32, 0, 32);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The listener gets the click with this view, whose id the layout gives. */
    public void setOnClick(View.OnClickListener listener) {
        setOnClickListener(listener);
    }
}
