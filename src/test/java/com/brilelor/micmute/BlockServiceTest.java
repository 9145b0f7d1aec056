/*
 * Checks the microphone-blocking service under Robolectric. Creating the service must put it in
 * the foreground with a notification on a non-silenced channel, mute the microphone, set
 * MainActivity.running, show a toast and collect the recorder's output in its in-memory buffer.
 * Destroying it must undo the mute, clear the flag and release the recorder. A shadow
 * MediaRecorder writes a fixed block of bytes into the recorder's output descriptor on start, so
 * the service's reader has data to collect.
 */
package com.brilelor.micmute;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BlockServiceTest.RecordingMediaRecorder.class)
public class BlockServiceTest {
    /** More than the 16384 bytes that one read of the pipe takes. */
    static final byte[] AUDIO = Arrays.copyOf("#!AMR\n".getBytes(), 20000);

    /** A recorder that writes AUDIO into its output when it starts, as the microphone would. */
    @Implements(MediaRecorder.class)
    public static class RecordingMediaRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            // Calling the shadow's own start first keeps its state tracking, which the destroy
            // test relies on when it checks for STATE_RELEASED.
            super.start();
            try {
                // The descriptor is the one the service gave the recorder as its output, so these
                // bytes reach the service exactly as recorded audio would.
                new FileOutputStream(getOutputFileDescriptor()).write(AUDIO);
            } catch (IOException e) {
                // start() cannot declare the checked IOException, so it is rethrown as a test
                // failure.
                throw new AssertionError(e);
            }
        }
    }

    private final AudioManager audio =
            (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);

    @Before
    public void reset() {
        // The running flag is static and would otherwise keep whatever value an earlier test left,
        // which could let the running assertions pass without the service setting it.
        MainActivity.running = false;
    }

    @Test
    public void createMutesInTheForegroundAndRecords() throws InterruptedException {
        blockservice service = Robolectric.buildService(blockservice.class).create().get();
        // Id 4 and channel "MicMuter" are the values the service is expected to use; the
        // importance check confirms the channel was not created silenced.
        assertEquals(4, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("MicMuter", notification.getChannelId());
        assertNotNull(notification.getSmallIcon());
        assertNotEquals(NotificationManager.IMPORTANCE_NONE, service.getSystemService(NotificationManager.class)
                .getNotificationChannel(notification.getChannelId()).getImportance());
        assertTrue(audio.isMicrophoneMute());
        assertTrue(MainActivity.running);
        assertEquals("MUTED", ShadowToast.getTextOfLatestToast());
        assertEquals(MediaRecorder.OutputFormat.AMR_NB, shadowOf(service.recorder).getOutputFormat());

        // The pipe is read on a background thread: wait for it to take all of AUDIO.
        for (int wait = 0; wait < 100 && service.byteArrayOutputStream.size() < AUDIO.length; wait++) {
            Thread.sleep(50);
        }
        assertArrayEquals(AUDIO, service.byteArrayOutputStream.toByteArray());
    }

    @Test
    public void destroyUnmutesAndStartIsSticky() {
        ServiceController<blockservice> controller = Robolectric.buildService(blockservice.class).create();
        // A null intent is what a sticky restart delivers, so onStartCommand must cope with it as
        // well as returning START_STICKY.
        assertEquals(Service.START_STICKY, controller.get().onStartCommand(null, 0, 1));
        controller.destroy();
        assertFalse(audio.isMicrophoneMute());
        assertFalse(MainActivity.running);
        // controller.get() still returns the destroyed instance, whose recorder field lets the
        // test check the release.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(controller.get().recorder).getState());
    }
}
