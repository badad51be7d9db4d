// Stand-in for CardView of the support library: the served cardview-v7 AAR can't be put on the class path that the build's refresh-excludes compiles with (see the README). A frame on a white rounded card.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A {@link FrameLayout} drawn as a card: a white background with rounded corners.
 */
public class CardView extends FrameLayout {

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable card = new GradientDrawable();
        card.setColor(Color.WHITE);
        card.setCornerRadius(2 * getResources().getDisplayMetrics().density);
        setBackground(card);
    }
}
