/*
 * Holds fixed configuration; the getter reads the property on every call, so a change applies from
 * the next call on.
 */
package com.pribevel.config

object Constants {
    private const val MAIN_URL_JET = "http://www.developer.example/games/data/fourpicturesquiz/"

    /**
     * The jet data host's base URL, ending in "/". The system property pribevel.jet.url, where set,
     * points it elsewhere, e.g. at a server on this machine.
     */
    fun getMainUrlJet(): String = System.getProperty("pribevel.jet.url") ?: MAIN_URL_JET
}
