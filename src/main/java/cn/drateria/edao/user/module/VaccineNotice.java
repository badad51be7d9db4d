/*
 * Module card inflated from module_vaccine_notice in which each child of parent_click opens a
 * vaccine screen on tap. init gives every child a listener keyed by its position. setOnclick maps
 * position 0 to VaccinePlanActivity, 1 to NoculationJournalActivity and 2 to
 * NoculationNoticeActivity. buildDate stores the Familymodel that position 0 passes on, and it is
 * read at tap time.
 */
package cn.drateria.edao.user.module;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.activity.NoculationJournalActivity;
import cn.drateria.edao.user.activity.NoculationNoticeActivity;
import cn.drateria.edao.user.activity.VaccinePlanActivity;
import cn.drateria.edao.user.entity.Familymodel;

public class VaccineNotice extends ParentModule {
    private Context context;
    private View view;
    private LinearLayout parentClick;
    private Familymodel familymodel;

    public VaccineNotice(Context context) {
        super(context);
        init(context);
    }

    public VaccineNotice(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.module_vaccine_notice, this, true);
        parentClick = (LinearLayout) view.findViewById(R.id.parent_click);
        // Listeners are bound by child order in the layout, so reordering those children changes
        // which screen each one opens.
        for (int i = 0; i < parentClick.getChildCount(); i++) {
            View childView = parentClick.getChildAt(i);
            childView.setOnClickListener(setOnclick(i));
        }
    }

    /**
     * Only the plan screen gets the "model" extra; the other two start with no extras, and
     * positions beyond 2 do nothing.
     */
    private OnClickListener setOnclick(final int pos) {
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (pos) {
                    case 0:
                        Intent intent = new Intent(context, VaccinePlanActivity.class);
                        // familymodel is null here if buildDate has not been called before the
                        // tap.
                        intent.putExtra("model",familymodel);
                        context.startActivity(intent);
                        break;
                    case 1:
                        Intent intent2 = new Intent(context, NoculationJournalActivity.class);
                        context.startActivity(intent2);
                        break;
                    case 2:
                        Intent intent3 = new Intent(context, NoculationNoticeActivity.class);
                        context.startActivity(intent3);
                        break;
                }
            }
        };
        return listener;
    }

    public void buildDate(Familymodel familymodel) {
        this.familymodel = familymodel;
    }
}
