package dravero.osc

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.blankj.utilcode.util.Utils
import dravero.osc.http.getApiService
import dravero.osc.http.okHttpClient
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStandIn

/**
 * What the tests share: the back end's stand-in, the app context utilcode caches, RxTimer on a
 * test clock, and Retrofit answering on the main thread as it does on a device.
 */
object TestHost {
    val backend: BackendStandIn by lazy { BackendStandIn().start() }
    val rxClock = TestScheduler()

    fun setUp(): BackendStandIn {
        Utils.init(RuntimeEnvironment.getApplication())
        RxJavaPlugins.setComputationSchedulerHandler { rxClock }
        // Retrofit picks its callback thread by the VM's name; on a device that is the main thread.
        okHttpClient
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        getApiService()
        System.setProperty("java.vm.name", vm)
        return backend
    }

    /** Runs the main looper until [done] holds, for at most 10 s. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}
