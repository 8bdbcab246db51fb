package com.zentevik

import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Starts the stand-in server (stubs/server) once per test JVM, in a process of its own, and points
 * the app at it through the api.base.url setting.
 */
object TestServer {
    val baseUrl: String by lazy {
        answerOnMainThread()
        val process = ProcessBuilder(
            System.getProperty("java.home") + "/bin/java",
            "-cp", System.getProperty("java.class.path"),
            "standin.StandInServer", "0"
        ).redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val output = process.inputStream.bufferedReader()
        var line = output.readLine()
        while (line != null && !line.startsWith("listening on ")) line = output.readLine()
        checkNotNull(line) { "the stand-in server did not start" }
        Thread { while (output.readLine() != null) Unit }.apply { isDaemon = true }.start()
        "http://127.0.0.1:${line.removePrefix("listening on ").trim()}/".also {
            System.setProperty("api.base.url", it)
        }
    }

    fun start() = baseUrl

    /**
     * Retrofit hands its answers to the main thread only where java.vm.name is Dalvik, as on a
     * device; the host presents itself so while Retrofit picks its platform (OkHttp picks its own
     * first, from the real value).
     */
    private fun answerOnMainThread() {
        okhttp3.OkHttpClient()
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try {
            retrofit2.Retrofit.Builder()
        } finally {
            System.setProperty("java.vm.name", vm)
        }
    }
}

/**
 * Runs the main looper, its clock moving on with real time, until [done] holds: the app's
 * requests answer on other threads, and its delayed work waits on the clock.
 */
fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
}
