/*
 * Builds a toast from a custom layout with a fixed yellow icon and the given message, shown near
 * the bottom center of the screen. The last toast shown is kept so that StopShow can cancel it.
 */
package kvd.antispy;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class MyToast
{
    Context context = null;
    Toast toast = null;

    public MyToast(Context context){this.context = context;}

    void ShowToast(String message, int duration)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.notification_mic_toast, null);
        ImageView image = layout.findViewById(R.id.image);
        image.setImageResource(R.drawable.smlu_yellow);
        TextView text = layout.findViewById(R.id.text);
        text.setText(message);

        // Each call replaces the stored toast, so StopShow can cancel only the most recent one.
        toast = new Toast(context);

        toast.setDuration(duration);
        toast.setView(layout);
        // Horizontally centered at the bottom, raised 350 pixels from the bottom edge.
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 350);
        toast.show();
    }

    void StopShow()
    {
        // Does nothing if ShowToast has not been called yet.
        if(toast != null) toast.cancel();
    }
}
