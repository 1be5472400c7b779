/*
 * Plays a spoken test phrase using the pitch, speech rate and volume stored in preferences, so the
 * current text-to-speech settings can be heard. onCreate starts the TextToSpeech engine and wires
 * the check button. applySettings re-reads the three preference strings, raises the music stream
 * and posts message 100, whose handler calls speakTestPhrase 200 ms later. The music stream level
 * from before the test is kept in originalVolume and written back in onPause and onDestroy, which
 * also cancel any pending message.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageButton;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.storage.AppPreferences;

import java.util.Locale;

public class CallLogTtsSettingsTest extends Activity implements TextToSpeech.OnInitListener {

    private AudioManager audioManager;
    /**
     * Static, so every instance of this activity shares it; onInit sets its language to US English
     * once the engine reports success.
     */
    private static TextToSpeech tts;
    private Context context;
    private AppPreferences appPrefs;

    public final String volumeKey = "volume_settings";
    public final String speechRateKey = "speech_rate_key";
    public final String whatToSpeakKey = "what_to_speak";

    private String volumeValue;
    private String pitchValue;
    private String speechRateValue;
    private float speechRate;
    private float pitch;
    /**
     * Speaking is deferred through the main looper; message 100 is posted by applySettings and
     * removed in onPause and onDestroy.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: {
                    speakTestPhrase();
                }
                break;
            }
        }
    };

    /**
     * Replaced with the stream's real level each time applySettings runs, before the volume is
     * raised.
     */
    private int originalVolume = 7;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_layout);
        context = getApplicationContext();
        tts = new TextToSpeech(context, this);
        appPrefs = AppPreferences.getInstance(getApplicationContext());
        if (appPrefs != null) {
            volumeValue = appPrefs.getString(volumeKey, "10");
            pitchValue = appPrefs.getString("speech_pitch_key", "10");
            speechRateValue = appPrefs.getString(speechRateKey, "10");
        }

        ImageButton checkButton = (ImageButton) findViewById(R.id.check_settings);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applySettings();
            }
        });
    }

    /**
     * Stored values are tenths: "15" gives a pitch of 1.5 and "10" gives 1.0. Volume is parsed as
     * a whole stream index without trimming. A parse failure in any of the three resets all three
     * to pitch 1, rate 1 and volume 10, even if the others parsed.
     */
    protected void applySettings() {
        pitchValue = appPrefs.getString("speech_pitch_key", "10");
        volumeValue = appPrefs.getString(volumeKey, "10");
        speechRateValue = appPrefs.getString(speechRateKey, "10");
        int volumeInt = 10;
        try {
            pitch = Float.valueOf(pitchValue.trim()).floatValue();
            pitch = pitch / 10;
            speechRate = Float.valueOf(speechRateValue.trim()).floatValue();
            speechRate = speechRate / 10;
            volumeInt = Integer.parseInt(volumeValue);
        } catch (NumberFormatException ignored) {
            pitch = 1;
            speechRate = 1;
            volumeInt = 10;
        }
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Read before the change so that onPause and onDestroy can put the stream back.
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeInt, 0);
        handler.sendEmptyMessageDelayed(100, 200);
    }

    private void speakTestPhrase() {
        tts.setSpeechRate(speechRate);
        tts.setPitch(pitch);
        String text = "This is a Sound Test. Are You Able to Hear Properly";
        tts.speak(text, TextToSpeech.QUEUE_ADD, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (tts != null) {
            tts.stop();
        }
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
        }
        handler.removeMessages(100);
    }

    public void onDestroy() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
        }
        if (handler != null) {
            handler.removeMessages(100);
        }
        super.onDestroy();
    }

    @Override
    public void onInit(int result) {
        if (result == TextToSpeech.SUCCESS) {
            tts.setLanguage(Locale.US);
        }
    }
}
