/*
 * Walks the sign-up and payment flow against the test server. The steps are filling
 * SignupInfoActivity and making an order, reading it in OrderDetailActivity, then confirming it
 * when free or paying it when not, and SignSuccessActivity's way back to the tabs. Orders are made
 * on the server first and opened by key through detail(). Payment outcomes come from PayTask's
 * settable result status. With the status left unset, the pay call fails, which brings up the
 * retry dialog that payDialog() finds. Screens are judged by the intents they start, the toasts
 * they show and the order state the server reports afterwards.
 */
package wc.china.com.competitivecircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wc.china.com.competitivecircle.baseActivity.BaseApplication;

/** Jobs 8-11: the sign-up form, order detail, confirming a free order, paying, sign success; the pay result's rules. */
public class SignupPayTest extends AppTestBase {

    /** The started activity's Intent, once the screen has started one. */
    private static Intent started(final Activity a) throws Exception {
        // Waits, running the app, until an intent is queued, then takes it off the queue so the
        // next check starts empty.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** The latest AlertDialog other than the progress dialog, or null. */
    private static AlertDialog payDialog() {
        // The progress dialog is itself an AlertDialog, so it is filtered out; null means the pay
        // dialog has not appeared yet.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d instanceof ProgressDialog ? null : d;
    }

    /** An order made on the server for the user (set-up), returns its key. */
    private static OrderDetailActivity detail(String key, final String button) throws Exception {
        // Opens the detail screen for the given order key, passed in the orderDetail extra, and
        // returns that screen.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderDetail", key);
        final OrderDetailActivity a = launch(OrderDetailActivity.class, i);
        // A filled order number means the detail reply has arrived and been shown.
        waitUntil(() -> text(a, R.id.detail_order_num).length() > 0);
        // The pay button's label tells the order's state, such as 去报名, 去付款 or 已付款.
        assertEquals(button, text(a, R.id.detail_pay));
        return a;
    }

    @Test
    public void signupFormShowsAskedRowsAndMakesOrder() throws Exception {
        launch(FlashActivity.class); // start-up fills the dictionaries the spinners show
        final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // The spinners are built from these three dictionaries, so the form cannot be checked
        // before all of them are loaded.
        waitUntil(() -> app.getClothesSizeString() != null && app.getShoeSizeString() != null
                && app.getDistrictString() != null);
        String token = loggedIn("13800000001", "pass1234");
        // Competition, project name, fee and project key reach the form only through these extras.
        Intent i = new Intent(app, SignupInfoActivity.class).putExtra("competitionKey", "C1001")
                .putExtra("competitionName", "2027北京春季半程马拉松").putExtra("competitionProgram", "半程马拉松")
                .putExtra("moneyAccount", "80.0").putExtra("ProjectKey", "C1001-P1");
        final SignupInfoActivity a = launch(SignupInfoActivity.class, i);
        // The name row becomes visible once the project's form reply has been applied.
        waitUntil(() -> a.findViewById(R.id.name_linear).getVisibility() == View.VISIBLE);
        assertEquals("2027北京春季半程马拉松", text(a, R.id.signup_title));
        assertEquals("半程马拉松", text(a, R.id.signup_name));
        // The fee extra 80.0 is shown with two decimals and 元.
        assertEquals("80.00元", text(a, R.id.signup_sum));
        // C1001-P1 asks Name, IdCardNo, Gender, Mobile, EmergencyContact, DressSize
        for (int id : new int[] {R.id.idcard_linear, R.id.sex_linear, R.id.re_tel, R.id.jinjiren, R.id.fuzhuang}) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
        // Rows the project does not ask for stay GONE.
        for (int id : new int[] {R.id.xuexing_linear, R.id.jiankang, R.id.zhiye, R.id.danwei, R.id.quyu, R.id.email,
                R.id.dianhua, R.id.xiezi}) {
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        }
        Spinner dress = (Spinner) a.findViewById(R.id.ed_fuzhuang);
        assertEquals(7, dress.getCount()); // --请选择-- and the six sizes
        // Index 4 picks the fourth size after the placeholder at index 0.
        dress.setSelection(4);
        a.findViewById(R.id.makeorder).performClick(); // 姓名空着
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.ed_name)).setText("李四");
        a.findViewById(R.id.makeorder).performClick(); // 性别停在 --请选择--
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        // A failed check must close the loading dialog and start no screen; settle() first lets
        // any pending work run.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        settle();
        assertNull(shadowOf(a).getNextStartedActivity());
        ((Spinner) a.findViewById(R.id.ed_sex)).setSelection(1);
        ((EditText) a.findViewById(R.id.ed_idcard)).setText("110101199001011234");
        ((EditText) a.findViewById(R.id.ed_tel)).setText("13900000002");
        ((EditText) a.findViewById(R.id.ed_jinjiren)).setText("王五");
        // With every asked field filled in, the submit makes an order and opens its detail screen.
        a.findViewById(R.id.makeorder).performClick();
        Intent next = started(a);
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        // The order key in the orderDetail extra is looked up on the server to check what was
        // stored.
        JSONObject o = call("GET", "Orders/" + next.getStringExtra("orderDetail") + "?token=" + token, null)
                .getJSONObject("Data");
        assertEquals("半程马拉松", o.getString("ProjectName"));
        // A new order is stored as Temporary.
        assertEquals("Temporary", o.getString("OrderStatus"));
        JSONObject p = o.getJSONObject("Player");
        assertEquals("李四", p.getString("Name"));
        // Gender choice 1 is stored as male, and the phone number as CellNumber.
        assertEquals("male", p.getString("Gender"));
        assertEquals("13900000002", p.getString("CellNumber"));
        assertEquals("110101199001011234", p.getString("IdCardNo"));
    }

    @Test
    public void submitWithoutAFormClosesTheDialogAndSaysSo() throws Exception {
        // An unknown project key, with dictionaries not loaded, makes the form reply carry a
        // nonzero Code.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SignupInfoActivity.class)
                .putExtra("competitionKey", "C1003").putExtra("ProjectKey", "C1003-P9");
        SignupInfoActivity a = launch(SignupInfoActivity.class, i); // 字典还没取到
        waitUntil(() -> "比赛项目不存在".equals(ShadowToast.getTextOfLatestToast())); // 表单应答码非0
        // Submitting with no usable form must still close the dialog and say 报名失败，请稍后重试.
        a.findViewById(R.id.makeorder).performClick();
        assertEquals("报名失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void freeOrderDetailAndConfirm() throws Exception {
        String token = loggedIn("13800000001", "pass1234");
        // C1003-P1 costs nothing, so the button reads 去报名 rather than 去付款.
        String key = order(token, "C1003", "C1003-P1");
        OrderDetailActivity a = detail(key, "去报名");
        JSONObject o = call("GET", "Orders/" + key + "?token=" + token, null).getJSONObject("Data");
        assertEquals(o.getString("Code"), text(a, R.id.detail_order_num));
        // CreateTime is shown with '-' swapped for '.' and 'T' for a space, for example
        // 2027-05-01T08:00:00 becomes 2027.05.01 08:00:00.
        assertEquals(o.getString("CreateTime").replace('-', '.').replace('T', ' '), text(a, R.id.detail_createtime));
        assertEquals("广州环城骑行挑战赛", text(a, R.id.detail_match_title));
        // Start and end dates are shown as one range, even when they fall on the same day.
        assertEquals("2027.05.01 - 2027.05.01", text(a, R.id.detail_match_time));
        assertEquals("广州市天河区临江大道", text(a, R.id.detail_match_addr));
        assertEquals("30公里体验组", text(a, R.id.detail_match_program));
        assertEquals("张三", text(a, R.id.detail_match_name));
        assertEquals("女", text(a, R.id.detail_match_sex));
        assertEquals("13800000001", text(a, R.id.detail_match_tel));
        assertEquals("110101199001011234", text(a, R.id.detail_match_idcard));
        // A free order shows 0 元 and the visible order tips.
        assertEquals("0 元", text(a, R.id.detail_paynum));
        assertEquals(View.VISIBLE, a.findViewById(R.id.order_tips).getVisibility());
        // Confirming a free order opens SignSuccessActivity and ends the detail screen, and the
        // server marks the order Finish.
        a.findViewById(R.id.detail_pay).performClick();
        assertEquals(SignSuccessActivity.class.getName(), started(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals("Finish", call("GET", "Orders/" + key + "?token=" + token, null)
                .getJSONObject("Data").getString("OrderStatus"));
        // Reopening the finished order shows 已付款 on a disabled button, with the tips hidden.
        OrderDetailActivity again = detail(key, "已付款");
        assertFalse(again.findViewById(R.id.detail_pay).isEnabled());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.order_tips).getVisibility());
    }

    @Test
    public void paidOrderUnpaidOffersGiveUp() throws Exception {
        String token = loggedIn("13800000001", "pass1234");
        String key = order(token, "C1001", "C1001-P1");
        OrderDetailActivity a = detail(key, "去付款");
        assertEquals("80.00元", text(a, R.id.detail_paynum));
        a.findViewById(R.id.detail_pay).performClick(); // the stand-in answers 6001
        // The failed payment shows 支付失败 and then the dialog offering 继续付款 and 放弃付款.
        waitUntil(() -> payDialog() != null);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        AlertDialog d = payDialog();
        assertEquals("继续付款", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        Button giveUp = d.getButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("放弃付款", giveUp.getText().toString());
        // Giving up opens the order list and ends the detail screen.
        giveUp.performClick();
        assertEquals(MyAllOrderActivity.class.getName(), started(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void signSuccessGoesToHomeTab() throws Exception {
        SignSuccessActivity a = launch(SignSuccessActivity.class);
        // The gotomatch button returns to MyTabActivity with the type extra set to true and ends
        // this screen.
        a.findViewById(R.id.gotomatch).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MyTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("type", false));
        assertTrue(a.isFinishing());
    }

    /** Any status but 9000/8000 fails with the dialog, whose 继续付款 pays again; 8000 only toasts, 9000 opens SignSuccessActivity. */
    @Test
    public void payResultBranches() throws Exception {
        String token = loggedIn("13800000001", "pass1234");
        final OrderDetailActivity a = detail(order(token, "C1001", "C1001-P1"), "去付款");
        a.findViewById(R.id.detail_pay).performClick(); // the stand-in answers 6001
        waitUntil(() -> payDialog() != null);
        // The status is set before 继续付款 is pressed, so that second attempt gets 8000.
        PayTask.setTestResultStatus("8000");
        payDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 继续付款 asks the bill again
        waitUntil(() -> "支付结果确认中".equals(ShadowToast.getTextOfLatestToast()));
        // After the 8000 toast, nothing is started and the screen stays open.
        settle();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());

        // With 9000, the next click opens SignSuccessActivity, toasts 支付成功 and ends the detail
        // screen.
        PayTask.setTestResultStatus("9000");
        a.findViewById(R.id.detail_pay).performClick();
        assertEquals(SignSuccessActivity.class.getName(), started(a).getComponent().getClassName());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
