/*
 * Tests the patients' forum against the backend through the inherited sign-in and request helpers:
 * a theme's detail, comments, the user's own lists, articles, sharing and a full-screen picture
 * viewer. Helpers post themes and comments through the same save endpoint the app uses and read a
 * theme back with Gson into the model the screens take. They also build activities from intents,
 * read rows from the list inside a PullToRefreshListView, and host a single fragment in a bare
 * FragmentActivity. Each test opens a screen with the extras a real caller would pass, drives
 * clicks and recorded results, then checks the server with request and the screens through row
 * text and view tags. The user's own lists are set up through the server before the screens open.
 */
package cn.drateria.edao.user.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellavo.library.imageCrop.CropImageActivity;
import com.sellavo.library.util.ToolsUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.drateria.edao.user.BackendTest;
import cn.drateria.edao.user.R;
import cn.drateria.edao.user.fragment.DiscoverExericeFragment;
import cn.drateria.edao.user.fragment.MyHeartPostFragment;
import cn.drateria.edao.user.entity.ArticleInfo;
import cn.drateria.edao.user.entity.DiseaseFriendPostingModel;
import cn.drateria.edao.user.entity.UserInfoModel;
import share.SocialShare;

/** The patients' forum: a theme's detail, comments, the user's own lists, articles and pictures. */
public class ForumJobsTest extends BackendTest {

    /** Posts a theme of the baby kind (or, with a mainId, a comment on it) as the app does; gives its uuid. */
    private static String post(String token, String mainId, String title, String content, String urls) throws Exception {
        // An empty mainId makes a theme and a non-empty one makes a comment under it; parentId is
        // always empty here, and urls holds comma-separated picture keys.
        return request("/iface/token/bbs/patient/save", token, "title", title, "content", content, "code", "YE",
                "parentId", "", "mainId", mainId, "urls", urls);
    }

    private static DiseaseFriendPostingModel theme(String uuid) throws Exception {
        // A null token calls the info endpoint without a session.
        return new Gson().fromJson(request("/iface/bbs/info", null, "uuid", uuid), DiseaseFriendPostingModel.class);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ListView list(Activity screen, int id) {
        // PullToRefreshListView wraps a ListView, and rows and headers live in that inner list.
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    private static String text(ListView list, int position, int id) {
        // The row is built afresh from the adapter instead of read from a laid-out child; with
        // headers, ListView's adapter counts them, so positions include the headers.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** A screen made of one fragment, as a page of its activity shows it. */
    private static FragmentActivity host(Fragment page, Bundle arguments) {
        // Arguments are set before the fragment is added, so they are there when it is created.
        page.setArguments(arguments);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        // Running the commit at once means the fragment's views exist when host returns.
        host.getSupportFragmentManager().executePendingTransactions();
        return host;
    }

    @Test
    public void aThemeShowsWithItsCommentsAndIsPraisedAndCollected() throws Exception {
        UserInfoModel author = signIn("13900000001", "secret1");
        String uuid = post(author.getToken(), "", "宝宝夜里总醒", "一晚上醒三四次", "bbs_img/night.jpg");
        post(author.getToken(), uuid, "回复", "白天多晒太阳", "");
        UserInfoModel reader = signIn("13900000002", "secret1");
        // As "my answers" opens the theme of an answer.
        DiseaseFriendDetailActivity detail = open(DiseaseFriendDetailActivity.class, new Intent().putExtra("postID", uuid));
        ListView list = list(detail, R.id.listview);
        // Two headers and one comment make a count of 3.
        waitFor(() -> list.getHeaderViewsCount() == 2 && list.getCount() == 3);
        // Position 1 is the header that shows the theme itself.
        View header = list.getAdapter().getView(1, null, list);
        assertEquals("宝宝夜里总醒", text(list, 1, R.id.top_title));
        assertEquals("一晚上醒三四次", text(list, 1, R.id.top_content));
        // The image tag holds the full URL: the image host followed by the stored key.
        assertEquals("http://images.example/bbs_img/night.jpg", header.findViewById(R.id.image).getTag());
        // Position 2 is the first comment, right after the two headers.
        assertEquals("白天多晒太阳", text(list, 2, R.id.diseasa_friend_detail_content));

        // Frames wait for the clock, so that the praise's thumb is seen while it shows.
        ShadowChoreographer.setPaused(true);
        View thumb = detail.findViewById(R.id.praise_ic);
        detail.findViewById(R.id.praise_btn).performClick();
        // The thumb gets its animation once the praise is taken.
        waitFor(() -> thumb.getAnimation() != null);
        // Moving the clock 100 ms puts the test in the middle of the animation, where the thumb
        // must be visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, thumb.getVisibility());
        // Frames are unpaused so later drawing runs normally.
        ShadowChoreographer.setPaused(false);
        assertEquals(1, theme(uuid).getPraise());
        detail.findViewById(R.id.praise_btn).performClick();
        waitFor(() -> "已赞".equals(ShadowToast.getTextOfLatestToast()));
        // A second praise by the same user is refused with a toast, and the count stays at 1.
        assertEquals(1, theme(uuid).getPraise());

        View star = detail.findViewById(R.id.top_colect);
        star.performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The star's background becomes the pressed drawable after a successful collect.
        assertEquals(R.mipmap.ic_star_pressed, shadowOf(star.getBackground()).getCreatedFromResId());
        // The theme's uuid shows up in the reader's collection list on the server.
        assertTrue(request("/iface/token/user/bbs/collect", reader.getToken()).contains(uuid));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCommentWithAPictureShowsUnderTheTheme() throws Exception {
        UserInfoModel user = signIn("13900000003", "secret1");
        String uuid = post(user.getToken(), "", "孕期能吃螃蟹吗", "听说性寒", "");
        // As a kind's list and "my posts" open a theme.
        DiseaseFriendDetailActivity detail = open(DiseaseFriendDetailActivity.class, new Intent().putExtra("model", theme(uuid)));
        // With no comments yet, the screen shows no_comment_header.
        waitFor(() -> detail.findViewById(R.id.no_comment_header).getVisibility() == View.VISIBLE);
        // The comment field starts the publish screen for result.
        detail.findViewById(R.id.comment_edit).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
        CommentPublishActivity publish = open(CommentPublishActivity.class, asked.intent);

        takePicture(publish);
        // imgs holds the keys of uploaded pictures, so a size of 1 means the single photo is up.
        waitFor(() -> ((List<?>) field(publish, "imgs")).size() == 1);
        ((EditText) publish.findViewById(R.id.edit)).setText("少吃一点没关系");
        publish.findViewById(R.id.commitBtn).performClick();
        waitFor(publish::isFinishing);
        // Handing the result back makes the detail screen reload its comments.
        shadowOf(detail).receiveResult(asked.intent, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());

        JSONObject kept = new JSONObject(request("/iface/token/bbs/patient/detail", user.getToken(), "mainId", uuid))
                .getJSONArray("result").getJSONObject(0);
        assertEquals("少吃一点没关系", kept.getString("content"));
        ListView list = list(detail, R.id.listview);
        // Once a comment exists, the no-comment header is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.no_comment_header).getVisibility());
        assertEquals("少吃一点没关系", text(list, 2, R.id.diseasa_friend_detail_content));
        ViewGroup pictures = list.getAdapter().getView(2, null, list).findViewById(R.id.image_parent);
        // The picture's tag is the media bucket host followed by the key the server stored for the
        // comment.
        assertEquals("http://media-bucket.example/" + kept.getJSONArray("url").getJSONObject(0).getString("url"),
                pictures.getChildAt(0).getTag());
        // The new comment can be answered at once.
        list.getAdapter().getView(2, null, list).findViewById(R.id.comment_btn).performClick();
        // The comment button on the new comment's row starts another publish screen for a reply.
        CommentPublishActivity reply = open(CommentPublishActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent);
        ((EditText) reply.findViewById(R.id.edit)).setText("谢谢");
        reply.findViewById(R.id.commitBtn).performClick();
        waitFor(reply::isFinishing);
    }

    @Test
    public void aLongThemeWithoutCommentsScrollsAboveTheCommentBar() throws Exception {
        UserInfoModel user = signIn("13900000007", "secret1");
        // Two pictures make the theme tall enough to scroll.
        String uuid = post(user.getToken(), "", "宝宝湿疹", "脸上很多", "bbs_img/a.jpg,bbs_img/b.jpg");
        DiseaseFriendDetailActivity detail = open(DiseaseFriendDetailActivity.class, new Intent().putExtra("model", theme(uuid)));
        View theme = detail.findViewById(R.id.no_comment_header);
        waitFor(() -> theme.getVisibility() == View.VISIBLE);
        // Idling lets the screen finish its layout before positions are measured.
        shadowOf(Looper.getMainLooper()).idle();
        View bar = (View) detail.findViewById(R.id.comment_publish).getParent();
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // The comment bar has height, and its bottom, window y plus height, lies within the decor
        // view's height.
        assertTrue(bar.getHeight() > 0 && at[1] + bar.getHeight() <= detail.getWindow().getDecorView().getHeight());
        // Direction 1 means downward, so the theme's container can still scroll down.
        assertTrue(((View) theme.getParent()).canScrollVertically(1));
    }

    /** Takes a photo through the screen's picture dialog, with the camera, and crops it as the dialog asks. */
    private static void takePicture(Activity screen) throws Exception {
        screen.findViewById(R.id.add_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.takePhoto).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            // A blank 300x200 JPEG is written where the screen asked the camera to save.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with no data is the camera's answer when EXTRA_OUTPUT was set.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        CropImageActivity cropScreen = open(CropImageActivity.class, crop.intent);
        cropScreen.findViewById(R.id.btn_done).performClick();
        // The crop is taken as RESULT_OK, and only the crop screen's result intent is passed back.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());
    }

    /** What a screen keeps in a field of its own (there, the keys of the pictures it has uploaded). */
    private static Object field(Object screen, String name) {
        try {
            // getDeclaredField sees only fields declared in the screen's own class; a missing one
            // fails the test.
            Field field = screen.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void anEmptyCommentIsNotSentAndARefusedOneStays() throws Exception {
        UserInfoModel user = signIn("13900000004", "secret1");
        String uuid = post(user.getToken(), "", "宝宝不爱吃饭", "怎么办", "");
        CommentPublishActivity publish = open(CommentPublishActivity.class, new Intent().putExtra("postModel", theme(uuid)));
        ((EditText) publish.findViewById(R.id.edit)).setText("   ");
        // Text made only of spaces counts as empty: no loading dialog opens, the screen stays open
        // and the server's total stays 0.
        publish.findViewById(R.id.commitBtn).performClick();
        assertFalse(publish.spotsDialog.isShowing());
        assertFalse(publish.isFinishing());
        assertEquals(0, new JSONObject(request("/iface/token/bbs/patient/detail", user.getToken(), "mainId", uuid)).getInt("total"));

        // Logging in on another phone ends this phone's session: the server refuses the comment, and the screen stays.
        String token = logIn("13900000004", "secret1");
        ((EditText) publish.findViewById(R.id.edit)).setText("多喝水");
        publish.findViewById(R.id.commitBtn).performClick();
        // The server refuses the old session, and the screen reports the failure by toast.
        waitFor(() -> "评论失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(publish.isFinishing());
        // The count is read with the new token, because the old one has ended.
        assertEquals(0, new JSONObject(request("/iface/token/bbs/patient/detail", token, "mainId", uuid)).getInt("total"));
    }

    @Test
    public void myPostsAnswersAndCollectedThemesListWhatTheUserDid() throws Exception {
        UserInfoModel other = signIn("13900000005", "secret1");
        String others = post(other.getToken(), "", "别人的主题", "内容", "");
        UserInfoModel me = signIn("13900000006", "secret1");
        post(me.getToken(), "", "我的主题", "内容", "");
        post(me.getToken(), others, "回复", "我的回答", "");
        // Collecting the other user's theme puts it in the collections page.
        request("/iface/token/bbs/collect", me.getToken(), "contentId", others);

        Activity home = open(MyHomeActivity.class, new Intent());
        ListView posts = list(home, R.id.refreshListView);
        ListView answers = list(home, R.id.answer_listView);
        // A count of 2, with the row read at position 1, means one header ahead of each single
        // row.
        waitFor(() -> posts.getCount() == 2 && answers.getCount() == 2);
        assertEquals("我的主题", text(posts, 1, R.id.post_title));
        assertEquals("我的回答", text(answers, 1, R.id.other_answer));

        // The themes page of "my collections".
        ListView collected = list(host(new MyHeartPostFragment(), new Bundle()), R.id.refreshListView);
        waitFor(() -> collected.getCount() == 2);
        assertEquals("别人的主题", text(collected, 1, R.id.post_title));
    }

    @Test
    public void discoverExercisesListTheArticlesAndOpenOne() throws Exception {
        Bundle names = new Bundle();
        // An empty names array is passed in the arguments under names.
        names.putStringArray("names", new String[0]);
        FragmentActivity discover = host(new DiscoverExericeFragment(), names);
        ListView list = discover.findViewById(R.id.exerice_list);
        // The first page of exercise articles has 8 rows.
        waitFor(() -> list.getCount() == 8);
        assertEquals("运动锻炼 1", text(list, 0, R.id.title));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent opened = shadowOf(discover).getNextStartedActivity();
        assertEquals(HTMLActivity.class.getName(), opened.getComponent().getClassName());
        // The expected URL is built by ToolsUtil.getHTMLurl from the id of the list's first
        // article.
        assertEquals(ToolsUtil.getHTMLurl("WZ19-1"), opened.getStringExtra("url"));
    }

    @Test
    public void anArticleShowsAndItsShareDialogOffersItsTargets() throws Exception {
        // The first article with code WZ19 is parsed by Gson into the model the page takes.
        ArticleInfo article = new Gson().fromJson(new JSONObject(request("/iface/article", null, "code", "WZ19"))
                .getJSONArray("result").getJSONObject(0).toString(), ArticleInfo.class);
        String url = ToolsUtil.getHTMLurl(article.getUuid());
        // As the discover tab opens an article.
        HTMLActivity page = open(HTMLActivity.class, new Intent().putExtra("url", url).putExtra("model", article));
        // The page loads the URL it was given into its WebView.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        page.findViewById(R.id.top_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        for (int target : new int[]{R.id.share_qq, R.id.share_qzone, R.id.share_wechat, R.id.share_wechatcoment}) {
            assertEquals(View.VISIBLE, share.findViewById(target).getVisibility());
        }
        share.findViewById(R.id.share_wechat).performClick();
        // Choosing a target closes the dialog.
        assertFalse(share.isShowing());
        // SocialShare.SHARED records each share as an array; the last one must hold the platform,
        // the app id, the article's title and its URL.
        assertArrayEquals(new String[]{"WECHAT", "YOUR_WECHAT_APP_ID", article.getTitle(), url},
                SocialShare.SHARED.get(SocialShare.SHARED.size() - 1));
    }

    @Test
    public void aPictureOpensFullScreenAndPagesToTheNext() {
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("http://images.example/a.jpg", "http://images.example/b.jpg"));
        // As a consultation's pictures open.
        Activity preview = open(PreviewImageActivity.class,
                new Intent().putStringArrayListExtra("urls", urls).putExtra("position", 0));
        TextView indicator = preview.findViewById(R.id.indicator_text);
        ViewPager pager = preview.findViewById(R.id.image_viewpager);
        // The indicator shows the 1-based page over the count, so page 0 of 2 reads 1/2.
        assertEquals("1/2", indicator.getText().toString());
        // Changing the page updates the indicator to 2/2.
        pager.setCurrentItem(1);
        assertEquals("2/2", indicator.getText().toString());
        Fragment second = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        // The second page's photo view carries its picture URL as its tag.
        assertEquals(urls.get(1), second.getView().findViewById(R.id.photo).getTag());
    }
}
