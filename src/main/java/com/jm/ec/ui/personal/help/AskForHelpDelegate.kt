/*
 * Shows a help-center list fetched from the server and opens each entry in a web page. A single
 * adapter holds the entries. The lazy init hook posts the request, and the success callback parses
 * the JSON array into AskForHelpEntity objects and replaces the adapter data. The click listener
 * reads that same adapter data by position to build the target URL. Views and listeners are set up
 * in onBindView before any data arrives.
 */
package com.jm.ec.ui.personal.help

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.net.RestClient
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.ui.webview.WebViewDelegate
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

/**
 * 描述    帮助中心
 */
class AskForHelpDelegate : ZenriRioDelegate() {


    // 帮助中心内容适配器
    private val forHelpAdapter = object : BaseQuickAdapter<AskForHelpEntity, BaseViewHolder>(R.layout.item_ask_for_help_list) {
        // Only the title is bound to each row; the url is read only when a row is clicked.
        override fun convert(helper: BaseViewHolder?, item: AskForHelpEntity?) {
            helper?.setText(R.id.tv_title, item?.title)
        }
    }

    override fun setLayout() = R.layout.delegate_ask_for_help

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }


    private fun initView() {
        mRootView.findViewById<TextView>(R.id.tvTitle).text = "帮助中心"
         // The list uses a vertical linear layout with 2 dp light-grey dividers, converted to
         // pixels for the device density.
         mRootView.findViewById<RecyclerView>(R.id.recycler_ask_help).run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = forHelpAdapter
            addItemDecoration(
                    HorizontalDividerItemDecoration.Builder(requireContext())
                            .color(Color.parseColor("#F5F5F5")).size(ConvertUtils.dp2px(2f)).build()
            )
        }

    }


    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }

        // The position indexes the adapter data last set by handleAskForInfo, so clicks act on the
        // most recently loaded list.
        forHelpAdapter.setOnItemClickListener { _, _, position ->
            val title=forHelpAdapter.data[position].title
            val url=forHelpAdapter.data[position].url
            // The entry URL is appended to JApi.ROOT_URL by plain concatenation, for example a url
            // of /a.html becomes ROOT_URL followed by /a.html, and the entry title becomes the web
            // page title.
            supportDelegate.start(WebViewDelegate.create(title, JApi.ROOT_URL+url))
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Loading starts from the lazy init hook, after onBindView has attached the adapter that
        // receives the result.
        fetchAskForHelpInfo()
    }

    private fun fetchAskForHelpInfo() {
        // Posts without parameters and without a loader, unlike the funds rule request.
        RestClient.builder()
                .url(JApi.MY_APP_INTRO_LIST)
                .success {
                    handleAskForInfo(it)
                }
                .build()
                .post()
    }

    private fun handleAskForInfo(info:String){
        JLogger.json(info)
        try{
            val jsonObject = JSON.parseObject(info)
            // Only a code equal to the string 200 counts as success; anything else shows the msg
            // field as a toast.
            val isSuccess = "200" == jsonObject.getString("code")
            if (isSuccess){
                val list= mutableListOf<AskForHelpEntity>()
                // A missing data array makes the loop throw, which the catch below absorbs,
                // leaving the previous list on screen.
                val data=jsonObject.getJSONArray("data")
                for (index in 0 until data.size){
                    val item=data.getJSONObject(index)
                    val title=item.getString("title")
                    val url=item.getString("url")
                    // Entries keep the server's order, and each keeps just its title and url.
                    list.add(AskForHelpEntity(title, url))
                }
                // setNewData replaces the whole list rather than appending, so repeated loads do
                // not duplicate rows.
                forHelpAdapter.setNewData(list)
            }else{
                val msg = jsonObject.getString("msg")
                ToastUtils.showShort(msg)
            }
        }catch (e:Exception){

        }
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Called on every return to this page with the layout's status_bar_view.
        changeStatusBar(mRootView.findViewById<View>(R.id.status_bar_view))
    }

}
