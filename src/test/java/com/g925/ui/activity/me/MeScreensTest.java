/*
 * Drives the me tab's secondary screens in Robolectric against the server that setUp prepares:
 * system settings, about, complaint, gift centre and gift record. Each test builds its screen
 * through start, which runs the whole lifecycle and then settles, and reads results through small
 * view helpers that look views up by id. The complaint tests share fill and addPhoto, which act on
 * one ComplaintActivity through its type sheet, form fields and picture grid. The gift test chains
 * screens: a claim in a centre narrowed by extras, the whole centre opened again, then the record
 * opened from the intent the centre started.
 */
package com.g925.ui.activity.me;

import static com.g925.TestSupport.loginAs;
import static com.g925.TestSupport.waitUntil;
import static com.g925.ui.fragment.me.MeFragmentTest.grant;
import static com.g925.ui.fragment.me.MeFragmentTest.takePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.g925.R;
import com.g925.TestSupport;
import com.g925.ui.activity.home.detail.GameDetailActivity;
import com.g925.ui.activity.login.LoginActivity;
import com.welralia.util.sp.SpUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, about, complaint, gift centre and gift record, as the me tab opens them. */
@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {

    @Before
    public void setUp() {
        // Runs before every test, so each screen below sends its requests only after
        // TestSupport.server() has run.
        TestSupport.server();
    }

    /**
     * setup() takes the activity through create, start and resume; the tests pass a null intent
     * when the screen needs no extras. The settle of 200 lets first loads and layout passes finish
     * before the caller reads any view.
     */
    private static <A extends Activity> A start(Class<A> screen, Intent intent) {
        A activity = Robolectric.buildActivity(screen, intent).setup().get();
        TestSupport.settle(200);
        return activity;
    }

    /**
     * The id must name a TextView, or a subclass of it, under root; a missing id ends in a
     * NullPointerException rather than a failed assertion.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searches the whole decor view, so views outside the content layout are found too.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static View row(RecyclerView list, int position) {
        // Only a row that is laid out and bound has a holder; otherwise
        // findViewHolderForAdapterPosition answers null, which is why the callers wait for enough
        // children first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent opened(Activity activity) {
        // Removes the intent it returns from the queue, so a second call gives the intent started
        // after it, or null when there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String clipboard(Activity activity) {
        // Reads the first item of the primary clip as text, so a copy button must already have put
        // a clip there.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void settingsKeepTheSwitchesAndClearTheCache() throws Exception {
        // The test expects 4096 bytes to read as "4.00KB" (4096 / 1024 = 4, with two decimals);
        // the file is written before the screen starts so that its first measure includes it.
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "c.bin"))) {
            out.write(new byte[4096]);
        }
        Activity screen = start(SystemSettingActivity.class, null);
        assertEquals("4.00KB", text(screen, R.id.tv_cache_size));
        // One click on the switch turns "detele_package" off while "push_message" stays on, so
        // each switch keeps its own flag.
        screen.findViewById(R.id.btn_delete).performClick();
        assertFalse(SpUtils.getAppFlag("detele_package"));
        assertTrue(SpUtils.getAppFlag("push_message"));
        // The toast appears at once, but the size label changes later, hence the wait below rather
        // than a plain assertion.
        screen.findViewById(R.id.rl_clear_cache).performClick();
        assertEquals(screen.getString(R.string.clear_success), ShadowToast.getTextOfLatestToast());
        // An emptied cache reads "0K", a different format from "4.00KB", so the wait compares that
        // exact text.
        waitUntil(() -> "0K".equals(text(screen, R.id.tv_cache_size)), 5000);
        // opened again, the switch shows the kept flag: a click turns it back on
        start(SystemSettingActivity.class, null).findViewById(R.id.btn_delete).performClick();
        assertTrue(SpUtils.getAppFlag("detele_package"));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        Activity screen = start(AboutActivity.class, null);
        assertEquals(screen.getString(R.string.app_name), text(screen, R.id.tv_name));
        // The version text is "1.0.0" followed directly by the edition string, with no space
        // between them.
        assertEquals("1.0.0" + screen.getString(R.string.edition), text(screen, R.id.tv_version));
    }

    /** Picks the second complaint type and types the text and the phone. */
    private static void fill(ComplaintActivity screen, String content, String phone) {
        screen.findViewById(R.id.rl_select_complaint_type).performClick();
        TestSupport.settle(200);
        // The type sheet is a DialogFragment found by its tag "tag_dialog"; its list sits in the
        // dialog's window, not among the activity's views.
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("tag_dialog");
        RecyclerView types = sheet.getDialog().findViewById(R.id.recycler_view);
        // Waits for all four types to arrive and for at least two rows to be laid out, since
        // row(types, 1) needs the second holder.
        waitUntil(() -> types.getAdapter().getItemCount() == 4 && types.getChildCount() >= 2, 5000);
        row(types, 1).performClick();
        // Picking a row copies that type's label into the form's type field.
        assertEquals("欺诈骗钱", text(screen, R.id.tv_complaint_type));
        ((EditText) ((ViewGroup) screen.findViewById(R.id.et_input_content)).getChildAt(0)).setText(content);
        ((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
    }

    /** A tap on the add cell; the permissions granted, the camera takes one picture. */
    private static File addPhoto(ComplaintActivity screen) throws Exception {
        // The add cell is the grid's last item, so before the picture arrives its position is
        // count - 1.
        RecyclerView pictures = screen.findViewById(R.id.recycler_view);
        int count = pictures.getAdapter().getItemCount();
        row(pictures, count - 1).findViewById(R.id.image).performClick();
        // Both grants come before the source dialog is read, since the test looks that dialog up
        // only after them.
        grant(screen, 2, Manifest.permission.CAMERA);
        grant(screen, 5, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DialogFragment source = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("PhotoItemSelectedDialog");
        source.getView().findViewById(R.id.tv_camera).performClick();
        File photo = takePhoto();
        // A taken picture adds one item to the grid, so the count grows from count to count + 1; a
        // fresh form holding only the add cell goes from 1 to 2.
        waitUntil(() -> pictures.getAdapter().getItemCount() == count + 1, 5000);
        return photo;
    }

    private static String content(ComplaintActivity screen) {
        // Reads from the same inner EditText that fill writes, the first child of
        // et_input_content.
        return ((EditText) ((ViewGroup) screen.findViewById(R.id.et_input_content)).getChildAt(0)).getText().toString();
    }

    @Test
    public void complaintWithTypeTextPhoneAndPictureIsSubmitted() throws Exception {
        // Logging in before the screen starts lets the first commit go to the server.
        loginAs("13915000101");
        ComplaintActivity screen = start(ComplaintActivity.class, null);
        fill(screen, "充值后未到账", "13915000101");
        addPhoto(screen);
        screen.findViewById(R.id.tv_commit).performClick();
        waitUntil(() -> "提交成功，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // After success the form resets: the content is empty and the grid is back to one item,
        // the add cell alone.
        assertEquals("", content(screen));
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void complaintNeedsLoginAndTextAndHidesItsDialogWhenRefusedOrFailed() throws Exception {
        ComplaintActivity screen = start(ComplaintActivity.class, null);
        // With no login, commit only toasts and starts LoginActivity.
        screen.findViewById(R.id.tv_commit).performClick();
        assertEquals(screen.getString(R.string.please_login_before_operation), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), opened(screen).getComponent().getClassName());

        loginAs("13915000102");
        // Logged in but with an empty form, commit is refused on the screen: the empty-content
        // toast shows and no loading dialog is up, either none was shown or it is hidden.
        screen.findViewById(R.id.tv_commit).performClick();
        assertEquals(screen.getString(R.string.complaint_message_not_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // the server refuses a bad phone: the form stays as typed
        fill(screen, "客服不回复", "123");
        screen.findViewById(R.id.tv_commit).performClick();
        waitUntil(() -> "联系电话格式不正确".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("客服不回复", content(screen));
        // The loading dialog shown for the refused request has been hidden again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the picture is gone before the upload: the upload fails, the loading dialog goes
        addPhoto(screen).delete();
        ((EditText) screen.findViewById(R.id.et_phone)).setText("");
        // The phone field is emptied so that "123" is not sent again; this commit meets the
        // deleted picture file instead.
        screen.findViewById(R.id.tv_commit).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog is kept in a local, since a later dialog would replace what getLatestDialog
        // returns.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing(), 5000);
        // The typed content survives the failed upload, as it survived the refusal.
        assertEquals("客服不回复", content(screen));
    }

    @Test
    public void giftCenterClaimShowsTheCodeAndTheRecordKeepsIt() {
        loginAs("13915000103");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftCenterActivity.class);
        // The extras type 2 and game_id 1 narrow the list: the test expects two rows with them and
        // four without them.
        intent.putExtra("type", 2);
        intent.putExtra("game_id", 1);
        GiftCenterActivity screen = start(GiftCenterActivity.class, intent);
        RecyclerView gifts = screen.findViewById(R.id.recycler_view);
        waitUntil(() -> gifts.getChildCount() == 2, 5000);
        row(gifts, 0).findViewById(R.id.tv_get_gift).performClick();
        // A claim answers with a dialog that holds the code.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        String code = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_code);
        // Only the start is checked: the cdkey prefix string, then "XHZJ-A1B2-"; the rest of the
        // code varies. The whole label is the assertion message.
        assertTrue(code, code.startsWith(screen.getString(R.string.cdkey) + "XHZJ-A1B2-"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_copy_code).performClick();
        // Cuts the prefix by its length, leaving the bare code that the copy button should put on
        // the clipboard.
        String cdkey = code.substring(screen.getString(R.string.cdkey).length());
        assertEquals(cdkey, clipboard(screen));
        TestSupport.settle(200);
        // Only the claimed row turns disabled with the already-got label.
        assertClaimed(row(gifts, 0), true);
        assertClaimed(row(gifts, 1), false);
        // each row shows its own labels, also after a row is drawn again
        assertEquals("新手,限量,", labels(row(gifts, 0)));
        assertEquals("稀有,", labels(row(gifts, 1)));
        // A tap on the row itself, not on its button, opens the game detail for the game_id the
        // centre was started with.
        row(gifts, 1).performClick();
        Intent detail = opened(screen);
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("game_id", 0));

        // the whole centre, opened again, has the claim from the server
        GiftCenterActivity all = start(GiftCenterActivity.class, null);
        RecyclerView allGifts = all.findViewById(R.id.recycler_view);
        // Four items overall, and at least two laid out so both rows have holders.
        waitUntil(() -> allGifts.getAdapter().getItemCount() == 4 && allGifts.getChildCount() >= 2, 5000);
        assertClaimed(row(allGifts, 0), true);
        assertClaimed(row(allGifts, 1), false);

        all.findViewById(R.id.iv_gift_record).performClick();
        // The record is built from the exact intent the centre's icon started, so whatever extras
        // it carries reach the record.
        GiftRecordActivity record = start(GiftRecordActivity.class, opened(all));
        RecyclerView codes = record.findViewById(R.id.recycler_view);
        // One claim gives one record row.
        waitUntil(() -> codes.getChildCount() == 1, 5000);
        assertTrue(TestSupport.screenText(record).contains(cdkey));
        ((ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
        // The clipboard was emptied just before, so the code found afterwards must come from this
        // copy.
        row(codes, 0).findViewById(R.id.ll_copy).performClick();
        assertEquals(cdkey, clipboard(screen));
    }

    /**
     * Joins the labels of the laid out chips, each followed by a comma; two chips give for example
     * "新手,限量,". Chips that are not laid out are not counted.
     */
    private static String labels(View row) {
        RecyclerView list = row.findViewById(R.id.recycler);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(text(list.getChildAt(i), R.id.tv_label)).append(',');
        }
        return out.toString();
    }

    private static void assertClaimed(View row, boolean claimed) {
        // A claimed row's button is disabled and shows already_get; an unclaimed row's button is
        // enabled and shows get_gift_.
        TextView button = row.findViewById(R.id.tv_get_gift);
        assertEquals(!claimed, button.isEnabled());
        assertEquals(button.getContext().getString(claimed ? R.string.already_get : R.string.get_gift_), button.getText().toString());
    }

    @Test
    public void emptyGiftRecordLeadsToTheGiftCentre() {
        loginAs("13915000104");
        GiftRecordActivity screen = start(GiftRecordActivity.class, null);
        // The empty view exists only once the empty record has loaded, so the test waits for tv_go
        // to appear before reading it.
        waitUntil(() -> screen.findViewById(R.id.tv_go) != null, 5000);
        assertEquals(screen.getString(R.string.go_and_get_gift), text(screen, R.id.tv_go));
        screen.findViewById(R.id.tv_go).performClick();
        // The go button both finishes the record screen and starts the gift centre.
        assertTrue(screen.isFinishing());
        assertEquals(GiftCenterActivity.class.getName(), opened(screen).getComponent().getClassName());
    }
}
