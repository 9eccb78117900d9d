/*
 * Tests the upgrade flow against the appVersion record in the test server's store. A higher
 * versionNumber makes MainActivity or the settings check start UpgradeActivity. Its confirm opens
 * UpgradeDownloadActivity, which hands the download URL to UpgradeService and, once the file is on
 * external storage, starts the package install. The package manager's shadow is given matching
 * signatures for the app and the downloaded archive. Without them the download ends in the failure
 * toast and the file is removed.
 */
package com.vellario.gttax.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.TextView;

import com.vellario.gttax.AppTestBase;
import com.vellario.gttax.R;
import com.vellario.gttax.base.MyApplication;
import com.vellario.gttax.service.UpgradeService;
import com.vellario.gttax.ui.activity.MainActivity;
import com.vellario.gttax.ui.activity.center.SettingActivity;
import com.vellario.gttax.ui.activity.upgrade.UpgradeActivity;
import com.vellario.gttax.ui.activity.upgrade.UpgradeDownloadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The app upgrade: the silent and the manual check, the prompt, the download service and the install. */
public class UpgradeTest extends AppTestBase {

    /**
     * The Robolectric application, used for intents, strings, services and the shadows of the
     * package and connectivity managers.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void prepare() {
        // bindService creates UpgradeService and hands its binder to the screen, as the system does.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void unbindRealServices() {
        // Cleared after each test so the property does not leak into other test classes run in the
        // same JVM.
        System.clearProperty("robolectric.bindRealServices");
    }

    private void serverVersion(int versionNumber) {
        // The tests that expect a prompt use 2, a version newer than the installed one; the
        // up-to-date case leaves the stored value as it is.
        server.store().getJSONObject("appVersion").put("versionNumber", versionNumber);
    }

    private static Intent nextScreen(android.app.Activity from) {
        // A one-element array lets the lambda record the intent it found, because a captured local
        // must be effectively final. waitFor polls until some screen has been started.
        Intent[] next = {null};
        waitFor("the next screen", () -> (next[0] = nextStartedActivity(from)) != null);
        return next[0];
    }

    /** Settings' "检查更新" and the toast it ends with. */
    private SettingActivity manualCheck() {
        // User 1003 is signed in before Settings opens, and the tap on checkUploadLL starts the
        // check.
        signIn("1003");
        SettingActivity settings = launch(new Intent(app, SettingActivity.class));
        tap(settings.findViewById(R.id.checkUploadLL));
        return settings;
    }

    private static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theMainScreenOffersANewerVersionAndCancelLeavesTheApp() {
        serverVersion(2);
        MainActivity main = launch(new Intent(app, MainActivity.class));
        // The prompt is launched from the intent MainActivity started, since Robolectric only
        // records that intent.
        UpgradeActivity upgrade = launch(nextScreen(main));
        assertEquals(server.store().getJSONObject("appVersion").getString("description"),
                ((TextView) upgrade.findViewById(R.id.tv_upgrade_content)).getText().toString());
        tap(upgrade.findViewById(R.id.tv_upgrade_cancel));
        // Cancel on the prompt finishes both the prompt and the main screen, which leaves the app.
        assertTrue(upgrade.isFinishing() && main.isFinishing());
    }

    @Test
    public void settingsCheckDownloadsTheNewVersionAndStartsItsInstall() throws Exception {
        serverVersion(2);
        SettingActivity settings = manualCheck();
        UpgradeActivity upgrade = launch(nextScreen(settings));
        tap(upgrade.findViewById(R.id.tv_upgrade_confirmg));
        assertTrue(upgrade.isFinishing());
        Intent downloadPage = nextScreen(upgrade);
        // The download address is the server's URL followed by the download path and the APK file
        // name.
        assertEquals(server.url() + "/download/gttax-2.0.apk", downloadPage.getStringExtra("downloadUrl"));

        // The downloaded file is a package of this app signed like it (the package check passes).
        File apk = new File(Environment.getExternalStorageDirectory().getPath() + "/vellario/gttax/gttax-2.0.apk");
        // The installed package and the archive get the same signature array, so their signatures
        // match.
        Signature[] signatures = {new Signature("0a1b2c3d")};
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = signatures;
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = signatures;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);

        UpgradeDownloadActivity download = launch(downloadPage);
        // The download screen starts UpgradeService with the same URL it received.
        assertEquals(downloadPage.getStringExtra("downloadUrl"), shadowOf(app).getNextStartedService().getStringExtra("downloadUrl"));
        waitFor("the download to end", download::isFinishing);
        // The file on storage must equal, byte for byte, what the server serves under that name.
        assertArrayEquals(server.fileBytes("gttax-2.0.apk"), Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void aDownloadThatIsNoPackageOfThisAppShowsTheFailure() {
        serverVersion(2);
        MainActivity main = launch(new Intent(app, MainActivity.class));
        UpgradeActivity upgrade = launch(nextScreen(main));
        tap(upgrade.findViewById(R.id.tv_upgrade_confirmg));
        UpgradeDownloadActivity download = launch(nextScreen(upgrade));
        waitFor("the download to end", download::isFinishing);
        assertEquals(app.getString(R.string.app_download_failure), ShadowToast.getTextOfLatestToast());
        // With no signatures set up, the downloaded file is deleted after the failure.
        assertFalse(new File(Environment.getExternalStorageDirectory().getPath() + "/vellario/gttax/gttax-2.0.apk").exists());
    }

    @Test
    public void settingsCheckWhenUpToDateOfflineOrFailing() {
        SettingActivity settings = manualCheck();
        // The stored version is not newer, so the check ends with the up-to-date toast and starts
        // no screen.
        waitForToast("当前版本为最新版本，无需更新");
        assertEquals(null, nextStartedActivity(settings));

        // A string in place of the version object gives a reply that cannot be used, which ends in
        // the failure toast.
        server.store().put("appVersion", "no version record");
        tap(settings.findViewById(R.id.checkUploadLL));
        waitForToast("检查更新失败");

        // A reply other than "1" (no version on the server) ends the check the same way.
        ShadowToast.reset();
        server.store().remove("appVersion");
        tap(settings.findViewById(R.id.checkUploadLL));
        waitForToast("检查更新失败");
        // The progress dialog is closed even when the check fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the check ends with the network toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(settings.findViewById(R.id.checkUploadLL));
        waitForToast("网络链接失败，请检查网络设置");
    }

    @Test
    public void thePromptStoppedAndShownAgainStillStartsTheServiceForANewIntent() {
        serverVersion(2);
        MainActivity main = launch(new Intent(app, MainActivity.class));
        Intent prompt = nextScreen(main);
        ActivityController<UpgradeActivity> upgrade = Robolectric.buildActivity(UpgradeActivity.class, prompt).setup();
        // The prompt goes through pause, stop, restart, start and resume, and the application is
        // then marked as in the foreground before the new intent arrives.
        upgrade.pause().stop().restart().start().resume();
        ((MyApplication) app).setInForeground(true);
        upgrade.newIntent(prompt);
        // onNewIntent still starts UpgradeService after that cycle.
        assertEquals(UpgradeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Passes when onStartCommand with a null intent and start id 1 returns without throwing; there
     * is no assertion.
     */
    @Test
    public void theServiceRestartedByTheSystemWithoutAnIntentKeepsRunning() {
        // A sticky service comes back after its process was killed with a null intent.
        Robolectric.buildService(UpgradeService.class).create().get().onStartCommand(null, 0, 1);
    }
}
