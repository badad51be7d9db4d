/*
 * Collects unrelated static helpers: class-name trimming, device identifiers as JSON, file names
 * from URLs, parsing a code and content JSON pair, toasts, simple string checks, full-width to
 * half-width conversion, the foreground activity's class name and a page URL builder. Each helper
 * works only from its arguments and system services.
 */
package com.sellavo.library.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class ToolsUtil {

    /**
     * 获取简单类名，无包名
     */
    public static String getClassName(Class c) {
        String className = c.getName();
        if (className.contains(".")) {
            // Keeps the text after the last dot, so com.a.Outer$Inner gives Outer$Inner, since
            // nested class names use a dollar sign.
            className = className.substring(className.lastIndexOf(".") + 1, className.length());
        }
        return className;
    }


    /**
     * 获得手机状态里面 IMEI_DEVICE_ID 硬件设备id 与
     * mac地址
     *
     * @param ctx 安卓上下文
     */
    public static String getDeviceInfo(Context ctx) {
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) ctx
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId needs the phone-state permission; a SecurityException is caught below
            // and the method returns null.
            String device_id = tm.getDeviceId();

            WifiManager wifi = (WifiManager) ctx
                    .getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);

            // Fallback chain for device_id: the telephony id, then the MAC address, then
            // ANDROID_ID when both are empty.
            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }

            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(
                        ctx.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static String getFileNameFromUrl(String url) {
        // Keeps the text after the last slash, so a/b/c.png gives c.png and x/y.png?v=1 keeps its
        // query as y.png?v=1; a url with no slash makes substring throw.
        String truename = url.substring(url.lastIndexOf("/"), url.length()).replace("/", "");
        return truename;
    }


    /**
     * 解析 code和content
     *
     * @throws JSONException
     */
    public static String[] parseJsonContent(String jsonStr) throws JSONException {
        // Index 0 holds code and index 1 content; getString throws JSONException when either key
        // is missing.
        String[] strings = new String[2];

        JSONObject jsonObject = new JSONObject(jsonStr);
        strings[0] = jsonObject.getString("code");

        strings[1] = jsonObject.getString("content");

        return strings;
    }

    private static long lastClickTime = 0;

    public static void makeToast(Context context, String content) {
        // A null content shows the text null instead of throwing.
        Toast.makeText(context, content == null ? "null" : content, Toast.LENGTH_SHORT).show();
    }

    public static boolean isMobileNO(String mobiles) {
        // Checks only a leading 1 and a length of 11; the other characters are not inspected.
        return mobiles.startsWith("1") && mobiles.length() == 11;
    }

    /**
     * 判断 字符串是否为 null 或者 String.isEmpty();
     */
    public static boolean isStringNullOrEmpty(String str) {

        // TextUtils.isEmpty covers null and zero length; the four-letter text null is treated as
        // empty too.
        if (TextUtils.isEmpty(str) || str.equals("null")) {
            return true;
        } else {
            return false;
        }
    }




    /**
     * 转半角的函数(DBC case)
     * <p/>
     * 任意字符串 转为 半角字符串
     * <p/>
     * 全角空格为12288，半角空格为32
     * 其他字符半角(33-126)与全角(65281-65374)的对应关系是：均相差65248
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // For example full-width Ａ (65313) becomes 65313 - 65248 = 65, a plain A; characters
            // outside the range pass through unchanged.
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    public static String getTopActivity(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) asks for the most recent task only; get(0) throws when the returned
        // list is empty.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);

        ComponentName cn = runningTaskInfos.get(0).topActivity;

        LogUtil.error("cn.getClass():"+cn.getClass());

        return cn.getClassName();
    }


    public static String getHTMLurl(String... param){
        // Builds a fixed-host page URL from exactly one argument, appending .html and a
        // from=android query; any other argument count returns null.
        return param.length==1?"http://public.service.example/html/"+param[0]+".html?from=android":null;
    }
}
