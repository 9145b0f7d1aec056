/*
 * Foreground service that mutes the microphone through AudioManager when created and unmutes it
 * when destroyed. onCreate posts the foreground notification first, on a channel from API 26 on.
 * It then sets MainActivity.running, mutes, and calls MicRecorder. MicRecorder starts a
 * MediaRecorder that writes AMR_NB audio into a pipe, and a background thread drains that pipe
 * into byteArrayOutputStream. onDestroy unmutes, stops the recorder and always releases it.
 */
package com.brilelor.micmute;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class blockservice extends Service {
    MediaRecorder recorder;
    /**
     * Holds every recorded byte for as long as the service runs; only the reader thread started in
     * MicRecorder writes to it.
     */
    ByteArrayOutputStream byteArrayOutputStream;

    Intent KillServiceIntent;
    public blockservice() {
    }
    AudioManager audioManager;

    @Override
    public void onCreate() {
        super.onCreate();

        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        // Below API 26, tapping the notification or its action broadcasts "TurnOff" to
        // MyDevicePolicyReceiver, whose onReceive stops this service.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            System.out.println("------------------------------- older than o sdk");

            Intent turnOffIntent= new Intent(this, MyDevicePolicyReceiver.class);

            turnOffIntent.setAction("TurnOff");
            turnOffIntent.putExtra("android.intent.extra.NOTIFICATION_ID", 0);
            PendingIntent turnOffPendingIntent = PendingIntent.getBroadcast(this, 0,
                    turnOffIntent, 0);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, "micmute")
                            .setSmallIcon(R.drawable.serviceicon)
                            .setContentTitle("MicMute")
                            .setContentText("Tap to turn on mic")
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setContentIntent(turnOffPendingIntent)
                            .addAction(R.drawable.serviceicon, "Tap to turn on microphone", turnOffPendingIntent);


            try {
                // Foreground notification ids must be nonzero. A failure here is only logged, and
                // muting still goes ahead below.
                startForeground(1337, notificationBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Two channels are created. The notification uses "MicMuter", whose importance is
            // IMPORTANCE_LOW: a service's notification may not go to a channel of IMPORTANCE_NONE.
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            String NOTIFICATION_CHANNEL_ID = "MicMuter";
            String channelName = "MuteChanel";
            String channelDescription = "for muting";
            int importance = NotificationManager.IMPORTANCE_LOW;


            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
            notificationChannel.setDescription(channelDescription);
            notificationManager.createNotificationChannel(notificationChannel);

                String id = "MicMute";
                CharSequence name = "Muter";
                int importance2 = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(id, name, importance2);

                notificationManager.createNotificationChannel(mChannel);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                            .setSmallIcon(R.drawable.serviceicon)
                            .setOngoing(true)
                            .setContentTitle("MicMute")
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setCategory(Notification.CATEGORY_SERVICE);

            Notification notification = notificationBuilder.build();
            // Reached during onCreate, which satisfies the platform rule that a service started
            // with startForegroundService must call startForeground promptly.
            startForeground(4, notification);
        }
        else {

            startForeground(3, new Notification());
        }
        // The flags are set only after the foreground step. MainActivity reads running to choose
        // the mic icon and the branch of its click handler.
        MainActivity.running = true;
        MainActivity.ButtonText = "unmute";
        // Sets the platform's microphone mute state; onDestroy clears it.
        audioManager.setMicrophoneMute(true);
        System.out.println("muted");
        MicRecorder();
    }


    public void createChannel(NotificationManager notificationManager) {
    }


    @Override
    public IBinder onBind(Intent intent) {
    return null;
}


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // The mic is unmuted first, so it is restored even when byteArrayOutputStream or
            // recorder is null and a later line throws. running and ButtonText are reset only when
            // recorder.stop() returns normally.
            audioManager.setMicrophoneMute(false);
            byteArrayOutputStream.flush();
            recorder.stop();
            MainActivity.running = false;
            MainActivity.ButtonText = "Mute";
            System.out.println("ondestroy DISTROYED!");
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Runs whatever happened above, and frees the recorder whenever one was created.
            if (recorder != null) recorder.release();
        }
    }


    // Records microphone audio through a pipe into an in-memory buffer
    public void MicRecorder(){
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            // createPipe returns the read end at index 0 and the write end at index 1.
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
            ParcelFileDescriptor readPFD= new ParcelFileDescriptor(pipe[0]);
            ParcelFileDescriptor writePFD= new ParcelFileDescriptor(pipe[1]);

            // Closing this stream also closes readPFD, which the reader thread does once it
            // reaches end of stream.
            final InputStream inputStream = new ParcelFileDescriptor.AutoCloseInputStream(readPFD);

            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            // The recorder writes its encoded output to the pipe's write end instead of to a file.
            recorder.setOutputFile(writePFD.getFileDescriptor());

            // prepare must come after the source, format, encoder and output are set, and before
            // start. An IOException from it skips the toast and the reader thread.
            recorder.prepare();
            recorder.start();
            // The recorder holds its own copy of the write end, so EOF comes once it stops.
            writePFD.close();
            System.out.println("recording audio to array");
            Toast.makeText(getApplicationContext(), "MUTED", Toast.LENGTH_SHORT).show();

            // A background thread reads the pipe into the buffer, up to 16384 bytes at a time,
            // until the recorder's end is closed.
            new Thread(new Runnable() {
                public void run() {

                    int read = 0;
                    byte[] data = new byte[16384];
                    try {
                        // read returns -1 only at end of stream. Any other count, even 0, is
                        // appended, so the buffer keeps growing for as long as the recorder
                        // writes.
                        while ((read = inputStream.read(data, 0, data.length)) != -1) {
                            byteArrayOutputStream.write(data, 0, read);
                        }
                        System.out.println("daata length " + read);
                        System.out.println("recording audio being flushed");
                        byteArrayOutputStream.flush();
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
