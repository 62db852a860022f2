/*
 * Counts down once a second in the owner's lifecycleScope, so destroying the owner cancels it.
 * onFinish runs through onCompletion, so it also runs on cancellation.
 */
package dravero.osc.flow

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

/**
 * 倒计时：每秒发出 count..1，在主线程回调，随调用者的生命周期取消
 */
fun LifecycleOwner.countDown(
    count: Int,
    onStart: () -> Unit,
    onFinish: () -> Unit,
    onEach: (Int) -> Unit,
): Job = flow {
    // For count 3 this emits 3, 2, 1 and then waits one more second. A count of zero or less emits
    // nothing.
    for (i in count downTo 1) {
        emit(i)
        delay(1000)
    }
}.onStart { onStart() }
    .onCompletion { onFinish() }
    .onEach { onEach(it) }
    .launchIn(lifecycleScope)
