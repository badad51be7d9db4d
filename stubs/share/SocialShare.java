// Plain stand-in for the QQ and WeChat sharing SDKs (sharing services, not rebuilt): a share is only logged and kept.
package share;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SocialShare {

    public enum Target { QQ, QZONE, WECHAT, WECHAT_MOMENTS }

    /** Every share made since the program started, newest last: target, app id, title and link. */
    public static final List<String[]> SHARED = new ArrayList<String[]>();

    public static void shareWebpage(Context context, Target target, String appId, String title, String summary,
                                    String imageUrl, String targetUrl) {
        Log.i("SocialShare", "share to " + target + " (app " + appId + "): " + title + " " + targetUrl
                + " | " + summary + " | " + imageUrl);
        SHARED.add(new String[]{target.name(), appId, title, targetUrl});
    }
}
