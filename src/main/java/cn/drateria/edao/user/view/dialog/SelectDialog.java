/*
 * A centered dialog that lists chronic-condition entries in a grid and hands the user's selection
 * back on commit. Its views exist only after onCreate, which Dialog runs on the first show, so
 * setData must come after show. The commit button passes the adapter's current selection to the
 * listener set with setOnCommitClickListener.
 */
package cn.drateria.edao.user.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.SelectChroincAdapter;
import cn.drateria.edao.user.entity.ChronicInfo;

import java.util.List;

public class SelectDialog extends Dialog{

    private Context context;
    private TextView commit;
    private GridView gridView;
    private SelectChroincAdapter adapter;

    private static SelectDialog selectDialog;
    public SelectDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Returns a new dialog styled with MyDialog on every call.
     */
    public static SelectDialog createDialog(Context context){
        return new SelectDialog(context, R.style.MyDialog);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_dialog_layout);
        getWindow().getAttributes().gravity= Gravity.CENTER;
        gridView = (GridView)findViewById(R.id.chroinc_list);
        commit = (TextView)findViewById(R.id.commitBtn);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A listener and data must both be set before commit is pressed, since both are
                // used here.
                listener.OnCommit(adapter.getSelectChronic());
            }
        });
    }


    /**
     * Replaces the adapter, so a later commit reports only the selections made in the new one.
     */
    public void setData(List<ChronicInfo> list){
        adapter = new SelectChroincAdapter(context,list);
        gridView.setAdapter(adapter);
    }

    public interface OnCommitClickListener{
        void OnCommit(List<ChronicInfo> s);
    }

    private OnCommitClickListener listener ;

    public void setOnCommitClickListener(OnCommitClickListener listener){
        this.listener = listener;
    }

}
