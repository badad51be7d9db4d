package cn.drateria.edao.user.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * A picture being uploaded: until its progress reaches 100 the part not yet sent is shaded from the
 * top and the percentage is written in the middle.
 */
public class UpProgressImageView extends ImageView {

    private final Paint shade = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public UpProgressImageView(Context context) {
        this(context, null);
    }

    public UpProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shade.setColor(0x88000000);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    /** Sets the percentage sent, 0 to 100, and redraws. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress >= 100) {
            return;
        }
        canvas.drawRect(0, 0, getWidth(), getHeight() * (100 - progress) / 100f, shade);
        canvas.drawText(progress + "%", getWidth() / 2f, (getHeight() - text.ascent() - text.descent()) / 2f, text);
    }
}
