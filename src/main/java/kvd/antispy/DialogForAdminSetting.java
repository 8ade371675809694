/*
 * Opens the system prompt that asks the user to grant device administrator rights, then closes
 * itself at once without showing a layout of its own.
 */
package kvd.antispy;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class DialogForAdminSetting extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Geräteadministrator-Rechte für MyDevicePolicyReceiver anfragen:
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, MyDevicePolicyReceiver.class));
        startActivity(intent);

        // Finishing right after launching keeps this empty activity off the back stack, so the
        // user returns to the previous screen once the system dialog closes.
        finish();
    }
}
