/*
 * Base activity for screens that extend it. On create it wires up the shared MainApplication, the
 * screen manager, Gson, the HTTP and bitmap tools and a progress dialog, then enables status and
 * navigation bar tinting. Subclasses call applySelectedColor to tint the bars and parseJson to
 * split a server reply into its code and content strings. On each resume and pause it reports
 * session and page timing to the analytics agent, naming the page after the top task's activity.
 */
package cn.drateria.edao.user.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import cn.drateria.edao.user.utils.SystemBarTintManager;

import com.android.volley.ext.tools.BitmapTools;
import com.android.volley.ext.tools.HttpTools;
import com.google.gson.Gson;
import com.sellavo.library.util.ScreenManager;
import com.sellavo.library.widget.dialog.progress.SpotsDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基类
 */
public class ParentActivity extends Activity {

    private SystemBarTintManager mTintManager;
    public HttpTools httpTools;
    public MainApplication mainApplication;
    public ScreenManager screenManager;
    public BitmapTools bitmapTools;
    public Gson gson;
    public SpotsDialog spotsDialog;
    private String mPageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tools are set up before tinting, and both run before any subclass code that follows
        // super.onCreate, so subclasses can use these fields right away.
        init();
        initSystemBatColor();
    }

    private void init() {
        mainApplication = (MainApplication) getApplication();
        screenManager = ScreenManager.getScreenManager();
        gson = new Gson();
        httpTools = new HttpTools(this);
        // The static init runs again for every activity created from this base.
        HttpTools.init(this);
        bitmapTools = new BitmapTools(this);
        spotsDialog = new SpotsDialog(this);
    }

    private void initSystemBatColor() {
        mTintManager = new SystemBarTintManager(this);
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setNavigationBarTintEnabled(true);
    }

    protected void applySelectedColor(int color) {
        // Needs onCreate to have run, because mTintManager is created there.
        mTintManager.setTintColor(color);
    }

    /**
     * Returns {code, content}. A reply missing either key makes getString throw JSONException,
     * which the caller has to handle.
     */
    public String[] parseJson(String string) throws JSONException {
        JSONObject jsonObject = new JSONObject(string);
        String code = jsonObject.getString("code");
        String message = jsonObject.getString("content");
        return new String[]{code, message};
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling a dialog that is still showing keeps it from outliving the activity's window.
        if (spotsDialog != null && spotsDialog.isShowing()) {
            spotsDialog.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // End reuses the name recorded at start, so each page's timing pairs up in the analytics.
        mPageName = getRunningActivityName();
        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(mPageName);
    }

    private String getRunningActivityName() {
        // Reads the top activity of the most recent task; if that is null, it falls back to this
        // class's name.
        ComponentName topActivity = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity;
        String runningActivity = topActivity != null ? topActivity.getClassName() : getClass().getName();
        return runningActivity;
    }
}
