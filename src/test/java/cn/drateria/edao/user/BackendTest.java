package cn.drateria.edao.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.support.v4.content.FileProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellavo.library.imageCrop.CropImageActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Users;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.entity.UserInfoModel;

/** Tests that run the app against the replacement backend, which each test finds empty. */
@RunWith(BackendTestRunner.class)
public abstract class BackendTest {

    @BeforeClass
    public static void startBackend() throws IOException {
        Backend.start();
        // The app's data folder, as a phone has it.
        new File("/data/data/cn.drateria.edao.user/databases").mkdirs();
    }

    @Before
    public void resetBackend() {
        Backend.reset();
        // A phone lists the app's own task, with its top screen, in getRunningTasks; Robolectric lists none.
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                task.topActivity = activity.getComponentName();
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // FileProvider keeps the folders it shares from the first use on; each test has folders of its own.
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, while the requests' threads answer. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (true) {
            main.idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Sends a request to the backend as the app would, and gives its answer's content. */
    protected static String request(String path, String token, String... form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:3000" + path).openConnection();
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try {
            JSONObject answer = new JSONObject(new String(Backend.readAll(c.getInputStream()), StandardCharsets.UTF_8));
            return answer.has("content") ? answer.getString("content") : answer.toString();
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    /** Registers the user on the backend, logs in and keeps the user in the app, as logging in does. */
    protected static UserInfoModel signIn(String mobile, String password) throws Exception {
        request("/iface/sms/random", null, "mobile", mobile);
        request("/iface/login", null, "account", mobile, "password", password, "regist", "1", "type", "mobile",
                "smscode", Users.smsCode(mobile));
        String token = logIn(mobile, password);
        UserInfoModel user = new Gson().fromJson(request("/iface/token/user", token), UserInfoModel.class);
        user.setToken(token);
        ((MainApplication) RuntimeEnvironment.getApplication()).setUserInfoModel(user);
        return user;
    }

    /** Logs the registered user in, as another phone would, and gives the new token; the old one is refused from then on. */
    protected static String logIn(String mobile, String password) throws Exception {
        return new JSONObject(request("/iface/login", null, "account", mobile, "password", password, "type", "mobile"))
                .getString("token");
    }

    /** Takes a picture in the picture dialog that shows: the camera takes it and the crop screen squares it. */
    protected static void takePhoto(Activity screen, int color) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.takePhoto).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropScreen.findViewById(R.id.btn_done).performClick();
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());
    }

    /** Scrolls the pull list to its last row and drags up from its bottom, as a finger asks for the next page. */
    protected static void pullUp(PullToRefreshListView pull) {
        pull.getRefreshableView().setSelection(pull.getRefreshableView().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        float bottom = pull.getHeight() - 10;
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, bottom, 0));
        for (int i = 1; i <= 5; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, 100, bottom - i * 60, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 100, bottom - 300, 0));
    }
}
