/*
 * Holds the app's persistent user state and its server-dependent URLs behind one object, mapping
 * each property to a preferences key, a suspend DataStore counter or a remote-config value.
 * Preference-backed properties read and write storage on every access, so values are shared with
 * anything else using the same keys. The ad-pacing logic combines the DataStore solved-question
 * counter with an in-memory cycle index that starts from the remote default and wraps when it
 * passes the remote cycle length. Database-type code is the only preference cached in memory, and
 * it also feeds question image URLs.
 */
package com.pribevel.datasync

import android.content.Context
import com.pribevel.config.Constants
import com.pribevel.dataClasses.adsConfig.AdsConfig
import com.pribevel.enums.getDefaultPriceForProduct
import com.pribevel.logging.LogUtils
import com.pribevel.utils.AppUtils

/**
 * The context parameter is not stored as a property, so it is available only during construction.
 */
class DataSyncManager(
    context: Context,
    private val preferences: PreferencesManager,
    private val dataStore: DataStoreManager,
    private val analyticsEvents: AnalyticsEventsManager,
    private val remoteConfig: RemoteConfigManager,
    private val utils: AppUtils,
) {

    // -1 means "not started yet", in which case the remote default cycle is used
    private var adCycleIndex = -1
        get() = if (field == -1) remoteDefaultAdCycle else field
    /**
     * A plain in-memory flag: it is not persisted, so it is false again for every new instance.
     */
    var isLoaded = false
    /**
     * Overwritten on every read and write of coins, so it mirrors the last stored value seen.
     */
    private var cachedCoins = 0
    /**
     * An empty value means "not loaded yet" for the currentDbTypeCode getter.
     */
    private var cachedDbTypeCode = ""

    /**
     * Each constant is a storage key; changing one makes earlier saved values unreachable under
     * the new key.
     */
    companion object {
        private const val KEY_PREMIUM             = "isPremium"
        private const val KEY_RATED_US            = "isRatedUs"
        private const val KEY_RATE_DIALOG_SHOWN   = "isRateUsDialogAppeared"
        private const val KEY_FIRST_SPIN_RECV     = "isReceivedFirstFreeSpin"
        private const val KEY_COINS               = "coins"
        private const val KEY_SPINS_AMOUNT        = "spinsAmount"
        private const val KEY_SPINS_COUNTER       = "spinsCounter"
        private const val KEY_DB_TYPE_CODE        = "currentDbTypeCode"
        private const val KEY_LAST_FREE_SPIN_TIME = "lastFreeSpinDate"
        private const val KEY_LAST_LEVEL_RATING   = "lastLevelRatingForRewardDialogAppeared"
        private const val KEY_SHOW_WELCOME        = "shouldShowWelcome"
        private const val KEY_PRIVACY_POLICY_URL  = "privacyPolicyUrl"
        private const val KEY_GAME_TIME           = "gameTime"
        private const val KEY_IG_USERNAME         = "igUsername"
        private const val KEY_TIKTOK_USERNAME     = "tiktokUsername"
        private const val KEY_REWARD_IG           = "isRewardForFollowInstagram"
        private const val KEY_REWARD_TIKTOK       = "isRewardForFollowTiktok"
        private const val KEY_REWARD_FB           = "isRewardForLikeFacebook"
        private const val KEY_REWARD_WA           = "isRewardedForShareWhatsapp"
        private const val KEY_SOUND_ON            = "isSoundWork"
        private const val KEY_FB_PAGE_ID          = "fbPageId"
        /**
         * A format pattern, so each product gets its own key, e.g. product "coins_100" gives
         * "iapPriceAmount_coins_100".
         */
        private const val KEY_IAP_PRICE_AMOUNT    = "iapPriceAmount_%s"
        private const val KEY_IAP_PRICE_CUR       = "iapPriceCurrency_%s"
    }

    // Premium & rating state
    var isPremium: Boolean
        get() = preferences.get(KEY_PREMIUM, false)
        set(value) = preferences.put(KEY_PREMIUM, value)

    var isRatedUs: Boolean
        get() = preferences.get(KEY_RATED_US, false)
        set(value) = preferences.put(KEY_RATED_US, value)

    var isRateUsDialogAppeared: Boolean
        get() = preferences.get(KEY_RATE_DIALOG_SHOWN, false)
        set(value) = preferences.put(KEY_RATE_DIALOG_SHOWN, value)

    // Spinner state
    var isReceivedFirstFreeSpin: Boolean
        get() = preferences.get(KEY_FIRST_SPIN_RECV, false)
        set(value) = preferences.put(KEY_FIRST_SPIN_RECV, value)

    /**
     * The getter and setter both refresh cachedCoins, so the cache follows any read or write made
     * through this property.
     */
    var coins: Int
        get() = preferences.get(KEY_COINS, 0).also { cachedCoins = it }
        set(value) { cachedCoins = value; preferences.put(KEY_COINS, value) }

    /**
     * Both checks run on every access: premium is read from preferences and connectivity from the
     * utilities each time.
     */
    val canShowAds: Boolean get() = !this.isPremium && utils.isOnline()

    var spinsAmount: Int
        get() = preferences.get(KEY_SPINS_AMOUNT, 0)
        set(value) = preferences.put(KEY_SPINS_AMOUNT, value)

    var spinsCounter: Int
        get() = preferences.get(KEY_SPINS_COUNTER, 0)
        set(value) = preferences.put(KEY_SPINS_COUNTER, value)

    // Database type
    var currentDbTypeCode: String
        get() {
            // Loads from preferences only while the cache is empty; if nothing is stored, the
            // default is empty too and every read goes back to preferences.
            if (cachedDbTypeCode.isEmpty()) {
                cachedDbTypeCode = preferences.get(KEY_DB_TYPE_CODE, "")
            }
            return cachedDbTypeCode
        }
        set(value) {
            // Logging and analytics run before the value is stored, and they fire even when the
            // new code equals the old one.
            LogUtils.handleSetDbTypeEvent(dbTypeCode = value)
            analyticsEvents.trackDbTypeChange(value)
            preferences.put(KEY_DB_TYPE_CODE, value)
            cachedDbTypeCode = value
        }

    /**
     * Zero is returned when no free spin has been recorded yet.
     */
    var lastFreeSpinDate: Long
        get() = preferences.get(KEY_LAST_FREE_SPIN_TIME, 0L)
        set(value) = preferences.put(KEY_LAST_FREE_SPIN_TIME, value)

    var lastLevelRatingForRewardDialogAppeared: Int
        get() = preferences.get(KEY_LAST_LEVEL_RATING, 0)
        set(value) = preferences.put(KEY_LAST_LEVEL_RATING, value)

    /**
     * Defaults to true, so a fresh install shows the welcome until something sets it to false.
     */
    var shouldShowWelcome: Boolean
        get() = preferences.get(KEY_SHOW_WELCOME, true)
        set(value) = preferences.put(KEY_SHOW_WELCOME, value)

    var privacyPolicyUrl: String
        get() = preferences.get(KEY_PRIVACY_POLICY_URL, "")
        set(value) = preferences.put(KEY_PRIVACY_POLICY_URL, value)

    var gameTime: Long
        get() = preferences.get(KEY_GAME_TIME, 0L)
        set(value) = preferences.put(KEY_GAME_TIME, value)

    var igUsername : String
        get() = preferences.get(KEY_IG_USERNAME, "sampleaccount")
        set(value) = preferences.put(KEY_IG_USERNAME, value)

    var fbPageId : String
        get() = preferences.get(KEY_FB_PAGE_ID, "YOUR_FB_PAGE_ID")
        set(value) = preferences.put(KEY_FB_PAGE_ID, value)

    var tiktokUsername : String
        get() = preferences.get(KEY_TIKTOK_USERNAME, "sample_account")
        set(value) = preferences.put(KEY_TIKTOK_USERNAME, value)

    var isRewardForFollowInstagram: Boolean
        get() = preferences.get(KEY_REWARD_IG, false)
        set(value) = preferences.put(KEY_REWARD_IG, value)

    var isRewardForFollowTiktok: Boolean
        get() = preferences.get(KEY_REWARD_TIKTOK, false)
        set(value) = preferences.put(KEY_REWARD_TIKTOK, value)

    var isRewardForLikeFacebook: Boolean
        get() = preferences.get(KEY_REWARD_FB, false)
        set(value) = preferences.put(KEY_REWARD_FB, value)

    var isRewardedForShareWhatsapp: Boolean
        get() = preferences.get(KEY_REWARD_WA, false)
        set(value) = preferences.put(KEY_REWARD_WA, value)

    /**
     * Only "aws" selects a different host; "jet_server" and any other or unknown server type share
     * the same base.
     */
    val flagsImageUrl: String
        get() = when(serverType) {
            "jet_server" -> "http://www.developer.example/games/data/dbtypes/images/"
            "aws" -> "https://data.publisher.example/prod/flags/"
            else -> "http://www.developer.example/games/data/dbtypes/images/"
        }

    var isSoundWork: Boolean
        get() = preferences.get(KEY_SOUND_ON, true)
        set(value) = preferences.put(KEY_SOUND_ON, value)

    /**
     * Read-modify-write through preferences, so the sum is persisted at once.
     */
    fun addGameTime(time: Long) {
        this.gameTime += time
    }

    /**
     * No lower bound is enforced, so subtracting more than the balance stores a negative count.
     */
    fun subtractCoins(amount: Int) {
        coins -= amount
    }

    fun addCoins(amount: Int) {
        coins += amount
    }

    /**
     * Each of these helpers does one preferences read followed by one write.
     */
    fun incrementSpinsCounter() {
        spinsCounter++
    }

    fun incrementSpinsAmount() {
        spinsAmount++
    }

    fun decrementSpinsAmount() {
        spinsAmount--
    }

    /**
     * Compares the Long solved counter with the Int cycle index; e.g. with index 3 the button
     * shows once three or more questions have been solved in this cycle.
     */
    suspend fun shouldShowRewardedBonusButton(): Boolean = getAdCycleSolvedCounter() >= adCycleIndex

    suspend fun incrementSolvedQuestionsCounter() {
        // Reads the current value and writes it back plus one, suspending for both DataStore
        // calls.
        val counter = dataStore.getSolvedQuestionsCounter() + 1
        dataStore.setSolvedQuestionsCounter(counter)
    }

    suspend fun getSolvedQuestionsCounter(): Int = dataStore.getSolvedQuestionsCounter()

    /**
     * Counts solved questions within the current ad cycle; resetAdCycleSolvedCounter sets it back
     * to 0 when a new cycle begins.
     */
    suspend fun incrementAdCycleSolvedQuestionsCounter() {
        val counter = getAdCycleSolvedCounter() + 1
        dataStore.setAdCycleSolvedCounter(counter)
    }

    suspend fun resetAdCycleSolvedCounter() {
        dataStore.setAdCycleSolvedCounter(0)
    }

    suspend fun getAdCycleSolvedCounter(): Long = dataStore.getAdCycleSolvedCounter()

    suspend fun incrementInterstitialCounter() {
        val counter = getInterstitialCounter() + 1
        dataStore.setInterstitialCounter(counter)
    }

    suspend fun getInterstitialCounter(): Int = dataStore.getInterstitialCounter()

    suspend fun incrementRewardedCounter() {
        val counter = getRewardedCounter() + 1
        dataStore.setRewardedCounter(counter)
    }

    suspend fun getRewardedCounter(): Int = dataStore.getRewardedCounter()

    /**
     * True when the remainder is 2, e.g. with frequency 4 after the 2nd, 6th and 10th
     * interstitial; with a frequency of 1 or 2 the remainder is never 2.
     */
    suspend fun shouldShowBecomePremiumDialogAfterInterstitial(): Boolean =
        getInterstitialCounter() % remoteAdFrequency == 2

    /**
     * Reads through the getter, so the first call starts from the remote default; e.g. default 3
     * and length 5 give 4, then 5, then back to 3. After the first call the field no longer
     * follows later remote-default changes.
     */
    fun advanceAdCycle() {
        adCycleIndex = if (adCycleIndex >= remoteAdCycleLength)
            remoteDefaultAdCycle
        else
            adCycleIndex + 1
    }

    /**
     * Falls back to the product's built-in default price when no stored price exists for this
     * product id.
     */
    fun getIapPriceAmount(productId: String): Float {
        val defaultAmount = getDefaultPriceForProduct(productId)
        return preferences.get(KEY_IAP_PRICE_AMOUNT.format(productId), defaultAmount)
    }

    fun setIapPriceAmount(productId: String, amount: Float) {
        preferences.put(KEY_IAP_PRICE_AMOUNT.format(productId), amount)
    }

    /**
     * Returns "$" when no currency has been saved for the product.
     */
    fun getIapPriceCurrency(productId: String): String = preferences.get(KEY_IAP_PRICE_CUR.format(productId), "$")

    fun setIapPriceCurrency(productId: String, currency: String) =
        preferences.put(KEY_IAP_PRICE_CUR.format(productId), currency)

    /**
     * Relies on baseUrl, so the topic image host changes with the remote server type.
     */
    fun getTopicImagePath(topicFolder: String): String = baseUrl + "images/topics/$topicFolder.png"

    /**
     * Each database type has its own version key, and 0 is returned for a type never saved.
     */
    fun getDbTypeVersion(dbTypeCode: String): Int =
        preferences.get("dbTypeVersion_$dbTypeCode", 0)

    fun setDbTypeVersion(dbTypeCode: String, version: Int) =
        preferences.put("dbTypeVersion_$dbTypeCode", version)

    fun getEditedImagePath(topicFolder: String, imageName: String): String {
        // Replaces every occurrence, e.g. "cat.jpg" becomes "cat_edited.jpg"; a name with neither
        // extension passes through unchanged.
        val editedImageName = imageName.replace(".jpg", "_edited.jpg").replace(".png", "_edited.png")
        return buildQuestionImageUrl(topicFolder, editedImageName)
    }

    fun buildQuestionImageUrl(topicFolder: String, imageName: String): String {
        // Uses the current database type code, so the result changes after currentDbTypeCode is
        // set; e.g. code "en", folder "animals", image "cat.jpg" give baseUrl +
        // "images/questions/en/animals/cat.jpg".
        val base = baseUrl + "images/questions/" + currentDbTypeCode + "/"
        return base + topicFolder + "/" + imageName
    }

    val gamesDataUrl: String
        get() = when (serverType) {
            "jet_server" -> "http://www.developer.example/games/data/games_data.json"
            "aws" -> "http://data.publisher.example/prod/games_data.json"
            else -> "http://www.developer.example/games/data/games_data.json"
        }

    val ourGamesImagesUrl: String
        get() = when (serverType) {
            "jet_server" -> "http://www.developer.example/games/data/our_games/images/android/"
            "aws" -> "https://data.publisher.example/prod/games/android/"
            else -> "http://www.developer.example/games/data/our_games/images/android/"
        }

    /**
     * Evaluated on every access, so a server-type change in remote config takes effect without
     * recreating this object.
     */
    val baseUrl: String
        get() = when (serverType) {
            "jet_server" -> Constants.getMainUrlJet()
            "aws" -> "https://fourpicturesquiz.publisher.example/prod/"
            else -> Constants.getMainUrlJet()
        }

    val imagesBaseUrl: String
        get() = when (serverType) {
            "jet_server" -> "https://www.developer.example/"
            "aws" -> "https://www.publisher.example/"
            else -> "https://www.developer.example/"
        }

    val isRemoteFeatureEnabled: Boolean
        get() = remoteConfig.isFeatureEnabled

    val remoteFloatValue: Float
        get() = remoteConfig.floatValue.toFloat()

    val remoteIntValue: Int
        get() = remoteConfig.intValue.toInt()

    val remoteLongValue: Long
        get() = remoteConfig.longValue

    val remoteLongValueB: Long
        get() = remoteConfig.longValueB

    val remoteLongValueC: Long
        get() = remoteConfig.longValueC

    /**
     * Drives the branch in every URL getter above; any value other than "aws" uses the same URLs
     * as "jet_server".
     */
    val serverType: String
        get() = remoteConfig.serverType

    val adsConfig: AdsConfig
        get() = remoteConfig.adsConfig

    val remoteString: String
        get() = remoteConfig.string

    /**
     * Used as the divisor in shouldShowBecomePremiumDialogAfterInterstitial.
     */
    val remoteAdFrequency: Int
        get() = remoteConfig.adFrequency.toInt()

    /**
     * Upper bound checked by advanceAdCycle before it wraps the index back to the default.
     */
    val remoteAdCycleLength: Int
        get() = remoteConfig.adCycleLength.toInt()

    /**
     * Used both as the starting cycle index and as the value the index wraps to.
     */
    val remoteDefaultAdCycle: Int
        get() = remoteConfig.defaultAdCycle.toInt()

}
