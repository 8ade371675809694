/*
 * Finds a working microphone recorder by trying sample rates, encodings and channel layouts until
 * an AudioRecord initializes, and uses it to test whether recording can really start. The caller
 * owns a recorder returned by findAudioRecord and must release it; IsMicrophoneAvailable releases
 * its own.
 */
package kvd.antispy;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

public class Microphone
{
    /**
     * Tried from the lowest rate upward, so the first rate that works wins.
     */
    private static int[] mSampleRates = new int[] { 8000, 11025, 22050, 44100 }; // частоты, с которыми опрашивается микрофон. Избыточность для совместимости с различными устройствами

    public AudioRecord findAudioRecord()
    {
        for (int rate : mSampleRates)
        {
            // Four rates times two encodings times two channel layouts makes at most 16 attempts.
            for (short audioFormat : new short[] { AudioFormat.ENCODING_PCM_8BIT, AudioFormat.ENCODING_PCM_16BIT })
            {
                for (short channelConfig : new short[] { AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO })
                {
                    try {
                        // Negative results are error codes for combinations the device does not
                        // support, so only a positive size goes on to build a recorder.
                        int bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);
                        if (bufferSize > 0)
                        {
                            AudioRecord recorder = null;
                            try {
                                // From Android Q the voice communication source is used; older
                                // versions use the plain microphone source.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                                    recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, rate, channelConfig, audioFormat, bufferSize);
                                else
                                    recorder = new AudioRecord(MediaRecorder.AudioSource.MIC , rate, channelConfig, audioFormat, bufferSize);

                                if (recorder != null && recorder.getState() == AudioRecord.STATE_INITIALIZED)
                                    return recorder;
                                // A recorder that failed to initialize is released before the next
                                // combination, so it does not keep native resources.
                                if (recorder != null) recorder.release();
                            } catch (IllegalArgumentException e) {
                                continue;
                            }
                        } // #endif (bufferSize > 0)
                    } catch (Exception e) {
                        continue;
                    }
                } // #end for channelConfig
            } // #end for audioFormat
        } // #end for rate

        // Null when none of the 16 combinations produced an initialized recorder.
        return null;
    }

    public boolean IsMicrophoneAvailable()
    {
        AudioRecord testAudio = findAudioRecord();

        // Starts as true, so a null result from findAudioRecord, or an IllegalStateException on
        // start, still returns true.
        boolean isAvailable = true;

        if (testAudio != null)
        {
            // A newly created recorder should be stopped; any other state is counted as
            // unavailable without trying to record.
            if (testAudio.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED )// остановлен
                isAvailable = false;
            else
            {
                try{

                    testAudio.startRecording(); // А это начали записывать звук в систему

                    // If recording did not actually start, the microphone is treated as held
                    // elsewhere.
                    if (testAudio.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
                        isAvailable = false;
                    testAudio.stop();
                }catch (IllegalStateException e)
                {
                    testAudio.release();
                    // Set to null so the release below does not run a second time on the same
                    // recorder.
                    testAudio = null;
                }
            }

            if(testAudio!= null) testAudio.release();
        }

        return isAvailable;
    }

} // #end class Microphone
