/*
 * Settings screen for reconnecting after a drop and for switching lines on a timer. Four values go
 * through SharePreferenceUtils: the two switches, and their intervals in seconds with 5 and 30 as
 * defaults. A switch change stores its flag and posts an event on LiveEventBus. Each interval is
 * edited in a dialog whose confirm handler checks the number, stores it, updates the shown text
 * and posts the matching event. Logout posts LogoutEvent and reopens the login screen in a fresh
 * task.
 */
package dravero.osc.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import dravero.osc.databinding.ActivitySettingBinding
import dravero.osc.databinding.DialogInputLayoutBinding
import dravero.osc.event.AutoHuanxianEvent
import dravero.osc.event.AutoReconnectEvent
import dravero.osc.event.LogoutEvent
import dravero.osc.utils.SharePreferenceUtils
import com.blankj.utilcode.util.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus

class SettingActivity : AppCompatActivity() {

    internal lateinit var binding: ActivitySettingBinding
    /**
     * Seconds between reconnect attempts; its dialog accepts only 5 or more.
     */
    private var autoReconnectTime: Int by SharePreferenceUtils("AUTO_RECONNECT_TIME_2", 5)
    /**
     * Seconds between timed switches; its dialog accepts only 30 or more.
     */
    private var autoQhTime: Int by SharePreferenceUtils("AUTO_QH_TIME", 30)
    private var isReconnect: Boolean by SharePreferenceUtils("auto_reconnect", false)
    private var isAutoQhIp: Boolean by SharePreferenceUtils("auto_qh_ip", false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The stored states are set before the listeners are attached, so filling the views here
        // posts no events.
        binding.switchReconnect.isChecked = isReconnect
        binding.switchTimer.isChecked = isAutoQhIp
        binding.tvAutoReconnectTime.text = autoReconnectTime.toString()
        binding.tvQhTime.text = autoQhTime.toString()
        binding.switchReconnect.setOnCheckedChangeListener(SettingCheckedChangeListener(this, 0))
        binding.switchTimer.setOnCheckedChangeListener(SettingCheckedChangeListener(this, 1))
        binding.tvBack.setOnClickListener(SettingClickListener(this, 0))
        binding.tvAutoReconnectTime.setOnClickListener(SettingClickListener(this, 1))
        binding.tvQhTime.setOnClickListener(SettingClickListener(this, 2))
        binding.tvSetApps.setOnClickListener(SettingClickListener(this, 3))
        binding.tvLogout.setOnClickListener(SettingClickListener(this, 4))
    }

    private fun showTimeDialog(title: String, value: Int, kind: Int) {
        val dialogBinding = DialogInputLayoutBinding.inflate(layoutInflater)
        dialogBinding.tvDiaTitle.text = title
        dialogBinding.etQhTime.setText(value.toString())
        // Not cancelable, so Back or a tap outside can't close it; only the buttons do, and the
        // negative one keeps its default dismiss.
        val dialog = AlertDialog.Builder(this).setView(dialogBinding.root).setCancelable(false)
            .setPositiveButton("确定", null).setNegativeButton("取消", null).show()
        // Set after show(), so that refused input leaves the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(SettingInputDialogClickListener(dialogBinding, this, dialog, kind))
    }

    /** The entered seconds; null when empty or (with a toast) below min. */
    private fun readSeconds(dialogBinding: DialogInputLayoutBinding, min: Int): Int? {
        // Examples with min 5: "3" gives a toast and null, "5" gives 5, and "" or "abc" give null
        // with no toast; a number too large for an Int also gives null.
        val seconds = dialogBinding.etQhTime.text.toString().toIntOrNull() ?: return null
        if (seconds >= min) return seconds
        ToastUtils.showShort("不能小于${min}秒")
        return null
    }

    companion object {
        @JvmStatic
        fun onReconnectCheckedChanged(activity: SettingActivity, button: CompoundButton, checked: Boolean) {
            with(activity) {
                // The event carries both the flag and the current interval.
                isReconnect = checked
                LiveEventBus.get(AutoReconnectEvent::class.java).post(AutoReconnectEvent(checked, autoReconnectTime))
            }
        }

        @JvmStatic
        fun onTimerCheckedChanged(activity: SettingActivity, button: CompoundButton, checked: Boolean) {
            with(activity) {
                // Unlike the reconnect event, this one carries only the flag.
                isAutoQhIp = checked
                LiveEventBus.get(AutoHuanxianEvent::class.java).post(AutoHuanxianEvent(checked))
            }
        }

        @JvmStatic
        fun onBackClick(activity: SettingActivity, view: View) {
            activity.finish()
        }

        @JvmStatic
        fun onReconnectTimeClick(activity: SettingActivity, view: View) {
            with(activity) {
                // The dialog opens with the stored value already filled in.
                showTimeDialog("掉线自动重连间隔时间", autoReconnectTime, 0)
            }
        }

        @JvmStatic
        fun onQhTimeClick(activity: SettingActivity, view: View) {
            with(activity) {
                showTimeDialog("定时自动换线间隔时间", autoQhTime, 1)
            }
        }

        @JvmStatic
        fun onSetAppsClick(activity: SettingActivity, view: View) {
            with(activity) {
                startActivity(Intent(this, BlankActivity::class.java).putExtra("type", 1))
            }
        }

        @JvmStatic
        fun onLogoutClick(activity: SettingActivity, view: View) {
            with(activity) {
                // Nothing is changed here; logout happens only in onLogoutConfirm, after the user
                // confirms.
                AlertDialog.Builder(this).setMessage("确定退出登录吗？")
                    .setPositiveButton("确定", ActivityDialogClickListener(this, 1))
                    .setNegativeButton("取消", null).show()
            }
        }

        @JvmStatic
        fun onReconnectTimeConfirm(dialogBinding: DialogInputLayoutBinding, activity: SettingActivity, dialog: AlertDialog, view: View) {
            with(activity) {
                // Refused input returns before anything is stored, and the dialog stays open for
                // another try.
                autoReconnectTime = readSeconds(dialogBinding, 5) ?: return
                binding.tvAutoReconnectTime.text = autoReconnectTime.toString()
                // Posted whatever the switch state, carrying that state together with the new
                // interval.
                LiveEventBus.get(AutoReconnectEvent::class.java).post(AutoReconnectEvent(isReconnect, autoReconnectTime))
                dialog.dismiss()
            }
        }

        @JvmStatic
        fun onQhTimeConfirm(dialogBinding: DialogInputLayoutBinding, activity: SettingActivity, dialog: AlertDialog, view: View) {
            with(activity) {
                // Same checks as the reconnect interval, with 30 as the minimum.
                autoQhTime = readSeconds(dialogBinding, 30) ?: return
                binding.tvQhTime.text = autoQhTime.toString()
                // MainActivity restarts its switching timer, if on, with the new interval.
                LiveEventBus.get(AutoHuanxianEvent::class.java).post(AutoHuanxianEvent(isAutoQhIp))
                dialog.dismiss()
            }
        }

        @JvmStatic
        fun onLogoutConfirm(activity: SettingActivity, dialog: DialogInterface, which: Int) {
            with(activity) {
                // MainActivity closes the VPN on LogoutEvent; the cleared task leaves only the login screen.
                LiveEventBus.get(LogoutEvent::class.java).post(LogoutEvent())
                startActivity(Intent(this, LoginActivity::class.java).putExtra("from", false)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                finish()
            }
        }
    }
}
