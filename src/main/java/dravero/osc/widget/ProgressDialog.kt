/*
 * Only one dialog exists at a time. show dismisses any current dialog and records the new owner,
 * and hideDialog does nothing when called from any other context. The dialog cannot be cancelled
 * with back or by tapping outside it.
 */
package dravero.osc.widget

import android.content.Context

/**
 * 全局加载框，同一时间只显示一个；只有打开它的页面能关掉它
 */
object ProgressDialog {
    private var dialog: android.app.ProgressDialog? = null
    private var owner: Context? = null

    fun show(context: Context, message: String) {
        dialog?.dismiss()
        owner = context
        dialog = android.app.ProgressDialog(context).apply {
            setMessage(message)
            setCancelable(false)
            show()
        }
    }

    fun hideDialog(context: Context) {
        if (owner != context) return
        dialog?.dismiss()
        dialog = null
        owner = null
    }
}
