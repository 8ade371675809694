package kvd.antispy;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

/**
 * onHandleIntent runs on the worker thread and stays in its loop while the total block setting is
 * on. Later intents queue up behind it.
 */
public class MicrophoneBlockService extends IntentService
{
    Setting setting = null;
    boolean feature_mic = false;

    public MicrophoneBlockService()
    {
        super("KvdAntiSpyServiceBlockMicrophone");
    }

    /**
     * Lets a bound client reach this instance, for example to call ActualizeRunStatus.
     */
    private final IBinder mBinderMic = new ListenerBinderMic();

    public class ListenerBinderMic extends Binder
    {
        MicrophoneBlockService getService() { return MicrophoneBlockService.this; } // возврат этого сервиса
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinderMic;
    }


    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * Changes only the in-memory setting and does not save it. Both loops re-read it on every
     * pass, so passing false ends them.
     */
    void ActualizeRunStatus(boolean bool)
    {
        setting.SetMICtotalblock(bool);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent)
    {
        // The same object is reused across intents and reopened each time, so the saved state is
        // picked up.
        if(setting == null)
            setting = new Setting();
        setting.Open(getApplicationContext());

        // есть ли микрофон на телефоне?
        feature_mic = getBaseContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);

        // Waits in 100 ms steps until the microphone probe succeeds, the device has no microphone,
        // or blocking is turned off.
        Microphone microphone = new Microphone();
        // при включении постоянной блокировки микрофона считается, что 1) он показывает, что включена микрофон у кого-то из приложений, 2) пользователь был предупрежден о последствиях (программных ошибках в том числе из-за блокировки микрофона)
        // перед началом работы надо убедиться, что микрофон не используется. Используется - ждем
        while(!microphone.IsMicrophoneAvailable() && feature_mic && setting.getMICtotalblock())
        {
            ServiceFromNotification.Pause(100);
        }

        AudioManager audiomanager = null;
        // From Android Q, blocking relies on the capture policy and muting instead of holding a
        // recorder.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            if (audiomanager != null)
                audiomanager.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_NONE);
        }

        while(feature_mic && setting.getMICtotalblock())   // постоянно проверяем режим микрофона. Если работает какое-то приложение и мы не можем монопольно занять микрофон, то просим его выключить
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                // Mute is reapplied every 500 ms, but not during a call.
                if(audiomanager!= null && audiomanager.getMode() != AudioManager.MODE_IN_CALL)
                {
                    if (audiomanager != null)
                        audiomanager.setMicrophoneMute(true);
                }
            }
            else
            {
                // Before Q, blocking works by holding the recorder. One hold lasts at most 600 ×
                // 500 ms = 300 s. The recorder is then released and taken again on the next pass.
                AudioRecord test = new Microphone().findAudioRecord();

                if(test != null)
                {
                    try{

                        if (test.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED)  // уже был остановлен, как мы хотели
                        {
                            test.startRecording();

                            if (test.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) // микрофон занят нами - удерживаем его, пока включена блокировка
                            {
                                int maxcount = 600;
                                int count = 0;

                                while(setting.getMICtotalblock() && count ++ < maxcount) // 5 минут
                                    ServiceFromNotification.Pause(500);
                            }
                            test.stop();
                        }
                    }catch (IllegalStateException e)
                    {
                        test.release();
                        test = null;
                    }
                    if(test != null) test.release();

                } // #end if(test != null)
            } // #end else
            ServiceFromNotification.Pause(500);

        } // #end while(...)

        // Unmutes on exit so that the microphone is not left muted once blocking stops.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            if (audiomanager != null)
                audiomanager.setMicrophoneMute(false);        // отменяем приглушение микрофона всех устройств покидаем сервис
        }
    }

}
