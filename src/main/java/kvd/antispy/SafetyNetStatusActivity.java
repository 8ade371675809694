/*
 * Activity that only shows the activity_safetynetinfo layout and has no behavior of its own.
 */
package kvd.antispy;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SafetyNetStatusActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safetynetinfo);
    }
}
