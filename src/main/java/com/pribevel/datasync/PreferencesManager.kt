/*
 * Wraps the private pribevel_preferences file with overloads picked by the type of the default or
 * value; reading a key as another type than it was stored as throws ClassCastException.
 */
package com.pribevel.datasync

import android.content.Context

/**
 * Typed access to the app's SharedPreferences: each get returns the stored value, else the default.
 */
class PreferencesManager(context: Context) {
    private val preferences = context.getSharedPreferences("pribevel_preferences", Context.MODE_PRIVATE)

    fun get(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)
    fun get(key: String, default: Int): Int = preferences.getInt(key, default)
    fun get(key: String, default: Long): Long = preferences.getLong(key, default)
    fun get(key: String, default: Float): Float = preferences.getFloat(key, default)
    /**
     * The elvis only satisfies getString's nullable return, since the default already covers a
     * missing key.
     */
    fun get(key: String, default: String): String = preferences.getString(key, default) ?: default

    /**
     * apply updates memory at once and writes to disk in the background, so a put is seen by the
     * very next get.
     */
    fun put(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()
    fun put(key: String, value: Int) = preferences.edit().putInt(key, value).apply()
    fun put(key: String, value: Long) = preferences.edit().putLong(key, value).apply()
    fun put(key: String, value: Float) = preferences.edit().putFloat(key, value).apply()
    fun put(key: String, value: String) = preferences.edit().putString(key, value).apply()
}
