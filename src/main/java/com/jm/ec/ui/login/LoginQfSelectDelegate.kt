/*
 * Shows a screen where the user picks one of two login entries, which arrive as a JSON string
 * argument, and then finishes sign-in with the chosen entry. The data moves in steps: create()
 * puts the JSON into arguments, onCreate copies it to selectData, and onLazyInitView parses it
 * into qfList as token/mold pairs. The two row click handlers read qfList, so they depend on that
 * parsing having already run. loginOperation saves the chosen token and mold through LoginHelper,
 * broadcasts the role and a LoginEvent, and notifies the launcher listener. After 800 ms it
 * replaces this screen with a home screen chosen by mold.
 */
package com.jm.ec.ui.login

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.LoginEvent
import com.jm.core.helper.LoginHelper
import com.jm.core.utils.launcher.ILauncherListener
import com.jm.core.utils.launcher.OnLauncherFinishTag
import com.jm.ec.R
import com.jm.ec.ui.EcBottomDelegate
import com.jm.ec.ui.qfkx.QFKXHomeBottomDelegate

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

/**
 * PackageName : com.jm.ec.ui.login
 */
class LoginQfSelectDelegate : ZenriRioDelegate() {

    /**
     * Set only when the host activity implements ILauncherListener; otherwise the signed-in
     * notification in loginOperation is skipped.
     */
    private var mILauncherListener: ILauncherListener? = null
    /**
     * Filled in onLazyInitView; as a lateinit, reading it before then throws.
     */
    private lateinit var qfList: ArrayList<QFSelectEntity>
    /**
     * Raw JSON array text; each element is read for its "token" and "mold" string fields.
     */
    private var selectData: String = ""

    override fun setLayout(): Any {
        return R.layout.delegate_login_qf_select
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is ILauncherListener) {
            mILauncherListener = activity
        }
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Recreated on each call, so parsing again does not duplicate entries.
        qfList = arrayListOf()
        val jsonArray: JSONArray = JSON.parseArray(selectData)
        for (index in 0 until jsonArray.size) {
            val jsonObject: JSONObject = jsonArray.getJSONObject(index)
            val token: String = jsonObject.getString("token")
            val mold: String = jsonObject.getString("mold")
            qfList.add(QFSelectEntity(token, mold))
        }
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }
        mRootView.findViewById<ConstraintLayout>(R.id.layout_1).onClick {
            // layout_1 takes the entry whose mold is not "6". For example, with [{mold "6"}, {mold
            // "2"}] the first entry is "6", so index 1 is used.
            if (qfList[0].mold != "6") {
                loginOperation(qfList[0].token, qfList[0].mold)
            } else {
                loginOperation(qfList[1].token, qfList[1].mold)
            }
        }
        mRootView.findViewById<ConstraintLayout>(R.id.layout_2).onClick {
            // layout_2 takes the mold "6" entry: index 0 if it has mold "6", otherwise index 1.
            if (qfList[0].mold == "6") {
                loginOperation(qfList[0].token, qfList[0].mold)
            } else {
                loginOperation(qfList[1].token, qfList[1].mold)
            }
        }
    }

    private fun loginOperation(
        token: String,
        mold: String,
    ) {
        ToastUtils.showShort("登录成功")
        // The same token is stored as both the regular and the sales token.
        LoginHelper.saveToken(token)
        LoginHelper.saveSalesToken(token)
        LiveEventBus.get<String>("LOGIN_ROLE")
            .post(mold)
        LoginHelper.saveMemberMoldId(mold)
        // This selection path always records login role 3.
        LoginHelper.saveLoginRole(3)
        EventBusActivityScope.getDefault(proxyActivity).apply {
            post(LoginEvent())
        }
        mILauncherListener?.onLauncherFinish(OnLauncherFinishTag.SIGNED)
        // Mold "6" opens QFKXHomeBottomDelegate and any other value opens EcBottomDelegate; either
        // one replaces this screen after an 800 ms delay.
        if (mold == "6") {
            GlobalScope.launch {
                delay(800)
                supportDelegate.startWithPop(QFKXHomeBottomDelegate())
            }
        } else {
            GlobalScope.launch {
                delay(800)
                supportDelegate.startWithPop(EcBottomDelegate())
            }
        }
    }

    private fun initView() {
        mRootView.findViewById<TextView>(R.id.tvTitle).text = "选择业务"
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        val statusBar = mRootView.findViewById<View>(R.id.status_bar_view)
        changeStatusBar(statusBar)
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to an empty string when there are no arguments or the key is absent.
        selectData = arguments?.getString(ARGS_DATA) ?: ""
    }

    companion object {
        private const val ARGS_DATA = "ARGS_DATA"

        /**
         * Wraps the data in arguments so that onCreate can read it back under ARGS_DATA.
         */
        fun create(data: String): LoginQfSelectDelegate {
            val delegate = LoginQfSelectDelegate()
            val bundle = Bundle()
            bundle.putString(ARGS_DATA, data)
            delegate.arguments = bundle
            return delegate
        }
    }
}
