/*
 * Shows the shop's qualification images in a vertical list and opens a tapped image in an image
 * browser. onBindView sets the title, shop name, list and click handlers. Loading waits until
 * onLazyInitView, which posts to the license endpoint. The response string goes through
 * handleDetailInfo, which turns the data array into LicenseEntity rows and gives them to the
 * shared adapter. The back button pops this delegate, and the status bar is restyled each time it
 * becomes visible.
 */
package com.jm.ec.ui.personal.qualification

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
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.MNImageEngine
import com.maning.imagebrowserlibrary.MNImageBrowser
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator
import org.jetbrains.anko.onClick

class QualificationDelegate : ZenriRioDelegate() {

    /**
     * This is created on first access, so initView and the item click listener use the same
     * instance.
     */
    private val qualificationAdapter by lazy { QualificationAdapter(R.layout.item_qualification_list) }

    override fun setLayout(): Any {
        return R.layout.delegate_qualification
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }

        // Only the tapped row's image goes into the browser as a one-item list, so the current
        // position is always 0.
        qualificationAdapter.setOnItemClickListener { adapter, view, position ->

            MNImageBrowser.with(requireContext())//参数传入上下文
                .setTransformType(ImageBrowserConfig.TransformType.Transform_Default)//翻页效果
                .setIndicatorType(ImageBrowserConfig.IndicatorType.Indicator_Number)//指示器样式
                .setIndicatorHide(false)//是否隐藏指示器
                .setCurrentPosition(0)//设置当前下标
                .setImageEngine(MNImageEngine())//图片加载引擎
                .setImageList(arrayListOf(qualificationAdapter.data[position].img))//设置图片路径
                .setActivityOpenAnime(R.anim.activity_anmie_in) //设置Activity的打开动画
                .setActivityExitAnime(R.anim.activity_anmie_out) //设置Activity的关闭动画
                .setFullScreenMode(false)//是否全屏模式
                .show(view)//显示时的启动View

        }
    }

    private fun initView() {

        mRootView.findViewById<TextView>(R.id.tv_shop_name).text = LoginHelper.shopName()
        mRootView.findViewById<TextView>(R.id.tvTitle).text = "我的资质"
        mRootView.findViewById<RecyclerView>(R.id.recycler_qualification).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = qualificationAdapter
            // This draws a 1dp light grey divider between rows, inset 15dp on the left and 0 on
            // the right.
            addItemDecoration(
                HorizontalDividerItemDecoration.Builder(requireContext())
                    .color(Color.parseColor("#F1F1F1"))
                    .size(ConvertUtils.dp2px(1f))
                    .margin(ConvertUtils.dp2px(15f), 0)
                    .build()
            )
        }
    }


    /**
     * The request is sent here rather than in onBindView, so it waits for the lazy-init callback.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchQualificationInfo()
    }

    /**
     * Only a success callback is registered, so the raw response body goes straight to
     * handleDetailInfo.
     */
    private fun fetchQualificationInfo() {
        RestClient.builder()
            .url(JApi.MY_LICENSE_INFO)
            .success {
                handleDetailInfo(it)
            }
            .build()
            .post()
    }

    /**
     * The response must be a JSON object whose code is the string 200. Its data array then becomes
     * the rows. For example, data [{type:a, license_img:u}] gives one LicenseEntity(a, u).
     */
    private fun handleDetailInfo(response: String) {
        JLogger.json(response)
        val list = ArrayList<QualificationAdapter.LicenseEntity>()
        // Any exception during parsing ends handling without a message, and the adapter keeps its
        // previous rows.
        try {
            val json = JSON.parseObject(response)
            if ("200" == json.getString("code")) {
                val jsonArray = json.getJSONArray("data")
                for (i in 0 until jsonArray.size) {
                    val `object` = jsonArray.getJSONObject(i)
                    val type = `object`.getString("type")
                    val img = `object`.getString("license_img")
                    list.add(QualificationAdapter.LicenseEntity(type, img))
                }
                // This replaces the adapter's whole list, so a repeated fetch does not append
                // duplicate rows.
                qualificationAdapter.setNewData(list)
            } else {
                // A response with any other code leaves the current rows in place and shows the
                // server's msg as a short toast.
                ToastUtils.showShort(json.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    /**
     * The status bar placeholder view is restyled each time this delegate becomes visible, for
     * example after returning from the image browser.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
    }
}
