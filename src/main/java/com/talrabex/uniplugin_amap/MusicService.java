package com.talrabex.uniplugin_amap;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class MusicService extends Service {

    private MediaPlayer player;

    /**
     * player must already be constructed, because this only sets the data source and prepares it.
     * An IOException is only logged, and false tells the caller that the player is unprepared.
     */
    private boolean prepareSilentAudio() {
        try {
            byte[] silentAudio = Base64.decode("AAAAGGZ0eXBtcDQyAAAAAG1wNDFpc29tAAAAKHV1aWRcpwj7Mo5CBahhZQ7KCpWWAAAADDEwLjAuMTgzNjMuMAAAAG5tZGF0AAAAAAAAABAnDEMgBAIBAIBAIBAIBAIBAIBAIBAIBAIBAIBAIBAIBAIBAIBAIBAIBAIBAIBAIBAIBAIBAIBAIBAIBDSX5AAAAAAAAB9Pp9Pp9Pp9Pp9Pp9Pp9Pp9Pp9Pp9Pp9Pp9AAAC/m1vb3YAAABsbXZoZAAAAADeilCc3opQnAAAu4AAAAIRAAEAAAEAAAAAAAAAAAAAAAABAAAAAAAAAAAAAAAAAAAAAQAAAAAAAAAAAAAAAAAAQAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAMAAAHBdHJhawAAAFx0a2hkAAAAAd6KUJzeilCcAAAAAgAAAAAAAAIRAAAAAAAAAAAAAAAAAQAAAAABAAAAAAAAAAAAAAAAAAAAAQAAAAAAAAAAAAAAAAAAQAAAAAAAAAAAAAAAAAABXW1kaWEAAAAgbWRoZAAAAADeilCc3opQnAAAu4AAAAIRVcQAAAAAAC1oZGxyAAAAAAAAAABzb3VuAAAAAAAAAAAAAAAAU291bmRIYW5kbGVyAAAAAQhtaW5mAAAAEHNtaGQAAAAAAAAAAAAAACRkaW5mAAAAHGRyZWYAAAAAAAAAAQAAAAx1cmwgAAAAAQAAAMxzdGJsAAAAZHN0c2QAAAAAAAAAAQAAAFRtcDRhAAAAAAAAAAEAAAAAAAAAAAACABAAAAAAu4AAAAAAADBlc2RzAAAAAAOAgIAfAAAABICAgBRAFQAGAAACM2gAAjNoBYCAgAIRkAYBAgAAABhzdHRzAAAAAAAAAAEAAAABAAACEQAAABxzdHNjAAAAAAAAAAEAAAABAAAAAQAAAAEAAAAYc3RzegAAAAAAAAAAAAAAAQAAAF4AAAAUc3RjbwAAAAAAAAABAAAAUAAAAMl1ZHRhAAAAkG1ldGEAAAAAAAAAIWhkbHIAAAAAAAAAAG1kaXIAAAAAAAAAAAAAAAAAAAAAY2lsc3QAAAAeqW5hbQAAABZkYXRhAAAAAQAAAADlvZXpn7MAAAAcqWRheQAAABRkYXRhAAAAAQAAAAAyMDIyAAAAIWFBUlQAAAAZZGF0YQAAAAEAAAAA5b2V6Z+z5py6AAAAMVh0cmEAAAApAAAAD1dNL0VuY29kaW5nVGltZQAAAAEAAAAOABUA2rD/dVfYAQ==", Base64.DEFAULT);
            // The audio is written to a temp file because MediaPlayer cannot read from a byte
            // array directly. The player keeps its own copy of the descriptor, so the stream is
            // closed and the file deleted as soon as the data source is set.
            File temp = File.createTempFile("mute", ".mp3");
            temp.deleteOnExit();
            FileOutputStream fos = new FileOutputStream(temp);
            fos.write(silentAudio);
            fos.close();
            try (FileInputStream fis = new FileInputStream(temp)) {
                player.setDataSource(fis.getFD());
            } finally {
                temp.delete();
            }
            player.prepare();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    public void startSilentPlayback() {
        player = new MediaPlayer();
        // The stream type has to be set before prepare() for it to apply to this playback.
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        if (prepareSilentAudio())
            player.start();
        // Every completion resets the player and prepares it again, so the clip loops without end.
        // Each round writes the clip to a new temp file.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                player.reset();
                if (prepareSilentAudio())
                    player.start();
            }
        });
        // A partial wake lock keeps the CPU running while the screen is off. That use needs the
        // WAKE_LOCK permission.
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        startSilentPlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // player is created in onCreate, so it is never null at this point.
        player.release();
    }
}
