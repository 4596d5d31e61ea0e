/*
 * Gson adapter for Date values sent to or read from the API.
 */
package com.pribevel.di

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Reads and writes dates as "yyyy-MM-dd HH:mm:ss" in UTC; null stays null.
 */
class PribevelApiDateAdapter : TypeAdapter<Date>() {
    /**
     * SimpleDateFormat keeps parse state, so every use locks on it; Locale.US keeps the digits
     * ASCII. The epoch writes as "1970-01-01 00:00:00".
     */
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    override fun write(out: JsonWriter, value: Date?) {
        if (value == null) out.nullValue() else out.value(synchronized(format) { format.format(value) })
    }

    override fun read(reader: JsonReader): Date? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        // A string that does not fit the pattern makes parse throw ParseException out of read.
        return synchronized(format) { format.parse(reader.nextString()) }
    }
}
