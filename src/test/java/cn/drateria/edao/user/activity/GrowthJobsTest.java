/*
 * Drives the child-growth, vaccine, pregnancy-week, doctor-article and service-setting screens
 * under Robolectric against the BackendTest backend. member signs in once per test and adds a
 * family member through the backend. record then fills and saves the growth-record screen as a
 * user would, and checks the result it hands back. The growth tests read those records back
 * through the member-page card and the curves screen. The week screens are moved with synthetic
 * swipes, and their current page is read through page and list. Views are read through rows,
 * values and text, which turn list rows and chart points into plain strings and floats for
 * comparison.
 */
package cn.drateria.edao.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellavo.library.util.ToolsUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.drateria.edao.user.BackendTest;
import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.db.ModuleKeeper;
import cn.drateria.edao.user.entity.ArticleInfo;
import cn.drateria.edao.user.entity.ChildGrowInfo;
import cn.drateria.edao.user.entity.Familymodel;
import cn.drateria.edao.user.module.GrowRecode;
import cn.drateria.edao.user.module.LineChartParent;

/** A child's growth, vaccines, the pregnancy weeks, the doctor's articles and a member's services. */
public class GrowthJobsTest extends BackendTest {

    /**
     * Token of the signed-in user, shared by every member call in one test; JUnit builds a new
     * instance for each test, so every test signs in anew.
     */
    private String token;

    /** Signs a new user in and adds a member, as the member's page has it. */
    private Familymodel member(String type, String birthday) throws Exception {
        if (token == null) {
            token = signIn("13900000005", "secret1").getToken();
        }
        // Adds the member, then reads the whole family back and takes its last entry, so the new
        // member is taken to be listed last.
        request("/iface/token/user/family/add", token, "name", "小宝", "type", type, "birthday", birthday);
        Familymodel[] members = new Gson().fromJson(request("/iface/token/user/family", token), Familymodel[].class);
        return members[members.length - 1];
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Like FoundationJobsTest.open, but the intent is handed to the activity, so its extras
        // are there during onCreate.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The texts of a list's rows below its loading row, if it has one. */
    private static List<String> rows(ListView list, int... ids) {
        List<String> rows = new ArrayList<>();
        // Starting at getHeaderViewsCount skips any header such as the pull-to-refresh loading
        // row, and getView with a null convertView builds a fresh row for each position.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder s = new StringBuilder();
            for (int id : ids) {
                // Fields are joined by single spaces, so a row reads for example "8.1kg 2024-07-16
                // 6.8～9.3 第七个月".
                s.append(s.length() == 0 ? "" : " ").append(text(row, id));
            }
            rows.add(s.toString());
        }
        return rows;
    }

    private static List<Float> values(LineChartParent chart) {
        List<Float> values = new ArrayList<>();
        // Only the first data set is read; getVal is each entry's y value, in the order the chart
        // holds them.
        for (Entry e : ((LineChart) chart.findViewById(R.id.chartView)).getData().getDataSets().get(0).getEntries()) {
            values.add(e.getVal());
        }
        return values;
    }

    /** Records the measures on a date through the growth record screen, as the curves' add button opens it. */
    private GrowthRecoderActivity record(Familymodel m, int year, int month, int day, String... measures) {
        GrowthRecoderActivity record = start(GrowthRecoderActivity.class, new Intent().putExtra("people", m));
        // measures must give height, weight, head and chest in this order; fewer than four values
        // throws ArrayIndexOutOfBoundsException.
        int[] edits = {R.id.height_edit, R.id.weight_edit, R.id.head_edit, R.id.bust_edit};
        for (int i = 0; i < edits.length; i++) {
            ((EditText) record.findViewById(edits[i])).setText(measures[i]);
        }
        record.findViewById(R.id.date_text).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the dialog's positive-button work finish, so the date text
        // is set before it is checked.
        shadowOf(record.getMainLooper()).idle();
        // The date is shown zero-padded, so month 3 and day 5 appear as "03" and "05".
        assertEquals(String.format("%d-%02d-%02d", year, month, day), text(record, R.id.date_text));
        record.findViewById(R.id.save).performClick();
        waitFor(record::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
        // The screen hands the saved record back under "childGrowInfo", with the height as typed.
        assertEquals(measures[0], ((ChildGrowInfo) shadowOf(record).getResultIntent().getParcelableExtra("childGrowInfo")).getStature());
        return record;
    }

    /** Swipes a week page sideways; a negative distance moves to the next week. */
    private static void swipe(Activity screen, int distance) {
        long t = SystemClock.uptimeMillis();
        // A down, a move halfway and an up, 10 ms apart along the same row at y=300; a distance of
        // -200 goes from x=300 to x=100, a leftward fling.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300 + distance / 2f, 300, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300 + distance, 300, 0));
    }

    @Test
    public void growthAtTwoDatesShowsOnTheCardAndTheFourCurvesAgainstTheReferenceRanges() throws Exception {
        Familymodel m = member("infant", "2024-01-15");
        record(m, 2024, 3, 20, "58.5", "5.6", "39.5", "38.2");
        record(m, 2024, 7, 16, "68.2", "8.1", "43.1", "42.6");

        // The member's page puts the growth card on and asks it for the records.
        ParentActivity page = Robolectric.buildActivity(ParentActivity.class).setup().get();
        GrowRecode card = new GrowRecode(page);
        page.setContentView(card);
        card.searchGrow(m);
        ViewPager charts = card.findViewById(R.id.vPager);
        // The pager gets its adapter only once the records have come back from the server, so the
        // test polls for it.
        waitFor(() -> charts.getAdapter() != null);
        List<LineChartParent> cardCharts = ((GrowRecode.MyPagerAdapter) charts.getAdapter()).mListViews;
        ViewGroup marks = card.findViewById(R.id.textBotoom);
        String[] titles = {"身高", "体重", "头围", "胸围"};
        // One row per measure, each holding the two records' values in date order.
        float[][] points = {{58.5f, 68.2f}, {5.6f, 8.1f}, {39.5f, 43.1f}, {38.2f, 42.6f}};
        for (int i = 0; i < titles.length; i++) {
            charts.setCurrentItem(i);
            // The mark of the page shows its title, the others none.
            assertEquals(titles[i], ((TextView) marks.getChildAt(i)).getText().toString());
            // (i + 1) % 4 checks the next mark, wrapping to the first after the last, so it is
            // always a different mark from the current one.
            assertEquals("", ((TextView) marks.getChildAt((i + 1) % 4)).getText().toString());
            assertEquals(Arrays.asList(points[i][0], points[i][1]), values(cardCharts.get(i)));
        }

        card.performClick();
        // Clicking the card starts the curves screen, and the recorded intent is replayed so that
        // screen gets the same extras.
        GrowthCurveActivity curves = start(GrowthCurveActivity.class, shadowOf(page).getNextStartedActivity());
        ViewPager pages = curves.findViewById(R.id.viewpager);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) curves.findViewById(R.id.tabstrip)).getChildAt(0);
        // Per tab: its title, the two chart values, then the record rows newest first; the chest
        // rows have no reference range.
        String[][] expected = {
                {"身高", "58.5", "68.2", "68.2cm 2024-07-16 65.6～71.5 第七个月", "58.5cm 2024-03-20 54.6～65 第三个月"},
                {"体重", "5.6", "8.1", "8.1kg 2024-07-16 6.8～9.3 第七个月", "5.6kg 2024-03-20 4.5～6.8 第三个月"},
                {"头围", "39.5", "43.1", "43.1cm 2024-07-16 42.8～43.9 第七个月", "39.5cm 2024-03-20 30.0～41.0 第三个月"},
                {"胸围", "38.2", "42.6", "42.6cm 2024-07-16 第七个月", "38.2cm 2024-03-20 第三个月"}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], ((TextView) tabs.getChildAt(i)).getText().toString());
            tabs.getChildAt(i).performClick();
            shadowOf(curves.getMainLooper()).idle();
            View curve = ((FragmentPagerAdapter) pages.getAdapter()).getItem(i).getView();
            assertEquals(Arrays.asList(Float.valueOf(expected[i][1]), Float.valueOf(expected[i][2])),
                    values(curve.findViewById(R.id.chartview)));
            ListView list = curve.findViewById(R.id.height_record);
            // For the chest tab (i == 3) the reference-range field is left out, as its rows show
            // none.
            List<String> rows = i == 3 ? rows(list, R.id.myheight, R.id.date, R.id.month_ago)
                    : rows(list, R.id.myheight, R.id.date, R.id.nomel_heigth, R.id.month_ago);
            assertEquals(Arrays.asList(expected[i][3], expected[i][4]), rows);
        }
    }

    @Test
    public void recordAddedWithoutAHeadShowsOnTheOtherCurvesAndNoTabThrows() throws Exception {
        Familymodel m = member("infant", "2024-01-15");
        record(m, 2024, 3, 20, "58.5", "5.6", "39.5", "38.2");
        // The records now on the server are fetched and passed as "Grows", the way the card would
        // open the curves screen.
        ArrayList<ChildGrowInfo> grows = new ArrayList<>(Arrays.asList(new Gson().fromJson(
                request("/iface/token/family/growth", token, "familyId", m.getUuid()), ChildGrowInfo[].class)));
        GrowthCurveActivity curves = start(GrowthCurveActivity.class,
                new Intent().putExtra("people", m).putParcelableArrayListExtra("Grows", grows));
        // The add button starts the record screen for a result; that screen is then run on its own
        // and its result intent fed back to curves.
        curves.findViewById(R.id.add).performClick();
        Intent asked = shadowOf(curves).getNextStartedActivityForResult().intent;
        // The head measure is left empty.
        GrowthRecoderActivity record = record(m, 2024, 7, 16, "68.2", "8.1", "", "42.6");
        shadowOf(curves).receiveResult(asked, Activity.RESULT_OK, shadowOf(record).getResultIntent());

        ViewPager pages = curves.findViewById(R.id.viewpager);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) curves.findViewById(R.id.tabstrip)).getChildAt(0);
        // Clicking tabs 1 to 3 makes each of those pages build its view before it is read.
        for (int i = 1; i < 4; i++) {
            tabs.getChildAt(i).performClick();
            shadowOf(curves.getMainLooper()).idle();
        }
        View head = ((FragmentPagerAdapter) pages.getAdapter()).getItem(2).getView();
        // The empty head field added no point, so the head curve still holds only the first
        // record's 39.5.
        assertEquals(Arrays.asList(39.5f), values(head.findViewById(R.id.chartview)));
        View chest = ((FragmentPagerAdapter) pages.getAdapter()).getItem(3).getView();
        // Only the chest value 42.6 is checked for, since the chest curve also holds the earlier
        // 38.2.
        assertTrue(values(chest.findViewById(R.id.chartview)).contains(42.6f));
    }

    @Test
    public void growthRecordNeedsAMeasureAndADate() throws Exception {
        Familymodel m = member("infant", "2024-01-15");
        GrowthRecoderActivity record = start(GrowthRecoderActivity.class, new Intent().putExtra("people", m));
        // With every measure empty the save is refused first, before the date is checked.
        record.findViewById(R.id.save).performClick();
        assertEquals("必须上传其中的一项", ShadowToast.getTextOfLatestToast());
        EditText weight = record.findViewById(R.id.weight_edit);
        weight.setText("7.25");
        // The weight field keeps one digit after the point, so the typed 5 is dropped.
        assertEquals("7.2", weight.getText().toString());
        record.findViewById(R.id.save).performClick();
        assertEquals("请选择记录时间", ShadowToast.getTextOfLatestToast());
        assertFalse(record.isFinishing());
        // Neither refused save sent anything, so the member still has no records on the server.
        assertEquals(0, new JSONArray(request("/iface/token/family/growth", token, "familyId", m.getUuid())).length());
    }

    @Test
    public void vaccineNoticesListTheArticlesAndTheJournalListsTheDoses() throws Exception {
        NoculationNoticeActivity notice = start(NoculationNoticeActivity.class, new Intent());
        ListView list = ((PullToRefreshListView) notice.findViewById(R.id.noculation_list)).getRefreshableView();
        // The list fills after its request returns; ten rows below the header make a full first
        // page.
        waitFor(() -> list.getCount() - list.getHeaderViewsCount() == 10);
        assertEquals("疫苗须知 1 疫苗须知的要点。", rows(list, R.id.title, R.id.content).get(0));
        // The first article's row sits below the pull's loading row.
        list.performItemClick(null, 1, 0);
        Intent page = shadowOf(notice).getNextStartedActivity();
        assertEquals(HTMLActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ToolsUtil.getHTMLurl("WZ02-1"), page.getStringExtra("url"));

        NoculationJournalActivity journal = start(NoculationJournalActivity.class, new Intent());
        ListView doses = journal.findViewById(R.id.journal_list);
        // Row 0 is the vaccine's name row and rows 1 and 2 are its doses, shown with different
        // backgrounds.
        assertEquals(20, doses.getCount());
        View name = doses.getAdapter().getView(0, null, doses);
        View first = doses.getAdapter().getView(1, null, doses);
        View second = doses.getAdapter().getView(2, null, doses);
        assertEquals("流感疫苗", text(name, R.id.name));
        assertEquals("1 左臂 邓丽君 天翼 妇儿院 TF-22", text(first, R.id.num) + " " + text(first, R.id.baby) + " "
                + text(first, R.id.nurse) + " " + text(first, R.id.manufacturer) + " " + text(first, R.id.hosiptal)
                + " " + text(first, R.id.code));
        assertEquals(R.drawable.bg_noculation_details, shadowOf(first.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg_input_recoder, shadowOf(second.getBackground()).getCreatedFromResId());
    }

    @Test
    public void motherChangeShowsTheWeeksRowsFromTheReferenceData() throws Exception {
        // As LoadingActivity.createDatabase puts it in place.
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.edao_msg)) {
            // The screen reads its week texts from this database, so it has to be in place before
            // the screen starts.
            Files.copy(in, new File("/data/data/cn.drateria.edao.user/databases/edao_msg.db").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        // The pregnancy card passes the days left to the due date: 100 days left is week 26.
        MotherChangeActivity change = start(MotherChangeActivity.class, new Intent().putExtra("date", 100));
        ViewFlipper weeks = change.findViewById(R.id.content);
        assertEquals("26周", text(change, R.id.center_day));
        assertEquals("孕26周：肚子渐渐隆起，胃口变好。", text(page(weeks), R.id.pager_itme));
        // A positive distance swipes rightwards, back to week 25.
        swipe(change, 200);
        assertEquals("25周", text(change, R.id.center_day));
        assertEquals("孕25周：肚子渐渐隆起，胃口变好。", text(page(weeks), R.id.pager_itme));

        MotherChangeActivity last = start(MotherChangeActivity.class, new Intent().putExtra("date", 0));
        assertEquals("40周", text(last, R.id.center_day));
        // Week 40 is the last, so moving on is refused with a toast.
        swipe(last, -200);
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());

        // Without a "date" extra the screen shows an error toast and finishes.
        MotherChangeActivity none = start(MotherChangeActivity.class, new Intent());
        assertEquals("数据传输错误！", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    @Test
    public void followUpPlanOpensAndCloses() {
        FollowUpPlanActivity plan = start(FollowUpPlanActivity.class, new Intent());
        assertEquals("随访计划", text(plan, R.id.title));
        assertEquals(View.GONE, plan.findViewById(R.id.commitBtn).getVisibility());
        plan.findViewById(R.id.return_btn).performClick();
        assertTrue(plan.isFinishing());
    }

    @Test
    public void doctorSaidListsAWeeksArticlesPagesToTheNextWeekAndOpensOne() throws Exception {
        // A baby of 73 days is in its 11th week.
        Familymodel baby = member("infant", LocalDate.now().minusDays(73).toString());
        DoctorSayListActivity said = start(DoctorSayListActivity.class, new Intent().putExtra("model", baby));
        ViewFlipper weeks = said.findViewById(R.id.content);
        // The articles arrive after the request returns, so the test polls until the single title
        // is shown.
        waitFor(() -> rows(list(weeks), R.id.title).size() == 1);
        assertEquals("11周", text(said, R.id.center_day));
        assertEquals(Arrays.asList("宝宝第11周"), rows(list(weeks), R.id.title));
        swipe(said, -200);
        // The swipe loads the next week as a new page; list reads the last page added, so it sees
        // week 12's article.
        waitFor(() -> rows(list(weeks), R.id.title).equals(Arrays.asList("宝宝第12周")));
        assertEquals("12周", text(said, R.id.center_day));

        // Position 1 again, below the pull-to-refresh header.
        list(weeks).performItemClick(null, 1, 0);
        Intent page = shadowOf(said).getNextStartedActivity();
        assertEquals(ToolsUtil.getHTMLurl("WZ17-12"), page.getStringExtra("url"));
        assertEquals("医生说", page.getStringExtra("title"));
        assertEquals("宝宝第12周", ((ArticleInfo) page.getSerializableExtra("model")).getTitle());

        // A child of three years reads the 3-6 years' articles.
        Familymodel three = member("infant", LocalDate.now().minusDays(1095).toString());
        DoctorSayListActivity older = start(DoctorSayListActivity.class, new Intent().putExtra("model", three));
        assertEquals("3-6岁", text(older, R.id.center_day));

        // Others read the nutrition articles, a page of ten, with no weeks to swipe.
        Familymodel youth = member("youth", "1990-01-01");
        DoctorSayListActivity others = start(DoctorSayListActivity.class, new Intent().putExtra("model", youth));
        ViewFlipper one = others.findViewById(R.id.content);
        waitFor(() -> rows(list(one), R.id.title).size() == 10);
        // top_layout, which holds the week label and its swiping, is hidden for this member type.
        assertEquals(View.GONE, others.findViewById(R.id.top_layout).getVisibility());
    }

    /**
     * The week's page that the screen put in last (Robolectric's ViewFlipper shadow does not wrap the shown child's
     * index as the framework does, so its current view can't be asked).
     */
    private static View page(ViewFlipper weeks) {
        // The last child is the page most recently added, which these tests take to be the one on
        // show.
        return weeks.getChildAt(weeks.getChildCount() - 1);
    }

    private static ListView list(ViewFlipper weeks) {
        return ((PullToRefreshListView) page(weeks).findViewById(R.id.article_list)).getRefreshableView();
    }

    @Test
    public void chosenServicesAreKeptAndReadBack() throws Exception {
        Familymodel m = member("infant", "2024-01-15");
        // The member's page starts with the infant's default cards, kept by the module keeper.
        ModuleKeeper keeper = new ModuleKeeper(RuntimeEnvironment.getApplication());
        // The infant's default cards are saved first, so the screen starts with exactly these
        // three marked.
        keeper.save(new ArrayList<>(Arrays.asList("VaccinePlan", "DoctorSaid", "GrowRecode")), Familymodel.TypeEnum.infant, m.getUuid());
        Intent intent = new Intent().putExtra("checks", keeper.read(Familymodel.TypeEnum.infant, m.getUuid())).putExtra("family", m);
        ServiceSettingActivity services = start(ServiceSettingActivity.class, intent);
        ListView list = services.findViewById(R.id.service_list);
        // Six services, each shown with its button text; the three saved ones read "已加".
        assertEquals(Arrays.asList("血糖记录 添加", "血压记录 添加", "疫苗计划 已加", "生长记录 已加", "医生说 已加", "营养课堂 添加"),
                rows(list, R.id.title, R.id.add_btn));

        // Row 0, the blood glucose record, is added, and row 4, the doctor's articles, is taken
        // away.
        list.getChildAt(0).findViewById(R.id.add_btn).performClick();
        list.getChildAt(4).findViewById(R.id.add_btn).performClick();
        // A card the member's kind always has can't be taken away.
        assertFalse(list.getChildAt(3).findViewById(R.id.add_btn).performClick());
        assertEquals("已加", text(list.getChildAt(0), R.id.add_btn));
        assertEquals("添加", text(list.getChildAt(4), R.id.add_btn));
        // Going back finishes the screen with the chosen list in the "data" result extra.
        services.findViewById(R.id.return_btn).performClick();

        // As the member's page keeps what comes back.
        keeper.save(shadowOf(services).getResultIntent().getStringArrayListExtra("data"), Familymodel.TypeEnum.infant, m.getUuid());
        // The kept cards stay in their saved order, minus the one removed, and the newly added one
        // comes last; a fresh keeper shows it was stored, not only held in memory.
        assertEquals(Arrays.asList("VaccinePlan", "GrowRecode", "BloodGlucose"),
                new ModuleKeeper(RuntimeEnvironment.getApplication()).read(Familymodel.TypeEnum.infant, m.getUuid()));
    }
}
