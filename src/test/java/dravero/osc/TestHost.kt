/*
 * setUp must run before each test. It re-initialises the app context for utilcode, installs a
 * fresh TestScheduler, grants VPN consent, and builds the HTTP client and API service. toast and
 * waitFor drain the main looper so that posted callbacks run before the test checks results.
 */
package dravero.osc

import android.os.Looper
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.blankj.utilcode.util.Utils
import dravero.osc.http.getApiService
import dravero.osc.http.okHttpClient
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import stubs.backend.BackendStandIn

/**
 * What the tests share: the back end's stand-in, the app context utilcode caches, VPN consent
 * held, RxTimer on a test clock, and Retrofit answering on the main thread as it does on a device.
 */
object TestHost {
    /**
     * The backend is started on first access and reused by every test in the JVM.
     */
    val backend: BackendStandIn by lazy { BackendStandIn().start() }
    lateinit var rxClock: TestScheduler

    fun setUp(): BackendStandIn {
        Utils.init(RuntimeEnvironment.getApplication())
        rxClock = TestScheduler()
        ShadowVpnService.setPrepareResult(null)
        // Observable.interval and timer default to the computation scheduler, so RxTimer ticks
        // only when a test advances rxClock.
        RxJavaPlugins.setComputationSchedulerHandler { rxClock }
        // Retrofit picks its callback thread by the VM's name; on a device that is the main thread.
        okHttpClient
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        getApiService()
        System.setProperty("java.vm.name", vm)
        return backend
    }

    /** The text of the latest toast (utilcode's ToastUtils shows its own view). */
    fun toast(): String? {
        // Idling first lets a toast that was only posted actually show.
        shadowOf(Looper.getMainLooper()).idle()
        val view = ShadowToast.getLatestToast()?.view ?: return null
        return view.findViewById<TextView>(android.R.id.message)?.text?.toString()
    }

    /** Runs the main looper until [done] holds, for at most 10 s. */
    fun waitFor(done: () -> Boolean) {
        // On timeout, check throws IllegalStateException with "timed out". The 20 ms sleep lets
        // background threads, such as HTTP callbacks, progress between drains.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}
