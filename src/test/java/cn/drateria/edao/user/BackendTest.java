package cn.drateria.edao.user;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import backend.Backend;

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
}
