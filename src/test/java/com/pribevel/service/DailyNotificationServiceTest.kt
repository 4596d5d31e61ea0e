/*
 * Runs DailyNotificationService under Robolectric against a local MockWebServer and a Room
 * database holding one question, then checks the notification it posts. Each test inserts a topic
 * and a question, calls runService, and compares the size of the posted big picture with what that
 * question type should give, or expects none. The server returns the PNGs kept in images by path,
 * leaves slow.png unanswered and answers 404 to the rest; the pribevel.jet.url property and the
 * database code en point the image URLs at questionsPath.
 */
package com.pribevel.service

import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bumptech.glide.Glide
import com.pribevel.activities.MainActivity
import com.pribevel.enums.EQuestionImageType
import com.pribevel.enums.ETopicType
import com.pribevel.fourpicturesquiz.R
import com.pribevel.resetProcessWideState
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class DailyNotificationServiceTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = MockWebServer()
    private val images = HashMap<String, ByteArray>()
    private lateinit var controller: ServiceController<DailyNotificationService>
    private val service get() = controller.get()
    private val questionsPath = "/images/questions/en/animals/"

    @Before
    fun setUp() {
        resetProcessWideState(app)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                "${questionsPath}slow.png" -> MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE)
                else -> images[request.path]?.let { MockResponse().setBody(Buffer().write(it)) }
                    ?: MockResponse().setResponseCode(404)
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // Set after start, since port 0 picks a free port; together with the en code below, images
        // resolve under questionsPath.
        System.setProperty("pribevel.jet.url", server.url("/").toString())
        images["${questionsPath}cat.png"] = png(60, 40)
        // Only create runs here: a test inserts its question before runService starts the work.
        controller = Robolectric.buildService(DailyNotificationService::class.java).create()
        service.dataSyncManager.currentDbTypeCode = "en"
    }

    @After
    fun tearDown() {
        controller.destroy()
        server.shutdown()
        // Glide keeps one instance for the whole process; tearing it down keeps one test's loaded
        // images and engine from reaching the next.
        Glide.tearDown()
        System.clearProperty("pribevel.jet.url")
    }

    /**
     * An all-black RGB PNG of the given size, encoded with the JVM's ImageIO.
     */
    private fun png(width: Int, height: Int): ByteArray = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", it)
    }.toByteArray()

    private fun addQuestion(type: EQuestionImageType, topicType: ETopicType = ETopicType.TYPE_NORMAL, zoom: List<Float> = listOf(0f, 0f, 0f), image: String = "cat.png", text: String = "") {
        // Raw SQL through Room's open helper; both rows use fixed ids, so a test calls this only
        // once. zoom gives x, y and imageSize in that order.
        val db = service.pribevelDb.openHelper.writableDatabase
        db.execSQL("INSERT INTO topics (id, topicType) VALUES (?, ?)", arrayOf("en", topicType.name))
        db.execSQL(
            "INSERT INTO questions (id, topicId, folder, image, questionImageType, x, y, imageSize, questionTxt) VALUES (1, 'en', 'animals', ?, ?, ?, ?, ?, ?)",
            arrayOf(image, type.name, zoom[0], zoom[1], zoom[2], text)
        )
    }

    /** Starts the service as the system does and waits until it stops itself; the picture it posted, if any. */
    private fun runService(): Bitmap? {
        // Flags 0 and start id 1, as the system would pass them to onStartCommand.
        controller.startCommand(0, 1)
        // The work needs real time as well as the main looper, so the loop idles the looper and
        // sleeps until the service stops itself, for at most 10 s of wall time.
        val deadline = System.currentTimeMillis() + 10_000
        while (!shadowOf(service).isStoppedBySelf && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(shadowOf(service).isStoppedBySelf)
        // Only a notification with a big picture counts, and one run may post at most one.
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .filter { it.extras.containsKey(Notification.EXTRA_PICTURE) }
        assertTrue(posted.size <= 1)
        return posted.firstOrNull()?.let {
            assertEquals(app.getString(R.string.daily_notification_fourpicsquiz_title), it.extras.getString(Notification.EXTRA_TITLE))
            // A tap must open MainActivity through an immutable PendingIntent.
            assertTrue(shadowOf(it.contentIntent).isImmutable)
            assertEquals(MainActivity::class.java.name, shadowOf(it.contentIntent).savedIntent.component!!.className)
            @Suppress("DEPRECATION")
            it.extras.getParcelable<Bitmap>(Notification.EXTRA_PICTURE)
        }
    }

    /**
     * Gives "WxH", or null when nothing was posted.
     */
    private fun Bitmap?.size() = this?.let { "${it.width}x${it.height}" }

    @Test
    fun normalQuestionPostsItsImageWithThisAppsTitle() {
        addQuestion(EQuestionImageType.TYPE_NORMAL)
        assertEquals("60x40", runService().size())
    }

    @Test
    fun zoomQuestionPostsTheCroppedPoint() {
        // x 10, y 5 and size 20 cut a 20x20 square out of the 60x40 image.
        addQuestion(EQuestionImageType.TYPE_ZOOM, zoom = listOf(10f, 5f, 20f))
        assertEquals("20x20", runService().size())
    }

    @Test
    fun zoomPointOutOfBoundsPostsNothing() {
        // x 50 plus size 20 reaches 70, past the width of 60, so no picture is posted.
        addQuestion(EQuestionImageType.TYPE_ZOOM, zoom = listOf(50f, 5f, 20f))
        assertNull(runService())
    }

    @Test
    fun ftdTopicPostsTheCombinedPair() {
        // FTD pairs the original with its _edited copy side by side: 60 + 60 wide, 40 high.
        images["${questionsPath}cat_edited.png"] = png(60, 40)
        addQuestion(EQuestionImageType.TYPE_NORMAL, ETopicType.TYPE_FTD)
        assertEquals("120x40", runService().size())
    }

    @Test
    fun ftdTopicPostsTheOriginalAloneWithoutTheEditedImage() {
        // With the _edited image missing (404), the original is posted alone.
        addQuestion(EQuestionImageType.TYPE_NORMAL, ETopicType.TYPE_FTD)
        assertEquals("60x40", runService().size())
    }

    @Test
    fun emojiQuestionPostsItsTextAsPicture() {
        addQuestion(EQuestionImageType.TYPE_EMOJI, text = "\uD83D\uDC31")
        // The emoji text is drawn into a bitmap; only a width above zero is checked.
        assertTrue(runService()!!.width > 0)
    }

    @Test
    fun tapQuestionPostsNothing() {
        addQuestion(EQuestionImageType.TYPE_TAP)
        assertNull(runService())
    }

    @Test
    fun noQuestionOrNoNetworkStopsWithoutPosting() {
        // The first run finds an empty database; the second has a question but no active network
        // and runs in a new service instance.
        assertNull(runService())
        addQuestion(EQuestionImageType.TYPE_NORMAL)
        @Suppress("DEPRECATION")
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        controller.destroy()
        controller = Robolectric.buildService(DailyNotificationService::class.java).create()
        assertNull(runService())
    }

    @Test
    fun stopsAfter15SecondsWithoutAnImage() {
        addQuestion(EQuestionImageType.TYPE_NORMAL, image = "slow.png")
        // slow.png never answers; idleFor moves Robolectric's clock, and the service stops itself
        // at 15 s, not before.
        controller.startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14))
        assertFalse(shadowOf(service).isStoppedBySelf)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun dailyAlarmStartsTheServiceOnlyWhileTheAppIsInBackground() {
        // The application has scheduled exactly one daily repeating alarm; sending its
        // PendingIntent while MainActivity is started must start nothing.
        controller.destroy()
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        Robolectric.buildActivity(MainActivity::class.java).setup().use {
            alarm.operation!!.send()
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(shadowOf(app).nextStartedService)
        }
        // Once use has closed the activity, no activity is started, so the same broadcast starts
        // the service.
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(DailyNotificationService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }
}
