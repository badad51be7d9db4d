/*
 * Drives the family-member screens and the profile screen under Robolectric against the backend,
 * which is reached through the inherited sign-in and request helpers, and checks both what the
 * screens show and what the server keeps. The helpers act as a user would. addMember opens the add
 * screen from a caller and may run choosePhoto, which goes through the picture dialog, a camera or
 * gallery result and the crop screen. It then fills in the name, sex, group, date, age and
 * diseases, commits, and hands the result back to the caller. Started activities are never run by
 * the system here, so each is built from its recorded intent, and its result is fed back by hand
 * with receiveResult in the order the screens started them. After acting, each test reads the
 * server with request and compares the answer with the rows the screens show.
 */
package cn.drateria.edao.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellavo.library.imageCrop.CropImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

import cn.drateria.edao.user.BackendTest;
import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.Familymodel;
import cn.drateria.edao.user.view.FlowLayout;

/** Family members: add, edit, manage, delete and pick; and the user's own profile. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FamilyJobsTest extends BackendTest {

    /**
     * Indexes of the group buttons among the children of add_family_layout, passed to getChildAt,
     * so their order must match the layout's child order.
     */
    private static final int PREGNANT = 0, INFANT = 1, OLD = 2, YOUTH = 3;

    private static <T extends ParentActivity> T open(Class<T> type) {
        // setup runs create, start and resume, so the screen begins its load; waiting for
        // spotsDialog to close means callers get a screen whose data has arrived.
        T activity = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
        waitFor(() -> !activity.spotsDialog.isShowing());
        return activity;
    }

    private static void idle() {
        // Runs every main-looper task that is due now; clicks whose effects are posted need this
        // before the results can be read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses, so the name
     * must be declared in the concrete screen; a missing field fails the test through
     * AssertionError.
     */
    private static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The current time of day is kept, so today(-75) is exactly 75 days back and today(70) is 70
     * days ahead; the list's day counts depend on that time part.
     */
    private static Calendar today(int plusDays) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, plusDays);
        return day;
    }

    private static String iso(Calendar day) {
        // %tF gives the yyyy-MM-dd form with zero padding, which is how the server's birthday and
        // edc values are compared.
        return String.format("%tF", day);
    }

    private static void writePicture(File file, int color) throws Exception {
        // A solid 60x40 picture, so a crop to a 40x40 square can be checked by its size and by the
        // colour of one pixel.
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        // Neither the camera's output folder nor the cache folder is sure to exist yet.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The picture the server keeps under the key: the 40x40 square cut from the 60x40 one, in its colour. */
    private static void assertServedPicture(String key, int color) throws Exception {
        Bitmap served;
        // Reads the stored picture straight from the media host by its key, bypassing every
        // screen.
        try (InputStream in = new URL("http://media.example/" + key).openStream()) {
            served = BitmapFactory.decodeStream(in);
        }
        assertEquals(40, served.getWidth());
        assertEquals(40, served.getHeight());
        int pixel = served.getPixel(20, 20);
        // Only the red and blue channels are compared, with a tolerance of 30 for lossy handling
        // along the way; pure red and pure blue differ by 255 in both channels, so the two photos
        // cannot be confused.
        assertTrue(Math.abs(Color.red(pixel) - Color.red(color)) < 30 && Math.abs(Color.blue(pixel) - Color.blue(color)) < 30);
    }

    /**
     * Taps the trigger, takes a red picture with the camera or picks a blue one from the gallery, cuts it on the
     * crop screen, and waits until the screen has uploaded it into the field named, if one is.
     */
    private static void choosePhoto(ParentActivity host, int trigger, boolean camera, String keyField) throws Exception {
        // The trigger opens the picture-source dialog, which getLatestDialog then returns.
        host.findViewById(trigger).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(camera ? R.id.takePhoto : R.id.pictures).performClick();
        // getNextStartedActivityForResult takes the oldest start not yet consumed, so nothing else
        // may have been started since the click.
        Intent ask = shadowOf(host).getNextStartedActivityForResult().intent;
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ask.getAction());
            Uri output = ask.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The photo is written to the path the screen gave the camera; RESULT_OK with null
            // data is then how a camera answers when EXTRA_OUTPUT was set.
            writePicture(new File(output.getPath()), Color.RED);
            shadowOf(host).receiveResult(ask, Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_PICK, ask.getAction());
            File picked = new File(host.getCacheDir(), "gallery.png");
            writePicture(picked, Color.BLUE);
            // A gallery pick answers with the chosen file's Uri as the result's data.
            shadowOf(host).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        }
        // Once it has the picture, the host starts the crop screen; that intent is used to build a
        // real CropImageActivity.
        Intent cropAsk = shadowOf(host).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropAsk).setup().get();
        crop.findViewById(R.id.btn_done).performClick();
        // The crop screen's own result code and intent are passed back, so the host handles them
        // just as it would after a real crop.
        shadowOf(host).receiveResult(cropAsk, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        if (keyField != null) {
            // A null keyField is for screens whose upload the test checks itself, as the profile
            // test does after pressing save.
            waitFor(() -> field(host, keyField) != null);
        }
    }

    private static void pickDate(FamilyAddActivity add, Calendar day) {
        // Clicking the year field opens the date dialog.
        add.findViewById(R.id.year).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Calendar.MONTH and DatePicker's month are both zero-based, so the values pass through
        // unchanged; the positive button hands the date to the screen, and idle lets it apply.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Ticks the chronic diseases of those rows in the select dialog and takes them. */
    private static void tickDiseases(FamilyAddActivity add, int... rows) {
        // The disease list arrives from the server after the screen opens; opening the dialog
        // before then would show an empty grid.
        waitFor(() -> !((List<?>) field(add, "chronicInfolist")).isEmpty());
        add.findViewById(R.id.add_chronic).performClick();
        Dialog select = ShadowDialog.getLatestDialog();
        // Idling lets the grid lay out its children, so getChildAt finds them.
        idle();
        GridView grid = select.findViewById(R.id.chroinc_list);
        for (int row : rows) {
            // Rows are child indexes of the grid, and getChildAt counts only laid-out children, so
            // each row must be one the grid has drawn.
            grid.getChildAt(row).findViewById(R.id.content).performClick();
        }
        select.findViewById(R.id.commitBtn).performClick();
    }

    /**
     * Opens the add screen with the caller's button, fills it in and commits it, and hands its answer back to the
     * caller as the system would. The sex is the id of its button, touched as a finger does. A null date, age or
     * camera leaves that step out.
     */
    private static void addMember(ParentActivity caller, int button, String name, int sex, int group, Calendar day,
                                  String age, Boolean camera, int... diseases) throws Exception {
        caller.findViewById(button).performClick();
        IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        // The add screen is built from the intent the caller recorded, so it receives whatever
        // extras the caller put in for add mode.
        FamilyAddActivity add = Robolectric.buildActivity(FamilyAddActivity.class, asked.intent).setup().get();
        if (camera != null) {
            choosePhoto(add, R.id.takePhoto, camera, "portraitPath");
        }
        type(add, R.id.name, name);
        tap(add.findViewById(sex));
        ((ViewGroup) add.findViewById(R.id.add_family_layout)).getChildAt(group).performClick();
        if (day != null) {
            pickDate(add, day);
        }
        if (age != null) {
            type(add, R.id.old, age);
        }
        if (diseases.length > 0) {
            tickDiseases(add, diseases);
            // Each ticked disease adds one label to the FlowLayout; ticking rows 0 and 1, for
            // example, must give 2 labels.
            assertEquals(diseases.length, ((FlowLayout) add.findViewById(R.id.label)).getChildCount());
        }
        add.findViewById(R.id.commitBtn).performClick();
        // The commit saves through the server in the background, and the screen finishes only
        // after that answer.
        waitFor(add::isFinishing);
        shadowOf(caller).receiveResult(asked.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // Idling lets the caller run the work it posts on receiving the result, such as refreshing
        // its list.
        idle();
    }

    /**
     * Down at 0 ms and up at 10 ms, both at (1,1), make a short tap inside the view for views that
     * react to touch events rather than to performClick.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /**
     * Five equal moves 10 ms apart at height y; from width-10 to width-200, for example, each step
     * goes 38 pixels left.
     */
    private static void drag(View view, float x1, float y, float x2) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, x2, y, 0));
        idle();
    }

    @Test
    public void childAndPregnantWomanWithDiseasesAndPhotosAreAddedToServerAndList() throws Exception {
        // The token lets the test read the server directly as this user.
        String token = signIn("13900000001", "secret1").getToken();
        ManagerFamilyMemberActivity manage = open(ManagerFamilyMemberActivity.class);
        // The child is born 75 days ago, has no age, a red camera photo and disease rows 0 and 1.
        addMember(manage, R.id.add, "宝宝", R.id.sex_man, INFANT, today(-75), null, true, 0, 1);
        // The mother is due in 70 days, aged 28, with a blue gallery photo and disease row 2.
        addMember(manage, R.id.add, "妈妈", R.id.sex_woman, PREGNANT, today(70), "28", false, 2);

        JSONArray members = new JSONArray(request("/iface/token/user/family", token));
        assertEquals(2, members.length());
        // The test expects the server to list members in the order they were added.
        JSONObject child = members.getJSONObject(0), mother = members.getJSONObject(1);
        // The INFANT button is stored as type infant with a birthday, and grid rows 0 and 1 come
        // back as these two named diseases in that order.
        assertEquals("宝宝 infant " + iso(today(-75)) + " 高血压 糖尿病", child.getString("name") + " "
                + child.getString("type") + " " + child.getString("birthday") + " "
                + child.getJSONArray("disease").getJSONObject(0).getString("name") + " "
                + child.getJSONArray("disease").getJSONObject(1).getString("name"));
        // The PREGNANT button is stored as type gravida, with the due date under edc rather than
        // birthday.
        assertEquals("妈妈 gravida " + iso(today(70)) + " 28 冠心病", mother.getString("name") + " "
                + mother.getString("type") + " " + mother.getString("edc") + " " + mother.getInt("age") + " "
                + mother.getJSONArray("disease").getJSONObject(0).getString("name"));
        assertServedPicture(child.getString("portrait"), Color.RED);
        assertServedPicture(mother.getString("portrait"), Color.BLUE);

        // The list counts a child's 75 days as 2 months 15 days, and a pregnancy to its due date in 70 days (less
        // the part of today gone) as 280 - 69 days.
        ListView list = manage.findViewById(R.id.my_family_list);
        assertEquals(2, list.getChildCount());
        assertEquals("宝宝 2个月15天", text(list.getChildAt(0), R.id.name) + " " + text(list.getChildAt(0), R.id.time_tag));
        // 280 - 69 = 211 days, and 211 / 7 gives 30 weeks with 1 day left over.
        assertEquals("妈妈 30周1天 28", text(list.getChildAt(1), R.id.name) + " " + text(list.getChildAt(1), R.id.time_tag)
                + " " + text(list.getChildAt(1), R.id.age_tag));
    }

    @Test
    public void editedMemberKeepsTheChange() throws Exception {
        String token = signIn("13900000002", "secret1").getToken();
        // The member is created straight on the server with two diseases, and the answer is its
        // uuid.
        String uuid = request("/iface/token/user/family/add", token, "name", "爷爷", "type", "oldpeople", "age", "70",
                "sex", "1", "disease", "chronic1,chronic2");
        ManagerFamilyMemberActivity manage = open(ManagerFamilyMemberActivity.class);
        ListView list = manage.findViewById(R.id.my_family_list);
        // A row's edit button starts the same add screen for result, now in edit mode.
        list.getChildAt(0).findViewById(R.id.edit).performClick();
        IntentForResult asked = shadowOf(manage).getNextStartedActivityForResult();
        FamilyAddActivity edit = Robolectric.buildActivity(FamilyAddActivity.class, asked.intent).setup().get();
        assertEquals("编辑家庭成员", ((TextView) edit.findViewById(R.id.title)).getText().toString());
        // The edit screen loads the member's two diseases as labels; waiting for them means the
        // screen's state is complete before it is changed.
        waitFor(() -> ((FlowLayout) edit.findViewById(R.id.label)).getChildCount() == 2);

        type(edit, R.id.name, "外公");
        type(edit, R.id.old, "71");
        edit.findViewById(R.id.commitBtn).performClick();
        waitFor(edit::isFinishing);
        shadowOf(manage).receiveResult(asked.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The manage screen refreshes after the result, so the row is polled until it shows the
        // new name and age.
        waitFor(() -> "外公 71岁".equals(text(list.getChildAt(0), R.id.name) + " " + text(list.getChildAt(0), R.id.time_tag)));

        JSONObject kept = new JSONObject(request("/iface/token/user/family/get", token, "uuid", uuid));
        assertEquals("外公 71 2", kept.getString("name") + " " + kept.getInt("age") + " " + kept.getJSONArray("disease").length());
        // There is still one member, so editing updated the record instead of adding a new one.
        assertEquals(1, new JSONArray(request("/iface/token/user/family", token)).length());
    }

    @Test
    public void newMemberChosenAsManIsStoredAndEditedAsMan() throws Exception {
        String token = signIn("13900000007", "secret1").getToken();
        ManagerFamilyMemberActivity manage = open(ManagerFamilyMemberActivity.class);
        // No date, no photo and no diseases; an old person is given by age.
        addMember(manage, R.id.add, "爷爷", R.id.sex_man, OLD, null, "68", null);
        // The server keeps the man choice as sex 1.
        assertEquals(1, new JSONArray(request("/iface/token/user/family", token)).getJSONObject(0).getInt("sex"));

        ((ListView) manage.findViewById(R.id.my_family_list)).getChildAt(0).findViewById(R.id.edit).performClick();
        Intent asked = shadowOf(manage).getNextStartedActivityForResult().intent;
        FamilyAddActivity edit = Robolectric.buildActivity(FamilyAddActivity.class, asked).setup().get();
        ImageView man = edit.findViewById(R.id.sex_man);
        // The edit screen marks the stored sex by giving the man button its pressed drawable.
        assertEquals(R.mipmap.radio_male_pressed, shadowOf(man.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void swipeDeleteRemovesTheMemberFromServerAndList() throws Exception {
        String token = signIn("13900000003", "secret1").getToken();
        request("/iface/token/user/family/add", token, "name", "爸爸", "type", "youth", "age", "40");
        request("/iface/token/user/family/add", token, "name", "奶奶", "type", "oldpeople", "age", "66");
        // The controller is kept so the main screen can be paused and resumed later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        // click_2 opens the family tab.
        main.get().findViewById(R.id.click_2).performClick();
        idle();
        ViewGroup family = main.get().findViewById(R.id.family_list);
        // Three children are the two members plus the tab's add button.
        waitFor(() -> family.getChildCount() == 3);
        ManagerFamilyMemberActivity manage = open(ManagerFamilyMemberActivity.class);
        ListView list = manage.findViewById(R.id.my_family_list);
        assertEquals(2, list.getChildCount());

        View row = list.getChildAt(0);
        // y is the vertical middle of the first row.
        int y = (row.getTop() + row.getBottom()) / 2, width = list.getWidth();
        // Dragging 190 pixels left uncovers the delete control at the row's right edge.
        drag(list, width - 10, y, width - 200);
        drag(list, width - 10, y, width - 10);  // a touch on "删除"
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));

        // The adapter's count is the number of members the list holds, whatever has been laid out.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("奶奶", text(list.getChildAt(0), R.id.name));
        JSONArray left = new JSONArray(request("/iface/token/user/family", token));
        assertEquals(1, left.length());
        assertEquals("奶奶", left.getJSONObject(0).getString("name"));

        // With the last one deleted too, the family tab keeps only its "add" button.
        drag(list, width - 10, y, width - 200);
        // The second delete acts on the remaining member, which is now the first row at the same
        // y.
        drag(list, width - 10, y, width - 10);
        waitFor(() -> list.getAdapter().getCount() == 0);
        // The family tab picks up the change only after a pause and resume.
        main.pause().resume();
        waitFor(() -> family.getChildCount() == 1);
    }

    @Test
    public void withNoMembersPickingLeadsToAddingOneWhichIsHandedBack() throws Exception {
        String token = signIn("13900000004", "secret1").getToken();
        SelectFamilyPeopleAcivity select = open(SelectFamilyPeopleAcivity.class);
        ListView list = select.findViewById(R.id.family_list);
        // A new user has no members, so the pick list starts empty.
        assertEquals(0, list.getAdapter().getCount());

        // The select screen's own add button starts the add screen, and the new member appears in
        // its list.
        addMember(select, R.id.add_family, "哥哥", R.id.sex_man, YOUTH, null, "35", null);
        assertEquals("哥哥", text(list.getChildAt(0), R.id.name));
        // Clicking a row picks that member and ends the screen with it as the result.
        list.getChildAt(0).performClick();

        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The picked member comes back as a Familymodel under the people extra, and its uuid reads
        // the record back from the server.
        Familymodel picked = (Familymodel) shadowOf(select).getResultIntent().getSerializableExtra("people");
        JSONObject kept = new JSONObject(request("/iface/token/user/family/get", token, "uuid", picked.getUuid()));
        assertEquals("哥哥 youth 35", kept.getString("name") + " " + kept.getString("type") + " " + kept.getInt("age"));
    }

    @Test
    public void missingNameSexOrGroupIsRefused() throws Exception {
        String token = signIn("13900000005", "secret1").getToken();
        // Opened without extras, the screen is in add mode.
        FamilyAddActivity add = open(FamilyAddActivity.class);
        // The checks run in a fixed order, so each toast names only the first thing missing: name,
        // then sex, then group, then date.
        add.findViewById(R.id.commitBtn).performClick();
        assertEquals("请填写称呼", ShadowToast.getTextOfLatestToast());
        type(add, R.id.name, "小妹");
        add.findViewById(R.id.commitBtn).performClick();
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        tap(add.findViewById(R.id.sex_woman));
        add.findViewById(R.id.commitBtn).performClick();
        assertEquals("请选择人群", ShadowToast.getTextOfLatestToast());
        // A man can't keep the pregnant group chosen while a woman was.
        ((ViewGroup) add.findViewById(R.id.add_family_layout)).getChildAt(PREGNANT).performClick();
        // The man button is tapped after a woman chose the pregnant group.
        tap(add.findViewById(R.id.sex_man));
        add.findViewById(R.id.commitBtn).performClick();
        assertEquals("请选择人群", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) add.findViewById(R.id.add_family_layout)).getChildAt(INFANT).performClick();
        // The infant group also needs a birth date.
        add.findViewById(R.id.commitBtn).performClick();
        assertEquals("请选择出生年月日", ShadowToast.getTextOfLatestToast());
        // None of the refused commits reached the server, whose list is still an empty JSON array.
        assertEquals("[]", request("/iface/token/user/family", token));
    }

    @Test
    public void profileNameAndPhotoAreKeptOnServerAndShownAgain() throws Exception {
        String token = signIn("13900000006", "secret1").getToken();
        ChangeUserInfoActivity profile = open(ChangeUserInfoActivity.class);
        // The phone number shown is the signed-in user's.
        assertEquals("13900000006", ((TextView) profile.findViewById(R.id.phone_num)).getText().toString());
        // A blue gallery picture, with no key field, so the test can press save while the upload
        // is still running.
        choosePhoto(profile, R.id.change_header, false, null);
        // Saving waits for the new photo to be up.
        profile.findViewById(R.id.commitBtn).performClick();
        // While the upload runs, saving is refused with a toast.
        assertEquals("头像上传中，请稍候", ShadowToast.getTextOfLatestToast());
        // headerUrl is set once the upload has finished.
        waitFor(() -> field(profile, "headerUrl") != null);

        profile.findViewById(R.id.change_nickname).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The nickname's input is the first child of the content view found in the parent of
        // double_btn.
        ViewGroup themed = (ViewGroup) dialog.findViewById(R.id.double_btn).getParent();
        ((EditText) ((ViewGroup) themed.findViewById(R.id.content)).getChildAt(0)).setText("小王");
        // The right button confirms the new name.
        dialog.findViewById(R.id.right_tBtn).performClick();
        profile.findViewById(R.id.commitBtn).performClick();
        waitFor(profile::isFinishing);

        JSONObject kept = new JSONObject(request("/iface/token/user", token));
        assertEquals("小王", kept.getString("nickName"));
        assertServedPicture(kept.getString("portrait"), Color.BLUE);
        // The app-wide user info holds the same portrait key as the server.
        assertEquals(kept.getString("portrait"), ((MainApplication) RuntimeEnvironment.getApplication()).getUserInfoModel().getPortrait());

        ChangeUserInfoActivity again = open(ChangeUserInfoActivity.class);
        assertEquals("小王", ((TextView) again.findViewById(R.id.user_name)).getText().toString());
        ImageView header = again.findViewById(R.id.user_header);
        // Loading is asynchronous; a width of 40 shows that the cropped picture, not a
        // placeholder, is in the view.
        waitFor(() -> header.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == 40);

        // Logged in on another phone, this one's new photo is refused: the kept one shows again.
        logIn("13900000006", "secret1");
        // A new photo is picked with the session that was replaced by the new login.
        choosePhoto(again, R.id.change_header, false, null);
        waitFor(() -> "头像上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the header's tag is still the kept portrait's full URL on the static
        // host.
        assertEquals("http://static-files.example/" + kept.getString("portrait"), header.getTag());
    }
}
