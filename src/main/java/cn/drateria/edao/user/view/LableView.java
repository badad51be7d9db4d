/*
 * A horizontal row of two TextViews on a light grey background: the label text, then a separate
 * mark. The text is set and read through the content view. remove() attaches a click listener to
 * the mark alone, so touching the text does nothing.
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
 * A label with a remove mark after its text; what touching the mark does is set with remove().
 */
public class LableView extends LinearLayout {

    private final TextView content;
    private final TextView removeMark;

    public LableView(Context context) {
        this(context, null);
    }

    public LableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Four density-independent pixels converted to pixels; the left side gets twice this, so
        // the text sits further from the edge than the mark.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        setPadding(padding * 2, padding, padding, padding);
        setBackgroundColor(Color.parseColor("#eeeeee"));
        content = new TextView(context);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(content);
        removeMark = new TextView(context);
        removeMark.setText("\u00d7");
        removeMark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        removeMark.setPadding(padding, 0, padding, 0);
        addView(removeMark);
    }

    public void setlableContent(String text) {
        content.setText(text);
    }

    /**
     * Reads back what setlableContent last put in the content view.
     */
    public String getText() {
        return content.getText().toString();
    }

    /** Sets what happens when the remove mark is touched. */
    public void remove(OnClickListener listener) {
        removeMark.setOnClickListener(listener);
    }
}
