/*
 * Signs the user in against the app's HTTP API and hands over to MainActivity. onCreate fills the
 * form from the stored login fields and starts a version check. When auto login is on, a password
 * was kept and the caller allows it, onCreate also calls login at once. On success, login stores
 * the account details and both flags, saves the VPN user and password that the server returns
 * under HOME_USERNAME and HOME_PASSWORD, then finishes. The version check keeps the download link
 * in downloadUrl so that the dialog's confirm handler can open it.
 */
package dravero.osc.activity

import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import dravero.osc.BuildConfig
import dravero.osc.R
import dravero.osc.bean.AppVersionObj
import dravero.osc.bean.LoginDataBean
import dravero.osc.databinding.ActivityLoginBinding
import dravero.osc.http.BaseResponse
import dravero.osc.http.HttpConstant
import dravero.osc.http.getApiService
import dravero.osc.preference.AUTO_LOGIN
import dravero.osc.preference.NUM
import dravero.osc.preference.OscPreference.HOME_PASSWORD
import dravero.osc.preference.OscPreference.HOME_USERNAME
import dravero.osc.preference.PASSWORD
import dravero.osc.preference.REMEMBER_PS
import dravero.osc.preference.USER_NAME
import dravero.osc.preference.USER_TIME
import dravero.osc.preference.accessor.setStringPrefValue
import dravero.osc.utils.SharePreferenceUtils
import dravero.osc.widget.ProgressDialog
import com.blankj.utilcode.util.ToastUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLoginBinding
    private lateinit var prefs: SharedPreferences
    /**
     * Stored fields, read and written through SharePreferenceUtils under the given key, with the
     * given default when nothing is stored.
     */
    private var username: String by SharePreferenceUtils(USER_NAME, "")
    private var password: String by SharePreferenceUtils(PASSWORD, "")
    private var time: String by SharePreferenceUtils(USER_TIME, "")
    private var num: String by SharePreferenceUtils(NUM, "")
    private var rememberPs: Boolean by SharePreferenceUtils(REMEMBER_PS, false)
    private var autoLogin: Boolean by SharePreferenceUtils(AUTO_LOGIN, false)
    /**
     * Set by checkVersion just before its dialog shows and read by onUpdateConfirm; empty until
     * then.
     */
    private var downloadUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        binding.tvAppName.text = getString(R.string.app_name)
        binding.tvVersion.text = "v1.0.2"
        binding.etUsername.setText(username)
        // The password is kept only when "remember password" was ticked at the last login.
        if (rememberPs) binding.etPassword.setText(password)
        binding.cbRePassword.isChecked = rememberPs
        binding.cbAutoLogin.isChecked = autoLogin
        binding.tvLogin.setOnClickListener(ActivityViewClickListener(this, 0))
        binding.tvGw.setOnClickListener(ActivityViewClickListener(this, 1))
        binding.tvLainxi.setOnClickListener(ActivityViewClickListener(this, 2))
        // The check runs alongside any auto login; if that login finishes the activity first, the
        // isFinishing test in checkVersion drops the dialog.
        checkVersion()
        // After a logout MainActivity opens this screen with from=false, so no automatic login.
        if (autoLogin && password.isNotEmpty() && intent.getBooleanExtra("from", true)) {
            // Auto login reads the form filled above, so it sends the stored name and the kept
            // password.
            login()
        }
    }

    private fun login() {
        // Both fields are trimmed, so spaces at either end are never sent; an empty field stops
        // here with a toast and no request.
        val user = binding.etUsername.text.toString().trim()
        val pass = binding.etPassword.text.toString().trim()
        if (user.isEmpty() || pass.isEmpty()) {
            ToastUtils.showShort("请输入账号和密码")
            return
        }
        ProgressDialog.show(this, "登录中")
        getApiService().login(user, pass).enqueue(object : Callback<BaseResponse<LoginDataBean>> {
            override fun onResponse(call: Call<BaseResponse<LoginDataBean>>, response: Response<BaseResponse<LoginDataBean>>) {
                ProgressDialog.hideDialog(this@LoginActivity)
                // A null body, as on an HTTP error, or a body without data both count as failure;
                // the server's msg is shown when there is one.
                val data = response.body()?.data
                if (data == null) {
                    ToastUtils.showShort(response.body()?.msg ?: "登录失败")
                    return
                }
                // Stored only after success, so a failed attempt leaves the previous details in
                // place.
                username = user
                time = data.expiretime
                num = data.connum
                rememberPs = binding.cbRePassword.isChecked
                // An empty stored password also blocks auto login in onCreate, so auto login works
                // only when remember was ticked at this login.
                password = if (rememberPs) pass else ""
                autoLogin = binding.cbAutoLogin.isChecked
                // The VPN service connects with these credentials.
                setStringPrefValue(data.user, HOME_USERNAME, prefs)
                setStringPrefValue(data.pass, HOME_PASSWORD, prefs)
                // Finishing removes the login screen from the back stack once MainActivity starts.
                startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                finish()
            }

            override fun onFailure(call: Call<BaseResponse<LoginDataBean>>, t: Throwable) {
                ProgressDialog.hideDialog(this@LoginActivity)
                ToastUtils.showShort("网络异常")
            }
        })
    }

    /**
     * 检查更新：服务器的版本号大于当前版本时弹窗
     */
    private fun checkVersion() {
        getApiService().updateVersion().enqueue(object : Callback<BaseResponse<AppVersionObj>> {
            override fun onResponse(call: Call<BaseResponse<AppVersionObj>>, response: Response<BaseResponse<AppVersionObj>>) {
                // Without data there is nothing to offer; a failed request is ignored as well.
                val data = response.body()?.data ?: return
                // Example: a server number of 12 against a version code of 11 shows the dialog,
                // while 11 or less shows nothing; a closing screen never gets the dialog.
                if (data.androidNumber > BuildConfig.VERSION_CODE && !isFinishing) {
                    downloadUrl = data.url
                    AlertDialog.Builder(this@LoginActivity)
                        .setTitle("发现新版本 ${data.androidName}")
                        .setMessage(data.content)
                        .setPositiveButton("更新", ActivityDialogClickListener(this@LoginActivity, 0))
                        .setNegativeButton("取消", null)
                        .show()
                }
            }

            override fun onFailure(call: Call<BaseResponse<AppVersionObj>>, t: Throwable) {
            }
        })
    }

    private fun openUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Handlers for the three buttons and the update dialog, as static functions taking the
     * activity first.
     */
    companion object {
        @JvmStatic
        fun onLoginClick(activity: LoginActivity, view: View) {
            activity.login()
        }

        @JvmStatic
        fun onWebsiteClick(activity: LoginActivity, view: View) {
            activity.openUrl("http://www.vendor.example/")
        }

        @JvmStatic
        fun onContactClick(activity: LoginActivity, view: View) {
            activity.openUrl(HttpConstant.LIANXI_URL)
        }

        @JvmStatic
        fun onUpdateConfirm(activity: LoginActivity, dialog: DialogInterface, which: Int) {
            // Opens the link that checkVersion stored for the dialog now showing.
            activity.openUrl(activity.downloadUrl)
        }
    }
}
