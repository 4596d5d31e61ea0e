/*
 * Starts the real PribevelApplication under Robolectric, then builds MainActivity as a launch
 * would, checking that Hilt processed both and that the activity reaches the resumed state inside
 * that same application.
 */
package com.pribevel

import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import com.pribevel.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start: the real application with its Hilt graph, then MainActivity as the launcher opens it.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startsTheApplicationAndLaunchesMainActivity() {
        val app = ApplicationProvider.getApplicationContext<PribevelApplication>()
        // Hilt's Gradle plugin swaps the superclass for the generated Hilt_ class, so this name
        // shows Hilt processed the class.
        assertEquals("Hilt_PribevelApplication", PribevelApplication::class.java.superclass.simpleName)
        // setup drives the activity through create, start and resume; use closes the controller
        // afterwards.
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            assertEquals("Hilt_MainActivity", MainActivity::class.java.superclass.simpleName)
            assertTrue(controller.get().lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
            assertEquals(app, controller.get().application)
        }
    }
}
