/*
 * Robolectric tests follow the app from its splash screen: a new install goes through the guide
 * pages to sign-in, and a saved launch flag, token or store decides where the splash leads.
 * Sign-in is checked for an empty e-mail, a wrong password and an e-mail padded with spaces.
 * Sign-out clears the token. The password reset is checked for an unknown e-mail, a wrong code,
 * the right code with its countdown, and the new password on the next sign-in.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dalrirel.android.overseasshopping.AppTest;
import com.dalrirel.android.overseasshopping.BaseApplication;
import com.dalrirel.android.overseasshopping.MainActivity;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.util.AppConfig;
import com.extra.customviews.DEditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

public class StartTest extends AppTest {

    /** Waits, letting the clock run, until the screen starts another. */
    private static <T extends Activity> T after(Activity from, Class<T> type) {
        // The clock moves 100 ms on each poll, because the splash starts its next screen only
        // after a delay.
        waitFor(() -> {
            runFor(100);
            // peekNextStartedActivity leaves the intent queued, so next can still take it.
            return shadowOf(from).peekNextStartedActivity() != null;
        });
        return next(from, type);
    }

    private static void type(Activity activity, int id, String text) {
        ((DEditText) activity.findViewById(id)).setText(text);
    }

    /** Types the e-mail and password and taps sign-in, past the double-tap guard. */
    private static void login(LoginActivity login, String email, String password) {
        type(login, R.id.name, email);
        type(login, R.id.password, password);
        // The one second that passes here keeps the tap from counting as a double tap on the
        // button.
        runFor(1000);
        login.findViewById(R.id.buttonLogin).performClick();
    }

    private static StartActivty splash() {
        // setup runs the activity's create, start and resume, which begins the splash timer.
        return Robolectric.buildActivity(StartActivty.class).setup().get();
    }

    @Test
    public void aNewInstallGoesFromTheSplashToTheGuideAndItsLastPageToSignIn() {
        StartActivty start = splash();
        // Nothing has started after 2900 ms, so the splash is still waiting.
        runFor(2900);
        assertNull(shadowOf(start).peekNextStartedActivity());
        GuidePager guide = after(start, GuidePager.class);
        assertTrue(start.isFinishing());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
        // The pager jumps to index 3 without animating, and the button on that page leads to
        // sign-in.
        pager.setCurrentItem(3, false);
        runFor(100);
        guide.getSupportFragmentManager().getFragments().get(3).getView().findViewById(R.id.button).performClick();
        next(guide, LoginActivity.class);
        // Leaving the guide saves the launch flag.
        assertTrue(BaseApplication.getmUserManager().checkHasLaunch());
    }

    @Test
    public void signInChecksTheFormAndThePasswordAndOpensTheMainScreen() {
        // The saved launch flag makes the splash skip the guide.
        BaseApplication.getmUserManager().saveLaunchState(true);
        LoginActivity login = after(splash(), LoginActivity.class);
        login(login, "", SELLER_PASSWORD);
        assertEquals("邮箱不能为空", toast());
        // After the empty-e-mail refusal, the button can be tapped again.
        assertTrue(login.findViewById(R.id.buttonLogin).isEnabled());

        login(login, SELLER, "wrong-password");
        waitFor(() -> "邮箱或密码不正确".equals(toast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).peekNextStartedActivity());

        // The e-mail has spaces around it, yet the stored user name is the bare e-mail, so the
        // input is trimmed before use.
        login(login, " " + SELLER + " ", SELLER_PASSWORD);
        next(login, MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(SELLER, BaseApplication.getmUserManager().getUserName());
        assertEquals(STORE_ID, BaseApplication.getmUserManager().getStoreId());
    }

    @Test
    public void aSavedTokenOpensTheMainScreenAndSignOutReturnsToSignInWithoutIt() {
        signIn();
        MainActivity main = after(splash(), MainActivity.class);
        main.findViewById(R.id.tabMine).performClick();
        runFor(100);
        main.findViewById(R.id.mine_set).performClick();
        SetActivity set = next(main, SetActivity.class);
        set.findViewById(R.id.set_signout).performClick();
        LoginActivity login = next(set, LoginActivity.class);
        assertTrue(main.isFinishing());
        // Sign-out clears the token to an empty string but keeps the e-mail in the sign-in field.
        assertEquals("", BaseApplication.getmUserManager().getToken());
        assertEquals(SELLER, ((DEditText) login.findViewById(R.id.name)).getText());
        login(login, SELLER, SELLER_PASSWORD);
        next(login, MainActivity.class);
    }

    @Test
    public void anExpiredTokenLeadsToSignIn() {
        signIn();
        // A saved token the server does not accept sends the splash to sign-in.
        BaseApplication.getmUserManager().saveCookie("expired-token");
        after(splash(), LoginActivity.class);
        assertEquals("登录时长已过期", toast());
    }

    @Test
    public void aSavedSessionWithoutAStoreLeadsToSignIn() {
        signIn();
        // A store id equal to AppConfig.VALUE_WRONG_TAG counts as having no store.
        BaseApplication.getmUserManager().saveStoreId(AppConfig.VALUE_WRONG_TAG);
        after(splash(), LoginActivity.class);
        assertEquals("您还没有创建店铺", toast());
    }

    @Test
    public void aResetWithTheIssuedCodeChangesThePasswordOfTheNextSignIn() throws Exception {
        BaseApplication.getmUserManager().saveLaunchState(true);
        LoginActivity login = after(splash(), LoginActivity.class);
        login.findViewById(R.id.forgetPwd).performClick();
        ResetPwdActivity reset = next(login, ResetPwdActivity.class);
        TextView code = (TextView) reset.findViewById(R.id.code);
        type(reset, R.id.email, "nobody@shop.example");
        // An unknown e-mail is refused, and the code button stays enabled with its first label.
        code.performClick();
        waitFor(() -> "该邮箱尚未注册，请重新注册".equals(toast()));
        assertTrue(code.isEnabled());
        assertEquals("获取验证码", code.getText().toString());

        type(reset, R.id.email, SELLER);
        code.performClick();
        // The code is e-mailed before the screen holds the answer's token, as a user reads it later.
        Field token = ResetPwdActivity.class.getDeclaredField("mToken");
        token.setAccessible(true);
        // mToken is private, so it is read by reflection until the server's answer sets it.
        waitFor(() -> token.get(reset) != null);
        // One second of countdown later, the button is disabled and shows the seconds left.
        runFor(1000);
        assertFalse(code.isEnabled());
        assertTrue(code.getText().toString().endsWith("秒后重新获取"));
        type(reset, R.id.pwd, "new-pass-2024");
        type(reset, R.id.repeatPwd, "new-pass-2024");
        String issued = server.lastResetCode(SELLER);
        // The wrong code is chosen so that it can never equal the issued one: 111111 if the issued
        // code is 000000, otherwise 000000.
        type(reset, R.id.emailCode, issued.equals("000000") ? "111111" : "000000");
        reset.findViewById(R.id.buttonFinish).performClick();
        waitFor(() -> "验证码不正确".equals(toast()));
        assertEquals("完成", text(reset, R.id.title));
        // After the refused code, the screen keeps its finish state and lets the button be tapped
        // again.
        assertTrue(reset.findViewById(R.id.buttonFinish).isEnabled());

        type(reset, R.id.emailCode, issued);
        // A second passes so the next tap on finish is not taken as a double tap.
        runFor(1000);
        reset.findViewById(R.id.buttonFinish).performClick();
        login = next(reset, LoginActivity.class);
        // Running 60 seconds of clock ends the countdown and enables the code button again.
        runFor(60000);
        assertTrue(code.isEnabled());

        login(login, SELLER, SELLER_PASSWORD);
        // The old password no longer works after the reset.
        waitFor(() -> "邮箱或密码不正确".equals(toast()));
        login(login, SELLER, "new-pass-2024");
        next(login, MainActivity.class);
    }
}
