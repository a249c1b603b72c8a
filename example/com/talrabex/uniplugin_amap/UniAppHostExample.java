package com.talrabex.uniplugin_amap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.UniAppHookProxy;

/**
 * The start: does the uni-app runtime's part for this plugin on Robolectric's Android. It calls
 * the hooks that the app's plugin registration names, starts both services as the app's script
 * would, prints what came of it and stops them. Run it with mvn -q test -Dtest=UniAppHostExample.
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHostExample {

    /** Creates each hooksClass of the app's plugin registration, as the runtime does. */
    static List<UniAppHookProxy> createHooks(Context context) throws Exception {
        String registration;
        // The registration is read from the app's assets; a missing file throws IOException and
        // stops the run before any hook is made.
        try (InputStream in = context.getAssets().open("dcloud_uniplugins.json")) {
            registration = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Every entry under nativePlugins needs a hooksClass string, or getString throws
        // JSONException.
        JSONArray plugins = new JSONObject(registration).getJSONArray("nativePlugins");
        List<UniAppHookProxy> hooks = new ArrayList<>();
        for (int i = 0; i < plugins.length(); i++) {
            String hooksClass = plugins.getJSONObject(i).getString("hooksClass");
            // The named class needs a no-argument constructor and must implement UniAppHookProxy,
            // or this throws.
            hooks.add((UniAppHookProxy) Class.forName(hooksClass).getDeclaredConstructor().newInstance());
        }
        return hooks;
    }

    /**
     * Robolectric's media player does not decode, so this answers as a device's decoder would:
     * the silent clip is 529 samples at 48 kHz, about 11 ms. It keeps each player that is
     * created and counts how often a clip is opened.
     */
    static int[] decodeSilentClip(List<MediaPlayer> players) {
        int[] opened = {0};
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            opened[0]++;
            // Each opened clip reports 11 ms duration and 0 ms preparation delay.
            return new ShadowMediaPlayer.MediaInfo(11, 0);
        });
        return opened;
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each hook gets onCreate and then onSubProcessCreate, in registration order.
        for (UniAppHookProxy hook : createHooks(app)) {
            hook.onCreate(app);
            hook.onSubProcessCreate(app);
            System.out.println("hooks called: " + hook.getClass().getName());
        }

        List<MediaPlayer> players = new ArrayList<>();
        int[] opened = decodeSilentClip(players);

        // startService only records the intent. The loop below drains them in start order, so
        // running.get(0) is ForegroundService.
        app.startService(new Intent(app, ForegroundService.class));
        app.startService(new Intent(app, MusicService.class));
        List<ServiceController<? extends Service>> running = new ArrayList<>();
        // getNextStartedService gives null once every recorded intent is taken.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> service =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // Flags 0 and start id 1, as for a first start.
            running.add(Robolectric.buildService(service, intent).create().startCommand(0, 1));
        }

        Service foreground = running.get(0).get();
        Notification notification = shadowOf(foreground).getLastForegroundNotification();
        System.out.println("foreground notification " + shadowOf(foreground).getLastForegroundNotificationId()
                + " on channel " + notification.getChannelId() + ": "
                + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        MediaPlayer player = players.get(0);
        System.out.println("silent clip playing: " + player.isPlaying());
        // Advancing the main looper clock lets the timed clip completions run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The first open is the start, so every later open is one loop.
        System.out.println("silent clip looped " + (opened[0] - 1) + " times in 100 ms, playing: "
                + player.isPlaying());

        // Destroying each service should remove its notification and release the player, which the
        // last two lines print.
        for (ServiceController<? extends Service> controller : running) {
            controller.destroy();
        }
        System.out.println("notifications left after stop: "
                + shadowOf(app.getSystemService(NotificationManager.class)).size());
        System.out.println("player released: " + (shadowOf(player).getState() == ShadowMediaPlayer.State.END));
    }
}
