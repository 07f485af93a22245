/*
 * Shows the current shop's details above a list of switchable accounts, and applies the account
 * the user taps. When the view is lazily initialised, the code posts to the account endpoint;
 * handleAccountInfo parses the reply into ToggleAccountEntity rows and loads them into the
 * adapter. A tap stores that row's token and main-store flag, notifies the launcher listener and
 * both event buses, then pops this screen after one second. If the screen is hidden when that
 * second ends, pendingPop defers the pop until onSupportVisible runs.
 */
package com.jm.ec.ui.personal.setting

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.LoginEvent
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.launcher.ILauncherListener
import com.jm.core.utils.launcher.OnLauncherFinishTag
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

class ToggleAccountDelegate : ZenriRioDelegate() {
    /**
     * Set only when the host activity implements ILauncherListener; otherwise the click handler
     * skips the launcher callback.
     */
    private var mILauncherListener: ILauncherListener? = null
    /**
     * Holds the delayed pop so that a later click or onDestroyView can cancel it.
     */
    private var popJob: Job? = null
    /**
     * Set when the delayed pop fires while this screen is hidden; onSupportVisible clears it and
     * pops then.
     */
    private var pendingPop = false
    override fun setLayout() = R.layout.delegate_toggle_account

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is ILauncherListener) {
            mILauncherListener = activity
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        mRootView.findViewById<TextView>(R.id.tvTitle).text = "切换门店"
        mRootView.findViewById<TextView>(R.id.tv_shop_name).text = LoginHelper.shopName()
        mRootView.findViewById<TextView>(R.id.tv_shop_address).text = LoginHelper.shopAddress()
        mRootView.findViewById<TextView>(R.id.tv_mobile_number).text = LoginHelper.shopMobile()
        val recyclerAccount = mRootView.findViewById<RecyclerView>(R.id.recycler_account)
        recyclerAccount.layoutManager = LinearLayoutManager(requireContext())
        // The adapter is created lazily on this first access and stays empty until the list
        // request succeeds.
        recyclerAccount.adapter = toggleAdapter
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }

        toggleAdapter.setOnItemClickListener { adapter, view, position ->
            //按钮事件处理
            val currentTime: Long = System.currentTimeMillis()
            // Ignore clicks repeated within 2 seconds
            if (lastClickTime != 0L && currentTime - lastClickTime < 2000) {
                return@setOnItemClickListener
            }
            // Only accepted clicks update the time: with a click accepted at 5000 ms, one at 6500
            // ms is ignored (1500 < 2000) and one at 7200 ms is accepted.
            lastClickTime = currentTime
            val token = toggleAdapter.data[position].token
            val isMain = toggleAdapter.data[position].isMain
            // These values are saved before the notifications below, so any receiver that reads
            // LoginHelper gets the chosen account.
            LoginHelper.saveToken(token)
            LoginHelper.saveMultipleStore(isMain)
            mILauncherListener?.onLauncherFinish(OnLauncherFinishTag.SIGNED)
            LiveEventBus.get<Boolean>("MULTIPLE_STORE").post(isMain)
            EventBusActivityScope.getDefault(proxyActivity).post(LoginEvent())
            // Cancelling the earlier job keeps at most one delayed pop pending.
            popJob?.cancel()
            popJob = GlobalScope.launch(Dispatchers.Main) {
                delay(1000)
                // Popping only while visible avoids popping from the background; otherwise the pop
                // waits for onSupportVisible.
                if (isSupportVisible) supportDelegate.pop() else pendingPop = true
            }
        }
    }

    /**
     * Zero means no click has been accepted yet, so the guard lets the first tap through at once.
     */
    var lastClickTime: Long = 0

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchAccountList()
    }

    private fun fetchAccountList() {
        RestClient.builder()
            .url(JApi.MY_TOGGLE_ACCOUNT)
            .success { handleAccountInfo(it) }
            .build()
            .post()
    }


    private fun handleAccountInfo(response: String) {
        JLogger.json(response)
        try {
            val responseInfo = JSON.parseObject(response)
            // The code is compared as a string, so the list loads only on "200"; any other code
            // shows the server's msg as a toast.
            val success = "200" == responseInfo.getString("code")
            if (success) {
                val data = ArrayList<ToggleAccountEntity>()
                val data1 = responseInfo.getJSONArray("data")
                // Each element becomes one row; mold is not read from the reply and keeps its
                // empty default.
                for (i in 0 until data1.size) {
                    val info = data1.getJSONObject(i)
                    val companyName = info.getString("company_name")
                    val token = info.getString("token")
                    val address = info.getString("address")
                    val isMain = info.getBoolean("is_main")
                    data.add(ToggleAccountEntity(name = companyName, address = address, token = token, isMain = isMain))
                }
                // Replaces the whole list rather than appending to it.
                toggleAdapter.setNewData(data)
            } else {
                ToastUtils.showShort(responseInfo.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }

    private val toggleAdapter: ToggleAccountAdapter by lazy {
        ToggleAccountAdapter(R.layout.item_mine_toggle_account)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        changeStatusBar(mRootView.findViewById<View>(R.id.status_bar_view))
        if (pendingPop) {
            pendingPop = false
            supportDelegate.pop()
        }
    }

    override fun onDestroyView() {
        // Cancelling here stops a pending pop from running after the view is gone.
        popJob?.cancel()
        super.onDestroyView()
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }
}
