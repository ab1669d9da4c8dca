package wc.china.com.competitivecircle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.AsyncHttpClient;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ReplacementServer;
import wc.china.com.competitivecircle.baseClasses.SharedService;
import wc.china.com.competitivecircle.entityClass.UserInfo;
import wc.china.com.competitivecircle.networkService.HttpClientUtils;
import wc.china.com.competitivecircle.networkService.NetRequestUrl;
import wc.china.com.competitivecircle.view.DistrictPopupwindow;
import wc.china.com.competitivecircle.view.MonthPopupwindow;
import wc.china.com.competitivecircle.view.ProgramPopupwindow;

/** Starts the replacement server once for the test JVM and puts the app's shared state back before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void resetState() {
        // android-async-http keeps one HttpContext for all requests, so now and then a request reads another's
        // released connection from it before sending ("Connection has been shut down"); let the library retry it.
        AsyncHttpClient.allowRetryExceptionClass(InterruptedIOException.class);
        ReplacementServer.start();
        ReplacementServer.reset();
        NetRequestUrl.programCode = "";
        NetRequestUrl.districtCode = "";
        NetRequestUrl.timeCode = "";
        ProgramPopupwindow.programName = "项目";
        DistrictPopupwindow.districtName = "地区";
        MonthPopupwindow.monthName = "时间";
        PayTask.setTestResultStatus("6001");
    }

    /** android-async-http's retries sleep on Robolectric's clock: a test's requests end before the next test's clock starts. */
    @After
    public void awaitRequests() throws Exception {
        waitUntil(() -> ((ThreadPoolExecutor) HttpClientUtils.client.getThreadPool()).getActiveCount() == 0);
    }

    /** Runs the main looper until the condition holds (replies of android-async-http arrive on their own thread). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Lets requests in flight come back and be handled. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Asks the replacement server directly (a test's own set-up, not the app's path). */
    protected static JSONObject call(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://app.example/CE.Api/" + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    protected static UserInfo stored() {
        return new SharedService(RuntimeEnvironment.getApplication()).getInfo();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Signs the token's user up to a project on the server; returns the new order's Key. */
    protected static String order(String token, String competition, String project) throws Exception {
        JSONObject member = new JSONObject().put("Name", "张三").put("Gender", "female")
                .put("Mobile", "13800000001").put("IdCardNo", "110101199001011234");
        return call("POST", "SignUp/" + competition + "/Orders?token=" + token, new JSONObject().put("ProjectKey", project)
                .put("Members", new JSONArray().put(member))).getJSONObject("Data").getString("Key");
    }

    /** Registers an account on the server and stores it as the app does after a login; returns the token. */
    protected static String loggedIn(String phone, String password) throws Exception {
        call("POST", "Accounts/SendVerificationCode", new JSONObject().put("CellNumber", phone).put("Event", "0"));
        String token = call("POST", "Accounts/Register", new JSONObject().put("CellNumber", phone)
                .put("Password", password).put("VerificationCode", ReplacementServer.lastCode(phone)))
                .getJSONObject("Data").getString("Token");
        UserInfo info = new UserInfo();
        info.setTelephone(phone);
        info.setPassword(password);
        info.setToken(token);
        new SharedService(RuntimeEnvironment.getApplication()).saveInfo(info);
        return token;
    }
}
