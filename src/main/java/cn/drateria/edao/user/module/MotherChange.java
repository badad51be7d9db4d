/*
 * Module card inflated from module_mother_change. It shows text passed in through setData and, on
 * tap, opens MotherChangeActivity with the stored pregnancyDate in the "date" extra.
 */
package cn.drateria.edao.user.module;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.activity.MotherChangeActivity;

import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;

public class MotherChange extends ParentModule {
    private Context context;
    private View view;
    private TextView content;
    /**
     * Sent as the "date" extra on tap; it stays 0 until setPregnancyDate is called.
     */
    private int pregnancyDate;

    public MotherChange(Context context) {
        super(context);
        init(context);
    }

    public MotherChange(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MotherChange(Context context, AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.module_mother_change, this,
                true);
        content = (TextView) view.findViewById(R.id.content);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.error("点击了这里");
            }
        });
        // The listener reads pregnancyDate at click time, so setPregnancyDate can run after init
        // and still take effect.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MotherChange.this.context, MotherChangeActivity.class);
                intent.putExtra("date",pregnancyDate);
                MotherChange.this.context.startActivity(intent);
            }
        });
    }
    public void setPregnancyDate(int pregnancyDate){
        this.pregnancyDate = pregnancyDate;
    }
    public void setData(String data) {
        // The text is passed through ToolsUtil.ToDBC before it is displayed.
        content.setText(ToolsUtil.ToDBC(data));
    }

}
