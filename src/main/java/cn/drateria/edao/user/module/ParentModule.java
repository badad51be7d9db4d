/*
 * Plain LinearLayout subclass with the three usual view constructors; MotherChange,
 * PabulumClassModule and VaccineNotice extend it as their common base.
 */
package cn.drateria.edao.user.module;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ParentModule extends LinearLayout {
    public ParentModule(Context context) {
        super(context);
    }

    public ParentModule(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParentModule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
