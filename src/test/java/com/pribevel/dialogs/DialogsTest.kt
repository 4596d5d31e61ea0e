/*
 * Shows the app's dialog fragments inside a resumed MainActivity and checks what they display, the
 * fragment results they send and when they close. Robolectric's main looper is paused, so every
 * show, click or event is followed by idle, or by idleFor to move the clock, before the state is
 * checked.
 */
package com.pribevel.dialogs

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.pribevel.activities.MainActivity
import com.pribevel.dataClasses.callbacks.AlertDialogCallback
import com.pribevel.dataSyncManager
import com.pribevel.fourpicturesquiz.R
import com.pribevel.repository.LoadingEvents
import com.pribevel.resetProcessWideState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * A getter, so it always reaches the activity of the controller built for the current test.
     */
    private val hostFragments get() = controller.get().supportFragmentManager

    @Before
    fun setUp() {
        resetProcessWideState(app)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun tearDown() = controller.close()

    /**
     * Runs the tasks now due on the main thread without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Views are looked up in the dialog's window, not the fragment's view; !! fails the test when
     * the id is absent.
     */
    private fun <T : View> BaseDialogFragment<*>.view(id: Int): T = requireDialog().findViewById<T>(id)!!

    /**
     * Arguments come from the Safe Args class; idle lets the show transaction commit and the
     * dialog build its views.
     */
    private fun showAlert(args: AlertDialogFragmentArgs): AlertDialogFragment =
        AlertDialogFragment().apply {
            arguments = args.toBundle()
            show(hostFragments, "alert")
            idle()
        }

    @Test
    fun alertShowsItsTextsAndSendsTheClickThenTheDismissResult() {
        val results = mutableListOf<String>()
        for (key in listOf("alertDialogPositiveResult", "alertDialogNegativeResult", "alertDialogDismissResult")) {
            // The dialog is shown on the activity's manager, so results it sets on its parent
            // manager reach these listeners; each bundle carries an AlertDialogCallback under the
            // result key.
            hostFragments.setFragmentResultListener(key, controller.get()) { resultKey, bundle ->
                @Suppress("DEPRECATION")
                results += "$resultKey:${(bundle.getSerializable(resultKey) as AlertDialogCallback).callbackId}"
            }
        }
        val alert = showAlert(AlertDialogFragmentArgs("Title", "", "Yes", "No", callbackId = 7))
        assertEquals("Title", alert.view<TextView>(R.id.tvTitle).text)
        // An empty message hides its view entirely.
        assertEquals(View.GONE, alert.view<TextView>(R.id.tvMessage).visibility)
        assertEquals("No", alert.view<TextView>(R.id.tvNegative).text)
        alert.view<TextView>(R.id.tvPositive).performClick()
        // A single click both sends its result and closes the dialog.
        idle()
        assertFalse(alert.isAdded)

        showAlert(AlertDialogFragmentArgs("Title", "Sure?", "Yes", "No", callbackId = 8))
            .view<TextView>(R.id.tvNegative).performClick()
        idle()
        // Each click result comes before its dismiss result, and both carry that alert's
        // callbackId.
        assertEquals(
            listOf("alertDialogPositiveResult:7", "alertDialogDismissResult:7", "alertDialogNegativeResult:8", "alertDialogDismissResult:8"),
            results
        )
    }

    @Test
    fun loadingShowsItsMessageAndGoesOnDismissOrAfter30Seconds() {
        val loading = LoadingDialogFragment().apply { show(hostFragments, "loading") }
        idle()
        assertEquals(app.getString(R.string.loading_dialog_message), loading.view<TextView>(R.id.loadingMessage).text)
        // A Dismiss event closes the loading dialog that is shown.
        LoadingEvents.send(LoadingEvents.Event.Dismiss)
        idle()
        assertFalse(loading.isAdded)

        val waiting = LoadingDialogFragment().apply { show(hostFragments, "loading") }
        // With no event, it stays for 29 s and is gone by 31 s, so it has a 30 s limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29))
        assertTrue(waiting.isAdded)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(waiting.isAdded)

        val inBackground = LoadingDialogFragment().apply { show(hostFragments, "loading") }
        idle()
        // The limit still closes it after the activity is paused and stopped.
        controller.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertFalse(inBackground.isAdded)
    }

    @Test
    fun wheelGivesTheFreeSpinOnceAndItsNegativeButtonClosesIt() {
        val wheel = LuckyWheelDialogFragment().apply { show(hostFragments, "wheel") }
        idle()
        // The first positive click pays coins, read back from storage through a new manager.
        wheel.view<View>(R.id.tvPositive).performClick()
        idle()
        val coins = dataSyncManager(app).coins
        assertTrue(coins > 0)
        // Two seconds later a second click adds nothing, so the free spin is given only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        wheel.view<View>(R.id.tvPositive).performClick()
        idle()
        assertEquals(coins, dataSyncManager(app).coins)

        wheel.view<View>(R.id.tvNegative).performClick()
        idle()
        assertFalse(wheel.isAdded)
    }
}
