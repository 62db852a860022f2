/*
 * start cancels any running subscription before it subscribes, so interval and timer replace each
 * other and only the newest action fires. Ticks are moved to the main thread before the action
 * runs.
 */
package dravero.osc.utils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 定时器：一次只跑一个订阅，回调在主线程
 */
class RxTimer {
    private var disposable: Disposable? = null

    /** 每隔 seconds 秒执行一次 */
    fun interval(seconds: Int, action: RxAction) {
        // For example, interval(3, …) calls the action with 0, 1, 2, … every 3 s, starting after
        // the first 3 s.
        start(Observable.interval(seconds.toLong(), TimeUnit.SECONDS), action)
    }

    /** seconds 秒后执行一次 */
    fun timer(seconds: Int, action: RxAction) {
        start(Observable.timer(seconds.toLong(), TimeUnit.SECONDS), action)
    }

    fun cancel() {
        disposable?.dispose()
        disposable = null
    }

    private fun start(source: Observable<Long>, action: RxAction) {
        cancel()
        disposable = source.observeOn(AndroidSchedulers.mainThread()).subscribe { action.action(it) }
    }

    interface RxAction {
        fun action(number: Long)
    }
}
