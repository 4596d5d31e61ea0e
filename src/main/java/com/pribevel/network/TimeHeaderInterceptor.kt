/*
 * header replaces any X-Device-Time already on the request rather than adding a second one, and
 * the clock is read anew for each request.
 */
package com.pribevel.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the device's current time, in milliseconds since the epoch, to each request.
 */
class TimeHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("X-Device-Time", System.currentTimeMillis().toString())
            .build()
        return chain.proceed(request)
    }
}
