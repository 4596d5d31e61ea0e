// Stand-in for Firebase Remote Config, which is not served here: only the calls RemoteConfigManager
// makes. Nothing is ever fetched, so it answers with the defaults; only a test's own
// setRemoteValue call gives a key a remote value. Values are kept as text and converted on read,
// as Firebase does.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfig private constructor() {
    private val defaults = HashMap<String, String>()
    private val remote = HashMap<String, String>()

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }

    fun setDefaultsAsync(values: Map<String, Any>) {
        values.forEach { (key, value) -> defaults[key] = value.toString() }
    }

    /**
     * There is no server to fetch from: nothing new is activated, and the answer is false.
     */
    fun fetchAndActivate(): Boolean = false

    /** For tests: the remote value of a key, or with null, none. */
    fun setRemoteValue(key: String, value: String?) {
        if (value == null) remote.remove(key) else remote[key] = value
    }

    private fun value(key: String): String = remote[key] ?: defaults[key] ?: ""

    /**
     * Only "true", in any case, reads as true here; Firebase also accepts values such as "1",
     * "yes" or "on".
     */
    fun getBoolean(key: String): Boolean = value(key).toBoolean()
    fun getDouble(key: String): Double = value(key).toDoubleOrNull() ?: 0.0
    fun getLong(key: String): Long = value(key).toLongOrNull() ?: 0L
    fun getString(key: String): String = value(key)
}
