/*
 * Shows a monthly-activity page whose HTML comes from the server and is rendered in a WebView,
 * where tapping an image opens a Flutter image gallery. initView enables JavaScript, exposes the
 * bridge object, adds a page-finished hook and builds the Flutter router and method channel.
 * onLazyInitView then posts the request, and richInfo loads the returned content. Once the page
 * finishes loading, injected script sends image taps to openImages, which debounces them and
 * passes the URL to goImageGalleryPage. Flutter can send popNotice back, and onDestroy releases
 * the router.
 */
package com.jm.ec.ui.qfkx.month_act

import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ThreadUtils
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.net.RestClient
import com.jm.core.utils.SaveStringArrayHelper
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.FlutterRouterManager

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

class SaleSaleMonthActDelegate : ZenriRioDelegate(), MethodChannel.MethodCallHandler{

    private val METHOD_CHANNEL_HOME = "com.zenririo.yaohuida/detail/detailPage"
    private val NAV_FLUTTER_HOME_NOTICE = "navFlutterHomeNotice2"
    private val POP_NOTICE = "popNotice"
    private lateinit var yjglMethodChannel: MethodChannel
    private lateinit var yjglPageRouterManager: FlutterRouterManager
    override fun setLayout(): Any = R.layout.sale_month_act_delegate

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initView() {
        mRootView.findViewById<TextView>(R.id.tvTitle).text = "本月活动"


        mRootView.findViewById<WebView>(R.id.web_view).settings.javaScriptEnabled = true

        // Page script sees this object as window.AndroidInterface. Only methods marked
        // @JavascriptInterface can be called from it, and those calls arrive on a WebView
        // background thread.
        mRootView.findViewById<WebView>(R.id.web_view).addJavascriptInterface(object {
            @JavascriptInterface
            fun openImages(url: String) {

                // Ignore repeated taps within 1.2 s
                val currentTime = System.currentTimeMillis()
                // Zero means no tap has been recorded, so the first tap passes. For taps at 1000
                // and 1800 ms the gap is 800, so the second tap returns early and lastClickTime
                // stays at 1000.
                if (lastClickTime != 0L) {
                    if ((currentTime - lastClickTime) < 1200) {
                        return
                    }
                }
                lastClickTime = currentTime

                goImageGalleryPage(url)
            }
        }, "AndroidInterface")

        mRootView.findViewById<WebView>(R.id.web_view).webViewClient = object : WebViewClient(){
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Handlers are attached only after loading finishes, so every img element is
                // already in the DOM.
                injectImageClickHandler()
            }
        }

        yjglPageRouterManager = FlutterRouterManager(
            "/imageGalleryPreviewPage",
            "image_gallery_id",
            requireActivity()
        )

        // mEngine is force-unwrapped, so initView throws if the router has no engine. The channel
        // name must match the one registered on the Dart side.
        yjglMethodChannel = MethodChannel(
            yjglPageRouterManager.mEngine!!.dartExecutor,
            METHOD_CHANNEL_HOME
        )
        yjglMethodChannel.setMethodCallHandler(this)
    }

    /**
     * Read and written from the JavaScript bridge thread inside openImages.
     */
    var lastClickTime: Long = 0

    private fun goImageGalleryPage(url: String) {
        if (url.isEmpty()) return
        // Bridge calls run off the main thread, but the channel invoke and the page push must run
        // on it.
        ThreadUtils.runOnUiThread(Runnable {
            val params = mutableMapOf<String, Any>()
            params["index"] = 0
            val list = arrayListOf<String>()
            list.add(url)
            // The single URL is wrapped in a one-element list and serialized. Index 0 therefore
            // selects that image.
            val urlsString = SaveStringArrayHelper.list2String(list)
            params["image"] = urlsString
            yjglMethodChannel.invokeMethod(NAV_FLUTTER_HOME_NOTICE, params)
            yjglPageRouterManager.push()
        })
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }
    }

    /**
     * Its success callback hands the raw body to richInfo.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        RestClient.builder()
            .url(JApi.MANAGER_QF_RICH)
            .success { response ->
                richInfo(response)
            }
            .build()
            .post()
    }

    /**
     * Content is loaded only when code is the string "200". A missing data or content field, or
     * malformed JSON, throws inside the try and is swallowed, which leaves the WebView empty.
     */
    private fun richInfo(response: String) {
        JLogger.json(response)
        try {
            val jsonObject = JSON.parseObject(response)
            val code = jsonObject.getString("code")
            if ("200" == code) {
                val data = jsonObject.getJSONObject("data")
                val content = data.getString("content")
                mRootView.findViewById<WebView>(R.id.web_view).loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
            }

        } catch (e: Exception) {

        }
    }

    fun injectImageClickHandler() {
        // 这段 JavaScript 代码将为所有的 img 标签添加点击事件处理器
        val jsCode = """
            (function() {
                var images = document.getElementsByTagName('img');
                for (var i = 0; i < images.length; i++) {
                    images[i].onclick = function() {
                        window.AndroidInterface.openImages(this.src);
                    };
                }
            })();
        """.trimIndent()

        // evaluateJavascript exists from API 19. Older versions run the same script as a
        // javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 在 KitKat 或更高版本上使用 evaluateJavascript
            mRootView.findViewById<WebView>(R.id.web_view).evaluateJavascript(jsCode, null)
        } else {
            // 在低版本上使用 loadUrl
            mRootView.findViewById<WebView>(R.id.web_view).loadUrl("javascript:$jsCode")
        }
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }
    override fun onSupportVisible() {
        super.onSupportVisible()
        changeStatusBar(mRootView.findViewById<View>(R.id.status_bar_view))

    }

    /**
     * Only popNotice is acted on, by popping the engine's current route. Other method names do
     * nothing.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when {
            call.method == POP_NOTICE -> {
                yjglPageRouterManager.mEngine!!.navigationChannel.popRoute()
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        yjglPageRouterManager.destroy()
    }
}
