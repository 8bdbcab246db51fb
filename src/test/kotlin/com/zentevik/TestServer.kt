/*
 * Sets up a Robolectric test's world. It starts a local server process once per JVM and resets the
 * app's HTTP client and preferences whenever a new test's application appears. Its helpers drive
 * the app's own view models and screens as a user or the system would, and they wait by pumping
 * the main looper through waitFor. start must run before the app makes any request; the sign-in
 * helpers call it themselves.
 */
package com.zentevik

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiClient
import com.google.firebase.FirebaseApp
import com.zentevik.network.model.Status
import com.zentevik.network.model.guestlogin.GuestLoginRequest
import com.zentevik.network.model.login.LoginRequest
import com.zentevik.network.model.profile.ProfileData
import com.zentevik.ui.loginsignup.addplayer.AddPlayerViewModel
import com.zentevik.ui.loginsignup.login.LoginViewModel
import com.zentevik.utils.PrefsManager
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

/**
 * Starts the stand-in server (stubs/server) once per test JVM, in a process of its own, and points
 * the app at it through the api.base.url setting.
 */
object TestServer {
    val baseUrl: String by lazy {
        // Must come before anything builds a Retrofit, which is why it runs first in the lazy
        // block.
        answerOnMainThread()
        // The child process runs on the same java binary and class path as this JVM.
        val process = ProcessBuilder(
            System.getProperty("java.home") + "/bin/java",
            "-cp", System.getProperty("java.class.path"),
            "standin.StandInServer", "0"
        ).redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val output = process.inputStream.bufferedReader()
        var line = output.readLine()
        // Skips any earlier output lines until the server announces its port.
        while (line != null && !line.startsWith("listening on ")) line = output.readLine()
        // A null line means the child's output ended before the announcement.
        checkNotNull(line) { "the stand-in server did not start" }
        // Keeps reading the child's output so the child never blocks on a full pipe; as a daemon,
        // this thread doesn't keep the JVM alive.
        Thread { while (output.readLine() != null) Unit }.apply { isDaemon = true }.start()
        "http://127.0.0.1:${line.removePrefix("listening on ").trim()}/".also {
            System.setProperty("api.base.url", it)
        }
    }

    /**
     * Robolectric gives each test a new Application, so a change here marks a test's first start.
     */
    private var appOfLastStart: Any? = null

    /**
     * Also drops, once per test, what the last test's app left behind, as a new app process starts
     * without it: its requests still under way (an answer arriving now would be stored in this
     * app's preferences), its snackbar manager (a snackbar still "current" there would keep
     * every new one from showing), and its unused objects.
     */
    fun start(): String {
        val url = baseUrl
        val app = RuntimeEnvironment.getApplication()
        if (app !== appOfLastStart) {
            appOfLastStart = app
            val client = appClient()
            // isInitialized avoids creating a client only to cancel it.
            if (client.isInitialized()) {
                client.value.dispatcher.cancelAll()
                // Waits for the cancelled calls to end before clearing preferences, so no late
                // answer writes into them again.
                waitFor { client.value.dispatcher.runningCallsCount() == 0 }
                PrefsManager.getInstance().clear()
            }
            // The field is private and static, so it is reached by reflection and set with a null
            // instance.
            Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager").apply { isAccessible = true }.set(null, null)
            // The libraries leave the sockets of their failed https calls (image and SDK hosts
            // can't be reached here) to the garbage collector, which a device's small heap runs
            // often and this JVM's large one seldom: without it the process runs out of files.
            System.gc()
        }
        return url
    }

    /**
     * Reads the Lazy behind ApiClient's private okHttpClient property, so callers can ask
     * isInitialized without creating the client.
     */
    @Suppress("UNCHECKED_CAST")
    private fun appClient() = ApiClient::class.java.getDeclaredField("okHttpClient\$delegate")
        .apply { isAccessible = true }.get(ApiClient) as Lazy<OkHttpClient>

    /**
     * Runs [action] with the connection cut: each request the app starts meanwhile fails as on a
     * dropped connection (the app's client can't hand it on).
     */
    fun withConnectionDropped(action: () -> Unit) {
        val dispatcher = appClient().value.dispatcher
        val executor = Dispatcher::class.java.getDeclaredField("executorServiceOrNull").apply { isAccessible = true }
        // The current executor is read before the swap so that finally can put it back.
        val running = dispatcher.executorService
        // An executor that was shut down before use rejects every task handed to it.
        executor.set(dispatcher, Executors.newSingleThreadExecutor().apply { shutdown() })
        try {
            action()
        } finally {
            // Restored even if action throws; calls started in the meantime are not retried.
            executor.set(dispatcher, running)
        }
    }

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
            // Restored in finally, so later code sees the real name even if building fails.
            System.setProperty("java.vm.name", vm)
        }
    }
}

/**
 * Runs the main looper, its clock moving on with real time, until [done] holds: the app's
 * requests answer on other threads, and its delayed work waits on the clock.
 */
fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
    // The deadline is fixed once. Each round takes at least 20 ms of real time, so the default
    // allows about 500 rounds.
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // idleFor moves the looper clock on by 20 ms and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
    // Runs what is already queued once done holds, such as work posted by the answer that
    // satisfied it.
    shadowOf(Looper.getMainLooper()).idle()
}

/** Signs in through the app's own LoginViewModel, which stores the session as the login screen does. */
fun signIn(email: String = "maya.lind@example.com", password: String = "smash2024") {
    // start comes first, so the server is up and any earlier test's leftovers are cleared before
    // logging in.
    TestServer.start()
    val viewModel = LoginViewModel()
    viewModel.login(LoginRequest(email = email, password = password, type = "360", languageCode = "EN"))
    // Waits only for SUCCESS, so an error answer ends only in the 10 s timeout.
    waitFor { viewModel.getLoginProfileLiveData().value?.status == Status.SUCCESS }
}

/** Starts a guest session through the app's AddPlayerViewModel, as finishing onboarding without an account does. */
fun signInAsGuest(countries: List<String> = listOf("country-dk"), players: List<String> = listOf("player-01", "player-04")) {
    TestServer.start()
    val viewModel = AddPlayerViewModel()
    viewModel.guestLogin(GuestLoginRequest(ArrayList(countries), ArrayList(players), "EN"))
    waitFor { viewModel.getGuestLoginLiveData().value?.status == Status.SUCCESS }
}

/**
 * Creates the manifest's content providers (Firebase's and Facebook's start their SDKs), as Android
 * does when it starts the app's process and Robolectric does not. The SDKs keep their state in
 * statics, which outlive a test here, unlike a process: the default FirebaseApp is dropped first,
 * so that it belongs to this test's app. Neither service can be reached here, so no push token
 * ever arrives, as on a device offline.
 */
fun startProviders() {
    val context = RuntimeEnvironment.getApplication()
    // Cleared before the providers run, so that Firebase's provider sets up a default app for this
    // test's application.
    FirebaseApp.clearInstancesForTest()
    // A manifest without providers gives null, and ?. then skips the loop.
    context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
    }
}

/** What the server now holds for the signed-in user's profile. */
fun profileOnServer(): ProfileData = ApiClient.apiService.getProfile("en").execute().body()!!.data!!

/** Signs up an account of its own through the app's LoginViewModel (stored as sign-up stores it); returns its e-mail. */
fun signUpNewUser(userName: String = "Noor Haddad"): String {
    TestServer.start()
    // nanoTime makes each e-mail new, so repeated sign-ups don't collide with an existing account.
    val email = "player-${System.nanoTime()}@example.com"
    val viewModel = LoginViewModel()
    viewModel.signUp(LoginRequest(email = email, password = "rally2024", type = "360", userName = userName,
        languageCode = "en", dob = 631152000000, country = "country-dk"))
    waitFor { viewModel.getSignUpProfileLiveData().value?.status == Status.SUCCESS }
    return email
}

/** The intent of the next screen the app starts from [activity], once it does. */
fun startedFrom(activity: Activity): Intent {
    var next: Intent? = null
    // nextStartedActivity consumes the intent, so a second call waits for a later start.
    waitFor { next = shadowOf(activity).nextStartedActivity; next != null }
    return next!!
}

/** Opens the screen [intent] names, as the system does when the app starts it. */
inline fun <reified T : Activity> open(intent: Intent): T {
    // Fails at once when the intent names a different screen from the one the caller expects.
    assertEquals(T::class.java.name, intent.component?.className)
    return Robolectric.buildActivity(T::class.java, intent).setup().get()
}

/** Taps row [position] of a list, as a user does once it is on screen. */
fun RecyclerView.clickRow(position: Int) {
    // A row has a view holder only once it is laid out, so the list scrolls to it first.
    scrollToPosition(position)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    // !! fails when the row still has no holder after the idle.
    findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
}

private fun shownSnackbars(view: View): List<String> = when {
    // isShown also checks the visibility of every parent, so a hidden snackbar doesn't count.
    view.id == com.zentevik.R.id.snackbar_text && view.isShown -> listOf((view as TextView).text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { shownSnackbars(view.getChildAt(it)) }
    else -> emptyList()
}

/** The text of the snackbar [activity] shows (the newest one), or null when none comes up. */
fun snackbarText(activity: Activity): String? {
    // One second of looper time first gives a just-requested snackbar time to appear.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    // At least 4 s of the app's time (the last snackbar slides out first) and 3 s of real time (the server answers).
    val end = System.currentTimeMillis() + 3000
    var steps = 0
    // 80 steps of 50 ms make 4 s of looper time; after that, the loop goes on only while real time
    // is under the 3 s mark.
    while (shownSnackbars(activity.window.decorView).isEmpty() && (steps++ < 80 || System.currentTimeMillis() < end)) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
    return shownSnackbars(activity.window.decorView).lastOrNull()
}

/**
 * The snackbar's text read as a user does before trying again: it is returned once the snackbar
 * has timed out. A snackbar asked for while another is up waits for it, held only weakly by the
 * snackbar manager, and a garbage collection in that time loses it.
 */
fun readSnackbar(activity: Activity): String? {
    val text = snackbarText(activity)
    var steps = 0
    // Runs at most 50 steps of 100 ms, which is 5 s of looper time with no real sleep; the text is
    // returned even if the snackbar is still up.
    while (shownSnackbars(activity.window.decorView).isNotEmpty() && steps++ < 50) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
    return text
}

/** Opens the dashboard's tab [tab] (R.id.following, ...) and returns its view [id] once it is shown. */
fun <T : View> Activity.inTab(tab: Int, id: Int): T {
    findViewById<View>(tab).performClick()
    var view: T? = null
    // Looking inside R.id.container keeps a view with the same id elsewhere on the screen from
    // matching.
    waitFor { view = findViewById<View>(com.zentevik.R.id.container).findViewById(id); view != null }
    return view!!
}

/**
 * The user taps the profile picture and takes a photo with the camera (permissions granted, storage
 * mounted): the camera app writes a picture into the file it was handed and returns.
 */
fun takeProfilePhoto(activity: Activity) {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    // FileProvider keeps the folders it serves in a static cache, and every test has folders of its own.
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    // Granted up front so that no permission dialog appears.
    shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    activity.findViewById<View>(com.zentevik.R.id.ivProfile).performClick()
    // The camera button sits in the dialog that the profile tap opened, so the latest dialog is
    // used.
    ShadowDialog.getLatestDialog().findViewById<View>(com.zentevik.R.id.btnCamera).performClick()
    val camera = startedFrom(activity)
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
    // !! fails when the app gave the camera no output URI.
    val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
    // Writes a 640×480 black JPEG into the external cache dir under the URI's last path segment,
    // where this test expects the app's file to be.
    ImageIO.write(BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", File(activity.externalCacheDir, output.lastPathSegment!!))
    // The result carries no data, like a camera that wrote its picture to EXTRA_OUTPUT.
    shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null)
    shadowOf(Looper.getMainLooper()).idle()
    // The app compresses the picture in a background task: it is ready once that task has answered.
    val compressed = CountDownLatch(1)
    // SERIAL_EXECUTOR runs tasks one at a time in order, so this task runs only after any task the
    // app queued before it has ended.
    AsyncTask.SERIAL_EXECUTOR.execute { compressed.countDown() }
    check(compressed.await(10, TimeUnit.SECONDS)) { "the picture was not compressed" }
    // Runs the main-thread work that the finished task posted.
    shadowOf(Looper.getMainLooper()).idle()
}
