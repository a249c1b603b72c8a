/*
 * Starts ForegroundService and MusicService through the application, as the app does, and drives
 * each lifecycle with a Robolectric service controller. The foreground test checks the
 * notification's id, channel, texts, icon and tap target, the start mode, and that destroy removes
 * the notification. The music test replaces decoding with UniAppHostExample.decodeSilentClip and
 * advances the main looper past the 11 ms clip. It then expects the clip to be reopened, playback
 * to continue, no temp files to be added, and the player to be released on destroy.
 */
package com.talrabex.uniplugin_amap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FilenameFilter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.RuntimeEntryActivity;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the service as the app does and has Robolectric run the intent that was recorded. */
    private <T extends Service> ServiceController<T> start(Class<T> serviceClass) {
        app.startService(new Intent(app, serviceClass));
        // getNextStartedService takes back the intent that startService recorded, so the service
        // receives exactly that intent. create() runs only onCreate; onStartCommand is not run
        // here.
        return Robolectric.buildService(serviceClass, shadowOf(app).getNextStartedService()).create();
    }

    @Test
    public void foregroundServiceShowsTheLocationNotificationWhileItRuns() {
        ServiceController<ForegroundService> controller = start(ForegroundService.class);
        ForegroundService service = controller.get();
        NotificationManager manager = app.getSystemService(NotificationManager.class);

        // Because only onCreate has run, the id and notification read here must come from a
        // startForeground call made in onCreate.
        assertEquals(1001, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("ForegroundServiceMaple", notification.getChannelId());
        assertEquals("持续定位通知", manager.getNotificationChannel("ForegroundServiceMaple").getName());
        assertEquals("Locator", notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("正在持续定位", notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        // The drawable named "icon" is looked up by name, so the test does not depend on a
        // generated resource id.
        assertEquals(app.getResources().getIdentifier("icon", "drawable", app.getPackageName()),
                notification.getSmallIcon().getResId());
        // The PendingIntent's saved intent must name the runtime's entry activity, so tapping the
        // notification opens the app.
        assertEquals(RuntimeEntryActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // onStartCommand is called directly because start() never runs it. START_REDELIVER_INTENT
        // makes the system restart a killed service with its last intent.
        assertEquals(Service.START_REDELIVER_INTENT,
                service.onStartCommand(controller.getIntent(), 0, 1));
        assertEquals(1, shadowOf(manager).size());

        controller.destroy();
        // Destroying the service must cancel its notification, taking the count from 1 to 0.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void musicServiceLoopsTheSilentClipUntilItStops() {
        List<MediaPlayer> players = new ArrayList<>();
        // Must run before the service starts so that the create listener captures the player that
        // MusicService builds.
        int[] opened = UniAppHostExample.decodeSilentClip(players);
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        FilenameFilter clipFiles = (dir, name) -> name.startsWith("mute");
        // Counts temp files starting with "mute" beforehand, so the later check can show that
        // reopening the clip left none behind.
        int tempFiles = tmp.list(clipFiles).length;

        ServiceController<MusicService> controller = start(MusicService.class);
        MediaPlayer player = players.get(0);
        assertTrue(player.isPlaying());

        // 15 ms is past the reported 11 ms clip, so one completion occurs. One open at start plus
        // one reopen gives the expected count of 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
        assertEquals(2, opened[0]);
        assertTrue(player.isPlaying());
        assertEquals(tempFiles, tmp.list(clipFiles).length);

        controller.destroy();
        // END is the shadow state after release(), so destroy must release the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
