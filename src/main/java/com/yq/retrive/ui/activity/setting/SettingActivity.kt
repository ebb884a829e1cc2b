/*
 * Runs the settings screen: a version toast, an update check behind a confirm dialog, and login or
 * logout buttons. The update check is handed to the presenter made in createPresenter. Logging
 * out, whether from the dialog here or from the presenter's onLogoutSuccess callback, blanks the
 * stored "KEY_FAKELOGIN_INFO" string, refreshes the buttons and sends a "logout" broadcast. Button
 * visibility is worked out again on every onResume, so coming back from the login screen shows the
 * current state.
 */
package com.yq.retrive.ui.activity.setting

import android.content.Intent
import android.view.View
import com.yq.recovery.wnhfw.R
import com.yq.retrive.ui.activity.login.LoginActivity
import com.velvirex.common.base.BaseActivity
import mvp.BasePresenter
import util.ClickUtil
import util.ToastUtil
import setting.LogoutView
import setting.SettingPresenter
import prefs.PrefUtils
import core.AppVersionHelper
import dialog.ConfirmDialog2
import dialog.LogoutDialog
import com.yq.recovery.wnhfw.databinding.ActivitySettingBinding

class SettingActivity : BaseActivity(), LogoutView {

    lateinit var binding: ActivitySettingBinding
    /**
     * Made once by createPresenter and returned again on later calls; startUpdateCheck needs it to
     * be set first.
     */
    lateinit var settingPresenter:SettingPresenter

    override fun getLayoutId(): Int {
        return R.layout.activity_setting

    }

    override fun initData() {

    }


    /**
     * Shows the "already latest" text and the installed version name without asking any server.
     */
    fun showLatestVersionToast(v: View) {
        ToastUtil.show(this, "当前已是最新版本" + AppVersionHelper.getVersionName(this))
    }

    fun checkForUpdate(view: View) {
        // The update check only starts once the user confirms; closing the dialog any other way
        // starts nothing.
        val confirmDialog = ConfirmDialog2(this)
        confirmDialog.show()
        confirmDialog.setOnConfirm {
            startUpdateCheck()
        }
    }

    private fun startUpdateCheck() {
        settingPresenter.checkUpdate(this)
    }


    fun onLogoutClick(view: View) {
        showLogoutDialog()
    }

    /**
     * 点击登录按钮
     */
    fun openLogin(view: View?) {
        // A second tap in quick succession is dropped, so double taps do not open two login
        // screens.
        if (ClickUtil.isFastClick()) return
        val intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("preEvent", "preEvent")
        startActivity(intent)
    }

    /**
     * 执行退出登录
     */
    private fun performLogout() {
        //将本地用户数据清空
        PrefUtils.putString(this, "KEY_FAKELOGIN_INFO", "")

        updateLoginViews()
        //发送广播 提示其他界面退出登录
        val logoutIntent = Intent()
        // The intent has only an action and no target, so any receiver registered for "logout"
        // gets it.
        logoutIntent.action = "logout"
        this.sendBroadcast(logoutIntent)
    }

    /**
     * 根据登录状态更新视图显示
     */
    private fun updateLoginViews() {
        // The two buttons are always set in opposite states, so exactly one of them is visible.
        if (PrefUtils.isLoggedIn(this)) {
            binding.btnLogout.visibility = View.VISIBLE
            binding.btnLogin.visibility = View.GONE
        } else {
            binding.btnLogout.visibility = View.GONE
            binding.btnLogin.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume so the buttons match the login state after returning from
        // LoginActivity.
        updateLoginViews()
    }


    fun showLogoutDialog() {
        val logoutDialog = LogoutDialog(this)
        logoutDialog.show()
        // The confirm handler is attached after show(); it runs performLogout only if the user
        // confirms.
        logoutDialog.setOnConfirm { performLogout() }
    }

    /**
     * Does the same clearing, view refresh and broadcast as performLogout, with a toast first.
     */
    override fun onLogoutSuccess(success: Boolean) {
            //成功后 直接退出登录
            ToastUtil.show(this, "注销成功")
            PrefUtils.putString(this, "KEY_FAKELOGIN_INFO", "")
            updateLoginViews()

            //发送广播 提示其他界面退出登录
            val logoutIntent = Intent()
            logoutIntent.action = "logout"
            this.sendBroadcast(logoutIntent)

    }

    override fun createPresenter(): BasePresenter<*> {
        // isInitialized keeps one presenter even if this is called more than once.
        if (!::settingPresenter.isInitialized){
            settingPresenter = SettingPresenter()
        }
        return settingPresenter
    }

    override fun initView(rootView: View) {

        // rootView must come from the activity_setting layout for this binding to find its views.
        binding = ActivitySettingBinding.bind(rootView)

        binding.layoutVersion.setOnClickListener {
            showLatestVersionToast(it)
        }

        binding.layoutCheckUpdate.setOnClickListener {
            checkForUpdate(it)
        }

        binding.btnLogout.setOnClickListener{
            onLogoutClick(it)
        }

        binding.btnLogin.setOnClickListener{
            openLogin(it)
        }


    }


}
