package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's AppCompatActivity, which is served only as an AAR that
 * cannot be linked here: a plain android.app.Activity.
 */
public class AppCompatActivity extends Activity {
}
