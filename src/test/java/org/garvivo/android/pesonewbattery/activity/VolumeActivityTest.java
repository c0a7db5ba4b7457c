/*
 * Checks the volume screen against Robolectric's AudioManager: the text shown for each stream, the
 * stream write when a seek bar is released, and the ringer-mode radio group with its effect on the
 * ring and notification bars. setUp sets five stream volumes before building the activity, so
 * every test starts from ring 5, notification 4, music 9, call 3 and alarm 6 in normal ringer
 * mode.
 */
package org.garvivo.android.pesonewbattery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.garvivo.android.pesonewbattery.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VolumeActivityTest {
    private AudioManager audio;
    private VolumeActivity activity;
    private RadioGroup ringer;

    @Before
    public void setUp() {
        audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Volumes are set before the activity is built, so the texts checked right after setup
        // already reflect them.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 4, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 6, 0);
        activity = Robolectric.buildActivity(VolumeActivity.class).setup().get();
        ringer = activity.findViewById(R.id.RadioGroup);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private SeekBar bar(int id) {
        return activity.findViewById(id);
    }

    /**
     * Sets the progress, then calls onStopTrackingTouch directly, as lifting a finger would; the
     * tests expect the stream to be written at that point.
     */
    private void release(int id, int progress) {
        bar(id).setProgress(progress);
        shadowOf(bar(id)).getOnSeekBarChangeListener().onStopTrackingTouch(bar(id));
    }

    @Test
    public void showsEachStreamAsCurrentOverMaxAndBackCloses() {
        // Each text is the current volume over the stream's maximum; ring at 5 shows "5/" followed
        // by its max.
        assertEquals("5/" + audio.getStreamMaxVolume(AudioManager.STREAM_RING), text(R.id.TextVolumeRing));
        assertEquals("4/" + audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), text(R.id.TextVolumeNotification));
        assertEquals("9/" + audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), text(R.id.TextVolumeMusic));
        assertEquals("3/" + audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), text(R.id.TextVolumeCall));
        assertEquals("6/" + audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), text(R.id.TextVolumeAlarm));
        assertEquals(R.id.RadioNormal, ringer.getCheckedRadioButtonId());

        activity.findViewById(R.id.ImageBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void releasingABarWritesItsStreamAndTheRingBarRereadsNotification() {
        release(R.id.SeekBarVolumeMusic, 2);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Music's maximum here is 15, so progress 2 shows as 2/15.
        assertEquals("2/15", text(R.id.TextVolumeMusic));

        // Notification volume is changed outside the screen. Releasing the ring bar must reread
        // it, so its text becomes 1/7 and its bar moves to 1.
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 1, 0);
        release(R.id.SeekBarVolumeRing, 6);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals("1/7", text(R.id.TextVolumeNotification));
        assertEquals(1, bar(R.id.SeekBarVolumeNotification).getProgress());
    }

    @Test
    public void vibrateZeroesAndDisablesTheRingBarsAndBuzzesAndNormalBringsThemBack() {
        // RadioManner selects vibrate. Both the ring and notification bars drop to 0 and are
        // disabled, and the vibrator runs for 250 ms.
        ringer.check(R.id.RadioManner);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertFalse(bar(R.id.SeekBarVolumeRing).isEnabled());
        assertFalse(bar(R.id.SeekBarVolumeNotification).isEnabled());
        assertEquals(0, bar(R.id.SeekBarVolumeRing).getProgress());
        assertEquals("0/7", text(R.id.TextVolumeNotification));
        assertEquals(250L, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // Normal re-enables the bars and shows ring 5 and notification 4 again, the values from
        // setUp.
        ringer.check(R.id.RadioNormal);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertTrue(bar(R.id.SeekBarVolumeRing).isEnabled());
        assertEquals(5, bar(R.id.SeekBarVolumeRing).getProgress());
        assertEquals("4/7", text(R.id.TextVolumeNotification));
    }

    @Test
    public void silentAsksForNotificationPolicyAccessFirst() {
        // Without notification policy access, choosing silent opens the access settings screen.
        // The ringer stays normal and the group goes back to RadioNormal.
        ringer.check(R.id.RadioSilent);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(R.id.RadioNormal, ringer.getCheckedRadioButtonId());

        // Once access is granted, the same choice switches to silent, disables the ring bar and
        // shows 0/7.
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        ringer.check(R.id.RadioSilent);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertFalse(bar(R.id.SeekBarVolumeRing).isEnabled());
        assertEquals("0/7", text(R.id.TextVolumeRing));
    }
}
