// Stand-in for the Android support library's AppCompatActivity (appcompat-v7), which no registry here
// serves: the game uses nothing of it beyond Activity.
package android.support.v7.app;

import android.app.Activity;

/**
 * Unlike appcompat's class, this adds nothing to Activity.
 */
public class AppCompatActivity extends Activity {
}
