/*
 * A vertical LinearLayout, centred, holding one grey TextView whose text callers set through
 * setText or change further through getTitleText.
 */
package cn.drateria.edao.user.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * What a list shows while it has no rows: one centred line of text, such as "loading" or "nothing
 * here".
 */
public class EmptyView extends LinearLayout {

    private final TextView titleText;

    public EmptyView(Context context) {
        this(context, null);
    }

    /**
     * Both constructors end here, and the child TextView is built in code, so the view needs no
     * layout resource and comes out the same when inflated from XML with attrs.
     */
    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        titleText = new TextView(context);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextColor(Color.GRAY);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(titleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Returns the child itself, so colour or size changes made through it stay in effect.
     */
    public TextView getTitleText() {
        return titleText;
    }

    public void setText(String text) {
        titleText.setText(text);
    }
}
