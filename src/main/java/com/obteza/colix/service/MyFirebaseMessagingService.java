/*
 * Turns incoming Firebase messages into system notifications. For each payload, showNotification
 * fills the notificationBuilder field and sendNotification then ensures the channel exists and
 * posts the built notification, so the two calls must run in that order. A message with both a
 * data payload and a notification payload is posted twice under the same id, and the second
 * replaces the first. A new token is passed to RegistrationTask only when an earlier ID is stored
 * in the preferences.
 */
package com.obteza.colix.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obteza.colix.Colix;
import com.obteza.sqytrace.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Objects;

import unnamed.ChannelFactory;
import unnamed.ColixAppState;
import unnamed.HttpRequestHelper;
import unnamed.PreferencesProvider;
import unnamed.RegistrationTask;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Set by showNotification and read by sendNotification; calling sendNotification before any
     * showNotification fails on null.
     */
    public NotificationCompat.Builder notificationBuilder;

    public final SharedPreferences  preferences;

    /**
     * Taken from the "config_sonnerie" preference, or the system default notification sound, once
     * per service instance in the constructor.
     */
    public final String ringtoneUri;

    public MyFirebaseMessagingService() {

        this.preferences = PreferencesProvider.get(Colix.instance);

        this.ringtoneUri = preferences.getString(
                "config_sonnerie",
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()
        );

    }

    /**
     * Builds, without posting, a notification on the "colix_channel_id" channel whose title is the
     * app name, a colon and the given title.
     */
    public final void showNotification(final String titre, final String message, final String urlImage) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "colix_channel_id");

        final int icon = R.mipmap.ic_stat_ic_notification;

        builder.setSmallIcon(icon);

        builder.setContentTitle(Colix.instance.getString(R.string.app_name) + ": " + titre);

        builder.setContentText(message);

        builder.setAutoCancel(true);



        // The default stream, with the audio attributes of a notification sound (sonification).
        builder.setSound(Uri.parse(ringtoneUri));

        builder.setWhen(System.currentTimeMillis());

        notificationBuilder = builder;

        // In this pattern the first value is the initial delay, then on and off times alternate:
        // wait 2 s, vibrate 2 s, pause 2 s, vibrate 2 s, pause 2 s.
        if (preferences.getBoolean("config_vibrate", false)) {
            notificationBuilder.setVibrate(new long[]{2000, 2000, 2000, 2000, 2000});
        }

        // The image is downloaded synchronously on the calling thread; if no stream is returned,
        // no large icon is set.
        if (urlImage != null && !urlImage.isEmpty()) {
            InputStream in = openLogoStream(urlImage);
            if (in != null) {
                Bitmap image = BitmapFactory.decodeStream(in);
                notificationBuilder.setLargeIcon(image);
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        } else {
            // Without an image URL, the app's notification icon is used; the cast requires it to
            // load as a BitmapDrawable.
            Resources resources = getResources();
            Drawable drawable = resources.getDrawable(R.mipmap.ic_stat_ic_notification, null);
            Objects.requireNonNull(drawable);
            notificationBuilder.setLargeIcon(((BitmapDrawable) drawable).getBitmap());
        }

        // Messages longer than 15 characters get BigTextStyle, so the full text shows when the
        // notification is expanded.
        if (message.length() > 15) {
            final NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
            textStyle.bigText(message);
            notificationBuilder.setStyle(textStyle);
        }

    }

    /**
     * Fetches the logo from the app server, adding the given value to the query string. It returns
     * an open stream that the caller must close, or null on any exception.
     */
    public final InputStream openLogoStream(String logo) {
        try {
            final HttpURLConnection connection = (HttpURLConnection) (new URL(HttpRequestHelper.server() + "/my_accueil.php?aff0=image&tbl=logo&image=" + logo).openConnection());
            return connection.getInputStream();
        } catch (Exception ex) {
            getString(R.string.app_name);
        }
        return null;
    }

    /**
     * Notification channels exist only from API 26, so the channel is created only there before
     * posting. The fixed id 0 makes each new notification replace the previous one.
     */
    public final void sendNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Android 12+
                NotificationChannel channel =
                        ChannelFactory.create();
                manager.createNotificationChannel(channel);
            } else {
                // Android 8 - 11
                NotificationChannel channel =
                        ChannelFactory.create();
                manager.createNotificationChannel(channel);
            }
        }
        manager.notify(0, notificationBuilder.build());
    }


    /**
     * Skips empty tokens, and does nothing when no earlier "config_googleID" is stored. Otherwise
     * it sends the old ID together with the new token.
     */
    @Override
    public final void onNewToken(String token) {
        super.onNewToken(token);
        if (token == null || token.isEmpty()) {
            return;
        }
        final String oldToken = preferences.getString("config_googleID", "");
        if (!oldToken.isEmpty()) {
            final RegistrationTask task = new RegistrationTask();
            task.regId = oldToken;
            task.fcmToken = token;
            task.execute(null);
        }
    }

    @Override
    public final void onMessageReceived(@NonNull RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);

        // Data payload: missing "titre" or "message" keys fall back to default French texts.
        if (!remoteMessage.getData().isEmpty()) {
            remoteMessage.getFrom();
            Map<String, String> extras = remoteMessage.getData();
            extras.toString();
            final String image = extras.get("image");
            showNotification(
                    extras.containsKey("titre") ? extras.get("titre") : "Nouveau message",
                    extras.containsKey("message") ? extras.get("message") : "Vous avez reçu un nouveau message.",
                    image);
            sendNotification();
        }

        // Notification payload: null fields fall back to defaults, and a null image URL leads to
        // the app icon being used.
        if (remoteMessage.getNotification() != null) {
            remoteMessage.getNotification().getBody();
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            showNotification(
                    notification.getTitle() != null ? notification.getTitle() : "Nouvelle notification",
                    notification.getBody() != null ? notification.getBody() : "Vous avez reçu une nouvelle notification.",
                    notification.getImageUrl() != null ? notification.getImageUrl().toString() : null
            );
            sendNotification();
        }

        remoteMessage.getFrom();

    }

}
