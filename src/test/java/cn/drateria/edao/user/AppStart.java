package cn.drateria.edao.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import backend.PushServer;
import cn.drateria.edao.user.server.MainService;

/**
 * The program's start (README: mvn test -Pstart): the replacement backend and its push socket run, the manifest's
 * launcher screen starts as a phone starts it, with the push service that the app's start asks for, and each screen the
 * app moves on to by itself is printed and drawn to target/screens/. Not one of the tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends BackendTest {

    @Test
    public void start() throws IOException, InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The push socket's port is fixed by the app: when another run holds it, the app gets no pushed messages.
        PushServer.start(0);
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
        }
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File screens = new File("target/screens");
        screens.mkdirs();
        for (int n = 1; next != null; n++) {
            Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
            long end = System.currentTimeMillis() + Long.getLong("start.wait", 6000);
            next = null;
            while (next == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                next = shadowOf(app).getNextStartedActivity();
                sleep();
            }
            File picture = new File(screens, n + "-" + screen.getClass().getSimpleName() + ".png");
            draw(screen, picture);
            System.out.println("screen " + n + ": " + screen.getClass().getName() + " -> " + picture);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void draw(Activity screen, File file) throws IOException {
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
