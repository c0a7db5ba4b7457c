/*
 * Builds a screen of sliders for the ring, notification, music, voice-call and alarm streams plus
 * a radio group for the ringer mode, all driven by one AudioManager. onCreate calls
 * setupVolumeControls, which loads each stream's current and maximum volume into its slider and a
 * "current/max" label, then registers listeners that write back to the system only when a drag
 * ends. The ring and notification sliders are tied to the ringer mode: applyRingerMode mirrors the
 * system mode into the radios and enables or disables those two sliders. The radio listener sets
 * the mode, asking through ensureNotificationPolicyAccess for the access that silent mode needs on
 * newer releases.
 */
package org.garvivo.android.pesonewbattery.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import org.garvivo.android.pesonewbattery.R;
import org.garvivo.android.pesonewbattery.ad.AdHelper;

public class VolumeActivity extends BaseActivity
{
    /**
     * Returns whether the app may switch the ringer to silent. Below Android 6.0 (API 23) there is
     * no such grant, so it returns true at once. Otherwise it asks NotificationManager, and when
     * access is missing it opens the system settings screen for that access, shows a long toast
     * and returns false so the caller can undo the radio choice; the user has to pick again after
     * granting.
     */
    private boolean ensureNotificationPolicyAccess()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return true;
        }

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager.isNotificationPolicyAccessGranted())
        {
            return true;
        }

        startActivity(new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
        Toast.makeText(this, R.string.permission_request, Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Syncs the radios and the two ringer-linked sliders to the system's current ringer mode.
     * Silent and vibrate both disable the ring and notification sliders, and any other mode is
     * treated as normal and enables them. It looks up the RadioGroup itself, so it can be called
     * both during setup and from inside the radio listener.
     */
    private void applyRingerMode(AudioManager audioManager, SeekBar seekBarRing, SeekBar seekBarNotification)
    {
        int ringerMode = audioManager.getRingerMode();
        RadioGroup radioGroup = findViewById(R.id.RadioGroup);

        int radioId;
        if(ringerMode == AudioManager.RINGER_MODE_SILENT)
        {
            seekBarRing.setEnabled(false);
            seekBarNotification.setEnabled(false);
            radioId = R.id.RadioSilent;
        }
        else if(ringerMode == AudioManager.RINGER_MODE_VIBRATE)
        {
            seekBarRing.setEnabled(false);
            seekBarNotification.setEnabled(false);
            radioId = R.id.RadioManner;
        }
        else
        {
            seekBarRing.setEnabled(true);
            seekBarNotification.setEnabled(true);
            radioId = R.id.RadioNormal;
        }
        // Once the checked-change listener is registered, check() fires it when the id changes, so
        // a call from inside the listener re-runs the branch for the restored id.
        radioGroup.check(radioId);
    }

    private void setupVolumeControls()
    {
        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.activity_volume);

        //画像をタップしたらActivityを終わる
        View imageViewBack = findViewById(R.id.ImageBack);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Activityを終了して前画面に戻る
                finish();
            }
        });

        // One AudioManager is captured as final and shared by all the listeners below.
        final AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);

        final SeekBar seekBarRing = findViewById(R.id.SeekBarVolumeRing);
        // The slider range is the stream's own 0..max, so each slider step is one volume index;
        // max is set before progress so the progress lands inside that range.
        seekBarRing.setMax(maxVolume);
        seekBarRing.setProgress(streamVolume);

        final TextView textVolumeRing = findViewById(R.id.TextVolumeRing);
        // The label reads current/max, for example 5/7 for index 5 of a stream whose maximum is 7.
        textVolumeRing.setText(streamVolume + "/" + maxVolume);

        streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        final int maxVolumeNotification = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);

        final SeekBar seekBarNotification = findViewById(R.id.SeekBarVolumeNotification);
        seekBarNotification.setMax(maxVolumeNotification);
        seekBarNotification.setProgress(streamVolume);

        final TextView textVolumeNotification = findViewById(R.id.TextVolumeNotification);
        textVolumeNotification.setText(streamVolume + "/" + maxVolumeNotification);

        seekBarRing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            // Last progress reported by onProgressChanged. fromUser is not checked, so
            // programmatic setProgress calls, such as the one in the notification listener, also
            // update it.
            private int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                this.progress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The volume is written once, when the drag ends, rather than on every step;
            // FLAG_PLAY_SOUND asks the system to play a sound at the new level.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                textVolumeRing.setText(this.progress + "/" + maxVolume);
                audioManager.setStreamVolume(AudioManager.STREAM_RING, this.progress, AudioManager.FLAG_PLAY_SOUND);

                // The notification stream is read back after the ring change in case the system
                // moved it along with the ring stream, so its slider and label keep matching the
                // system.
                int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                textVolumeNotification.setText(streamVolume + "/" + maxVolumeNotification);
                seekBarNotification.setProgress(streamVolume);
            }
        });

        seekBarNotification.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            private int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                this.progress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                textVolumeNotification.setText(this.progress + "/" + maxVolumeNotification);
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, this.progress, AudioManager.FLAG_PLAY_SOUND);

                // Mirror of the ring listener: the ring stream is read back in case the system
                // changed it together with the notification stream.
                int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                textVolumeRing.setText(streamVolume + "/" + maxVolume);
                seekBarRing.setProgress(streamVolume);
            }
        });

        streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        final int maxVolumeMusic = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        SeekBar seekBarMusic = findViewById(R.id.SeekBarVolumeMusic);
        seekBarMusic.setMax(maxVolumeMusic);
        seekBarMusic.setProgress(streamVolume);

        final TextView textVolumeMusic = findViewById(R.id.TextVolumeMusic);
        textVolumeMusic.setText(streamVolume + "/" + maxVolumeMusic);

        // Music, voice call and alarm are not tied to the ringer mode, so their listeners only
        // write their own stream and update their own label.
        seekBarMusic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            private int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                this.progress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                textVolumeMusic.setText(this.progress + "/" + maxVolumeMusic);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.progress, AudioManager.FLAG_PLAY_SOUND);
            }
        });

        streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        final int maxVolumeCall = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);

        final SeekBar seekBarCall = findViewById(R.id.SeekBarVolumeCall);
        seekBarCall.setMax(maxVolumeCall);
        seekBarCall.setProgress(streamVolume);

        final TextView textVolumeCall = findViewById(R.id.TextVolumeCall);
        textVolumeCall.setText(streamVolume + "/" + maxVolumeCall);

        seekBarCall.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            private int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                textVolumeCall.setText(this.progress + "/" + maxVolumeCall);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, this.progress, AudioManager.FLAG_PLAY_SOUND);
            }
        });

        streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        final int maxVolumeAlarm = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);

        final SeekBar seekBarAlarm = findViewById(R.id.SeekBarVolumeAlarm);
        seekBarAlarm.setMax(maxVolumeAlarm);
        seekBarAlarm.setProgress(streamVolume);

        final TextView textVolumeAlarm = findViewById(R.id.TextVolumeAlarm);
        textVolumeAlarm.setText(streamVolume + "/" + maxVolumeAlarm);

        seekBarAlarm.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            private int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                textVolumeAlarm.setText(this.progress + "/" + maxVolumeAlarm);
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, this.progress, AudioManager.FLAG_PLAY_SOUND);
            }
        });

        final RadioGroup radioGroup = findViewById(R.id.RadioGroup);
        // The initial sync runs before the radio listener is attached, so checking the matching
        // radio here does not write the ringer mode back to the system.
        applyRingerMode(audioManager, seekBarRing, seekBarNotification);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id)
            {
                if(id == R.id.RadioSilent)
                {
                    // Silent mode needs notification policy access; without it the radios are put
                    // back to the system's actual mode and nothing else changes.
                    if (!ensureNotificationPolicyAccess()) {
                        applyRingerMode(audioManager, seekBarRing, seekBarNotification);
                        return;
                    }

                    seekBarRing.setEnabled(false);
                    seekBarNotification.setEnabled(false);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    // The sliders are shown at 0 rather than read back from the system, and these
                    // setProgress calls also reset each listener's stored progress to 0.
                    seekBarRing.setProgress(0);
                    seekBarNotification.setProgress(0);
                    textVolumeRing.setText("0/" + maxVolume);
                    textVolumeNotification.setText("0/" + maxVolumeNotification);
                }
                else if(id == R.id.RadioManner)
                {
                    seekBarRing.setEnabled(false);
                    seekBarNotification.setEnabled(false);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    seekBarRing.setProgress(0);
                    seekBarNotification.setProgress(0);
                    textVolumeRing.setText("0/" + maxVolume);
                    textVolumeNotification.setText("0/" + maxVolumeNotification);
                    // A 250 ms vibration confirms the switch to vibrate mode.
                    Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(250L);
                }
                else
                {
                    seekBarRing.setEnabled(true);
                    seekBarNotification.setEnabled(true);
                    // In normal mode the stream volumes may differ from the zeros shown for silent
                    // or vibrate, so the code below reads them back from the system.
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

                    //実際に現在の音量をセットする
                    int ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                    int notificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                    seekBarRing.setProgress(ringVolume);
                    seekBarNotification.setProgress(notificationVolume);
                    textVolumeRing.setText(ringVolume + "/" + maxVolume);
                    textVolumeNotification.setText(notificationVolume + "/" + maxVolumeNotification);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        setupVolumeControls();
        // An AdHelper bound to this activity is created and shown once for each creation of the
        // activity.
        new AdHelper(this).show();
    }

    /*
     * Activityがポーズされたときに呼ばれます
     */
    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /*
     * Activityがレジュームされたときに呼ばれます
     */
    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
