/*
 * Tests the game detail's comment wall, the reply thread and the review screen. `reviewBy` seeds
 * reviews by logging in fresh numbers and posting `discusssubmit`, so each test logs back in as
 * its viewer before opening screens. `wall` opens the comment tab and waits for its first page.
 * `row` finds a review by its text after forcing a layout tall enough for every row. `reply` types
 * into the latest dialog, and `drag` drives the refresh layout with raw touches. `takePhoto` goes
 * from the add cell through the picker sheet and the camera screen. It then writes a JPEG at the
 * requested location and answers OK.
 */
package com.g925.ui.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.g925.R;
import com.g925.TestSupport;
import com.g925.ui.activity.home.detail.CommentReplyActivity;
import com.g925.ui.activity.home.detail.CommitCommentActivity;
import com.g925.ui.activity.home.detail.GameDetailActivity;
import com.g925.ui.activity.photo.CameraActivity;
import com.g925.ui.fragment.home.HomeTabsTest;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

/** The comment wall, the reply thread and writing a review, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    @Before
    public void setUp() {
        TestSupport.server();
        // Camera and storage are granted up front, so the photo flow never stops at a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A review another user (a fresh phone) writes. */
    private static void reviewBy(String mobile, int gameId, String content) {
        // `loginAs` leaves this writer logged in, which is why callers log in again as the viewer
        // afterwards.
        int userId = TestSupport.loginAs(mobile).getUser_id();
        TestSupport.post("index/home/discusssubmit", new FormBody.Builder().add("games_id", "" + gameId)
                .add("user_id", "" + userId).add("content", content));
    }

    private static JsonObject wallOnServer(int gameId) {
        // Page 1 with size 100 reads the whole wall in one request, as long as it holds no more
        // than 100 reviews.
        return TestSupport.post("index/home/discusslist", new FormBody.Builder().add("games_id", "" + gameId)
                .add("page", "1").add("size", "100")).getAsJsonObject("data");
    }

    /** The detail screen's comment tab, once its first page is in. */
    private static RecyclerView wall(GameDetailActivity activity) {
        ((ViewGroup) activity.findViewById(R.id.tabLayout)).getChildAt(1).performClick();
        // The refresh layout's first child is taken to be the comment list.
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.refresh_layout)).getChildAt(0);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() > 0, 5000);
        return list;
    }

    /** The row showing the text (laid out tall enough for all rows). */
    private static View row(RecyclerView list, String content) {
        // A MeasureSpec packs the mode into the high bits, so `480 | EXACTLY` is an exact width of
        // 480 px. An exact height of 8000 px makes the RecyclerView attach every row rather than
        // only those that fit.
        list.measure(480 | View.MeasureSpec.EXACTLY, 8000 | View.MeasureSpec.EXACTLY);
        list.layout(0, 0, 480, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // `contentEquals` compares with the CharSequence that `getText` returns, without
            // turning it into a String.
            if (content.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tv_desc)).getText())) {
                return list.getChildAt(i);
            }
        }
        // A missing row fails the test here instead of returning null.
        throw new AssertionError("no row " + content);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void reply(String text) {
        // The reply input is the latest dialog opened by the preceding tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_comment)).setText(text);
        dialog.findViewById(R.id.tv_send).performClick();
    }

    /** A finger drag from one height to another. */
    private static void drag(View view, float fromY, float toY) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // The y values go from fromY to midway to toY, then stay there: 400→50 gives 400, 225,
            // 50, 50. The x stays at 10.
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], 10, fromY + (toY - fromY) * Math.min(i, 2) / 2, 0));
        }
    }

    /** A load more that fails closes its footer, and the next one asks for the same page. */
    @Test
    public void wallShowsTenAtATimeLoadsMoreAlsoAfterAFailureAndRefreshes() {
        // Eleven writers, 13913000210 to 13913000220, make sure game 9 has more than one page of
        // ten.
        for (int i = 0; i < 11; i++) {
            reviewBy("139130002" + (10 + i), 9, "录屏很清晰第" + i + "条");
        }
        // The viewer's number, 13913000201, is outside the writers' range.
        TestSupport.loginAs("13913000201");
        JsonObject server = wallOnServer(9);
        // The total can include reviews that game 9 already had, so the counts below are worked
        // out from it.
        int total = server.getAsJsonArray("discussinfo").size();
        GameDetailActivity activity = GameDetailTest.open(9);
        RecyclerView list = wall(activity);
        assertEquals(10, list.getAdapter().getItemCount());
        assertTrue(TestSupport.screenText(activity).contains("当前有" + server.get("join_num") + "名玩家参与游戏讨论"));

        SmartRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        // Scrolling to the tenth row lets the upward drag below pull the load-more footer.
        list.scrollToPosition(9);
        TestSupport.settle(100);
        // `offline` hands back the working client, which is put back once the failed load has
        // closed.
        OkHttpClient online = HomeTabsTest.offline();
        drag(refresh, 400, 50);
        // State None means the footer closed after the failure rather than hanging.
        TestSupport.waitUntil(() -> refresh.getState() == RefreshState.None, 3000);
        OkGo.getInstance().setOkHttpClient(online);
        drag(refresh, 400, 50);
        // The retried load must add the same second page: a total of 11 gives 11 items, a total of
        // 25 gives 20.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == Math.min(20, total), 3000);

        // A new review by another number shows whether the refresh below fetches again; the viewer
        // then logs back in.
        reviewBy("13913000222", 9, "刷新之后出现的新评价");
        TestSupport.loginAs("13913000201");
        list.scrollToPosition(0);
        TestSupport.settle(100);
        // A downward drag from the top pulls a refresh, which must fall back to the first page of
        // ten.
        drag(refresh, 10, 600);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 10, 3000);
        assertTrue(TestSupport.screenText(activity).contains("刷新之后出现的新评价"));
    }

    @Test
    public void likeOnceAndReplyOnTheWallARefusedReplyStaysOutThenTheReplyThread() {
        String content = "加速效果明显，延迟降低了";
        reviewBy("13913000301", 8, content);
        TestSupport.loginAs("13913000302");
        GameDetailActivity activity = GameDetailTest.open(8);
        RecyclerView list = wall(activity);
        row(list, content).findViewById(R.id.tv_like).performClick();
        GameDetailTest.toastSays("点赞成功");
        // The second like is refused, and the count below stays at 1.
        row(list, content).findViewById(R.id.tv_like).performClick();
        GameDetailTest.toastSays("您已经点过赞了");
        assertEquals("1", text(row(list, content), R.id.tv_like));

        row(list, content).findViewById(R.id.tv_reply_commit).performClick();
        // A reply of blanks is refused: the dialog stays open and no reply area appears on the
        // row.
        reply("   ");
        GameDetailTest.toastSays("回复内容不能为空");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(row(list, content).findViewById(R.id.ll_other_comment).isShown());
        reply("同意，玩游戏不卡了");
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 3000);
        // The reply shows the replier's masked number: 13913000302 keeps its first three and last
        // four digits, giving 139****0302.
        assertEquals("用户139****0302: 同意，玩游戏不卡了", text(row(list, content), R.id.tv_reply_one));
        assertEquals("共1条回复>", text(row(list, content), R.id.tv_other_reply));

        row(list, content).findViewById(R.id.tv_other_reply).performClick();
        // The thread screen is built from the intent the row's reply count started.
        CommentReplyActivity thread = Robolectric.buildActivity(CommentReplyActivity.class, GameDetailTest.opened(activity)).setup().get();
        TestSupport.waitUntil(() -> TestSupport.screenText(thread).contains("同意，玩游戏不卡了"), 3000);
        // The newline shows that the review's text fills a line of its own on the thread screen.
        assertTrue(TestSupport.screenText(thread).contains(content + "\n"));
        thread.findViewById(R.id.tv_reply_commit).performClick();
        reply("第二条回复");
        TestSupport.waitUntil(() -> TestSupport.screenText(thread).contains("第二条回复"), 3000);
        // After the second reply the thread's count label reads two replies.
        assertTrue(TestSupport.screenText(thread).contains("2条回复"));
    }

    /** Opens the review screen from the detail's comment button. */
    private static CommitCommentActivity reviewScreen(int gameId) {
        GameDetailActivity detail = GameDetailTest.open(gameId);
        detail.findViewById(R.id.ll_comment).performClick();
        // The review screen is built from the intent the detail's comment button started.
        return Robolectric.buildActivity(CommitCommentActivity.class, GameDetailTest.opened(detail)).setup().get();
    }

    private static EditText input(CommitCommentActivity screen) {
        // The input id names a container; its first child is the actual EditText.
        return (EditText) ((ViewGroup) screen.findViewById(R.id.et_input_content)).getChildAt(0);
    }

    /** Add picture -> camera -> the camera app writes its photo and answers OK. */
    private static File takePhoto(CommitCommentActivity screen) throws IOException {
        RecyclerView pictures = screen.findViewById(R.id.recycler_view);
        // The last cell of the picture list is the add cell.
        pictures.getChildAt(pictures.getChildCount() - 1).findViewById(R.id.image).performClick(); // the add cell
        TestSupport.settle(100);
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("PhotoItemSelectedDialog");
        sheet.getDialog().findViewById(R.id.tv_camera).performClick();
        // The camera screen is built from the intent the picker sheet's camera option started.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file is written in the camera screen's external pictures folder, under the last path
        // segment of the `EXTRA_OUTPUT` Uri it asked for.
        File photo = new File(camera.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(photo)) {
            // A 40×30 bitmap saved as JPEG at quality 80 stands in for the captured picture.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // Delivers RESULT_OK for the capture intent, as the camera app would on success.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        return photo;
    }

    @Test
    public void writeAReviewOfTenCharactersWithAPhotoAndUntouchedRatingsAndItShowsOnTheWall() throws IOException {
        TestSupport.loginAs("13913000501");
        CommitCommentActivity screen = reviewScreen(10);
        assertTrue(TestSupport.screenText(screen).contains("清理管家"));
        takePhoto(screen);
        // Exactly ten characters, the shortest text the screen accepts.
        input(screen).setText("清理很快空间多了不少");
        screen.findViewById(R.id.tv_comment).performClick();
        TestSupport.waitUntil(screen::isFinishing, 5000);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

        View mine = row(wall(GameDetailTest.open(10)), "清理很快空间多了不少");
        // The posted review carries one picture, the one taken above.
        assertEquals(1, ((RecyclerView) mine.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void aShortReviewIsRefusedAndAFailedUploadClosesTheLoadingDialog() throws IOException {
        TestSupport.loginAs("13913000701");
        CommitCommentActivity screen = reviewScreen(10);
        // Nine characters, one short of the minimum.
        input(screen).setText("只有九个字的评价啊");
        screen.findViewById(R.id.tv_comment).performClick();
        assertEquals("评价内容至少10个字", ShadowToast.getTextOfLatestToast());
        // The length check runs before any loading dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());

        File photo = takePhoto(screen);
        // Deleting the file makes the upload of this picture fail.
        assertTrue(photo.delete());
        input(screen).setText("照片被删掉了，上传会失败");
        screen.findViewById(R.id.tv_comment).performClick();
        // The text now passes, so the loading dialog shows while the upload runs.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
        assertFalse(screen.isFinishing());
        // The failed upload leaves the screen open and nothing is posted to the wall.
        assertFalse(wallOnServer(10).toString().contains("照片被删掉了"));
    }
}
