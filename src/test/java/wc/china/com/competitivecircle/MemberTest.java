/*
 * Checks the member hub and the profile screens against the replacement server. Each test logs in
 * with loggedIn, which registers on the server and stores the token as the app does, then uses
 * call() to change or read the server's profile directly. Screen actions are checked both by what
 * the screens show or start and by what the server holds afterwards. MyInfoActivity and the hub
 * are built with controllers where a later pause and resume must make them reload.
 */
package wc.china.com.competitivecircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** The member hub, my info, changing the name and the ID card number, my scores. */
public class MemberTest extends AppTestBase {
    /**
     * One phone and one ID card number are used by every test.
     */
    private static final String PHONE = "13712345678", ID = "110101199003077777";

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static void clickRow(Activity a, int position) {
        ListView list = a.findViewById(R.id.memberlistview);
        // The row view is built by the adapter so the click handler gets a real row; position
        // doubles as id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static JSONObject profile(String token) throws Exception {
        // Reads the server's own record, independent of what the app stored.
        return call("GET", "Users/Self?token=" + token, null).getJSONObject("Data");
    }

    /** Opens my info and waits for the server's profile to be stored (it carries no password). */
    private static MyInfoActivity myInfo() throws Exception {
        MyInfoActivity a = launch(MyInfoActivity.class);
        // loggedIn stored a password; it becomes null only once the app has saved the server's
        // profile over it.
        waitUntil(() -> stored().getPassword() == null);
        return a;
    }

    @Test
    public void hubRowsNeedLoginThenOpenTheirScreens() throws Exception {
        // The controller is kept so the hub can be paused and resumed after the login.
        ActivityController<MemberActivity> c = Robolectric.buildActivity(MemberActivity.class).setup();
        MemberActivity m = c.get();
        assertEquals("Ver. 1.0", text(m, R.id.textversion));
        // Row 2 while logged out opens login instead of its screen.
        clickRow(m, 2);
        assertEquals(LogonActivity.class.getName(), next(m).getComponent().getClassName());

        loggedIn(PHONE, "pw");
        c.pause().resume();  // 登录后回到本页
        // Once a token is stored, rows 0 to 3 open these four screens in order.
        Class<?>[] screens = {MyInfoActivity.class, MyAllOrderActivity.class, MyCompetionsActivity.class, MyScoreActivity.class};
        Intent it = null;
        for (int i = 0; i < screens.length; i++) {
            clickRow(m, i);
            it = next(m);
            assertEquals(screens[i].getName(), it.getComponent().getClassName());
        }
        // The last intent (my scores) is launched to check the screen's title.
        assertEquals("我的成绩", text(launch(MyScoreActivity.class, it), R.id.include_title));
    }

    @Test
    public void myInfoShowsProfileGuardsIdAndLogsOut() throws Exception {
        String token = loggedIn(PHONE, "pw");
        // Only the name is set on the server, so the profile has no ID card number yet.
        call("POST", "Users/Self/IdCard?token=" + token, new JSONObject().put("Name", "王五"));
        ActivityController<MyInfoActivity> c = Robolectric.buildActivity(MyInfoActivity.class).setup();
        MyInfoActivity a = c.get();
        waitUntil(() -> "王五".equals(text(a, R.id.myinfo_next)));
        assertEquals(PHONE, text(a, R.id.myinfo_telnum));
        // Missing profile fields are shown as empty text.
        assertEquals("", text(a, R.id.myinfo_gener));
        assertEquals("", text(a, R.id.myinfo_next_id));  // 未设身份证号
        a.findViewById(R.id.relative_id).performClick();
        // Without an ID card number, its row opens the edit screen.
        assertEquals(ModifyIDCard.class.getName(), next(a).getComponent().getClassName());

        call("POST", "Users/Self/IdCard?token=" + token, new JSONObject().put("IdCardNo", ID));
        c.pause().resume();
        // Resume reloads the profile, so the number set on the server appears.
        waitUntil(() -> ID.equals(text(a, R.id.myinfo_next_id)));
        a.findViewById(R.id.relative_id).performClick();
        // Once a number exists, the row only shows a toast and starts nothing.
        assertEquals("暂不支持身份证修改", ShadowToast.getTextOfLatestToast());
        assertNull(next(a));

        a.findViewById(R.id.loginout).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Confirming logout empties the stored token and finishes the screen.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", stored().getToken());
        assertTrue(a.isFinishing());
    }

    @Test
    public void changingTheNameResendsTheIdCard() throws Exception {
        String token = loggedIn(PHONE, "pw");
        call("POST", "Users/Self/IdCard?token=" + token, new JSONObject().put("IdCardNo", ID));
        MyInfoActivity info = myInfo();
        info.findViewById(R.id.relative_name).performClick();
        // The intent the row started is launched, so the edit screen gets whatever extras the info
        // screen passed.
        ModifyUserInfo a = launch(ModifyUserInfo.class, next(info));
        EditText name = a.findViewById(R.id.change_name);
        // The profile has no name, so the field starts empty.
        assertEquals("", name.getText().toString());
        name.setText("赵六");
        a.findViewById(R.id.regist).performClick();
        // The screen finishes once the save reply arrives.
        waitUntil(a::isFinishing);
        JSONObject me = profile(token);
        assertEquals("赵六", me.getString("RealName"));
        // The name change must keep the ID card number already on the server.
        assertEquals(ID, me.getString("IdCardNo"));
    }

    @Test
    public void settingTheIdCardKeepsTheMissingName() throws Exception {
        String token = loggedIn(PHONE, "pw");
        MyInfoActivity info = myInfo();
        info.findViewById(R.id.relative_id).performClick();
        ModifyIDCard a = launch(ModifyIDCard.class, next(info));
        a.findViewById(R.id.regist).performClick();
        assertEquals("身份证号不能为空", ShadowToast.getTextOfLatestToast());  // 空输入不发请求
        ((EditText) a.findViewById(R.id.change_id)).setText(ID);
        a.findViewById(R.id.regist).performClick();
        waitUntil(a::isFinishing);
        JSONObject me = profile(token);
        // The number typed reaches the server while the name, never set, stays JSON null.
        assertEquals(ID, me.getString("IdCardNo"));
        assertTrue("name sent back as the text \"null\"", me.isNull("RealName"));
    }
}
