package com.dalrirel.android.overseasshopping;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.avoscloud.leanchatconversation.util.CloudInit;
import com.dalrirel.utils.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import stub.shop.ShopServer;

/**
 * Base of the app's tests: the app's own BaseApplication from the manifest, a fresh shop stand-in for each
 * test reached through the proxy setting, and the main looper run until the answers arrive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static final String SELLER = "seller@shop.example";
	protected static final String SELLER_PASSWORD = "tokyo-shop-88";
	protected static final int SELLER_ID = 7;
	protected static final int STORE_ID = 3;

	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		// The double-tap guard keeps its last tap across tests, while the clock starts again in each.
		Field lastTap = Util.class.getDeclaredField("sLastClickTime");
		// Resetting the static field before every test keeps a tap stamped in an earlier test, on
		// a clock that has since started again, from making the first tap here look like a double
		// tap.
		lastTap.setAccessible(true);
		lastTap.setLong(null, -1);
		// Every test gets a new server, so orders shipped or balances lowered in one test never
		// reach the next.
		server = ShopServer.start();
		server.useAsProxy();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the shop stand-in again on its seed with one piece of text replaced. */
	protected void restartServerWithSeed(String from, String to) throws Exception {
		server.stop();
		// Every occurrence of from is replaced. The seed file on disk is left as it is, and only
		// the temporary copy is served.
		String seed = new String(Files.readAllBytes(Paths.get("stubs/shop/seed.json")), "UTF-8").replace(from, to);
		Path file = Files.createTempFile("seed", ".json");
		Files.write(file, seed.getBytes("UTF-8"));
		server = ShopServer.start(file);
		server.useAsProxy();
	}

	/** Runs the main looper until the condition holds; requests answer on Volley's own threads. */
	protected static void waitFor(Callable<Boolean> condition) {
		// Ten seconds of wall time, not looper time. Answers come on other threads, so only real
		// waiting lets them arrive.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				// Runs whatever the answers have posted to the main thread before the condition is
				// checked.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			// An exception thrown by the condition fails the test at once instead of being
			// retried.
			throw new AssertionError(e);
		}
		fail("condition not reached");
	}

	/** Lets the main looper's clock run on, for delayed steps such as the splash. */
	protected static void runFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Saves the seed seller's session as a sign-in does. */
	protected void signIn() {
		BaseApplication.getmUserManager().saveLaunchState(true);
		BaseApplication.getmUserManager().saveUserName(SELLER);
		BaseApplication.getmUserManager().saveUserId(SELLER_ID);
		BaseApplication.getmUserManager().saveStoreId(STORE_ID);
		BaseApplication.getmUserManager().saveCookie(server.tokenFor(SELLER));
	}

	/** Signs in and opens the chat client, as the app does before its main screen. */
	protected void signInWithChat() {
		signIn();
		final boolean[] opened = new boolean[1];
		BaseApplication.initLeanCloud(new CloudInit.OnClientOpen() {
			@Override
			public void onClientOpened() {
				opened[0] = true;
			}

			@Override
			public void onFailed(String message) {
			}
		});
		// onFailed records nothing, so a chat client that fails to open ends in the timeout of
		// waitFor.
		waitFor(() -> opened[0]);
	}

	/** Waits for the screen the given one starts next, and starts it. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		final Activity activity = from;
		final Intent[] intent = new Intent[1];
		// getNextStartedActivity hands each intent out only once, so the one found is kept for the
		// checks below.
		waitFor(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
		if (!intent[0].getComponent().getClassName().equals(type.getName())) {
			fail("started " + intent[0].getComponent().getClassName());
		}
		return Robolectric.buildActivity(type, intent[0]).setup().get();
	}

	protected static String text(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		return ((TextView) view).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
