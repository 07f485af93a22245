/*
 * Builds a settings screen that shows the signed-in shop's stored profile values and wires each
 * row to navigation, a confirm dialog or a network call. Row visibility depends on the stored
 * login role. The update row posts the installed version name. A "200" reply is turned into a
 * DownloadInfo and handed to AppUpdateUtils. Closing the account posts a clear-user request, and a
 * success reply wipes stored credentials and pops the screen; logout clears the token locally and
 * then swaps this screen for the login screen. Between onStart and onStop the fragment listens on
 * an activity-scoped bus, where a GoLoginEvent clears credentials and pops it.
 */
package com.jm.ec.ui.personal.setting

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView


import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.cretin.www.cretinautoupdatelibrary.interfaces.AppDownloadListener
import com.cretin.www.cretinautoupdatelibrary.model.DownloadInfo
import com.cretin.www.cretinautoupdatelibrary.utils.AppUpdateUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.GoLoginEvent
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.launcher.ILauncherListener
import com.jm.core.utils.launcher.OnLauncherFinishTag
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.constant.JConstants
import com.jm.ec.ui.login.EcLoginDelegate
import com.jm.ec.ui.personal.password.ChangePasswordDelegate
import com.jm.ec.ui.webview.WebViewDelegate

import kotlinx.android.synthetic.main.delegate_setting.view.*

import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.onClick

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SettingDelegate : ZenriRioDelegate() {

    override fun setLayout(): Any {
        return R.layout.delegate_setting
    }

    /**
     * Set only when the host activity implements ILauncherListener; the address row uses it when
     * loginStatus is not 1.
     */
    private var launcherListener: ILauncherListener? = null

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        // The type check leaves the listener null for hosts that do not implement the interface.
        if (activity is ILauncherListener) {
            launcherListener = activity
        }
    }

    /**
     * initView fills texts and visibilities before initListener attaches the click handlers; both
     * read views through mRootView.
     */
    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initView() {
        mRootView.tvTitle.text = "设置"
        val ivLeft: ImageView = mRootView.ivLeft
        ivLeft.onClick {
            supportDelegate.pop()
        }
        // The label is joined directly to the version name with no separator, e.g. "版本号" + "1.2.0"
        // gives "版本号1.2.0".
        mRootView.tv_app_version.text = "版本号" + AppUtils.getAppVersionName()
        mRootView.tv_shop_name.text = LoginHelper.shopName()
        mRootView.tv_shop_level.text = LoginHelper.shopMemberMold()
        mRootView.tv_mobile_number.text = LoginHelper.shopMobile()
        // TextUtils.isEmpty treats null and "" alike, so the invite row shows only for a non-empty
        // stored member code.
        if (TextUtils.isEmpty(LoginHelper.shopMemberCode())) {
            mRootView.rl_invite_code.visibility = View.GONE
        } else {
            mRootView.rl_invite_code.visibility = View.VISIBLE
            mRootView.tv_invite_code.text = LoginHelper.shopMemberCode()
        }
        // Role 3 hides the introduce, divider, address and mobile rows, and any other role shows
        // them. Both branches end with the invite-code row GONE, which overrides the check above,
        // and leave change-password visible.
        val loginRole = LoginHelper.loginRole()
        if (loginRole == 3) {
            mRootView.rl_introduce.visibility = View.GONE
            mRootView.line.visibility = View.GONE
            mRootView.rl_address.visibility = View.GONE
            mRootView.rl_mobile.visibility = View.GONE
            mRootView.rl_invite_code.visibility = View.GONE
            mRootView.rl_change_password.visibility = View.VISIBLE
        } else {
            mRootView.rl_introduce.visibility = View.VISIBLE
            mRootView.line.visibility = View.VISIBLE
            mRootView.rl_address.visibility = View.VISIBLE
            mRootView.rl_mobile.visibility = View.VISIBLE
            mRootView.rl_invite_code.visibility = View.GONE
            mRootView.rl_change_password.visibility = View.VISIBLE
        }
    }

    private fun initListener() {
        val rl_address: RelativeLayout = mRootView.rl_address
        rl_address.onClick {
            // A loginStatus of 1 opens address editing. Any other value asks the host activity to
            // finish launching with the COMPLETE_INFO tag.
            if (LoginHelper.loginStatus() == 1) {
                supportDelegate.start(AddressInfoDelegate())
            } else {
                launcherListener!!.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
            }
        }

        val rl_update: RelativeLayout = mRootView.rl_update
        rl_update.onClick {
            fetchAppUpdateInfo()
        }

        val rl_policy: RelativeLayout = mRootView.rl_policy
        rl_policy.onClick {
            supportDelegate.start(
                WebViewDelegate.create("隐私政策", JConstants.PRIVATE_SECRET_URL)
            )
        }

        val rl_user_agreement: RelativeLayout = mRootView.rl_user_agreement
        rl_user_agreement.onClick {
            supportDelegate.start(
                WebViewDelegate.create("用户协议", JConstants.USER_AGREEMENT_URL)
            )
        }
        val closeAccount: RelativeLayout = mRootView.close_account
        closeAccount.onClick {
            // When proxyActivity is null the tap shows no dialog.
            proxyActivity?.let {
                MaterialDialog(it).show {
                    // Only a button can dismiss the dialog. lifecycleOwner ties it to this
                    // fragment so it is dismissed when the fragment is destroyed.
                    cancelable(false)
                    lifecycleOwner(this@SettingDelegate)
                    cornerRadius(8f)
                    //标题
                    title(text = "温馨提示")
                    //message文本
                    message(text = "一旦注销账号删除所有数据，您确定注销该账号吗？")
                    negativeButton(text = "取消")
                    positiveButton(text = "确定") {
                        // Only the positive button sends the close-account request; its reply is
                        // handled in handleUserInfo.
                        clearUser()
                    }
                    getActionButton(WhichButton.POSITIVE).updateTextColor(Color.parseColor("#3aaefc"))
                    getActionButton(WhichButton.NEGATIVE).updateTextColor(Color.parseColor("#3aaefc"))
                }
            }
        }
        val loginOut: TextView = mRootView.tv_login_out
        loginOut.onClick {
            proxyActivity?.let {
                MaterialDialog(it).show {
                    cancelable(false)
                    lifecycleOwner(this@SettingDelegate)
                    cornerRadius(8f)
                    //标题
                    title(text = "温馨提示")
                    //message文本
                    message(text = "确定要退出当前账号?")
                    negativeButton(text = "取消")
                    positiveButton(text = "确定") {
                        // Logout is local only: it clears the token and member-mold id without any
                        // server request, and posts "0" on the SHOP_NUMBER channel for any
                        // observers.
                        LoginHelper.saveToken("")
                        LoginHelper.saveMemberMoldId("")
                        ToastUtils.showShort("退出登录成功")
                        LiveEventBus.get<String>("SHOP_NUMBER").post("0")
                        // The coroutine waits 200 ms, then replaces this screen with the login
                        // screen through startWithPop.
                        GlobalScope.launch {
                            delay(200)
                            supportDelegate.startWithPop(EcLoginDelegate())
                        }
                    }
                    getActionButton(WhichButton.POSITIVE).updateTextColor(Color.parseColor("#3aaefc"))
                    getActionButton(WhichButton.NEGATIVE).updateTextColor(Color.parseColor("#3aaefc"))
                }
            }
        }
        val tvCopy: TextView = mRootView.tv_copy
        tvCopy.onClick {
            // The code copied is the one read from LoginHelper at tap time, not the text shown in
            // the view.
            copyInviteCode(LoginHelper.shopMemberCode())
        }
        val rl_change_password: RelativeLayout = mRootView.rl_change_password
        rl_change_password.onClick {
            supportDelegate.start(
                ChangePasswordDelegate()
            )
        }
    }

    /**
     * Sends the installed version name as "version". The reply goes to handleAppUpdateInfo only on
     * success. loader(requireContext()) needs the fragment to be attached when the row is tapped.
     */
    private fun fetchAppUpdateInfo() {
        RestClient.builder()
            .url(JApi.MY_APP_UPDATE)
            .params("version", AppUtils.getAppVersionName())
            .loader(requireContext())
            .success(this::handleAppUpdateInfo)
            .build()
            .post()
    }

    /**
     * Parses the reply with fastjson. Only code "200" is treated as an update, and any other code
     * shows the "already latest" toast.
     */
    private fun handleAppUpdateInfo(response: String?) {
        JLogger.json(response)
        try {
            @Suppress("UNCHECKED_CAST")
            val `object` = JSON.parseObject(response)
            val code = `object`.getString("code")
            // Calling equals on the literal keeps the comparison valid when "code" is missing and
            // code is null.
            if ("200".equals(code)) {
                val jsonObject = `object`.getJSONObject("data")
                // fastjson's getIntValue returns 0 for an absent key, so a missing is_force or
                // versionCode becomes 0.
                val isForce = jsonObject.getIntValue("is_force")
                val content = jsonObject.getString("content")
                val downloadUrl = jsonObject.getString("download_url")
                val version = jsonObject.getString("version")
                val versionCode = jsonObject.getIntValue("versionCode")
                // Maps reply fields onto the library model: download_url to apk url, versionCode
                // to version code, version to version name, is_force to force flag and content to
                // update log.
                val downloadInfo: DownloadInfo = DownloadInfo()
                    .setApkUrl(downloadUrl)
                    .setProdVersionCode(versionCode)
                    .setProdVersionName(version)
                    .setForceUpdateFlag(isForce)
                    .setUpdateLog(content)
                // The info and download listeners here only write progress, failures, paths and
                // start to the log. checkUpdate receives the built DownloadInfo once both
                // listeners are attached.
                val appUpdateUtils: AppUpdateUtils = AppUpdateUtils.getInstance()
                appUpdateUtils.addAppUpdateInfoListener { isLatest ->
                    Log.e("AppUpdate", "isLatest:$isLatest")
                }.addAppDownloadListener(object : AppDownloadListener {
                    override fun downloading(progress: Int) {
                        Log.e("AppUpdate", "progress:$progress")
                    }

                    override fun downloadFail(msg: String) {
                        Log.e("AppUpdate", "msg:$msg")
                    }

                    override fun downloadComplete(path: String) {
                        Log.e("AppUpdate", "path:$path")
                    }

                    // Pause and re-download callbacks need no handling here.
                    override fun pause() {

                    }

                    override fun reDownload() {

                    }

                    override fun downloadStart() {
                        Log.e("AppUpdate", "start")
                    }
                }).checkUpdate(downloadInfo)

            } else {
                ToastUtils.showShort("当前已是最新版本")
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Puts the code on the primary clip under the label "Label"; the success toast appears whether
     * or not the code is null.
     */
    private fun copyInviteCode(code: String?) {
        val cmb = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cmb.setPrimaryClip(ClipData.newPlainText("Label", code))
        ToastUtils.showShort("推荐码复制成功")
    }

    /**
     * Posts to MY_CLEAR_USER with no parameters and, unlike the update check, no loader; the reply
     * goes to handleUserInfo.
     */
    fun clearUser() {
        RestClient.builder()
            .url(JApi.MY_CLEAR_USER)
            .success(this::handleUserInfo)
            .build()
            .post()
    }

    /**
     * On code "200" this clears the token, saved password and account, then pops the screen.
     * Otherwise it shows the server's "msg" as a long toast. Unlike logout, it leaves the
     * member-mold id in place.
     */
    private fun handleUserInfo(response: String?) {
        JLogger.json(response)
        try {
            @Suppress("UNCHECKED_CAST")
            val `object` = JSON.parseObject(response)
            val code = `object`.getString("code")
            if ("200".equals(code)) {
                LoginHelper.saveToken("")
                LoginHelper.saveLoginPassword("")
                LoginHelper.saveLoginAccount("")
                ToastUtils.showShort("账号注销成功")
                supportDelegate.pop()
            } else {
                ToastUtils.showLong(`object`.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Re-applies the status bar view each time the fragment becomes visible, including on return
     * from a screen it started.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        changeStatusBar(mRootView.status_bar_view)
    }

    /**
     * Gives this fragment's transitions a horizontal slide.
     */
    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }


    override fun onStart() {
        super.onStart()
        // Registering here pairs with unregistering in onStop, so GoLoginEvent is delivered only
        // while the fragment is started.
        EventBusActivityScope.getDefault(proxyActivity).register(this)

    }

    override fun onStop() {
        super.onStop()
        EventBusActivityScope.getDefault(proxyActivity).unregister(this)
    }

    /**
     * threadMode = ThreadMode.MAIN，触发事件回调的线程，这里是MAIN代表回到主线程
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: GoLoginEvent) {
        // Clears the token and saved password, keeping the account and member-mold id, then pops
        // this screen.
        LoginHelper.saveToken("")
        LoginHelper.saveLoginPassword("")
        supportDelegate.pop()
    }

    /**
     * Only delegates to the base class; the bus registration is already undone in onStop.
     */
    override fun onDestroy() {
        super.onDestroy()
    }

}
