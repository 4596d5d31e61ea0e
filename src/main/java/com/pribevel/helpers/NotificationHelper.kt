/*
 * Posts app notifications on one shared channel: createChannel registers it, and buildNotification
 * starts a builder for it.
 */
package com.pribevel.helpers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import com.pribevel.fourpicturesquiz.R

object NotificationHelper {
    const val CHANNEL_ID = "pribevel_channel"

    fun createChannel(context: Context) {
        // Creating a channel that already exists only updates its name; IMPORTANCE_HIGH lets its
        // notifications appear as heads-up.
        val channel = NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
        context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
    }

    /**
     * Returns an unbuilt builder; the caller finishes, builds and posts it.
     */
    fun buildNotification(context: Context, title: String, text: String): NotificationCompat.Builder =
        NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(R.drawable.ic_notification)
}
