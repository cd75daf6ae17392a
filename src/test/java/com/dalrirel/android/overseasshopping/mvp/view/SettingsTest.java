/*
 * Robolectric tests open the settings screen from the signed-in main screen and cover the help
 * centre, a help article that fails to load, the version check with its update download, and the
 * customer service call. openSettings sets the installed version name first, so the version check
 * can compare it with the newer version the server offers. A full card stops the first download,
 * and the test retries it by starting UpdateService again from its notification's saved intent.
 * The install notification in turn starts InstallAppService.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrirel.android.overseasshopping.AppTest;
import com.dalrirel.android.overseasshopping.MainActivity;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.util.InstallAppService;
import com.dalrirel.android.overseasshopping.util.UpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

public class SettingsTest extends AppTest {

	/** Signs in and goes from the mine tab's Settings row to SetActivity, with versionName installed. */
	private SetActivity openSettings(String versionName) {
		Application app = RuntimeEnvironment.getApplication();
		// The installed version name is written into the shadow package manager before any screen
		// reads it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
		signIn();
		Bundle bundle = new Bundle();
		// The main screen gets its starting tab through the "keybundle" extra.
		bundle.putInt("KEY_TAB_POSITION", 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("keybundle", bundle)).setup().get();
		main.findViewById(R.id.mine_set).performClick();
		return next(main, SetActivity.class);
	}

	private static AlertDialog dialog() {
		// The dialog may only appear after a server answer, so this waits for it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps the dialog's "确认"; the dialog hands the tap on through the main looper. */
	private static void confirm(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// runFor(0) runs the main looper's queued work without moving the clock, so the click's
		// action takes effect.
		runFor(0);
	}

	/** The help centre opened from settings, once its three topics are listed. */
	private HelpCentreActivity helpCentre() {
		SetActivity set = openSettings("1.0");
		set.findViewById(R.id.help_centre).performClick();
		HelpCentreActivity centre = next(set, HelpCentreActivity.class);
		ListView topics = (ListView) centre.findViewById(R.id.help_list);
		// The centre is ready only once exactly three topics are listed.
		waitFor(() -> topics.getAdapter() != null && topics.getAdapter().getCount() == 3);
		return centre;
	}

	@Test
	public void helpCentreListsTopicsAndAnArticleShowsItsEntries() {
		HelpCentreActivity centre = helpCentre();
		ListView topics = (ListView) centre.findViewById(R.id.help_list);
		assertEquals("订单与发货", topics.getAdapter().getItem(1));

		// Position 1 is the second topic, whose title the article screen must show.
		topics.performItemClick(null, 1, 1);
		HelpContentActivity content = next(centre, HelpContentActivity.class);
		assertEquals("订单与发货", text(content, R.id.caction_title));
		ListView entries = (ListView) content.findViewById(R.id.help_content_list);
		waitFor(() -> entries.getAdapter() != null);
		assertEquals(2, entries.getAdapter().getCount());
		// The second of the two entries is read, with its title and text.
		android.view.View row = entries.getAdapter().getView(1, null, entries);
		assertEquals("关闭订单", ((TextView) row.findViewById(R.id.help_title)).getText().toString());
		assertEquals("关闭未发货订单后全额退款给买家。", ((TextView) row.findViewById(R.id.help_content)).getText().toString());
	}

	@Test
	public void anArticleThatFailsToLoadHidesTheLoadingAndSaysSo() {
		HelpCentreActivity centre = helpCentre();
		ListView topics = (ListView) centre.findViewById(R.id.help_list);
		// The server is stopped only after the topics load, so only the article request fails.
		server.stop();
		topics.performItemClick(null, 1, 1);
		HelpContentActivity content = next(centre, HelpContentActivity.class);
		waitFor(() -> "网络异常".equals(toast()));
		assertEquals(android.view.View.GONE, content.findViewById(R.id.lib_loadingView).getVisibility());
	}

	/** The latest notification whose tap starts the given service, as the notification manager holds it. */
	private static Notification notificationFor(Class<?> service) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// A notification is matched by the class name in the component of its content intent's
			// saved intent; notifications without a content intent are skipped.
			if (n.contentIntent != null && shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName().equals(service.getName())) {
				return n;
			}
		}
		// Returning null lets waitFor keep polling until the service posts its notification.
		return null;
	}

	@Test
	public void aNewerVersionDownloadsRetryingAfterAFullCardAndItsNotificationInstallsIt() {
		Application app = RuntimeEnvironment.getApplication();
		// The card is reported as mounted, but no free space is registered yet, so the first
		// download stops.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SetActivity set = openSettings("1.0");
		set.findViewById(R.id.version_layout).performClick();
		AlertDialog dialog = dialog();
		// The dialog names the offered version, 1.2, and its release notes.
		assertEquals("请您更新到1.2版本\n修复若干问题；提现更快", shadowOf(dialog).getMessage().toString());
		confirm(dialog);
		assertEquals("正在启动下载", toast());
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		// The service is built from the intent that was started and given one start command, with
		// flags 0 and start id 1.
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);

		// No free space: the download stops and a notification offers the retry.
		waitFor(() -> notificationFor(UpdateService.class) != null);
		Notification full = notificationFor(UpdateService.class);
		TextView message = (TextView) full.contentView.apply(app, null).findViewById(R.id.notification_title);
		assertEquals("更新失败:手机内存已满,请清理内存后点击重试。", message.getText().toString());

		// Registering free blocks for the storage directory lets the retry get past the space
		// check.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// The retry starts UpdateService from the intent saved in the failure notification, as
		// tapping it would.
		Robolectric.buildService(UpdateService.class, shadowOf(full.contentIntent).getSavedIntent()).create().startCommand(0, 1);
		waitFor(() -> "下载成功".equals(toast()));
		File apk = new File(Environment.getExternalStorageDirectory(), "overseasshopping_download/overseasshopping.apk");
		// The downloaded file is 48 × 1024 = 49152 bytes long.
		assertEquals(48 * 1024, apk.length());

		// When the download finishes, a notification is posted whose tap starts InstallAppService.
		Intent install = shadowOf(notificationFor(InstallAppService.class).contentIntent).getSavedIntent();
		Robolectric.buildService(InstallAppService.class, install).create().startCommand(0, 1);
		// InstallAppService opens the saved APK with an ACTION_VIEW intent that has the package
		// archive MIME type.
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.android.package-archive", view.getType());
		assertEquals(apk.getPath(), view.getData().getPath());
	}

	@Test
	public void theNewestVersionInstalledSaysSo() {
		SetActivity set = openSettings("1.2");
		set.findViewById(R.id.version_layout).performClick();
		waitFor(() -> "当前是最新版本".equals(toast()));
		// With version 1.2 installed, the check only shows a toast and no dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
	}

	@Test
	public void customerServiceCallsThePhoneNumberResource() {
		SetActivity set = openSettings("1.0");
		set.findViewById(R.id.set_service).performClick();
		confirm(dialog());
		Intent call = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number dialled comes from the phonenumber string resource, prefixed with "tel:".
		assertEquals("tel:" + set.getString(R.string.phonenumber), call.getDataString());
	}
}
