/*
 * Shows a short custom toast when the app's device admin rights are enabled or disabled.
 */
package kvd.antispy;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class MyDevicePolicyReceiver extends DeviceAdminReceiver
{
    @Override
    public void onDisabled(Context context, Intent intent)
    {

        // The message text comes from string resources, so it follows the device language.
        MyToast myToast = new MyToast(context);
        myToast.ShowToast(context.getResources().getString(R.string.str_admin_disabled), Toast.LENGTH_SHORT);
    }

    @Override
    public void onEnabled(Context context, Intent intent)
    {

        MyToast myToast = new MyToast(context);
        myToast.ShowToast(context.getResources().getString(R.string.str_admin_enabled), Toast.LENGTH_SHORT);
    }

}
