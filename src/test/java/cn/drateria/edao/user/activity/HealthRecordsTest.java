/*
 * Tests that drive the blood pressure and blood glucose screens against the test backend and then
 * read what the backend stored. Each test first calls member(), which signs a user in, keeps the
 * session token in a field and adds one family member. The pressure, sugar and saved helpers then
 * post and read readings for that member with that token. Readings reach the screens in a fixed
 * chain: tapCard loads a module card, collects its chart and returns the intent its tap starts;
 * that intent opens the detail screen, and the detail's watch button opens the journal. at() moves
 * the shared clock forward so a record screen stamps a chosen time.
 */
package cn.drateria.edao.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.drateria.edao.user.BackendTest;
import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.Familymodel;
import cn.drateria.edao.user.module.BloodGlucoseRecode;
import cn.drateria.edao.user.module.BloodPressureRecode;
import cn.drateria.edao.user.module.ParentModule;
import cn.drateria.edao.user.view.hellocharts.model.PieChartData;
import cn.drateria.edao.user.view.hellocharts.model.SliceValue;

/**
 * A member's blood pressure and blood glucose: recording, the cards of the member's page, the details and the
 * journals. The screens' own package is instrumented so that their clock is the test's.
 */
@Config(instrumentedPackages = "cn.drateria.edao.user.activity")
public class HealthRecordsTest extends BackendTest {

    /**
     * Session token of the user that member() signed in. saved, pressure and sugar send it, so
     * member() must run first, and a test may replace it with a newer session's token.
     */
    private String token;

    /** Signs a new user in and adds an elderly member, as the member's page has it. */
    private Familymodel member() throws Exception {
        token = signIn("13900000001", "secret1").getToken();
        // The add call's reply is the new member's uuid, which the get call then uses to fetch the
        // member as the backend holds it.
        String uuid = request("/iface/token/user/family/add", token, "name", "奶奶", "type", "oldpeople",
                "birthday", "1950-05-06");
        // Gson fills a Familymodel from the reply's JSON so that it can travel in intents as the
        // "people" extra.
        return new Gson().fromJson(request("/iface/token/user/family/get", token, "uuid", uuid), Familymodel.class);
    }

    /** Sets the phone's clock, e.g. "2025-03-01 08:30". */
    private static void at(String time) throws Exception {
        // The text is parsed in the JVM's default time zone into epoch milliseconds.
        long when = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime();
        // Advances by the gap between the target and the current uptime, so afterwards
        // uptimeMillis equals the target's epoch milliseconds. For example, with uptime at 100 and
        // a target of T, the step is T - 100. Each call within a test names a later time than the
        // one before.
        ShadowSystemClock.advanceBy(Duration.ofMillis(when - SystemClock.uptimeMillis()));
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Pointing the intent's component at the class makes it resolve to that screen, and
        // setup() takes the activity through creation to resumed before it is returned.
        return Robolectric.buildActivity(type, intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), type))).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The text of the success view in the dialog that saving shows; its button confirms. */
    private static String confirmSaved() {
        // The latest dialog is the one the save click just showed. Its title is read before its
        // button is clicked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String title = ((TextView) dialog.findViewById(R.id.success)).getText().toString();
        dialog.findViewById(R.id.single_btn).performClick();
        return title;
    }

    private JSONArray saved(String kind, Familymodel m) throws Exception {
        // Only the first page of results is read, and it holds every reading these tests save. The
        // array comes back newest first.
        return new JSONObject(request("/iface/token/family/" + kind, token, "familyId", m.getUuid(), "page", "1"))
                .getJSONArray("result");
    }

    private void pressure(Familymodel m, String time, String systolic, String diastolic, String heartRate) throws Exception {
        // Posts a reading straight to the backend, so the card, detail and journal tests start
        // from known data without the record screen. The parameter names are the server's own.
        request("/iface/token/family/blood_pressure/save", token, "familyId", m.getUuid(), "recordTime", time,
                "systolicBloodPressure", systolic, "dastolicPressure", diastolic, "heartRate", heartRate);
    }

    private void sugar(Familymodel m, String time, String value, int state) throws Exception {
        // The state is the time-of-day code the record screen saves; choosing 午餐后 on the screen
        // saved state 6.
        request("/iface/token/family/blood_sugar/save", token, "familyId", m.getUuid(), "recordTime", time,
                "bloodSugar", value, "state", String.valueOf(state));
    }

    /** Puts the module card on a page as the member's page does, waits for its chart and taps it. */
    private static Intent tapCard(ParentModule card, ParentActivity page, Familymodel m, List<LineDataSet> chart) {
        page.setContentView(card);
        // The card's type picks which buildData to call; any other ParentModule fails the cast.
        if (card instanceof BloodPressureRecode) {
            ((BloodPressureRecode) card).buildData(m);
        } else {
            ((BloodGlucoseRecode) card).buildData(m);
        }
        LineChart lineChart = card.findViewById(R.id.chartView);
        // buildData fills the chart asynchronously, so the chart's data stays null until the
        // member's readings have loaded.
        waitFor(() -> lineChart.getData() != null);
        // The data sets go back through the caller's list because the return value is the intent
        // the tap starts.
        chart.addAll(lineChart.getData().getDataSets());
        card.performClick();
        // The page's next started activity is the detail intent, carrying the member and the
        // loaded readings as extras.
        return shadowOf(page).getNextStartedActivity();
    }

    private static List<Float> values(LineDataSet set) {
        List<Float> values = new ArrayList<>();
        for (Entry e : set.getEntries()) {
            // Values come out in the data set's entry order, which for these charts is oldest
            // reading first.
            values.add(e.getVal());
        }
        return values;
    }

    private static List<LineDataSet> chartOf(Activity detail) {
        // The detail's line_chart view wraps a LineChart with the id chartView, the same id the
        // cards use.
        return ((LineChart) detail.findViewById(R.id.line_chart).findViewById(R.id.chartView)).getData().getDataSets();
    }

    private static List<SliceValue> slices(Activity detail) {
        // The pie view's data is read through reflection from its field named data. Its values are
        // the slices in drawing order.
        PieChartData pie = ReflectionHelpers.getField(detail.findViewById(R.id.pieChart), "data");
        return pie.getValues();
    }

    /** The texts of a journal's rows: a day's heading, or a reading's time and value. */
    private static List<String> rows(Activity journal, int valueId) {
        ListView list = journal.findViewById(R.id.journal_list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView date = row.findViewById(R.id.date);
            // A row with a date view is a day's heading and yields that text. Any other row yields
            // its time, a space and its value, e.g. "21:00 150/95".
            rows.add(date != null ? date.getText().toString() : ((TextView) row.findViewById(R.id.time)).getText()
                    + " " + ((TextView) row.findViewById(valueId)).getText());
        }
        return rows;
    }

    @Test
    public void bloodPressureOnTwoDaysIsSavedAndTheSuccessViewShows() throws Exception {
        Familymodel m = member();
        Intent add = new Intent().putExtra("people", m);
        at("2025-03-01 08:30");
        BloodPressureRecordActivity record = start(BloodPressureRecordActivity.class, add);
        // The date view shows the clock time set just before, formatted as year年month月day日
        // hour:minute.
        assertEquals("2025年03月01日 08:30", ((TextView) record.findViewById(R.id.data)).getText().toString());
        type(record, R.id.systolic_pressure_edit, "139");
        type(record, R.id.diastolic_pressure_edit, "89");
        type(record, R.id.heart_rate_edit, "72");
        record.findViewById(R.id.save).performClick();
        // 90-139 over 60-89 is normal, both ends included.
        assertEquals("血压正常", confirmSaved());
        // Saving waits for the server's reply, and the screen finishes only after it; waiting here
        // keeps the backend from being read too early.
        waitFor(record::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());

        at("2025-03-02 20:10");
        record = start(BloodPressureRecordActivity.class, add);
        type(record, R.id.systolic_pressure_edit, "150");
        type(record, R.id.diastolic_pressure_edit, "95");
        type(record, R.id.heart_rate_edit, "88");
        record.findViewById(R.id.save).performClick();
        // 150 over 95 lies above both normal ranges, so the success view reports it as abnormal.
        assertEquals("血压异常", confirmSaved());
        waitFor(record::isFinishing);

        JSONArray saved = saved("blood_pressure", m);
        assertEquals(2, saved.length());
        // The list is newest first, so the second day's reading sits at index 0.
        assertEquals("2025-03-02 20:10:00", saved.getJSONObject(0).getString("recordTime"));
        assertEquals("95", saved.getJSONObject(0).getString("dastolicPressure"));
        assertEquals("2025-03-01 08:30:00", saved.getJSONObject(1).getString("recordTime"));
        assertEquals("139", saved.getJSONObject(1).getString("systolicBloodPressure"));
    }

    @Test
    public void bloodPressureRecordRefusesAnEmptyValueAndTheServersRefusal() throws Exception {
        Familymodel m = member();
        BloodPressureRecordActivity record = start(BloodPressureRecordActivity.class, new Intent().putExtra("people", m));
        type(record, R.id.systolic_pressure_edit, "120");
        record.findViewById(R.id.save).performClick();
        // Validation stops at the first empty field in order. With only the systolic value typed,
        // the toast asks for the diastolic one, and no dialog opens while any field is empty.
        assertEquals("请输入舒张压", ShadowToast.getTextOfLatestToast());
        type(record, R.id.diastolic_pressure_edit, "80");
        record.findViewById(R.id.save).performClick();
        assertEquals("请输入心率", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Logging in on another phone ends this phone's session: the server refuses the save, and the screen stays.
        token = logIn("13900000001", "secret1");
        type(record, R.id.heart_rate_edit, "72");
        record.findViewById(R.id.save).performClick();
        // The dialog still shows before the server's reply, so it is confirmed here; the refusal
        // then arrives as a toast.
        confirmSaved();
        waitFor(() -> "保存失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(record.isFinishing());
        // Reading with the new session finds nothing stored for the member.
        assertEquals(0, saved("blood_pressure", m).length());
    }

    @Test
    public void bloodPressureCardChartsTheLatestReadingsAndOpensTheDetail() throws Exception {
        Familymodel m = member();
        pressure(m, "2025-03-01 08:00:00", "120", "80", "70");
        pressure(m, "2025-03-02 08:00:00", "135", "85", "75");
        ParentActivity page = Robolectric.buildActivity(ParentActivity.class).setup().get();
        List<LineDataSet> chart = new ArrayList<>();
        Intent detail = tapCard(new BloodPressureRecode(page), page, m, chart);

        // The card's first data set holds the diastolic values and its second the systolic values,
        // both oldest first.
        assertEquals(List.of(80f, 85f), values(chart.get(0)));
        assertEquals(List.of(120f, 135f), values(chart.get(1)));
        assertEquals(BloodPressureDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(m.getUuid(), ((Familymodel) detail.getSerializableExtra("people")).getUuid());
        // The detail intent carries the loaded readings under "bloodrecode", one entry per saved
        // reading.
        assertEquals(2, ((List<?>) detail.getSerializableExtra("bloodrecode")).size());
    }

    @Test
    public void bloodPressureDetailSharesAndChartComeFromTheSavedReadings() throws Exception {
        Familymodel m = member();
        pressure(m, "2025-03-01 08:00:00", "120", "80", "72");
        pressure(m, "2025-03-01 20:00:00", "118", "78", "110");
        pressure(m, "2025-03-02 08:00:00", "125", "82", "55");
        pressure(m, "2025-03-02 20:00:00", "140", "90", "80");
        ParentActivity page = Robolectric.buildActivity(ParentActivity.class).setup().get();
        Activity detail = start(BloodPressureDetailActivity.class,
                tapCard(new BloodPressureRecode(page), page, m, new ArrayList<>()));

        // The pie counts heart rates: 72 and 80 are normal, 110 is fast and 55 is slow. Of four
        // readings, 2 are normal (2 / 4 * 100 = 50) and one each is fast and slow (25). The 140/90
        // reading counts as normal here because its heart rate is 80.
        List<SliceValue> slices = slices(detail);
        assertEquals("正常2次", slices.get(0).getLabel());
        assertEquals(50f, slices.get(0).getValue(), 0);
        assertEquals("过快1次", slices.get(1).getLabel());
        assertEquals(25f, slices.get(1).getValue(), 0);
        assertEquals("过慢1次", slices.get(2).getLabel());
        assertEquals(25f, slices.get(2).getValue(), 0);
        // The detail chart keeps the readings in time order, diastolic first and systolic second.
        assertEquals(List.of(80f, 78f, 82f, 90f), values(chartOf(detail).get(0)));
        assertEquals(List.of(120f, 118f, 125f, 140f), values(chartOf(detail).get(1)));
    }

    @Test
    public void bloodPressureJournalListsTheReadingsByDayNewestFirst() throws Exception {
        Familymodel m = member();
        // The readings are saved out of time order; the journal orders them itself.
        pressure(m, "2025-03-01 08:00:00", "90", "60", "72");
        pressure(m, "2025-03-02 21:00:00", "150", "95", "88");
        pressure(m, "2025-03-02 07:30:00", "85", "55", "66");
        ParentActivity page = Robolectric.buildActivity(ParentActivity.class).setup().get();
        Activity detail = start(BloodPressureDetailActivity.class,
                tapCard(new BloodPressureRecode(page), page, m, new ArrayList<>()));
        detail.findViewById(R.id.watch).performClick();
        Activity journal = start(BloodPressureJournalActivity.class, shadowOf(detail).getNextStartedActivity());

        // Days come newest first under a heading with the weekday, and within a day the 21:00
        // reading precedes the 07:30 one.
        assertEquals(List.of("2025年03月02日 星期日", "21:00 150/95", "07:30 85/55", "2025年03月01日 星期六", "08:00 90/60"),
                rows(journal, R.id.pressure_record));
        // High, low and normal readings each take their own colour.
        ListView list = journal.findViewById(R.id.journal_list);
        List<Integer> colours = new ArrayList<>();
        // Positions 1, 2 and 4 skip the day headings at 0 and 3. They pick the high (150/95), low
        // (85/55) and boundary normal (90/60) readings.
        for (int i : new int[]{1, 2, 4}) {
            colours.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.pressure_record)).getCurrentTextColor());
        }
        assertEquals(List.of(journal.getColor(R.color.blood_high), journal.getColor(R.color.blood_low),
                journal.getColor(R.color.viewfinder_frame)), colours);
    }

    @Test
    public void bloodGlucoseIsSavedWithItsTimeOfDay() throws Exception {
        Familymodel m = member();
        at("2025-03-01 14:30");
        BloodGlucoseRecordActivity record = start(BloodGlucoseRecordActivity.class, new Intent().putExtra("people", m));
        record.findViewById(R.id.save).performClick();
        assertEquals("请先填写您的血糖值", ShadowToast.getTextOfLatestToast());
        type(record, R.id.record, "7.88");
        // The field keeps one decimal, so typing 7.88 leaves 7.8.
        assertEquals("7.8", ((TextView) record.findViewById(R.id.record)).getText().toString());
        record.findViewById(R.id.save).performClick();
        // With a value typed but no meal time chosen, the save is refused again.
        assertEquals("请选这记录时间", ShadowToast.getTextOfLatestToast());

        record.findViewById(R.id.meal_layout).performClick();
        // The meal list opens in a popup window, found as the application's latest popup.
        ListView meals = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_listview);
        // Clicking position 5 picks 午餐后, which is saved as state 6.
        meals.performItemClick(meals.getAdapter().getView(5, null, meals), 5, 5);
        assertEquals("午餐后", ((TextView) record.findViewById(R.id.meal)).getText().toString());
        GridView states = record.findViewById(R.id.state);
        // The third entry in the signs grid is saved as the sign 乏力.
        states.getChildAt(2).findViewById(R.id.name).performClick();
        type(record, R.id.description, "饭后散步");
        record.findViewById(R.id.save).performClick();
        // After a meal, up to 7.7 is normal.
        assertEquals("血糖异常", confirmSaved());
        waitFor(record::isFinishing);

        JSONObject saved = saved("blood_sugar", m).getJSONObject(0);
        assertEquals("7.8", saved.getString("bloodSugar"));
        assertEquals(6, saved.getInt("state"));
        assertEquals("乏力", saved.getString("sign"));
        assertEquals("饭后散步", saved.getString("des"));
        // The saved record time is the clock time set at the start, with seconds added.
        assertEquals("2025-03-01 14:30:00", saved.getString("recordTime"));
    }

    @Test
    public void bloodGlucoseCardAndDetailShowTheSavedReadings() throws Exception {
        Familymodel m = member();
        sugar(m, "2025-03-01 07:00:00", "5.0", 1);
        sugar(m, "2025-03-01 11:30:00", "6.0", 5);
        sugar(m, "2025-03-01 13:30:00", "9.0", 6);
        sugar(m, "2025-03-02 07:00:00", "7.5", 1);
        ParentActivity page = Robolectric.buildActivity(ParentActivity.class).setup().get();
        List<LineDataSet> chart = new ArrayList<>();
        Intent intent = tapCard(new BloodGlucoseRecode(page), page, m, chart);
        // The glucose card charts a single data set holding both days' readings in time order.
        assertEquals(List.of(5.0f, 6.0f, 9.0f, 7.5f), values(chart.get(0)));

        Activity detail = start(BloodGlucoseDetailActivity.class, intent);
        List<SliceValue> slices = slices(detail);
        // The first slice takes the pie_purple colour, and the four readings split two and two, 50
        // each.
        assertEquals(detail.getResources().getColor(R.color.pie_purple), slices.get(0).getColor());
        assertEquals(50f, slices.get(0).getValue(), 0);
        assertEquals(50f, slices.get(1).getValue(), 0);
        assertEquals(List.of(5.0f, 6.0f, 9.0f, 7.5f), values(chartOf(detail).get(0)));
    }

    @Test
    public void bloodGlucoseJournalListsTheReadingsByDayAndMarksTheAbnormal() throws Exception {
        Familymodel m = member();
        sugar(m, "2025-03-01 07:00:00", "5.0", 1);
        sugar(m, "2025-03-02 13:30:00", "9.0", 6);
        sugar(m, "2025-03-02 07:00:00", "4.8", 1);
        ParentActivity page = Robolectric.buildActivity(ParentActivity.class).setup().get();
        Activity detail = start(BloodGlucoseDetailActivity.class,
                tapCard(new BloodGlucoseRecode(page), page, m, new ArrayList<>()));
        detail.findViewById(R.id.watch).performClick();
        Activity journal = start(BloodGlucoseJournalActivity.class, shadowOf(detail).getNextStartedActivity());
        ListView list = journal.findViewById(R.id.journal_list);
        // The glucose journal sets its adapter only after its readings load, so the rows are read
        // once the adapter exists.
        waitFor(() -> list.getAdapter() != null);

        assertEquals(List.of("2025年03月02日 星期日", "13:30 9.0", "07:00 4.8", "2025年03月01日 星期六", "07:00 5.0"),
                rows(journal, R.id.record));
        // Row 1 is the 9.0 reading saved with state 6: its tag reads 午餐后 and its target mark
        // shows. The 4.8 reading in row 2 hides that mark.
        View high = list.getAdapter().getView(1, null, list);
        assertEquals("午餐后", ((TextView) high.findViewById(R.id.cook_tag)).getText().toString());
        assertEquals(View.VISIBLE, high.findViewById(R.id.target).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.target).getVisibility());
    }

    @Test
    public void readingsAreOnlyForTheOwnerOfTheMember() throws Exception {
        Familymodel m = member();
        pressure(m, "2025-03-01 08:00:00", "120", "80", "72");
        String other = signIn("13900000002", "secret2").getToken();
        // Another user asking for this member's readings is refused, and an unknown token is told
        // that the login has lapsed.
        assertEquals("没有该家庭成员", request("/iface/token/family/blood_pressure", other, "familyId", m.getUuid()));
        assertEquals("登录已失效，请重新登录", request("/iface/token/family/blood_sugar", "bad", "familyId", m.getUuid()));
        // A state of 9 is refused with a message that names the record time.
        assertTrue(request("/iface/token/family/blood_sugar/save", token, "familyId", m.getUuid(),
                "recordTime", "2025-03-01 08:00:00", "bloodSugar", "5", "state", "9").contains("记录时间"));
    }
}
