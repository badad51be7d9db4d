/*
 * Checks the app's local stores, its bundled reference database and its upload path against the
 * replacement backend. The chat store is checked for paging, its per-session list and read marks.
 * The user and module keepers are checked for saving and reading back. A picture upload is checked
 * by showing the picture again from the key it returns. Each test starts from the empty backend
 * that BackendTest resets, and uploads use a token from the fixed phone number that login
 * registers and logs in.
 */
package cn.drateria.edao.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.android.volley.ext.tools.BitmapTools;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Users;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.db.ChatInfoHelper;
import cn.drateria.edao.user.db.ModuleKeeper;
import cn.drateria.edao.user.db.UserInfoKeeper;
import cn.drateria.edao.user.db.readDB.StaticDataReadHelper;
import cn.drateria.edao.user.entity.ChatModel;
import cn.drateria.edao.user.entity.Familymodel;
import cn.drateria.edao.user.entity.MessageContainerModel;
import cn.drateria.edao.user.entity.UserInfoModel;
import cn.drateria.edao.user.https.UpdataEntity;
import cn.drateria.edao.user.https.UploadCallback;

/** The local stores, the reference database and uploads. */
public class DataLayerTest extends BackendTest {

    /**
     * The application under Robolectric, cast to reach its chat helper and its user setter.
     */
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    /**
     * Builds one text message for a session; itemTag and read go into the chat model unchanged,
     * and the time is the current clock in milliseconds, as a string.
     */
    private static MessageContainerModel message(String session, String text, int itemTag, boolean read) {
        ChatModel chat = new ChatModel();
        chat.setContent(text);
        chat.setMsgType(ChatModel.MsgType.TEXT);
        chat.setItemTag(itemTag);
        chat.setRead(read);
        MessageContainerModel m = new MessageContainerModel();
        m.setSessionid(session);
        m.setType("talk");
        m.setTime(String.valueOf(System.currentTimeMillis()));
        m.setContent(chat);
        return m;
    }

    /**
     * Reduces stored messages to their texts, in list order, so a whole page can be checked with
     * one assertion.
     */
    private static List<String> texts(List<MessageContainerModel> list) {
        List<String> texts = new ArrayList<>();
        for (MessageContainerModel m : list) {
            texts.add(m.getContent().getContent());
        }
        return texts;
    }

    @Test
    public void chatStorePagesNewestTenInOrderAndListsEachSessionOnceReadFirst() {
        ChatInfoHelper chats = app.getChatInfoHelper();
        // Twenty-five messages, m1 to m25, in one session. Page 1 is the newest ten in ascending
        // order (m16 to m25), page 2 would be m6 to m15, and page 3 holds the five left over, m1
        // to m5.
        for (int i = 1; i <= 25; i++) {
            chats.insertCharRecoder(message("p", "m" + i, 1, true));
        }
        assertEquals(Arrays.asList("m16", "m17", "m18", "m19", "m20", "m21", "m22", "m23", "m24", "m25"),
                texts(chats.serchchatList("p", 1)));
        assertEquals(Arrays.asList("m1", "m2", "m3", "m4", "m5"), texts(chats.serchchatList("p", 3)));

        // Two more sessions: "unread" has one unread message and "read" has two read ones. The
        // expected list has one row per session, with its latest text, the read session's r2
        // before u1. Session p's messages, inserted with itemTag 1, are not in it.
        chats.insertCharRecoder(message("unread", "u1", 2, false));
        chats.insertCharRecoder(message("read", "r1", 2, true));
        chats.insertCharRecoder(message("read", "r2", 2, true));
        List<MessageContainerModel> sessions = chats.serchnotRead();
        assertEquals(Arrays.asList("r2", "u1"), texts(sessions));
        assertFalse(sessions.get(1).getContent().isRead());

        // Marking the "unread" session read shows in its row, which stays second.
        chats.updateRead("unread");
        assertTrue(chats.serchnotRead().get(1).getContent().isRead());
    }

    @Test
    public void keepersSaveAndReadBack() {
        // Before any user is saved, the keeper reads back a user whose token is null.
        assertNull(new UserInfoKeeper(app).read().getToken());
        UserInfoModel user = new UserInfoModel();
        user.setToken("t1");
        user.setNickName("小明");
        // Setting the user on the application is what saves it: a new keeper reads back the token
        // and the Chinese nickname.
        app.setUserInfoModel(user);
        UserInfoModel read = new UserInfoKeeper(app).read();
        assertEquals("t1", read.getToken());
        assertEquals("小明", read.getNickName());

        ModuleKeeper modules = new ModuleKeeper(app);
        // Modules are kept per family type and family id, so the same id under the gravida type
        // reads back null.
        modules.save(new ArrayList<>(Arrays.asList("GrowRecode", "VaccinePlan")), Familymodel.TypeEnum.infant, "f1");
        assertEquals(Arrays.asList("GrowRecode", "VaccinePlan"), modules.read(Familymodel.TypeEnum.infant, "f1"));
        assertNull(modules.read(Familymodel.TypeEnum.gravida, "f1"));
    }

    @Test
    public void referenceDataHasEveryWeekAndDayTheScreensAsk() throws Exception {
        // As LoadingActivity.createDatabase puts it in place.
        try (InputStream in = app.getResources().openRawResource(R.raw.edao_msg)) {
            // REPLACE_EXISTING lets the copy run over a database already in the shared data
            // folder.
            Files.copy(in, new File("/data/data/cn.drateria.edao.user/databases/edao_msg.db").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        StaticDataReadHelper data = new StaticDataReadHelper();
        // Every pregnancy week from 1 to 40 has a change row whose mother's notice names that
        // week.
        for (int week = 1; week <= 40; week++) {
            assertTrue(data.readGravidaChangeByWeek(week).getMotherNotice().contains("孕" + week + "周"));
        }
        // Days 0 to 280 each give a notice for exactly that day. Day 300 lies past that range, yet
        // still gives a notice whose weight must be 3400.
        for (int day = 0; day <= 280; day++) {
            assertEquals(day, data.readGravidaNoticeByDay(day).getDay());
        }
        assertEquals(3400f, data.readGravidaNoticeByDay(300).getWeight(), 0);
        // Weeks 1 to 52 of the growth table each have a maximum height above the minimum.
        for (int week = 1; week <= 52; week++) {
            assertTrue(data.readDataByWeek(week).getMaxHeight() > data.readDataByWeek(week).getMinHeight());
        }
    }

    /**
     * A plain form post that returns the raw answer text, where BackendTest.request gives only the
     * answer's content field when it has one.
     */
    private static String post(String path, String form, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:3000" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Asks for an SMS code, registers with it (regist=1), then logs in again without regist and
     * reads the token from the answer's content object.
     */
    private static String login() throws Exception {
        post("/iface/sms/random", "mobile=13800000001", null);
        post("/iface/login", "account=13800000001&password=pw&regist=1&smscode=" + Users.smsCode("13800000001"), null);
        return new JSONObject(post("/iface/login", "account=13800000001&password=pw", null))
                .getJSONObject("content").getString("token");
    }

    @Test
    public void uploadedPictureShowsAgainFromItsKey() throws Exception {
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File file = new File(app.getCacheDir(), "red.png");
        try (OutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // One-element arrays let the anonymous callback leave results for the test to read;
        // progress keeps the last cur and count reported.
        final String[] key = new String[1];
        final long[] progress = new long[2];
        final Exception[] error = new Exception[1];
        UploadCallback callback = new UploadCallback() {
            @Override
            public void progress(long cur, long count) {
                progress[0] = cur;
                progress[1] = count;
            }

            @Override
            public void success(String k) {
                key[0] = k;
            }

            @Override
            public void onError(Exception e) {
                error[0] = e;
            }
        };
        // An invalid token must fail, with an error message that starts with E0008.
        new UpdataEntity(app, callback).updata(file.getPath(), "bad token", "bbs_img");
        waitFor(() -> error[0] != null);
        assertTrue(error[0].getMessage().startsWith("E0008"));

        // With a valid token the upload succeeds. The last progress report must cover the whole
        // file, so cur and count both equal its length.
        new UpdataEntity(app, callback).updata(file.getPath(), login(), "bbs_img");
        waitFor(() -> key[0] != null);
        assertEquals(file.length(), progress[0]);
        assertEquals(file.length(), progress[1]);

        ImageView view = new ImageView(app);
        // The key alone, under the media host, must bring back the same picture: pixel (1, 1) of
        // the displayed bitmap is red, as uploaded.
        new BitmapTools(app).display(view, "http://media.example/" + key[0]);
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        assertEquals(Color.RED, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1));
    }
}
