/*
 * Drives FlashActivity's start-up against the test server. The checks cover dictionary, banner and
 * login loading, the daily version check with its update prompt, the download and its failure, and
 * the splash delay. launchOpensTabs() builds a new FlashActivity into the shared flash controller,
 * and opensTabs() runs the clock until that screen either starts MyTabActivity or shows the
 * prompt. The two outcomes are reported as true and false. The version check runs only when the
 * checkTime stored in the version_info preferences is not today. Each test therefore sets or
 * clears that value before launching.
 */
package wc.china.com.competitivecircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;
import wc.china.com.competitivecircle.baseActivity.BaseApplication;
import wc.china.com.competitivecircle.baseClasses.SharedService;

/** FlashActivity: start-up, the update prompt and download, the daily check and the version comparison. */
public class StartUpTest extends AppTestBase {
    /**
     * version_info holds checkTime, the last day the version was checked, in today's yyyy-MM-dd
     * form.
     */
    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("version_info", 0);
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    /**
     * Set by each launch and read by opensTabs() and the tests, so it always refers to the latest
     * FlashActivity.
     */
    private ActivityController<FlashActivity> flash;

    @Test
    public void startUpLoadsDataLogsInAndOpensTabs() throws Exception {
        // Saves a phone number and password, so start-up logs in again and replaces this token.
        String oldToken = loggedIn("13800000001", "abc123");
        // After the third banner's Height is set to 300, the app reports getHeight() as 300.
        ReplacementServer.data.getJSONArray("Banners").getJSONObject(2).put("Height", 300);
        assertTrue(launchOpensTabs());
        // The start-up requests finish on their own threads, so the test waits until every list is
        // filled; the shoe sizes must have all 10 entries.
        waitUntil(() -> app.getShoeSizeString() != null && app.getShoeSizeString().size() == 10
                && app.getDistrictString() != null && app.getClothesSizeString() != null
                && app.getSelectList() != null && app.getDistictList() != null && app.getBannerUrlString() != null);
        settle();
        // The dictionary names come in this order: district, clothes size, shoe size.
        assertEquals(Arrays.asList("district", "clothesSize", "shoeSize"), app.getListString());
        assertEquals(Arrays.asList("--请选择--", "北京市", "上海市", "广州市", "深圳市", "杭州市", "其他"), app.getDistrictString());
        assertEquals(7, app.getClothesSizeString().size());
        assertEquals("36", app.getShoeSizeString().get(1));
        assertEquals(6, app.getSelectList().size());
        assertEquals("run", app.getSelectList().get(0).get("codeName"));
        assertEquals("跑步", app.getSelectList().get(0).get("valueName"));
        assertEquals(5, app.getDistictList().size());
        assertEquals(Arrays.asList("http://app.example/Images/banner1.png", "http://app.example/Images/banner2.png",
                "http://app.example/Images/banner3.png"), app.getBannerUrlString());
        assertEquals(300, app.getHeight());
        // 用存下的手机号和密码登录，存下新的令牌
        assertNotEquals(oldToken, new SharedService(app).getInfo().getToken());
        // A completed start-up stores today as checkTime, so no second check runs today.
        assertEquals(today, prefs.getString("checkTime", ""));
    }

    @Test
    public void updateDownloadsAndDeletesAFileNotSignedLikeTheApp() throws Exception {
        // Marks external storage as mounted, so the update download has somewhere to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A LatestVersion above the installed one brings up the 发现新版本 prompt with the summary in
        // its message.
        ReplacementServer.data.getJSONObject("Version").put("LatestVersion", "2.0").put("Summary", "修复已知问题");
        assertFalse(launchOpensTabs());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(prompt).getTitle().toString());
        String message = shadowOf(prompt).getMessage().toString();
        assertTrue(message, message.contains("新版本:2.0") && message.contains("修复已知问题"));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask(); // 只跑点击，下载线程发来的消息先留在队列里
        File apk = new File(Environment.getExternalStorageDirectory(), "saiquan/saiquanerAndroid.apk");
        // Polls for up to 500 × 20 ms, that is 10 s, until the downloaded file reaches the
        // server's full size.
        for (int i = 0; i < 500 && apk.length() < ReplacementServer.apk.length; i++) {
            Thread.sleep(20);
        }
        assertEquals(ReplacementServer.apk.length, apk.length());
        // Once the file is complete, the app deletes it rather than installing it, and no tab
        // screen is opened.
        waitUntil(() -> !apk.exists());
        assertNull(shadowOf(flash.get()).getNextStartedActivity());
    }

    @Test
    public void failedDownloadSaysSoAndOffersTheUpdateAgain() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReplacementServer.data.getJSONObject("Version").put("LatestVersion", "2.0")
                .put("DownloadURL", "http://app.example:81/Download/competitivecircle.apk"); // 无人监听的端口
        assertFalse(launchOpensTabs());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A dialog other than the first prompt means the update has been offered again after the
        // failure.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt);
        assertEquals("下载失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
        // Declining the offered update lets start-up go on to the tabs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(opensTabs());
    }

    @Test
    public void leavingDuringTheSplashDelayOpensTabsAfterReturning() throws Exception {
        // With today already checked, no version request is made and only the splash delay decides
        // when the tabs open.
        prefs.edit().putString("checkTime", today).commit();
        flash = Robolectric.buildActivity(FlashActivity.class).setup();
        settle();
        // Pausing after 1 s and then letting 5 s pass starts nothing while the screen is paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        flash.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertNull(shadowOf(flash.get()).getNextStartedActivity());
        // After resuming, the tabs open within 3 s.
        flash.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(MyTabActivity.class.getName(), shadowOf(flash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void versionIsAskedOncePerDay() throws Exception {
        ReplacementServer.data.getJSONObject("Version").put("LatestVersion", "9.9");
        prefs.edit().putString("checkTime", today).commit();
        flash = Robolectric.buildActivity(FlashActivity.class).setup();
        settle();
        // The tabs are not started at 2999 ms but are at 3000 ms, so the splash delay is 3000 ms
        // after settling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertNull(shadowOf(flash.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(MyTabActivity.class.getName(), shadowOf(flash.get()).getNextStartedActivity().getComponent().getClassName());
        // LatestVersion 9.9 brings no prompt, because today's check has already been done.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        flash.pause().stop().destroy();

        // An old checkTime makes the check run, which shows the 9.9 prompt and stores today.
        prefs.edit().putString("checkTime", "2000-01-01").commit();
        assertFalse(launchOpensTabs());
        assertEquals(today, prefs.getString("checkTime", ""));
    }

    @Test
    public void versionComparison() throws Exception {
        // Latest 1.0 gives no prompt, while 1.1 prompts with a visible cancel button, so the
        // installed version is at least 1.0 and below 1.1.
        assertTrue(offered("1.0", "1.0"));
        assertFalse(offered("1.1", "1.0"));
        Button cancel = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        assertTrue(opensTabs());
        // 低于最低版本：只能更新
        assertFalse(offered("1.1", "1.1"));
        cancel = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE);
        // When the installed version is below MinimumVersion, the prompt has no usable cancel
        // button.
        assertTrue(cancel == null || cancel.getVisibility() != View.VISIBLE);
        // 各段按数字比较：10.0 比 9.0 新
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "10.0";
        // With versionName 10.0, latest 9.0 brings no prompt, though 10.0 would sort before 9.0 as
        // plain text.
        assertTrue(offered("9.0", "9.0"));
    }

    @Test
    public void failedRequestsStillOpenTabs() throws Exception {
        loggedIn("13800000002", "abc123");
        ReplacementServer.stop(); // 连不上服务器：版本和登录都失败
        assertTrue(launchOpensTabs());
    }

    /** The server offers latest/minimum on a day not yet checked; as opensTabs(). */
    private boolean offered(String latest, String minimum) throws Exception {
        ReplacementServer.data.getJSONObject("Version").put("LatestVersion", latest).put("MinimumVersion", minimum);
        // Clearing the preferences empties checkTime, so this launch runs the version check.
        prefs.edit().clear().commit();
        return launchOpensTabs();
    }

    /** Launches FlashActivity; as opensTabs(). */
    private boolean launchOpensTabs() throws Exception {
        // Clears earlier dialogs, so a prompt seen by opensTabs() comes from this launch.
        ShadowAlertDialog.reset();
        flash = Robolectric.buildActivity(FlashActivity.class).setup();
        return opensTabs();
    }

    /**
     * Runs the looper, moving its clock, until FlashActivity opens the tab screen (true; then ends it as the system
     * does after finish()) or shows the update prompt (false).
     */
    private boolean opensTabs() throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(() -> {
            // Each poll moves the clock 500 ms; && binds tighter than ||, so either a started
            // intent or a showing prompt ends the wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            return (next[0] = shadowOf(flash.get()).getNextStartedActivity()) != null || prompt != null && prompt.isShowing();
        });
        if (next[0] == null) {
            return false;
        }
        assertEquals(MyTabActivity.class.getName(), next[0].getComponent().getClassName());
        // Ends the flash screen so later launches in the same test do not run beside it.
        flash.pause().stop().destroy();
        return true;
    }
}
