/*
 * Shows the usage rules for either the account balance or the rebate points in a WebView page. The
 * title passed to create is stored in the arguments and read back in onCreate. It then drives both
 * the header text and the type parameter of the request. Views are set up in onBindView, and the
 * request is sent from the lazy init hook. The success callback parses the JSON reply, wraps the
 * returned HTML fragment in a full page and loads it into the WebView configured earlier.
 */
package com.jm.ec.ui.personal.funds

import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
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

/**
 * 描述    账户余额或则返利积分使用规则
 */
class FundsRuleDelegate : ZenriRioDelegate() {


    /**
     * Title given to create; it is empty until onCreate reads the arguments, so the header and the
     * request only see it because they run later in the lifecycle.
     */
    private var tabName = ""

    override fun setLayout() = R.layout.delegate_funds_rule

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle or key falls back to an empty string, which later selects the rebate
        // rules.
        tabName = arguments?.getString(ARGS_TITLE) ?: ""

    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }
    }

    private fun initView() {

        // The header is the tab name followed by the fixed usage-notice suffix; an empty tab name
        // leaves only the suffix.
        mRootView.findViewById<TextView>(R.id.tvTitle).text = "${tabName}使用须知"

        // Settings are applied before any content is loaded; pinch zoom stays available while the
        // on-screen zoom buttons are hidden.
        mRootView.findViewById<WebView>(R.id.web_view).settings.apply {
            javaScriptEnabled = true
            loadWithOverviewMode = true     // 缩放至屏幕大小
            useWideViewPort = true          // 设置使用Webview内部支持或页面viewport
            // 设置内置的缩放控件,若为false,则该WebView不可缩放
            builtInZoomControls = true
            // 隐藏WebView缩放按钮
            displayZoomControls = false
            cacheMode = WebSettings.LOAD_DEFAULT    // 使用默认缓存模式
            domStorageEnabled = true
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The request starts from the lazy init hook, after onBindView has already found and
        // configured the WebView that will show the result.
        fetchUrlInfo()
    }


    /**
     * The type parameter depends only on an exact match of the title: "账户余额" sends funds, and any
     * other title, including an empty one, sends rebate; a loader is attached using the current
     * context.
     */
    private fun fetchUrlInfo() {
        RestClient.builder()
                .url(JApi.FUNDS_RULE_INFO)
                .params("type", if (tabName == "账户余额") "funds" else "rebate")
                .loader(requireContext())
                .success {
                    handleDetailInfo(it)
                }
                .build()
                .post()
    }

    private fun handleDetailInfo(data: String) {
        JLogger.json(data)
        try {
            val jsonObject = JSON.parseObject(data)
            // Success is decided by comparing the code field as a string, so any value other than
            // 200 takes the error branch.
            val isSuccess = "200" == jsonObject.getString("code")
            if (isSuccess) {
                // A null content becomes empty, and empty content leaves the WebView untouched; a
                // missing data object throws and ends in the catch below.
                val content = jsonObject.getJSONObject("data").getString("content") ?: ""
                if (content.isNotEmpty()) {
                    // No base URL is given, so the wrapped fragment is rendered as standalone HTML
                    // in UTF-8.
                    mRootView.findViewById<WebView>(R.id.web_view).loadDataWithBaseURL(null, getFormattedHtml(content), "text/html", "utf-8", null)
                }
            } else {
                // On failure the server message is shown as a short toast; an exception while
                // parsing is caught with no visible effect, so the page stays blank.
                val msg = jsonObject.getString("msg")
                ToastUtils.showShort(msg)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * 在HTML代码外包围CSS样式的语句, 使HTML代码里面的图片自适应屏幕大小
     */
    private fun getFormattedHtml(htmlText: String): String {
        // The fragment is inserted verbatim into the body; the viewport meta and the img max-width
        // rule scale wide images down to the screen width, and trimIndent strips the template's
        // shared leading indentation.
        return """
            <!DOCTYPE html>
            <html>
            <head>
                <meta name="viewport" content="width=device-width, initial-scale=1.0">
                <style>
                    body {
                        font-family: sans-serif;
                        padding: 10px;
                        line-height: 1.6;
                    }
                    img {
                        max-width: 100%;
                        height: auto;
                    }
                    p {
                        margin: 10px 0;
                    }
                </style>
            </head>
            <body>
                $htmlText
            </body>
            </html>
        """.trimIndent()
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Runs each time the page becomes visible again, passing the status_bar_view from this
        // layout.
        changeStatusBar(mRootView.findViewById<View>(R.id.status_bar_view))
    }

    companion object {

        private const val ARGS_TITLE = "ARGS_TITLE"

        /**
         * Puts the title in the arguments bundle under ARGS_TITLE, which onCreate reads back; for
         * example create("账户余额") yields a page with that name in its header that requests the
         * funds rules.
         */
        fun create(title: String): FundsRuleDelegate {
            val delegate = FundsRuleDelegate()
            val bundle = Bundle()
            bundle.putString(ARGS_TITLE, title)
            delegate.arguments = bundle
            return delegate
        }
    }

}
