package cn.drateria.edao.user.view.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.drateria.edao.user.view.hellocharts.model.PieChartData;
import cn.drateria.edao.user.view.hellocharts.model.SliceValue;

/**
 * Draws a {@link PieChartData}: each slice an arc of the circle in proportion to its value, from
 * the top clockwise, and a white middle when the data asks for a ring.
 */
public class PieChartView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieChartData data = new PieChartData();

    public PieChartView(Context context) {
        super(context);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets what to draw; null gives an empty chart. */
    public void setPieChartData(PieChartData data) {
        this.data = data == null ? new PieChartData() : data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float sum = 0;
        for (SliceValue slice : data.getValues()) {
            sum += slice.getValue();
        }
        if (sum <= 0) {
            return;
        }
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        oval.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        float angle = -90;
        for (SliceValue slice : data.getValues()) {
            float sweep = 360 * slice.getValue() / sum;
            paint.setColor(slice.getColor());
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }
        if (data.hasCenterCircle()) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(oval.centerX(), oval.centerY(), radius / 2, paint);
        }
    }
}
