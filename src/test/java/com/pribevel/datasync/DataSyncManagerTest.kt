/*
 * Checks DataSyncManager against real storage under Robolectric: state kept across instances, the
 * counters behind the ad rules, fallback prices, URLs that follow the remote server type, and the
 * logging of a database code change. Each test starts from reset storage and remote config with a
 * new manager; a second manager built over the same storage is how persistence is shown.
 */
package com.pribevel.datasync

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pribevel.config.Constants
import com.pribevel.dataSyncManager
import com.pribevel.resetProcessWideState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DataSyncManagerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var manager: DataSyncManager

    @Before
    fun setUp() {
        // Reset comes first, so the manager built below never reads counters or a remote value
        // left by an earlier test.
        resetProcessWideState(app)
        manager = dataSyncManager(app)
    }

    @Test
    fun playerStatePersistsWithItsDefaults() {
        assertEquals(0, manager.coins)
        assertTrue(manager.shouldShowWelcome)
        assertTrue(manager.isSoundWork)
        // 30 - 50 reads back as -20 after reopening, so coins are expected to go below zero.
        manager.addCoins(30)
        manager.subtractCoins(50)
        // Two increments and one decrement leave spinsAmount at 1.
        manager.incrementSpinsAmount()
        manager.incrementSpinsAmount()
        manager.decrementSpinsAmount()
        manager.incrementSpinsCounter()
        manager.isSoundWork = false

        val reopened = dataSyncManager(app)
        assertEquals(-20, reopened.coins)
        assertEquals(1, reopened.spinsAmount)
        assertEquals(1, reopened.spinsCounter)
        assertFalse(reopened.isSoundWork)
    }

    @Test
    fun countersDriveTheAdRules() = runBlocking {
        repeat(2) { manager.incrementAdCycleSolvedQuestionsCounter() }
        assertFalse(manager.shouldShowRewardedBonusButton())
        repeat(2) { manager.incrementAdCycleSolvedQuestionsCounter() }
        // counter 4 against the cycle index: 3 (default), 4, 5, then wrapped back to 3
        val shown = mutableListOf(manager.shouldShowRewardedBonusButton())
        repeat(3) {
            manager.advanceAdCycle()
            shown += manager.shouldShowRewardedBonusButton()
        }
        // So the button shows once the counter reaches the cycle's index: 4 against 5 is the only
        // miss.
        assertEquals(listOf(true, true, false, true), shown)
        manager.resetAdCycleSolvedCounter()
        assertEquals(0L, manager.getAdCycleSolvedCounter())

        // Over interstitials 1 to 7, the dialog is due only after the 2nd and the 7th.
        val premiumDialog = (1..7).map {
            manager.incrementInterstitialCounter()
            manager.shouldShowBecomePremiumDialogAfterInterstitial()
        }
        assertEquals(listOf(false, true, false, false, false, false, true), premiumDialog)
        manager.incrementRewardedCounter()
        manager.incrementSolvedQuestionsCounter()
        // Read through a new manager, so the rewarded counter must be stored and not only held in
        // memory.
        assertEquals(1, dataSyncManager(app).getRewardedCounter())
        assertEquals(1, manager.getSolvedQuestionsCounter())

        // Without premium and with a network, ads are allowed; clearing the shadow's active
        // network makes AppUtils.isNetworkAvailable false, and that alone turns canShowAds off.
        assertTrue(manager.canShowAds)
        @Suppress("DEPRECATION")
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertFalse(manager.canShowAds)
    }

    @Test
    fun premiumShowsNoAds() {
        // Premium alone turns ads off, with the network still up.
        manager.isPremium = true
        assertFalse(manager.canShowAds)
    }

    @Test
    fun iapPricesFallBackToBuiltInOnesUntilStored() {
        // Ids with nothing stored fall back to built-in amounts and currencies, 0f for an id with
        // none; a stored value replaces only that product's, so coins500 keeps 3.99.
        assertEquals(0.99f, manager.getIapPriceAmount("coins100"))
        assertEquals(0f, manager.getIapPriceAmount("unknown"))
        assertEquals("$", manager.getIapPriceCurrency("coins100"))
        manager.setIapPriceAmount("coins100", 1.49f)
        manager.setIapPriceCurrency("coins100", "€")
        assertEquals(1.49f, manager.getIapPriceAmount("coins100"))
        assertEquals("€", manager.getIapPriceCurrency("coins100"))
        assertEquals(3.99f, manager.getIapPriceAmount("coins500"))
    }

    @Test
    fun urlsFollowTheServerType() {
        // With no remote server_type, the default jet_server holds; question images lie at base +
        // images/questions/<db code>/<folder>/<image>, and the edited one adds _edited before the
        // extension.
        manager.currentDbTypeCode = "en"
        assertEquals("jet_server", manager.serverType)
        assertEquals(Constants.getMainUrlJet(), manager.baseUrl)
        assertEquals(Constants.getMainUrlJet() + "images/questions/en/animals/cat.jpg", manager.buildQuestionImageUrl("animals", "cat.jpg"))
        assertEquals(Constants.getMainUrlJet() + "images/questions/en/animals/cat_edited.jpg", manager.getEditedImagePath("animals", "cat.jpg"))

        // A remote aws value changes the URLs of the same manager, so they are worked out on each
        // read; the flags URL sits on another host.
        FirebaseRemoteConfig.getInstance().setRemoteValue("server_type", "aws")
        assertEquals("https://fourpicturesquiz.publisher.example/prod/", manager.baseUrl)
        assertEquals("https://fourpicturesquiz.publisher.example/prod/images/topics/animals.png", manager.getTopicImagePath("animals"))
        assertEquals("https://data.publisher.example/prod/flags/", manager.flagsImageUrl)
    }

    @Test
    fun dbTypeCodeChangeIsLoggedTrackedAndReadBack() {
        // Unset, the code reads as empty; setting it logs the change and its analytics event name
        // under the Pribevel tag, and stores it.
        assertEquals("", manager.currentDbTypeCode)
        manager.currentDbTypeCode = "de"
        val logged = ShadowLog.getLogsForTag("Pribevel").map { it.msg }
        assertTrue(logged.any { it.contains("set db type code: de") })
        assertTrue(logged.any { it.contains("db_type_change_de") })
        assertEquals("de", dataSyncManager(app).currentDbTypeCode)
    }
}
