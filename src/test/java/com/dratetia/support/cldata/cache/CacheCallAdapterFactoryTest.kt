package com.dratetia.support.cldata.cache

import java.io.File
import java.nio.file.Files
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS
import okhttp3.Cache
import okhttp3.CacheDelegate
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CacheApi {
    @CacheConfig(cacheStrategy = 1, maxAge = 60) @GET("a") fun a(): Call<String>
    @CacheConfig(cacheStrategy = 1, maxAge = 1, timeUnit = MILLISECONDS) @GET("a") fun old(): Call<String>
    @CacheConfig(cacheStrategy = 2, maxAge = 60) @GET("a") fun both(): Call<String>
    @CacheConfig(cacheStrategy = 8, maxAge = 60) @GET("a") fun net(@Query("q") q: String?): Call<String>
    @CacheConfig(cacheStrategy = 1, maxAge = 60) @GET("a") fun page(@Query("page") p: String): Call<String>
    @CacheConfig(cacheStrategy = 1, maxAge = 60) @POST("a") fun post(): Call<String>
    @GET("a") fun plain(): Call<String>
}

@RunWith(RobolectricTestRunner::class)
class CacheCallAdapterFactoryTest {
    @get:Rule val server = MockWebServer()
    @get:Rule val tmp = TemporaryFolder()
    private val posted = LinkedBlockingQueue<Runnable>()
    private val out = LinkedBlockingQueue<String>()
    private val cb = object : Callback<String> {
        override fun onResponse(c: Call<String>, r: Response<String>) { out += "ok " + r.body() }
        override fun onFailure(c: Call<String>, t: Throwable) { out += "err " + t.message }
    }
    private val api by lazy {
        val d = CacheDelegate(Cache(tmp.root, 1L shl 20))
        Retrofit.Builder().baseUrl(server.url("/"))
            .client(OkHttpClient.Builder().addNetworkInterceptor(CacheInterceptor(d)).build())
            .addCallAdapterFactory(CacheCallAdapterFactory(d, Executor { posted += it }, Executor { it.run() }, arrayOf("page")))
            .addConverterFactory(GsonConverterFactory.create()).build().create(CacheApi::class.java)
    }
    private fun ok(vararg v: String) = v.forEach { server.enqueue(MockResponse().setBody("\"$it\"")) }
    private fun next(ms: Long = 5000): String? { posted.poll(ms, MILLISECONDS)?.run(); return out.poll() }
    private fun call(c: Call<String>): String? { c.enqueue(cb); return next() }

    @Test fun firstCallStoresAndFreshEntryAnswersWithoutRequest() {
        ok("v1")
        assertEquals("ok v1", call(api.a()))
        assertTrue(tmp.root.listFiles()!!.any { it.name.endsWith(".1") && it.readText() == "\"v1\"" })
        assertEquals("ok v1", call(api.a()))
        assertNull(next(500))
        assertEquals(1, server.requestCount)
    }

    @Test fun expiredEntryGoesToNetwork() {
        ok("v1", "v2")
        call(api.a()); Thread.sleep(20)
        assertEquals("ok v2", call(api.old()))
        // the expired entry is closed again: no open file of the cache but its journal
        val open = File("/proc/self/fd").listFiles()!!.map { runCatching { Files.readSymbolicLink(it.toPath()).toString() }.getOrDefault("") }
        assertEquals(listOf<String>(), open.filter { it.startsWith(tmp.root.path) && "journal" !in it })
    }

    @Test fun cacheThenNetworkAnswersOnceFromCacheAndRefreshesEntry() {
        ok("v1", "v2")
        call(api.a())
        assertEquals("ok v1", call(api.both()))
        server.takeRequest(); assertNotNull(server.takeRequest(5, SECONDS))
        assertNull(next(1000))
        assertEquals("ok v2", call(api.a()))
    }

    @Test fun networkElseCacheFallsBackOnlyToAnEntry() {
        ok("v1", "v2")
        assertEquals("ok v1", call(api.net(null)))
        assertEquals("ok v2", call(api.net(null)))
        server.shutdown()
        assertEquals("ok v2", call(api.net(null)))
        assertTrue(call(api.net("x"))!!.startsWith("err "))
    }

    @Test fun noCacheParamPostAndUnannotatedGoToNetwork() {
        ok("v1", "v2", "v3", "v4", "v5")
        call(api.a())
        assertEquals("ok v2", call(api.plain()))
        assertEquals("ok v3", call(api.post()))
        assertEquals("ok v4", call(api.page("2")))
        assertEquals("ok v5", call(api.page("2")))
        assertEquals("ok v1", call(api.a()))
    }

    @Test fun non2xxAndCancelFailAndNullCallbackIsAllowed() {
        server.enqueue(MockResponse().setResponseCode(500)); server.enqueue(MockResponse().setResponseCode(404))
        ok("v1", "v2", "v3")
        val http = "err Http code not in the range [200..300) "
        assertEquals(http, call(api.a()))
        assertEquals(http, call(api.plain()))
        val c = api.plain(); c.enqueue(cb)
        val r = posted.poll(5, SECONDS); c.cancel(); r.run()
        assertEquals("err Canceled", out.poll())
        assertEquals("err Canceled", call(api.a().apply { cancel() }))
        assertEquals("ok v2", call(api.a()))
        api.a().enqueue(null); posted.poll()!!.run()
        api.plain().enqueue(null); posted.poll(5, SECONDS)!!.run()
        assertNull(out.poll())
    }
}
