/*
 * Checks AppModule's network wiring: the API built from a client and a DataSyncManager points
 * Retrofit at that manager's base URL and calls through that very client, and the client adds an
 * X-Device-Time header holding the device clock. A local MockWebServer answers the request, and
 * the pribevel.jet.url system property points the base URL at it; tearDown stops the server and
 * clears the property.
 */
package com.pribevel

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.pribevel.di.AppModule
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import java.lang.reflect.Proxy
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class AppGraphTest {
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
        System.clearProperty("pribevel.jet.url")
    }

    @Test
    fun apiIsBuiltOnBaseUrlAndItsClientSendsTheTimeHeader() {
        server.enqueue(MockResponse().setBody("{}"))
        // Port 0 picks a free port, so the URL, and with it the property, is known only after
        // start.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        System.setProperty("pribevel.jet.url", server.url("/data/").toString())
        val app = ApplicationProvider.getApplicationContext<Application>()
        val dataSyncManager = dataSyncManager(app)
        val client = AppModule.provideOkHttpClient(AppModule.provideLoggingInterceptor(), AppModule.provideTimeHeaderInterceptor())

        val api = AppModule.providePribevelApi(client, dataSyncManager)
        // Retrofit's create gives a java.lang.reflect.Proxy; the Retrofit instance is read from
        // the handler's field of that type.
        val handler = Proxy.getInvocationHandler(api)
        val retrofitField = handler.javaClass.declaredFields.first { it.type == Retrofit::class.java }
        val retrofit = retrofitField.apply { isAccessible = true }.get(handler) as Retrofit
        assertEquals(dataSyncManager.baseUrl, retrofit.baseUrl().toString())
        assertEquals(client, retrofit.callFactory())

        val before = System.currentTimeMillis()
        client.newCall(Request.Builder().url(retrofit.baseUrl()).build()).execute().close()
        val sent = server.takeRequest()
        assertEquals("/data/", sent.path)
        // Epoch milliseconds, so the value must fall between the clock read before the call and
        // the clock read after it.
        val time = sent.getHeader("X-Device-Time")!!.toLong()
        assertTrue(time in before..System.currentTimeMillis())
    }
}
