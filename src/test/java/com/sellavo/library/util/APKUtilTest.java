package com.sellavo.library.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class APKUtilTest {

    @Test
    public void aDownloadedUpdateGoesToThePackageInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String path = FileUtil.getPath(app) + "/edao/user/edao-user.apk";
        FileUtil.createFile(path);

        new APKUtil(app).installAPK(path);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("cn.drateria.edao.user.fileprovider", install.getData().getAuthority());
        try (ParcelFileDescriptor file = app.getContentResolver().openFileDescriptor(install.getData(), "r")) {
            assertEquals(new File(path).length(), file.getStatSize());
        }
    }
}
