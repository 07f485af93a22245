/*
 * Runs a pay-for-others checkout screen in which the user must upload a payment screenshot before
 * confirming an order. create() packs the pay mode, amount and order number into the fragment
 * arguments; onCreate() reads them back, and initView() chooses the title and guide image from the
 * mode. The add-picture button opens a one-image gallery with Luban compression,
 * onActivityResult() uploads the chosen file, and uploadImageInfo() stores the returned URL in
 * imageUrl and shows a thumbnail. imageUrl is the shared state: the confirm, delete and preview
 * handlers all read or reset it, and confirming only proceeds once it is non-empty.
 */
package com.jm.ec.ui.car.pay

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.net.RestClient
import com.jm.core.utils.log.JLogger
import com.jm.core.utils.permission.askPermission
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.GlideEngine
import com.jm.ec.app.helper.MNImageEngine
import com.jm.ec.app.helper.PayHelper
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener
import com.luck.picture.lib.utils.DateUtils
import com.maning.imagebrowserlibrary.MNImageBrowser
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig

import java.io.File

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

import top.zibin.luban.Luban
import top.zibin.luban.OnNewCompressListener

/**
 * 对公转账/支付宝代付/微信代付流程
 */
class PayToOtherProcessDelegate : ZenriRioDelegate() {

    /**
     * These keys must match the literal strings used in create(); if one changes without the
     * other, onCreate() silently reads empty strings.
     */
    private val ARGS_PAY_NAME_KEY = "ARGS_PAY_NAME"
    private val ARGS_PAY_MONEY_KEY = "ARGS_PAY_MONEY"
    private val ARGS_ORDER_NUMBER_KEY = "ARGS_ORDER_NUMBER"

    /**
     * The amount is kept as the caller's string and is only displayed and forwarded, never parsed.
     */
    var payMoney = ""
    private var payName = ""
    var orderNumber = ""
    /**
     * An empty string means no proof is uploaded yet; only a successful upload sets it and the
     * delete button clears it.
     */
    private var imageUrl = ""


    override fun setLayout(): Any {
        return R.layout.delegate_pay_to_other_process
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        // Missing arguments fall back to empty strings, so an unknown or empty mode matches no
        // branch in initView().
        payName = bundle?.getString(ARGS_PAY_NAME_KEY) ?: ""
        payMoney = bundle?.getString(ARGS_PAY_MONEY_KEY) ?: ""
        orderNumber = bundle?.getString(ARGS_ORDER_NUMBER_KEY) ?: ""
    }

    private fun initView() {
        val screenWidth = ScreenUtils.getScreenWidth()
        // The image becomes a square whose side is the screen width minus 50dp; for example, a
        // 1080px screen at 3x density gives 1080 - 150 = 930px for both width and height.
        val layoutParams = mRootView.findViewById<ImageView>(R.id.iv_image).layoutParams
        layoutParams.width = screenWidth - ConvertUtils.dp2px(50f)
        layoutParams.height = layoutParams.width

        // With no matching branch, the title and image keep whatever the layout defines.
        when (payName) {
            "transfer" -> {
                mRootView.findViewById<TextView>(R.id.tvTitle)?.text = "对公转账"
                mRootView.findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.img_pay_public_account)
            }
            "arrearsHelp" -> {
                mRootView.findViewById<TextView>(R.id.tvTitle)?.text = "支付宝代付"
                mRootView.findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.img_pay_ali_to_other)
            }
            "wxHelp" -> {
                mRootView.findViewById<TextView>(R.id.tvTitle)?.text = "微信代付"
                mRootView.findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.img_pay_wechat_to_other)
            }
        }

        // The amount is shown verbatim after the currency prefix, with no formatting.
        mRootView.findViewById<TextView>(R.id.tv_money).text = "应付：¥$payMoney"
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }

        mRootView.findViewById<ImageView>(R.id.iv_add_pic).onClick {
            val permissions = arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
            // The gallery is opened only from the first callback handed to askPermission, with
            // request code 188 and at most one image.
            askPermission(permissions, {
                // 打开相册选择图片
                PictureSelector.create(this@PayToOtherProcessDelegate)
                    .openGallery(SelectMimeType.ofImage())
                    .setImageEngine(GlideEngine.createGlideEngine() as ImageEngine)
                    .setCompressEngine(CompressFileEngine { context, source, call ->
                        Luban.with(context)
                            .load(source)
                            .ignoreBy(100)
                            .setRenameListener {
                                // Keeps the extension after the last dot, so "a.b.png" keeps
                                // ".png" and a name without a dot gets ".jpg", then appends it to
                                // a generated "CMP_" file name.
                                var indexOf = it.lastIndexOf(".")
                                var postfix = if (indexOf != -1) it.substring(indexOf) else ".jpg"
                                DateUtils.getCreateFileName("CMP_") + postfix
                            }
                            .filter {
                                // 特殊处理gif，不进行压缩
                                (PictureMimeType.isUrlHasImage(it) && !PictureMimeType.isHasHttp(it) || !PictureMimeType.isUrlHasGif(it))
                            }
                            .setCompressListener(object : OnNewCompressListener {
                                override fun onStart() {}

                                // Pairs the original source with the compressed file path so the
                                // selector can record the compressed result.
                                override fun onSuccess(source: String, compressFile: File) {
                                    call?.onCallback(source, compressFile.absolutePath)
                                }

                                override fun onError(source: String, e: Throwable) {
                                    // A compression failure is reported as a null path for that
                                    // source instead of a compressed file.
                                    call?.onCallback(source, null)
                                }
                            }).launch()
                    })
                    .setMaxSelectNum(1)
                    .forResult(188)
            }, null, true, "请允许媒体和文件权限、相机权限，选择转账凭证")
        }

        mRootView.findViewById<TextView>(R.id.tv_sure).onClick {
            // Blocks confirmation until an upload has produced a URL.
            if (TextUtils.isEmpty(imageUrl)) {
                ToastUtils.showShort("请上传付款截图")
                return@onClick
            }

            // startWithPop replaces this screen with the success screen, so going back does not
            // return to this upload step.
            PayHelper.pay(orderNumber, payName, imageUrl) {
                supportDelegate.startWithPop(PayToOtherSuccessDelegate.create(payMoney, orderNumber))
            }
        }

        mRootView.findViewById<LinearLayout>(R.id.ll_del).onClick {
            // Clearing the URL here makes confirmation require a new upload, and the add button is
            // shown again in place of the thumbnail.
            imageUrl = ""
            mRootView.findViewById<ImageView>(R.id.iv_add_pic).visibility = View.VISIBLE
            mRootView.findViewById<RelativeLayout>(R.id.layout_img).visibility = View.GONE
        }

        mRootView.findViewById<ImageView>(R.id.iv_certificate_pic).onClick {
            // Previews only the single uploaded image, starting at position 0.
            MNImageBrowser.with(requireContext())
                .setTransformType(ImageBrowserConfig.TransformType.Transform_Default)
                .setIndicatorType(ImageBrowserConfig.IndicatorType.Indicator_Number)
                .setIndicatorHide(false)
                .setCurrentPosition(0)
                .setImageEngine(MNImageEngine())
                .setImageList(arrayListOf(imageUrl))
                .setActivityOpenAnime(R.anim.activity_anmie_in)
                .setActivityExitAnime(R.anim.activity_anmie_out)
                .setFullScreenMode(false).show(view)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code must match the 188 passed to forResult(); a null intent, such as after
        // a cancelled pick, is ignored.
        if (requestCode == 188 && data != null) {
            val obtainResult = PictureSelector.obtainSelectorList(data)
            val iterator = obtainResult.iterator()
            val uploadList = arrayListOf<String>()
            while (iterator.hasNext()) {
                val media = iterator.next()
                // A compressed file is preferred, and the real path is the fallback when
                // compression did not run or failed.
                if (media.isCompressed) {
                    uploadList.add(media.compressPath)
                } else {
                    uploadList.add(media.realPath)
                }
            }
            // An empty selection returns without any message; otherwise only the first path is
            // uploaded.
            if (uploadList.size == 0) return
            val file = File(uploadList[0])
            uploadImageTask(file)
        }
    }

    private fun uploadImageTask(file: File) {
        // A network failure and an error both show the same retry toast; only success passes the
        // raw response body on for parsing.
        RestClient.builder()
            .url(JApi.IMAGE_UPLOAD)
            .file(file)
            .success {
                uploadImageInfo(it)
            }
            .failure {
                ToastUtils.showShort("请稍后重试")
            }
            .error { _, _ ->
                ToastUtils.showShort("请稍后重试")
            }
            .build()
            .upload()
    }

    /**
     * The response code is compared as the string "200", so a numeric code still matches once read
     * through getString.
     */
    private fun uploadImageInfo(response: String) {
        try {
            JLogger.e(response)
            // A missing data object or path throws here; the catch only prints it, so imageUrl
            // keeps its previous value.
            val json = JSON.parseObject(response)
            val code = json.getString("code")
            if ("200" == code) {
                val data = json.getJSONObject("data")
                val url: String = data.getString("path_info")
                // The URL is stored before the emptiness check, so an empty path clears any
                // previous proof and confirmation stays blocked.
                imageUrl = url

                if (!TextUtils.isEmpty(url)) {
                    // The add button is swapped for the thumbnail container; the delete handler
                    // does the reverse.
                    mRootView.findViewById<ImageView>(R.id.iv_add_pic).visibility = View.GONE
                    mRootView.findViewById<RelativeLayout>(R.id.layout_img).visibility = View.VISIBLE
                    Glide.with(requireContext())
                        .load(imageUrl)
                        .apply(RequestOptions().placeholder(R.drawable.picture_image_placeholder))
                        .into(mRootView.findViewById(R.id.iv_certificate_pic))
                }

            } else {
                ToastUtils.showShort("证件图片上传失败，请稍后再试")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Re-applies the status bar styling each time this screen becomes visible, including after
        // returning from another screen.
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        // 设置横向动画
        return DefaultHorizontalAnimator()
    }

    companion object {
        /**
         * This is the only place the argument keys are written, and all three values are stored as
         * strings.
         */
        fun create(payName: String, payMoney: String, orderNumber: String): PayToOtherProcessDelegate {
            val payToOtherProcessDelegate = PayToOtherProcessDelegate()
            val bundle = Bundle()
            bundle.putString("ARGS_PAY_NAME", payName)
            bundle.putString("ARGS_PAY_MONEY", payMoney)
            bundle.putString("ARGS_ORDER_NUMBER", orderNumber)
            payToOtherProcessDelegate.arguments = bundle
            return payToOtherProcessDelegate
        }
    }


}
