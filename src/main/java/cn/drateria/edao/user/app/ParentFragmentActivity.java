/*
 * Base for fragment-hosting screens. It sets up the same shared application, screen manager, Gson,
 * HTTP tools and bitmap tools as the plain base activity, but no progress dialog. Bar tinting is
 * not enabled on create; a subclass turns it on by calling initSystemBar, and must do so before
 * applySelectedColor. Resume and pause report session timing to the analytics agent, but not page
 * names.
 */
package cn.drateria.edao.user.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.drateria.edao.user.utils.SystemBarTintManager;

import com.android.volley.ext.tools.BitmapTools;
import com.android.volley.ext.tools.HttpTools;
import com.google.gson.Gson;
import com.sellavo.library.util.ScreenManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentFragmentActivity extends FragmentActivity {


    private SystemBarTintManager mTintManager;
    public HttpTools httpTools;
    public MainApplication mainApplication;
    public ScreenManager screenManager;
    public BitmapTools bitmapTools;
    public Gson gson;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        mainApplication = (MainApplication) getApplication();
        screenManager = ScreenManager.getScreenManager();
        gson = new Gson();
        httpTools = new HttpTools(this);
        HttpTools.init(this);
        bitmapTools = new BitmapTools(this);

    }

    private void initSystemBatColor() {
        mTintManager = new SystemBarTintManager(this);
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setNavigationBarTintEnabled(true);
    }

    protected void applySelectedColor(int color) {
        // mTintManager is created only by initSystemBar, which must run before this.
        mTintManager.setTintColor(color);
    }

    /**
     * Returns {code, content} from the reply, and throws JSONException when either key is absent.
     */
    public String[] parseJson(String string) throws JSONException {
        JSONObject jsonObject = new JSONObject(string);
        String code = jsonObject.getString("code");
        String message = jsonObject.getString("content");
        return new String[]{code, message};
    }

    public void initSystemBar() {
        initSystemBatColor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
