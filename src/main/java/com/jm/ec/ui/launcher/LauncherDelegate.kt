/*
 * Shows a launcher screen with a five-second countdown label that also works as a skip button,
 * then replaces itself with a screen chosen from the login state. A main-thread Handler reposts
 * tickRunnable once a second. Each tick writes mCount into mTvTimer and decrements it until it
 * reaches zero, when navigateToTarget runs. Tapping the label cancels the pending tick and
 * navigates at once. Both paths check that the host is still attached before navigating, and the
 * destroy callbacks drop any queued ticks.
 */
package com.jm.ec.ui.launcher

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.LoginHelper
import com.jm.core.utils.launcher.ILauncherListener
import com.jm.core.utils.launcher.OnLauncherFinishTag
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.ui.EcBottomDelegate
import com.jm.ec.ui.login.EcLoginDelegate
import com.jm.ec.ui.qfkx.QFKXHomeBottomDelegate
import java.text.MessageFormat
import org.jetbrains.anko.onClick

/**
 * @Description: 欢迎页
 */
class LauncherDelegate : ZenriRioDelegate() {

    companion object {
        private const val TAG = "LauncherDelegate"
        /**
         * Countdown length in seconds; the label shows 5 down to 0, so six ticks and about five
         * seconds pass before navigation.
         */
        private const val TOTAL_COUNT = 5
    }

    /**
     * Set only when the host activity implements ILauncherListener; otherwise it stays null and
     * the lazy-init notification is skipped.
     */
    private var launcherListener: ILauncherListener? = null
    private var mTvTimer: AppCompatTextView? = null
    private var mCount = TOTAL_COUNT
    /**
     * Bound to the main looper so ticks can write to the text view directly.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleFirstEnterApp()
    }

    /**
     * 处理首次进入应用的标记
     */
    private fun handleFirstEnterApp() {
        if (LoginHelper.isFirstEnterApp()) {
            LoginHelper.saveFirstEnterApp()
        }
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        if (activity is ILauncherListener) {
            launcherListener = activity
        }
    }

    override fun setLayout(): Any = R.layout.delegate_launcher

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        mTvTimer = rootView.findViewById(R.id.tv_launcher_timer)
        rootView.findViewById<AppCompatTextView>(R.id.tv_launcher_timer).onClick { skipAndNavigate() }
        startCountDown()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Tells the host it may start initialising third-party SDKs once lazy view init runs.
        launcherListener?.onLauncherFinish(OnLauncherFinishTag.ALLOW_INIT_THIRD_SDK)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        translucentStatusBar()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops pending ticks so none runs against the released view; with mTvTimer nulled, any
        // later ?. write does nothing.
        mainHandler.removeCallbacksAndMessages(null)
        mTvTimer = null
    }

    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * 启动倒计时
     */
    private fun startCountDown() {
        mCount = TOTAL_COUNT
        // Removes any earlier tick first so a repeated bind does not run two countdowns in
        // parallel.
        mainHandler.removeCallbacks(tickRunnable)
        mainHandler.post(tickRunnable)
    }

    // 倒计时 Runnable
    private val tickRunnable = object : Runnable {
        override fun run() {
            // 校验页面有效性
            if (activity == null || isDetached || supportDelegate == null) {
                JLogger.w(TAG, "宿主已无效，停止倒计时")
                return
            }

            mTvTimer?.text = MessageFormat.format("跳过\n{0}s", mCount)
            // Example: mCount starts at 5, so the label reads 5, 4, 3, 2, 1, 0; only the tick that
            // shows 0 navigates, and it returns without reposting.
            if (mCount == 0) {
                // 倒计时结束，跳转页面
                navigateToTarget()
                return
            }
            mCount--
            mainHandler.postDelayed(this, 1000L)
        }
    }

    /**
     * 跳过倒计时，直接跳转
     */
    private fun skipAndNavigate() {
        mainHandler.removeCallbacks(tickRunnable)
        navigateToTarget()
    }

    /**
     * 统一跳转逻辑（包含安全校验）
     */
    private fun navigateToTarget() {
        // 校验页面有效性
        if (activity == null || isDetached || supportDelegate == null) {
            JLogger.d(TAG, "无法跳转，宿主已失效")
            return
        }

        try {
            // 清除所有倒计时任务，避免残留
            mainHandler.removeCallbacksAndMessages(null)

            val targetDelegate = if (LoginHelper.isLogin()) {
                // A logged-in user with role 3 and the QFKX flag gets the QFKX home; any other
                // logged-in user gets EcBottomDelegate, and a logged-out user the login screen.
                if (LoginHelper.loginRole() == 3 && LoginHelper.isQFKX()) {
                    QFKXHomeBottomDelegate()
                } else {
                    EcBottomDelegate()
                }
            } else {
                EcLoginDelegate()
            }

            // startWithPop opens the target and removes the launcher, so back does not return to
            // it.
            supportDelegate.startWithPop(targetDelegate)
            JLogger.d(TAG, "跳转成功，目标：${targetDelegate.javaClass.simpleName}")
        } catch (e: Exception) {
            // 跳转异常时忽略
        }
    }
}
