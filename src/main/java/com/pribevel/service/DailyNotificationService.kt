/*
 * Posts one "daily question" notification from a short-lived foreground service, then stops. A
 * start runs onStartCommand, which shows the foreground notification, arms a 15-second timeout and
 * launches generateDailyNotification on the IO dispatcher. That method picks a random question
 * from the current topic, turns its image into a bitmap and hands it to showNotification. Every
 * outcome, whether posted, failed, empty or timed out, ends in killService, which clears the Glide
 * request and timeout job, cancels lifecycleScope and stops the service. The companion flag
 * serviceRunning, set in onCreate and cleared in killService and onDestroy, keeps a second start
 * from being requested while one is live.
 */
package com.pribevel.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget
import com.pribevel.activities.MainActivity
import com.pribevel.datasync.AnalyticsEventsManager
import com.pribevel.datasync.DataSyncManager
import com.pribevel.datasync.PreferencesManager
import com.pribevel.db.PribevelDatabase
import com.pribevel.db.dao.QuestionDao
import com.pribevel.db.dao.TopicDao
import com.pribevel.helpers.NotificationHelper
import com.pribevel.helpers.graphics.BitmapComposer
import com.pribevel.enums.EGameType
import com.pribevel.enums.ENotificationType
import com.pribevel.enums.EQuestionImageType
import com.pribevel.enums.ETopicType
import com.pribevel.fourpicturesquiz.R
import com.pribevel.utils.AppUtils
import com.pribevel.utils.BackgroundListener
import com.pribevel.utils.BitmapTransformer
import com.pribevel.utils.Logger
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlin.random.Random

@AndroidEntryPoint
class DailyNotificationService : BaseNotificationService() {

    companion object {
        /**
         * Lives in the companion, so it reflects this process's single service instance rather
         * than any one start.
         */
        private var serviceRunning = false
        fun isServiceRunning() = serviceRunning

        /**
         * Starts the service only when BackgroundListener reports the app in background and no
         * instance is running, so a visible app never gets the notification.
         */
        fun startIfInBackground(context: Context) {
            Logger.log("DailyNotification-> isAppInBackground: ${BackgroundListener.isInBackground()}, isServiceRunning: ${isServiceRunning()} ")
            if (BackgroundListener.isInBackground() && !isServiceRunning()) {
                Logger.log("DailyNotification-> APP IN BACKGROUND!")
                // A foreground-service start obliges the service to call startForeground soon
                // after, which onCreate and onStartCommand both do.
                ContextCompat.startForegroundService(context, Intent(context, DailyNotificationService::class.java))
            } else Logger.log("DailyNotification-> APP IN FRONT!")
        }
    }

    @Inject
    lateinit var dataSyncManager: DataSyncManager

    @Inject
    lateinit var utils: AppUtils

    @Inject
    lateinit var settingsManager: PreferencesManager

    @Inject
    lateinit var pribevelDb: PribevelDatabase

    @Inject
    lateinit var analyticsEventsManager: AnalyticsEventsManager

    /**
     * Kept so killService can clear an image load that is still in progress.
     */
    private var futureTarget: FutureTarget<Bitmap>? = null
    /**
     * Held so a new start or killService can cancel a pending timeout.
     */
    private var timeoutJob: Job? = null

    override fun onCreate() {
        super.onCreate()
        // Called before anything else so the foreground promise made by startForegroundService is
        // kept right away.
        startForegroundNotification()
        serviceRunning = true
    }

    override fun onDestroy() {
        Logger.log("DailyNotification-> onDestroy")
        killService()
        serviceRunning = false
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        Logger.log("DailyNotification -> onStartCommand")

        // Repeated for each start command; the same id 1875 is reused, so the notification is
        // updated rather than duplicated.
        startForegroundNotification()
        utils.registerServiceStart()

        // Every start gets a fresh 15-second limit, after which the service kills itself even if
        // the image work has not finished.
        startServiceTimeout()

        // The work blocks on Glide futures, so it must run off the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                generateDailyNotification()
            } catch (e: Exception) {
                // Cancellation from killService uses the message "cancellationTimeOut", so an
                // exception carrying that message is logged as a timeout; any other exception is
                // logged as an error. Both branches end in killService.
                if (e.message == "cancellationTimeOut") {
                    killService()
                    Logger.logError("DailyNotification-> SCOPE TIMEOUT EXCEPTION", true)
                } else {
                    Logger.logException(e, "DailyNotification-> daily notification service: TRY/CATCH ERROR - ${e.message}")
                    killService()
                }
            }
        }
        // If the process is killed, the system does not recreate the service; the next start has
        // to come from startIfInBackground.
        return START_NOT_STICKY
    }

    private fun startServiceTimeout() {
        // Cancelling first leaves at most one timeout pending when onStartCommand runs again.
        timeoutJob?.cancel()
        timeoutJob = lifecycleScope.launch {
            // This uses the main-thread lifecycleScope, so the timer is independent of the IO work
            // it guards.
            delay(15000)
            doAfterTimeOutCompleted()
        }
    }

    private fun doAfterTimeOutCompleted() {
        Logger.logError("DailyNotification-> doAfterTimeOutCompleted", significant = true)
        killService()
    }

    private suspend fun generateDailyNotification() {
        Logger.log("DailyNotification-> generateDailyNotification-> starting point")

        val questionsDao: QuestionDao = pribevelDb.questionDao()
        val topicsDao: TopicDao = pribevelDb.topicDao()
        val topicId = getDailyTopicId()

        val questions = questionsDao.getQuestionsByTopic(topicId)
        // With no questions in the topic, nothing can be shown, so the service finishes at once.
        if (questions.isNullOrEmpty()) {
            Logger.log("DailyNotification-> generateDailyNotification-> DATA IS EMPTY")
            finishWithoutImage()
            return
        }

        val randomQuestion = questions.random()
        Logger.log("DailyNotification-> generateDailyNotification-> randomQuestion: $randomQuestion")

        // The topic is looked up by the question's own topic id together with the current database
        // type code.
        val topic = topicsDao.getTopic(randomQuestion.topicId, getDailyTopicId())
        Logger.log("DailyNotification-> generateDailyNotification-> topic: $topic")
        if (topic == null) return finishWithoutImage()

        val imageUrl = dataSyncManager.buildQuestionImageUrl(randomQuestion.folder, randomQuestion.image)

        // Topics of type TYPE_FTD combine the original image with its edited copy. If the combine
        // fails, the original is shown alone; if only the edited copy failed to load, the original
        // is also shown; if the original is missing, the service ends with no notification.
        if (topic.topicType == ETopicType.TYPE_FTD) {
            Logger.log("DailyNotification-> generateDailyNotification-> ETopicType.TYPE_FTD")
            val editedImage = dataSyncManager.getEditedImagePath(randomQuestion.folder, randomQuestion.image)
            val bmpOrig = getBitmapFromUrl(imageUrl)
            val bmpEdited = getBitmapFromUrl(editedImage)
            if (bmpEdited != null && bmpOrig != null) {
                val bmpComposed = BitmapComposer.combine(bmpOrig, bmpEdited)
                if (bmpComposed == null) showNotification(bmpOrig)
                else showNotification(bmpComposed)
            } else {
                if (bmpOrig != null) showNotification(bmpOrig)
                else finishWithoutImage()
            }
            return
        }
        // For other topics, the question's image type picks how the bitmap is made. For TYPE_TAP
        // and any unlisted type, no notification is posted: TYPE_TAP kills the service at once,
        // and unlisted types are left for the 15-second timeout to stop the service.
        when (randomQuestion.questionImageType) {
            EQuestionImageType.TYPE_NORMAL -> {
                with(getBitmapFromUrl(imageUrl)) {
                    if (this != null) showNotification(BitmapTransformer.transform(this, -1))
                    else finishWithoutImage()
                }
            }

            EQuestionImageType.TYPE_ZOOM -> {
                with(getBitmapFromUrl(imageUrl)) {
                    // Null or zero width means no usable image, so the service finishes.
                    if (this?.width != null && this.width > 0) {
                        // The zoom square must lie inside the image. For example, with x = 300,
                        // imageSize = 400 and width 800, 300 + 400 = 700 ≤ 800 passes; the same
                        // check is applied to y against height.
                        val xBound = randomQuestion.zoomPoint.x + randomQuestion.zoomPoint.imageSize <= this.width
                        val yBound = randomQuestion.zoomPoint.y + randomQuestion.zoomPoint.imageSize <= this.height
                        if (xBound && yBound) {
                            // Crops an imageSize × imageSize square at (x, y), with the
                            // coordinates truncated to ints.
                            val cutBitmap: Bitmap = Bitmap.createBitmap(
                                this,
                                randomQuestion.zoomPoint.x.toInt(), randomQuestion.zoomPoint.y.toInt(),
                                randomQuestion.zoomPoint.imageSize.toInt(), randomQuestion.zoomPoint.imageSize.toInt()
                            )
                            showNotification(cutBitmap)
                        } else finishWithoutImage()
                    } else finishWithoutImage()
                }
            }

            EQuestionImageType.TYPE_EMOJI -> {
                // Emoji questions need no download; the bitmap is drawn from the question text.
                with(BitmapComposer.createEmojiBitmap(randomQuestion.questionTxt)) {
                    if (this != null) {
                        showNotification(this)
                    } else finishWithoutImage()
                }
            }

            EQuestionImageType.TYPE_TAP -> {
                killService()
            }

            else -> {
            }
        }
    }

    /**
     * Returns null when offline or when the load throws. The offline case also calls
     * finishWithoutImage, so the service is already stopping when null comes back.
     */
    private fun getBitmapFromUrl(imageUrl: String): Bitmap? {
        if (!utils.isNetworkAvailable()) {
            Logger.logError("DailyNotification-> getBitmapFromUrl-> NO INTERNET!", true)
            finishWithoutImage()
            return null
        }

        // The target is stored in a field before the blocking get, so killService can clear a load
        // that is still running.
        futureTarget = Glide.with(this).asBitmap().load(imageUrl).submit()
        var bitmap: Bitmap? = null

        try {
            // get() blocks until Glide delivers the bitmap or fails; Glide does not allow this
            // call on the main thread.
            bitmap = futureTarget?.get()
        } catch (e: Exception) {
            Logger.logError("DailyNotification-> getBitmapFromUrl-> futureTarget ERROR: ${e.message}", true)
        }

        return bitmap
    }

    private fun getDailyTopicId(): String = dataSyncManager.currentDbTypeCode

    private fun getNotificationTitle(ctx: Context): String {
        // The title is picked by comparing the app's own id (its package name) with each game
        // type id. With no match, the title is empty.
        val appId = ctx.packageName

        return when {
            appId == EGameType.ZOOM_QUIZ.id -> ctx.getString(R.string.daily_notification_zoomquiz_title)

            appId == EGameType.CELEB_QUIZ.id || appId == EGameType.CELEB_QUIZ_MC.id -> {
                ctx.getString(R.string.daily_notification_celebquiz_title)
            }

            appId == EGameType.LOGO_QUIZ_MC.id || appId == EGameType.LOGO_QUIZ.id || appId == EGameType.LOGO_QUIZ_TAP_MC.id -> {
                ctx.getString(R.string.daily_notification_logoquiz_title)
            }

            appId == EGameType.EMOJI_QUIZ.id -> {
                ctx.getString(R.string.daily_notification_emojiquiz_title)
            }

            appId == EGameType.FOUR_PICS_QUIZ.id -> {
                ctx.getString(R.string.daily_notification_fourpicsquiz_title)
            }

            appId == EGameType.SUPER_QUIZ.id || appId == EGameType.PICS_QUIZ.id -> {
                ctx.getString(R.string.daily_notification_superquizmc_title)
            }

            appId == EGameType.DIFFERENCES_QUIZ.id || appId == EGameType.DIFFERENCES_QUIZ2.id -> {
                ctx.getString(R.string.daily_notification_differencequiz_title)
            }

            else -> {
                ""
            }
        }
    }

    /**
     * Every path out of the service comes here. The order matters: a foreground start is made
     * first, then pending work is cancelled, then the service stops and its notification is
     * removed.
     */
    private fun killService() {
        Logger.log("DailyNotification-> killService")
        // Ensures startForeground has been called before stopForeground, even if killService runs
        // very early.
        startForegroundNotification()

        timeoutJob?.cancel()

        futureTarget?.let { Glide.with(this).clear(it) }

        // Cancels every coroutine in lifecycleScope with the message that onStartCommand's catch
        // treats as a timeout.
        lifecycleScope.cancel(CancellationException("cancellationTimeOut"))

        stopForeground(true)
        stopSelf()

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Removes the foreground placeholder, which shares id 1875 with
        // startForegroundNotification; the daily notification uses a different id and stays.
        notificationManager.cancel(1875)

        serviceRunning = false
    }

    /**
     * Creates the channel before building, since a notification on a missing channel is not shown
     * on newer Android versions.
     */
    private fun startForegroundNotification() {
        NotificationHelper.createChannel(applicationContext)
        val notification = NotificationHelper.buildNotification(
            this,
            getString(R.string.app_name),
            ""
        )
        startForeground(1875, notification.build())
    }

    /**
     * Builds an expandable big-picture notification and posts it; tapping it opens MainActivity
     * with the DAILY type extra. The service is then killed.
     */
    private fun showNotification(bitmap: Bitmap) {
        NotificationHelper.createChannel(applicationContext)
        val notificationTitle = getNotificationTitle(this)

        val notificationBuilder = NotificationCompat.Builder(this, NotificationHelper.CHANNEL_ID)
        notificationBuilder.apply {
            setContentTitle(notificationTitle)
            setContentText(getString(R.string.daily_notification_drag_down))
            setLargeIcon(bitmap)
            setSmallIcon(R.drawable.ic_notification)
            setAutoCancel(true)
            val style = NotificationCompat.BigPictureStyle()
            style.bigPicture(bitmap)
            style.setSummaryText(getString(R.string.daily_notification_click_here))
            // Passing null hides the large icon while the notification is expanded, so the bitmap
            // is not shown twice.
            style.bigLargeIcon(null as Bitmap?)
            setStyle(style)
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            setColor(ContextCompat.getColor(applicationContext, R.color.colorPrimary))
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        }
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("type", ENotificationType.DAILY.value)
        // A random request code gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier one.
        val activity = PendingIntent.getActivity(
            applicationContext, Random.nextInt(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        notificationBuilder.setContentIntent(activity)

        val notificationManager: NotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The id comes from the current time truncated to Int, which keeps it apart from the
        // foreground id 1875 that killService cancels.
        notificationManager.notify(System.currentTimeMillis().toInt(), notificationBuilder.build())
        analyticsEventsManager.logEvent("daily_notification_question_appeared")

        killService()
    }

    /**
     * Shares killService's teardown; it is a separate name for paths that end without posting
     * anything.
     */
    private fun finishWithoutImage() {
        killService()
    }
}
