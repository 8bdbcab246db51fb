/*
 * Turns each incoming Firebase data message into a system notification. onMessageReceived wraps
 * the message's data map in a JSONObject and passes it to showNotification. That method ensures
 * the channel exists and builds a tap intent that opens DashboardActivity with the whole payload
 * as a "json" extra. It then optionally downloads an image for a big-picture style and posts the
 * result. A refreshed token is only logged.
 */
package com.zentevik.service

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import com.zentevik.R
import com.zentevik.ui.dashboard.DashboardActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.io.IOException
import java.io.InputStream
import java.net.URL
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class MyFirebaseMessagingService: FirebaseMessagingService() {

    /**
     * Written from the "image" URL just before it is read in the same showNotification call.
     */
    private var notificationImage: Bitmap? = null

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Timber.d("FireBase token refreshed : $token")
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        println("------------notification-------- $message")
        Timber.d(message.data.toString())

        // A JSONException from anywhere in showNotification lands here, so that message posts no
        // notification. A payload with no "title" key is one such case.
        try {
            val data = message.data
            val jsonObject = JSONObject(data)
            Timber.d("firebseData$jsonObject")
            showNotification(jsonObject)

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun showNotification(jsonObject: JSONObject) {

        // A missing "body" becomes an empty string, while "title" below has no such default.
        val body = if(jsonObject.has("body")){jsonObject.getString("body")}else{""}

        val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android 8.0. The builder below posts to the same
        // "my_channel_01" id, so both strings must stay equal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            @SuppressLint("WrongConstant")
            val importance: Int = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel("my_channel_01", "my_channel", importance)
            mChannel.enableLights(true)
            mChannel.lightColor = Color.RED
            mChannel.enableVibration(true)
            mChannel.setShowBadge(true)
            mNotificationManager.createNotificationChannel(mChannel)
        }

        val intent = Intent(applicationContext, DashboardActivity::class.java).apply {
            putExtra("json", jsonObject.toString())
            // The extra carries the full payload so DashboardActivity can route by its "type".
            // With these flags a tap clears the app's task and starts the activity fresh, so it
            // sees the payload in onCreate.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }

        val stackBuilder = TaskStackBuilder.create(this)
        stackBuilder.addParentStack(DashboardActivity::class.java)
        stackBuilder.addNextIntent(intent)

        // The request code is always 1 and FLAG_UPDATE_CURRENT is set, so each message overwrites
        // the extras of the one shared PendingIntent. FLAG_IMMUTABLE is required from Android 12 on.
        val pendingIntent = PendingIntent.getActivity(applicationContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val notificationBuilder = NotificationCompat.Builder(this, "my_channel_01").apply {
            // getString throws when "title" is absent, which ends this call before anything is
            // posted.
            setContentTitle("${jsonObject.getString("title")}")
            setContentText("$body")
            setContentIntent(pendingIntent)
            setSmallIcon(R.drawable.notification_logo)
            setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            setAutoCancel(true)
            setColor(ContextCompat.getColor(this@MyFirebaseMessagingService, R.color.green_ff_60))

        }
        val bigPicStyle =  NotificationCompat.BigPictureStyle()
        try {
            // The image is fetched synchronously, so the notification is posted only after the
            // download finishes or fails. An IOException leaves a plain text notification.
            if (jsonObject.has("image")){
                val url = URL(jsonObject.getString("image"))
                val image: InputStream = url.content as InputStream
                notificationImage = image.use { BitmapFactory.decodeStream(it) }
                bigPicStyle.bigPicture(notificationImage)
                // With no large icon in the expanded style, the expanded view shows the picture
                // alone, while the collapsed view keeps it as a thumbnail.
                bigPicStyle.bigLargeIcon(null as Bitmap?)
                notificationBuilder.setLargeIcon(notificationImage)
                notificationBuilder.setStyle(bigPicStyle)
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }

        // The fixed id 0 makes each new message replace the notification shown before it.
        mNotificationManager.notify(0, notificationBuilder.build())

    }
}
