/*
 * Drives LogonActivity and RegisterActivity under Robolectric against ReplacementServer, then
 * checks what each flow stored and that the server accepts the stored token. Field errors are read
 * from the latest toast, and codes sent by the server are read back through
 * ReplacementServer.lastCode. The send-code countdown is advanced by idling the main looper's
 * clock.
 */
package wc.china.com.competitivecircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;
import wc.china.com.competitivecircle.baseClasses.CommonClass;
import wc.china.com.competitivecircle.entityClass.UserInfo;

/** Login (LogonActivity), register (RegisterActivity) and the phone number rule. */
public class AccountTest extends AppTestBase {
    /**
     * Valid under the mobile rule: it starts with 1, then 3, and has eleven digits.
     */
    private static final String PHONE = "13912345678";

    private static void assertToast(Activity a, int res) {
        // Compares with the most recent toast only, so each check must directly follow the click
        // that should raise it.
        assertEquals(a.getString(res), ShadowToast.getTextOfLatestToast());
    }

    /** The stored token is one the server accepts. */
    private static void assertServerKnows(String token) throws Exception {
        // A reply whose Code is 0 counts as success; any other value fails the test.
        assertEquals(0, call("GET", "Users/Self?token=" + token, null).getInt("Code"));
    }

    @Test
    public void passwordLogin() throws Exception {
        // The returned token is kept to prove that a fresh login replaces it.
        String old = loggedIn(PHONE, "pw1");
        LogonActivity a = launch(LogonActivity.class);
        EditText phone = a.findViewById(R.id.ed_iphone), pwd = a.findViewById(R.id.ed_pwd);
        View logon = a.findViewById(R.id.bt_logon);
        assertEquals(PHONE, phone.getText().toString());  // 存储的手机号预填
        // The password is still empty here, so the password error is the one expected.
        logon.performClick();
        assertToast(a, R.string.invalpwd);
        // Ten digits fail the phone rule once a password is present.
        phone.setText("1391234567");
        pwd.setText("pw1");
        logon.performClick();
        assertToast(a, R.string.invalidphone);

        phone.setText(PHONE);
        logon.performClick();
        // Success shows as the activity finishing after the server reply, so the test waits for
        // it.
        waitUntil(a::isFinishing);
        UserInfo u = stored();
        assertEquals(PHONE, u.getTelephone());
        assertNotEquals(old, u.getToken());
        assertServerKnows(u.getToken());
    }

    @Test
    public void codeLoginWithCountdown() throws Exception {
        String old = loggedIn(PHONE, "pw1");
        LogonActivity a = launch(LogonActivity.class);
        EditText phone = a.findViewById(R.id.ed_iphone), pwd = a.findViewById(R.id.ed_pwd);
        Button send = a.findViewById(R.id.sendCode);
        TextView mode = a.findViewById(R.id.code_logon);
        // The send button stays hidden in password mode. Each tap on the mode label switches
        // modes, so three taps leave code mode on.
        assertEquals(View.INVISIBLE, send.getVisibility());
        mode.performClick();
        assertEquals(View.VISIBLE, send.getVisibility());
        assertEquals(a.getString(R.string.verifi_code), pwd.getHint().toString());
        assertEquals(a.getString(R.string.pwd_logon), mode.getText().toString());
        mode.performClick();
        assertEquals(View.INVISIBLE, send.getVisibility());
        assertEquals(a.getString(R.string.pwd), pwd.getHint().toString());
        mode.performClick();

        a.findViewById(R.id.bt_logon).performClick();
        assertToast(a, R.string.invalcode);
        // A second digit of 2 lies outside 3–9, so the send is refused and the button stays
        // enabled.
        phone.setText("12912345678");
        send.performClick();
        assertToast(a, R.string.invalidphone);
        assertTrue(send.isEnabled());

        phone.setText(PHONE);
        send.performClick();
        waitUntil(() -> ReplacementServer.lastCode(PHONE) != null);
        // Once a code is sent, the countdown starts at 60 s and disables the button.
        assertEquals("60s", send.getText().toString());
        assertFalse(send.isEnabled());
        // Moving the main looper's clock on by one second runs one tick of the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s", send.getText().toString());
        assertFalse(send.isEnabled());
        // Idling past the remaining time ends the countdown, enables the button again and restores
        // its label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(send.isEnabled());
        assertEquals(a.getString(R.string.sendcode), send.getText().toString());

        // In code mode the password field takes the code, so the one the server recorded for this
        // phone is typed in there.
        pwd.setText(ReplacementServer.lastCode(PHONE));
        a.findViewById(R.id.bt_logon).performClick();
        waitUntil(a::isFinishing);
        assertNotEquals(old, stored().getToken());
        assertServerKnows(stored().getToken());
    }

    @Test
    public void register() throws Exception {
        RegisterActivity a = launch(RegisterActivity.class);
        EditText pwd = a.findViewById(R.id.ed_pwd);
        View eye = a.findViewById(R.id.img_showpwd);
        ((EditText) a.findViewById(R.id.ed_iphone)).setText(PHONE);
        // A code is requested first so that ReplacementServer has one to read back.
        a.findViewById(R.id.sendCode_reg).performClick();
        waitUntil(() -> ReplacementServer.lastCode(PHONE) != null);

        // Each tap on the eye switches between masked and plain text.
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        eye.performClick();
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        eye.performClick();
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        ((EditText) a.findViewById(R.id.ed_code)).setText(ReplacementServer.lastCode(PHONE));
        pwd.setText("secret");
        a.findViewById(R.id.bt_register).performClick();
        waitUntil(a::isFinishing);
        // Registration finishes this screen and starts MyTabActivity.
        assertEquals(MyTabActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        UserInfo u = stored();
        assertEquals(PHONE, u.getTelephone());
        assertEquals("secret", u.getPassword());  // FlashActivity logs in with it at the next start
        assertServerKnows(u.getToken());
    }

    @Test
    public void mobileNumberRule() {
        // Second digits 3 and 9 are the two ends of the allowed range.
        assertTrue(CommonClass.isMobileNO("13800138000"));
        assertTrue(CommonClass.isMobileNO("19912345678"));
        assertFalse(CommonClass.isMobileNO("1380013800"));    // 10 位
        assertFalse(CommonClass.isMobileNO("138001380001"));  // 12 位
        // The first digit must be 1.
        assertFalse(CommonClass.isMobileNO("23800138000"));
        // A second digit of 2 lies outside 3–9.
        assertFalse(CommonClass.isMobileNO("12800138000"));
        // A letter in place of a digit fails.
        assertFalse(CommonClass.isMobileNO("1380013800a"));
        // Empty input fails as well.
        assertFalse(CommonClass.isMobileNO(""));
    }
}
