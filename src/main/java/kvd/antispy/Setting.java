/*
 * Holds eleven on/off settings and persists them in a private app file as eleven bytes, one per
 * flag, with 1 for true and 0 for false. Callers construct a Setting, call Open to load the file
 * over the constructor defaults, change flags through the setters and call Save. Open writes the
 * current values out when the file does not exist yet. Both methods drop IO errors without telling
 * the caller.
 */
package kvd.antispy;

import android.content.Context;
import android.os.Build;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Setting {
    /**
     * Defaults, kept when the file is missing or unreadable: every check on except NET and LED,
     * start status on, nothing blocked.
     */
    Setting()
    {
        MIC_check=true;
        CAM_check=true;
        GPS_check=true;
        NET_check=false;
        LED_check=false;
        NOTIFICATION_check=true;
        start_status=true;
        MIC_total_block=false;
        CAM_total_block=false;
        GPS_total_block=false;
        NET_total_block=false;
    }

    /**
     * Parameter order is not field order: the four block flags come before led, notification and
     * start.
     */
    Setting(boolean mic, boolean cam, boolean gps, boolean net, boolean micbl, boolean cambl, boolean gpsbl, boolean netbl, boolean led, boolean notification, boolean start)
    {
        MIC_check=mic;
        CAM_check=cam;
        GPS_check=gps;
        NET_check=net;
        LED_check=led;
        NOTIFICATION_check=notification;
        start_status=start;
        MIC_total_block=micbl;
        CAM_total_block=cambl;
        GPS_total_block=gpsbl;
        NET_total_block=netbl;
    }

    boolean MIC_check;
    boolean CAM_check;
    boolean GPS_check;
    boolean NET_check;
    boolean LED_check;
    boolean NOTIFICATION_check;
    boolean start_status;

    boolean MIC_total_block;
    boolean CAM_total_block;
    boolean GPS_total_block;
    boolean NET_total_block;

    boolean getMICcheck()
    {
        return MIC_check;
    }
    void SetMICcheck(boolean st)
    {
        MIC_check=st;
    }
    boolean getGPScheck()
    {
        return GPS_check;
    }
    void SetGPScheck(boolean st)
    {
        GPS_check=st;
    }
    boolean getNETcheck()
    {
        return NET_check;
    }
    void SetNETcheck(boolean st)
    {
        NET_check=st;
    }
    boolean getCAMcheck()
    {
        return CAM_check;
    }
    void SetCAMcheck(boolean st)
    {
        CAM_check=st;
    }

    boolean getLEDcheck()
    {
        return LED_check;
    }
    void SetLEDcheck(boolean st)
    {
        LED_check = st;
    }
    void SetStartStatus(boolean st)
    {
        start_status = st;
    }
    boolean GetStartStatus()
    {
        return start_status;
    }
    boolean getNOTIFICATIONcheck()
    {
        return NOTIFICATION_check;
    }
    void SetNOTIFICATIONcheck(boolean st)
    {
        NOTIFICATION_check=st;
    }

    boolean getMICtotalblock()
    {
        // Only the getter hides the flag on Q and above; the setter still stores it and Save still
        // writes it.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) return false;//не сработает блокировка микрофона
        return MIC_total_block;
    }
    void SetMICtotalblock(boolean st)
    {
        MIC_total_block=st;
    }

    boolean getCAMtotalblock()
    {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) return false;//не сработает блокировка камеры
        return CAM_total_block;
    }
    void SetCAMtotalblock(boolean st)
    {
        CAM_total_block=st;
    }

    boolean getGPStotalblock()
    {
        return GPS_total_block;
    }
    void SetGPStotalblock(boolean st)
    {
        GPS_total_block=st;
    }

    boolean getNETtotalblock()
    {
        return NET_total_block;
    }
    void SetNETtotalblock(boolean st)
    {
        NET_total_block=st;
    }

    /**
     * Relative name inside the app's private files directory, used by both openFileInput and
     * openFileOutput.
     */
    static final String path="kvdantispysetting.txt";

    public void Open(Context context)
    {
        try {
            FileInputStream inputStream = context.openFileInput(path);
            try {
                // Byte positions are 0 MIC, 1 CAM, 2 GPS, 3 LED, 4 NOTIFICATION, 5 start, 6 to 8
                // MIC/CAM/GPS block, 9 NET check and 10 NET block, and Save must keep this order.
                // If the single read returns fewer than 11 bytes, the rest stay 0 and those flags
                // become false.
                byte[] flgs = new byte[11];
                inputStream.read(flgs);
                inputStream.close();

                // Any byte other than 1 reads as false; a stored 2, for example, gives false.
                MIC_check=flgs[0]==1;
                CAM_check=flgs[1]==1;
                GPS_check=flgs[2]==1;
                LED_check=flgs[3]==1;
                NOTIFICATION_check=flgs[4]==1;
                start_status=flgs[5]==1;
                MIC_total_block=flgs[6]==1;
                CAM_total_block=flgs[7]==1;
                GPS_total_block=flgs[8]==1;
                NET_check=flgs[9]==1;
                NET_total_block=flgs[10]==1;


            } catch (IOException ee)
            {
                // After a read error the fields keep their earlier values, normally the
                // constructor defaults.
                try { inputStream.close(); } catch (IOException e) { }
            }
        } catch (FileNotFoundException eee)
        {
            // Missing file: the current values, normally the defaults, are written so that the
            // next Open finds a file.
            Save(context);
        }
    }

    public void Save(Context context)
    {
        // Same eleven-byte order that Open reads.
        byte[] flags={(byte)(MIC_check?1:0),(byte)(CAM_check?1:0),(byte)(GPS_check?1:0),(byte)(LED_check?1:0),(byte)(NOTIFICATION_check?1:0),(byte)(start_status?1:0)
                ,(byte)(MIC_total_block?1:0),(byte)(CAM_total_block?1:0),(byte)(GPS_total_block?1:0),(byte)(NET_check?1:0),(byte)(NET_total_block?1:0)};

        try {
            // MODE_PRIVATE replaces the old contents; a failure to open or write is swallowed and
            // the caller gets no signal.
            FileOutputStream outputStream_sc = context.openFileOutput(path, Context.MODE_PRIVATE);
            try {
                outputStream_sc.write(flags);
                outputStream_sc.close();
            }
            catch (IOException ex)
            { try { outputStream_sc.close(); } catch (IOException e) { } }
        }
        catch (IOException ee) { }
    }
}
