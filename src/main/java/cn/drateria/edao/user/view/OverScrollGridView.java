package cn.drateria.edao.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that is as tall as all its rows, for grids placed inside a scrolling page: the page
 * scrolls, the grid itself never does.
 */
public class OverScrollGridView extends GridView {

    public OverScrollGridView(Context context) {
        super(context);
    }

    public OverScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
