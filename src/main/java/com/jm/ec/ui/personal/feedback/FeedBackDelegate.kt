/*
 * Runs a feedback form screen whose commit button sends a picked type, a phone number, the problem
 * text and an optional uploaded picture path to the server. Each button's click handler is set up
 * in initListener. Picking a picture asks for storage permission and opens a one-image gallery
 * with compression. The result returns through onActivityResult, is uploaded at once, and the
 * server path it gets back is stored in imagePathInfo. Only that path goes out with the commit
 * request. The delete button clears the path, so no image is sent.
 */
package com.jm.ec.ui.personal.feedback

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.net.RestClient
import com.jm.core.utils.log.JLogger
import com.jm.core.utils.permission.askPermission
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.FEED_BACK_TYPE_DATA
import com.jm.ec.app.helper.GlideEngine
import com.jm.ui.widget.SinglePickerDialog
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.utils.DateUtils

import java.io.File

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

import top.zibin.luban.Luban
import top.zibin.luban.OnNewCompressListener

/**
 * Fragment delegate; the layout is inflated from setLayout and wired in onBindView, and it slides
 * in and out horizontally.
 */
class FeedBackDelegate : ZenriRioDelegate() {
    /**
     * Server-side path of the uploaded picture, empty while none is attached; uploadImageInfo sets
     * it, the delete button clears it and feedBackCommit sends it as "image".
     */
    private var imagePathInfo=""

    override fun setLayout(): Any {
        return R.layout.delegate_feed_back
    }

    /**
     * Sets the title before the click handlers are attached.
     */
    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }
    private fun initView(){
        mRootView.findViewById<TextView>(R.id.tvTitle).text="意见反馈"
    }
    private fun initListener(){
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }
        mRootView.findViewById<TextView>(R.id.tv_feed_back_type).onClick {
            // The callback's index is unused: the chosen item's text replaces the field text and
            // its colour is darkened to mark a real choice.
            SinglePickerDialog.picker_1(
                proxyActivity, false, "", FEED_BACK_TYPE_DATA
            ) { index: Int, item: Any ->
                //处理事件
                mRootView.findViewById<TextView>(R.id.tv_feed_back_type).text=item.toString()
                mRootView.findViewById<TextView>(R.id.tv_feed_back_type).setTextColor(Color.parseColor("#282828"))
            }
        }
        mRootView.findViewById<ImageView>(R.id.iv_add_pic).onClick {
            // The gallery opens only inside the granted callback; the last argument is the
            // rationale text shown when asking.
            askPermission(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),{
                PictureSelector.create(this@FeedBackDelegate)
                    .openGallery(SelectMimeType.ofImage())
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setCompressEngine(CompressFileEngine { context, source, call ->
                        Luban.with(context).load(source).ignoreBy(100)
                            .setRenameListener { filePath ->
                                val indexOf = filePath.lastIndexOf(".")
                                // Keeps the source extension and falls back to ".jpg" when there
                                // is no dot, e.g. "a/IMG_1.png" gives ".png" and "a/IMG_1" gives
                                // ".jpg", appended to a generated "CMP_" name.
                                val postfix = if (indexOf != -1) filePath.substring(indexOf) else ".jpg"
                                DateUtils.getCreateFileName("CMP_").toString() + postfix
                            }
                            .filter { path -> PictureMimeType.isUrlHasImage(path) && !PictureMimeType.isHasHttp(path) || !PictureMimeType.isUrlHasGif(path) }
                            .setCompressListener(object : OnNewCompressListener {
                                override fun onStart() {}
                                override fun onSuccess(source: String, compressFile: File) {
                                    // Hands the selector the compressed file's absolute path for
                                    // this source.
                                    call?.onCallback(source, compressFile.absolutePath)
                                }

                                override fun onError(source: String, e: Throwable) {
                                    // A failed compression reports a null result path for the
                                    // source.
                                    call?.onCallback(source, null)
                                }
                            }).launch()
                    })
                    .setMaxSelectNum(1)
                    .forResult(188)
            },null,true,"请允许媒体和文件权限，选择意见反馈照片")
        }

        // Drops the attached picture, hides the preview and shows the add button again, so the
        // next commit sends an empty image path.
        mRootView.findViewById<LinearLayout>(R.id.ll_del).onClick {
            imagePathInfo=""
            mRootView.findViewById<RelativeLayout>(R.id.layout_img).visibility=View.GONE
            mRootView.findViewById<ImageView>(R.id.iv_add_pic).visibility=View.VISIBLE
        }
        mRootView.findViewById<TextView>(R.id.tv_feed_back_commit).onClick {
            // Checks run in order type, phone, content; the first that fails toasts and stops the
            // click. The type check fails while the field's text still equals this literal, which
            // a dialog pick replaces.
            if(mRootView.findViewById<TextView>(R.id.tv_feed_back_type).text.toString()=="选择反馈类型"){
                ToastUtils.showShort("选择反馈类型")
                return@onClick
            }
            if(TextUtils.isEmpty(mRootView.findViewById<EditText>(R.id.et_mobile_number).text.toString())){
                ToastUtils.showShort("请输入手机号码")
                return@onClick
            }
            if(TextUtils.isEmpty(mRootView.findViewById<EditText>(R.id.et_feedback_content).text.toString())){
                ToastUtils.showShort("请输入遇到的问题")
                return@onClick
            }
            feedBackCommit()
        }

    }
    private fun feedBackCommit(){
        // The contact name is always sent empty; type, content, phone and the uploaded picture's
        // path (empty without one) come from the form.
        RestClient.builder()
            .url(JApi.MY_FEED_BACK)
            .params(
                "type",
                mRootView.findViewById<TextView>(R.id.tv_feed_back_type).text.toString()
            )
            .params(
                "content",
                mRootView.findViewById<EditText>(R.id.et_feedback_content).text.toString()
            )
            .params("contacter","")
            .params(
                "phone",
                mRootView.findViewById<EditText>(R.id.et_mobile_number).text.toString()
            )
            .params("image", imagePathInfo)
            .success {
            handleFeedbackInfo(it)
        }.build().post()
    }
    /**
     * Treats the string code "200" as success; either way the server's msg is toasted, and a
     * response that cannot be parsed is caught with no message shown.
     */
    private fun handleFeedbackInfo(response: String?){
        JLogger.json(response)
        try {
            val jsonObject= JSON.parseObject(response)
            if ("200" == jsonObject.getString("code")) {
                ToastUtils.showShort(jsonObject.getString("msg"))
               // Success waits 2000 ms so the toast can be read before the screen closes.
               Handler().postDelayed({
                    // The fragment may have been removed during the delay, so popping is skipped
                    // unless it is still added.
                    if (isAdded) supportDelegate.pop()
                },2000)
            } else {
                ToastUtils.showShort(jsonObject.getString("msg"))

            }
        }catch (e:Exception){

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 188) {
            if (data != null) {
                val selectList = PictureSelector.obtainSelectorList(data)
                // Takes the compressed path when compression succeeded, otherwise the real path;
                // only the first entry is uploaded.
                val head_images = selectList.map {
                    if (it!!.isCompressed) it.compressPath else it.realPath
                }
                if (head_images!!.isEmpty()) return
                uploadImageTask(File(head_images[0]))
            }
        }
    }
    /**
     * Uploads with a loading indicator on the host activity; failure and error both show the same
     * retry toast and leave imagePathInfo unchanged.
     */
    private fun uploadImageTask(image: File) {
        RestClient.builder()
            .url(JApi.IMAGE_UPLOAD)
            .file(image)
            .loader(activity as Context)
            .success {
                uploadImageInfo(it)
            }
            .failure {
                ToastUtils.showShort("请稍后重试")
            }
            .error { code, msg ->
                ToastUtils.showShort("请稍后重试")
            }
            .build().upload()
    }
    private fun uploadImageInfo(response: String){
        try {
            JLogger.e(response)
            val jsonObject = JSON.parseObject(response)
            val code = jsonObject.getString("code")
            // On "200" the data.path_info value becomes the stored path, is loaded into the
            // preview and replaces the add button; other codes only toast.
            if ("200" == code) {
                val data = jsonObject.getJSONObject("data")
                imagePathInfo =data.getString("path_info")
                Glide.with(requireContext()).load(imagePathInfo).into(mRootView.findViewById<ImageView>(R.id.iv_certificate_pic))
                mRootView.findViewById<RelativeLayout>(R.id.layout_img).visibility=View.VISIBLE
                // INVISIBLE keeps the add button's space, unlike the GONE the delete handler gives
                // the preview.
                mRootView.findViewById<ImageView>(R.id.iv_add_pic).visibility=View.INVISIBLE
            } else {
                ToastUtils.showShort("图片上传失败，请稍后再试")
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }
    override fun onSupportVisible() {
        super.onSupportVisible()
        // Reapplies the status bar styling each time this screen becomes visible, including on
        // return from another screen.
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
    }
}
