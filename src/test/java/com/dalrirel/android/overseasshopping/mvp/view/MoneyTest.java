/*
 * Drives the seller's money screens under Robolectric against the stub shop server: statistics,
 * the password dialog, the withdrawal page and the bank card editor. Each test walks the UI
 * through clicks and typed text, follows started activities with next(), and checks both the shown
 * text and the server snapshot. Failures are provoked by replacing the saved cookie with "expired"
 * after sign-in. Where later steps must succeed again, the real token is saved first and put back
 * afterwards.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrirel.android.overseasshopping.AppTest;
import com.dalrirel.android.overseasshopping.BaseApplication;
import com.dalrirel.android.overseasshopping.MainActivity;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.mvp.view.extractmoney.ExtractPage;
import com.extra.customviews.DEditText;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stub.shop.ShopServer;

public class MoneyTest extends AppTest {

    /**
     * Opens the main screen on tab 0 through the "keybundle" extra, then taps the statistics
     * entry. Sign-in comes first so that screen's requests carry a token.
     */
    private StatisticsActivity statistics() {
        signIn();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_TAB_POSITION", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("keybundle", bundle)).setup().get();
        main.findViewById(R.id.mine_statistics).performClick();
        return next(main, StatisticsActivity.class);
    }

    /**
     * Waits instead of asserting because the figures arrive asynchronously after the screen opens.
     */
    private static void waitForText(final Activity activity, final int id, final String expected) {
        waitFor(() -> expected.equals(text(activity, id)));
    }

    /** Types the password into the dialog the withdraw button opens and confirms it. */
    private static Dialog password(Activity statistics, String pwd) {
        statistics.findViewById(R.id.withdraw).performClick();
        // The latest dialog is the password one that the withdraw click has just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_tag_dialg_content)).setText(pwd);
        dialog.findViewById(R.id.add_tag_dialg_ok).performClick();
        return dialog;
    }

    private static void type(Activity activity, int id, String text) {
        ((DEditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads the balance from the server's own state, not from the screen; returns -1 when no store
     * has STORE_ID.
     */
    private double balance() {
        for (JsonElement store : server.snapshot().getAsJsonArray("stores")) {
            if (store.getAsJsonObject().get("id").getAsInt() == STORE_ID) {
                return store.getAsJsonObject().getAsJsonObject("account").get("balance").getAsDouble();
            }
        }
        return -1;
    }

    @Test
    public void statisticsShowTheAccountAndAWithdrawalAfterThePasswordLowersTheBalance() {
        StatisticsActivity statistics = statistics();
        // The seeded figures agree with each other: income 9650 equals extracted 8361.50 plus
        // balance 1288.50. The other fields are read only once the balance shows.
        waitForText(statistics, R.id.statistics_balance_text, "1288.50");
        assertEquals("9650", text(statistics, R.id.statistics_income_text));
        assertEquals("8361.50", text(statistics, R.id.statistics_extracted_text));
        assertEquals("3526.50", text(statistics, R.id.statistics_upcoming_text));

        final Dialog wrong = password(statistics, "not-the-password");
        waitFor(() -> ((TextView) wrong.findViewById(R.id.add_tag_dialg_title)).getText().toString()
                .startsWith("密码错误"));
        // A wrong password must keep the user on statistics, with no withdrawal page started.
        assertNull(shadowOf(statistics).getNextStartedActivity());
        // Dismissed so that the next password() call finds its own dialog as the latest one.
        wrong.dismiss();

        password(statistics, SELLER_PASSWORD);
        ExtractPage extract = next(statistics, ExtractPage.class);
        // The hint prints the balance as 1288.5, unlike the two-decimal text on statistics.
        waitFor(() -> "当前余额1288.5元".equals(
                ((DEditText) extract.findViewById(R.id.amountView)).getEditText().getHint().toString()));
        // 1300 exceeds the 1288.5 balance, so it is refused with a toast that is checked at once,
        // without waiting.
        type(extract, R.id.amountView, "1300");
        extract.findViewById(R.id.sure).performClick();
        assertEquals("提现金额需小于等于账户余额", toast());

        // Withdrawing 288.5 leaves 1288.5 − 288.5 = 1000.0 on the server, and extracted becomes
        // 8361.50 + 288.5 = 8650.
        type(extract, R.id.amountView, "288.5");
        extract.findViewById(R.id.sure).performClick();
        WithDrawSuccessActivity success = next(extract, WithDrawSuccessActivity.class);
        assertEquals(1000.0, balance(), 0.001);
        // The title bar's right button on the success screen leads to a new statistics screen,
        // which must load the changed figures.
        success.findViewById(R.id.caction_right_textbtn).performClick();
        StatisticsActivity after = next(success, StatisticsActivity.class);
        waitForText(after, R.id.statistics_balance_text, "1000");
        assertEquals("8650", text(after, R.id.statistics_extracted_text));
    }

    /**
     * The loading view going GONE marks that a page's requests have ended, whether they succeeded
     * or failed.
     */
    private static boolean loaded(Activity activity) {
        return activity.findViewById(R.id.lib_loadingView).getVisibility() == View.GONE;
    }

    @Test
    public void aCardListOrBalanceThatFailsEndsTheLoadingAndSaysSo() {
        signIn();
        String token = BaseApplication.getmUserManager().getToken();
        BaseApplication.getmUserManager().saveCookie("expired");
        ExtractPage noList = Robolectric.buildActivity(ExtractPage.class).setup().get();
        waitFor(() -> loaded(noList));
        assertEquals("网络错误", toast());

        BaseApplication.getmUserManager().saveCookie(token);
        // Stopping after create() lets the card list request go out with the valid token.
        ActivityController<ExtractPage> asked = Robolectric.buildActivity(ExtractPage.class).create();
        BaseApplication.getmUserManager().saveCookie("expired"); // after the card list, before the balance
        ExtractPage noBalance = asked.start().postCreate(null).resume().visible().get();
        waitFor(() -> loaded(noBalance));
        // The card from the successful first request stays on screen even though the balance
        // failed.
        assertEquals("李东", text(noBalance, R.id.bankUserName));
        // The count includes the toast from noList, so 2 means the failed balance added exactly
        // one more.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void aWithdrawalThatFailsSaysSoAndKeepsTheBalance() {
        signIn();
        ExtractPage extract = Robolectric.buildActivity(ExtractPage.class).setup().get();
        waitFor(() -> loaded(extract));
        // Expiring the cookie only after the page has loaded makes just the withdrawal request
        // fail.
        BaseApplication.getmUserManager().saveCookie("expired");
        type(extract, R.id.amountView, "288.5");
        extract.findViewById(R.id.sure).performClick();
        waitFor(() -> "网络错误".equals(toast()));
        // After the failure the progress dialog must be closed, no success screen started, and the
        // server balance kept at its seeded 1288.5.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(extract).getNextStartedActivity());
        assertEquals(1288.5, balance(), 0.001);
    }

    /** Drags a picker wheel up by one row. */
    private static void dragUp(View wheel) {
        // All three touch events share one timestamp; only their positions differ.
        long t = SystemClock.uptimeMillis();
        // Converts 40 dp to pixels through the screen density; the doc comment above calls this
        // one row.
        float step = wheel.getResources().getDisplayMetrics().density * 40;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 200 - step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 200 - step, 0));
    }

    @Test
    public void aCardAddedWithItsChecksIsTheOneExtractPageShows() throws Exception {
        // Builds a seed with no bank cards: reads the shared seed file, empties bank_cards in
        // every store and writes the result to a temp copy.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/shop/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement store : seed.getAsJsonArray("stores")) {
            store.getAsJsonObject().add("bank_cards", new JsonArray());
        }
        Path noCard = Files.createTempFile("seed", ".json");
        Files.write(noCard, seed.toString().getBytes(StandardCharsets.UTF_8));
        // The running server is replaced, so it is set as proxy again and the user signs in again
        // before any screen opens.
        server.stop();
        server = ShopServer.start(noCard);
        server.useAsProxy();
        signIn();

        ExtractPage extract = Robolectric.buildActivity(ExtractPage.class).setup().get();
        // With no card, the page shows the add-card image once it has loaded.
        waitFor(() -> extract.findViewById(R.id.addBankCardImage).getVisibility() == View.VISIBLE);
        extract.findViewById(R.id.addBankCardImage).performClick();
        WithDrawEditActivity edit = next(extract, WithDrawEditActivity.class);

        type(edit, R.id.bank_id, "6222 0202 0011 2233");
        type(edit, R.id.bank_name, "中国银行");
        // The receiver is still empty here, so the empty-field toast appears.
        edit.findViewById(R.id.withdraw).performClick();
        assertEquals("所填写内容不能为空", toast());
        type(edit, R.id.receiver_edit, "王芳");
        type(edit, R.id.bank_id, "6222");
        // The withdraw button and the title bar's right button both submit here; a four-digit
        // number is refused as too short.
        edit.findViewById(R.id.caction_right_textbtn).performClick();
        assertEquals("卡号太短了", toast());
        type(edit, R.id.bank_id, "6222 0202 0011 2233");

        // The region picker is opened only after the edit screen has finished loading.
        waitFor(() -> edit.findViewById(R.id.lib_loadingView).getVisibility() == View.GONE);
        edit.findViewById(R.id.bank_region).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Each wheel is moved one row from where it starts, which must give the region text
        // asserted below.
        dragUp(picker.findViewById(R.id.province));
        dragUp(picker.findViewById(R.id.city));
        picker.findViewById(R.id.add_tag_dialg_ok).performClick();
        assertEquals("浙江宁波", text(edit, R.id.bank_region));
        // Choosing a region saves nothing: the server still has no card for the first store.
        assertEquals(0, server.snapshot().getAsJsonArray("stores").get(0).getAsJsonObject()
                .getAsJsonArray("bank_cards").size());

        edit.findViewById(R.id.withdraw).performClick();
        ExtractPage shown = next(edit, ExtractPage.class);
        // The new card is read back by the page and fills its name, bank, region and number
        // fields.
        waitForText(shown, R.id.bankUserName, "王芳");
        assertEquals("中国银行", text(shown, R.id.bankName));
        assertEquals("浙江宁波", text(shown, R.id.bankAdress));
        assertEquals("6222 0202 0011 2233", text(shown, R.id.bankCardNum));
    }

    @Test
    public void aCardThatCannotBeSavedSaysSoAndStaysOpen() {
        signIn();
        // Each pass accepts the picker's region unchanged by confirming it right away.
        for (int id : new int[] {-1, 41}) { // adding, then editing the seed's card
            Bundle keys = new Bundle();
            keys.putInt(ExtractPage.KEY_BANK_CARD_ID, id);
            WithDrawEditActivity edit = Robolectric.buildActivity(WithDrawEditActivity.class,
                    new Intent().putExtra("keybundle", keys)).setup().get();
            waitFor(() -> loaded(edit));
            type(edit, R.id.receiver_edit, "王芳");
            type(edit, R.id.bank_id, "6222 0202 0011 2233");
            type(edit, R.id.bank_name, "中国银行");
            edit.findViewById(R.id.bank_region).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.add_tag_dialg_ok).performClick();
            // The token is kept so it can be restored at the end of the pass, letting the next
            // pass load its page.
            String token = BaseApplication.getmUserManager().getToken();
            BaseApplication.getmUserManager().saveCookie("expired");
            // Clears toasts from the earlier pass, so the wait below matches only this pass's
            // error.
            ShadowToast.reset();
            edit.findViewById(R.id.caction_right_textbtn).performClick();
            waitFor(() -> "网络错误".equals(toast()));
            // After the failure the progress dialog is closed and the edit screen stays open.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(edit.isFinishing());
            BaseApplication.getmUserManager().saveCookie(token);
        }
    }
}
