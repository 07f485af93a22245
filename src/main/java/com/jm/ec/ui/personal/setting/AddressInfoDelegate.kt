/*
 * Shows the store's delivery address. Binding sets the title and makes the back icon pop this
 * fragment, and the first lazy init posts a request for the address info. On a "200" response,
 * only the first entry of data fills the contact name, mobile and shop address views. An empty
 * array leaves those views as the layout defines them. Other codes show the server's msg as a
 * toast, and exceptions are swallowed silently.
 */
package com.jm.ec.ui.personal.setting

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.net.RestClient
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

class AddressInfoDelegate : ZenriRioDelegate() {
    override fun setLayout() = R.layout.delegate_address_info

    override fun onBindView(
        savedInstanceState: Bundle?,
        rootView: View
    ) {
        initView() // <<<! ===> 配置（初始化）控件
    }

    private fun initView() {
        mRootView.findViewById<TextView>(R.id.tvTitle).text = "收货地址"
        // pop removes this fragment from the fragment stack and returns to the screen below it.
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchAddressInfo()
    }

    private fun fetchAddressInfo() {
        RestClient.builder()
            .url(JApi.MY_ADDRESS_INFO)
            .success { response ->
                handleAddressInfo(response) // <<<! ===> 处理地址信息
            }
            .build()
            .post()
    }

    private fun handleAddressInfo(response: String?) {
        JLogger.json(response)

        // Malformed JSON, or a missing data array (null, so reading size throws), ends here with
        // no feedback.
        try {
            val jsonObject = JSON.parseObject(response)
            if (jsonObject.getString("code") == "200") {
                val address = jsonObject.getJSONArray("data")
                // Only index 0 is read, so with three addresses returned just the first one is
                // displayed.
                if (address.size > 0) {
                    val addressInfo = address.getJSONObject(0)
                    val shopAddress = addressInfo.getString("address")
                    val contactName = addressInfo.getString("contacter")
                    val mobile = addressInfo.getString("mobile")
                    mRootView.findViewById<TextView>(R.id.tv_contract_name).text = contactName
                    mRootView.findViewById<TextView>(R.id.tv_contract_mobile).text = mobile
                    mRootView.findViewById<TextView>(R.id.tv_shop_address).text = shopAddress
                }

            } else {
                ToastUtils.showShort(jsonObject.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Runs on every visibility change, so the status bar look is applied again when the user
        // returns from a pushed screen.
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
    }
}
