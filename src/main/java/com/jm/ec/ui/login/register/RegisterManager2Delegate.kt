/*
 * Collects qualification images for a registration, uploads each one and then submits them
 * together with the details carried in from the previous step. Tapping an empty slot stores its
 * index in type and opens the picker; the picked file returns through onActivityResult and is
 * uploaded. The returned path is saved in registerMap under that index and drawn into the matching
 * ImageView. Submit checks the required slots, rebuilds jsonArray with server type codes, merges
 * it with fields parsed from info and posts it. Because type is read when the upload returns, a
 * second pick started before then sends its path to the slot chosen last.
 */
package com.jm.ec.ui.login.register

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.net.RestClient
import com.jm.core.utils.log.JLogger
import com.jm.core.utils.permission.askPermission
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.GlideEngine
import com.jm.ec.app.helper.MNImageEngine
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.utils.DateUtils
import com.maning.imagebrowserlibrary.MNImageBrowser
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig

import java.io.File
import java.util.WeakHashMap

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

import top.zibin.luban.Luban
import top.zibin.luban.OnNewCompressListener

class RegisterManager2Delegate : ZenriRioDelegate() {

    /**
     * Raw JSON text read from the arguments in onCreate, and empty when none was given; it is
     * parsed again on every submit by getMapParams.
     */
    private var info = ""

    /**
     * Slot index to uploaded image path. A missing key marks an empty slot. Keys 0 to 3 are
     * required on submit and 5 to 7 are optional.
     */
    private val registerMap: MutableMap<Int, String> = mutableMapOf()

    /**
     * Slot index that the picker was last opened for. It starts at 999, which matches no branch in
     * updateUIWithDataInfo.
     */
    private var type = 999
    /**
     * Image entries sent as imgFile. Cleared and refilled on each submit so that it matches
     * registerMap at that moment.
     */
    private var jsonArray = JSONArray()
    /**
     * Path from the most recent successful upload, overwritten by each one.
     */
    private var imageUrl = ""

    /**
     * Glide options for slot thumbnails: a placeholder while loading, a center crop followed by 10
     * px rounded corners, and disk caching of both the source and the transformed result.
     */
    val OPTIONS: RequestOptions =
        RequestOptions().placeholder(R.drawable.picture_image_placeholder)
            .transform(CenterCrop(), RoundedCorners(10)) // 图片变圆角
            .diskCacheStrategy(DiskCacheStrategy.ALL)

    override fun setLayout(): Any = R.layout.delegate_register_manager_2

    /**
     * Runs before onBindView, so info is set before any listener can build request parameters.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            info = it.getString(ARGS_INFO).orEmpty()
        }
    }

    /**
     * Sets the fixed title and then wires every click handler; no slot content is restored here,
     * so slots start empty.
     */
    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {

        mRootView.findViewById<TextView>(R.id.tvTitle).text = "资质管理"

        initListener()
    }

    /**
     * Registers the section toggle, back, submit, seven slot taps (indexes 0 to 3 and 5 to 7) and
     * eight delete icons.
     */
    private fun initListener() {
        // Only the first section has a toggle; its label, arrow and content view are passed
        // together to changeStatusWithText.
        mRootView.findViewById<ImageView>(R.id.iv_arrow_1)
            .onClick {
                changeStatusWithText(
                    mRootView.findViewById(R.id.tv_detail_1),
                    mRootView.findViewById(R.id.iv_arrow_1),
                    mRootView.findViewById(R.id.layout_content_1)
                )
            }

        // Hides the keyboard before popping so it does not stay open over the previous screen.
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            KeyboardUtils.hideSoftInput(proxyActivity)
            supportDelegate.pop()
        }

        // Checks the required slots in order and stops at the first empty one, so only one toast
        // is shown per tap.
        mRootView.findViewById<TextView>(R.id.tv_go_next).onClick {
            if (TextUtils.isEmpty(registerMap[0])) {
                ToastUtils.showShort("请上传营业执照")
                return@onClick
            }
            if (TextUtils.isEmpty(registerMap[1])) {
                ToastUtils.showShort("请上传药品经营许可证")
                return@onClick
            }
            if (TextUtils.isEmpty(registerMap[2])) {
                ToastUtils.showShort("请上传委托采购书")
                return@onClick
            }
            if (TextUtils.isEmpty(registerMap[3])) {
                ToastUtils.showShort("请上传采购人员身份证扫描件")
                return@onClick
            }

            // Rebuild the list on every submit so retries don't send duplicates
            jsonArray.clear()
            // Maps slot index to server type code: 0→1, 1→2, 2→7 and 3→8; the non-null assertions
            // rely on the emptiness checks above.
            addToJsonArray(1, registerMap[0]!!)
            addToJsonArray(2, registerMap[1]!!)
            addToJsonArray(7, registerMap[2]!!)
            addToJsonArray(8, registerMap[3]!!)

            // Optional slots are added only when filled: 5→3, 6→6 and 7→11. Empty ones are left
            // out of imgFile entirely.
            if (!TextUtils.isEmpty(registerMap[5])) {
                addToJsonArray(3, registerMap[5]!!)
            }

            if (!TextUtils.isEmpty(registerMap[6])) {
                addToJsonArray(6, registerMap[6]!!)
            }

            if (!TextUtils.isEmpty(registerMap[7])) {
                addToJsonArray(11, registerMap[7]!!)
            }

            goForRegister()
        }

        // A filled slot opens a preview. An empty slot records its index first, so that the later
        // upload result is stored and drawn in this slot.
        mRootView.findViewById<FrameLayout>(R.id.ll_pic_1).onClick {
            if (!TextUtils.isEmpty(registerMap[0])) {
                previewImageWithUrl(registerMap[0]!!)
            } else {
                type = 0
                pictureSelector()
            }
        }

        mRootView.findViewById<FrameLayout>(R.id.ll_pic_2).onClick {
            if (!TextUtils.isEmpty(registerMap[1])) {
                previewImageWithUrl(registerMap[1]!!)
            } else {
                type = 1
                pictureSelector()
            }
        }

        mRootView.findViewById<FrameLayout>(R.id.ll_pic_3).onClick {
            if (!TextUtils.isEmpty(registerMap[2])) {
                previewImageWithUrl(registerMap[2]!!)
            } else {
                type = 2
                pictureSelector()
            }
        }

        mRootView.findViewById<FrameLayout>(R.id.ll_pic_4).onClick {
            if (!TextUtils.isEmpty(registerMap[3])) {
                previewImageWithUrl(registerMap[3]!!)
            } else {
                type = 3
                pictureSelector()
            }
        }

        mRootView.findViewById<FrameLayout>(R.id.ll_pic_6).onClick {
            if (!TextUtils.isEmpty(registerMap[5])) {
                previewImageWithUrl(registerMap[5]!!)
            } else {
                type = 5
                pictureSelector()
            }
        }

        mRootView.findViewById<FrameLayout>(R.id.ll_pic_7).onClick {
            if (!TextUtils.isEmpty(registerMap[6])) {
                previewImageWithUrl(registerMap[6]!!)
            } else {
                type = 6
                pictureSelector()
            }
        }

        mRootView.findViewById<FrameLayout>(R.id.ll_pic_8).onClick {
            if (!TextUtils.isEmpty(registerMap[7])) {
                previewImageWithUrl(registerMap[7]!!)
            } else {
                type = 7
                pictureSelector()
            }
        }

        // Deleting only changes local state: it removes the map entry, restores the add image and
        // hides the icon. No request is made.
        mRootView.findViewById<ImageView>(R.id.iv_del_1).onClick {
            registerMap.remove(0)
            mRootView.findViewById<ImageView>(R.id.iv_pic_1)
                .setImageResource(R.drawable.img_add_pic_more_1)
            mRootView.findViewById<ImageView>(R.id.iv_del_1).visibility = View.GONE
        }
        mRootView.findViewById<ImageView>(R.id.iv_del_2).onClick {
            registerMap.remove(1)
            mRootView.findViewById<ImageView>(R.id.iv_pic_2)
                .setImageResource(R.drawable.img_add_pic_more_1)
            mRootView.findViewById<ImageView>(R.id.iv_del_2).visibility = View.GONE
        }
        mRootView.findViewById<ImageView>(R.id.iv_del_3).onClick {
            registerMap.remove(2)
            mRootView.findViewById<ImageView>(R.id.iv_pic_3)
                .setImageResource(R.drawable.img_add_pic_more_1)
            mRootView.findViewById<ImageView>(R.id.iv_del_3).visibility = View.GONE
        }
        mRootView.findViewById<ImageView>(R.id.iv_del_4).onClick {
            registerMap.remove(3)
            mRootView.findViewById<ImageView>(R.id.iv_pic_4)
                .setImageResource(R.drawable.img_add_pic_more_1)
            mRootView.findViewById<ImageView>(R.id.iv_del_4).visibility = View.GONE
        }
        mRootView.findViewById<ImageView>(R.id.iv_del_5).onClick {
            registerMap.remove(4)
            mRootView.findViewById<ImageView>(R.id.iv_pic_5)
                .setImageResource(R.drawable.img_add_pic_more_1)
            mRootView.findViewById<ImageView>(R.id.iv_del_5).visibility = View.GONE
        }
        mRootView.findViewById<ImageView>(R.id.iv_del_6).onClick {
            registerMap.remove(5)
            mRootView.findViewById<ImageView>(R.id.iv_pic_6)
                .setImageResource(R.drawable.img_add_pic_more_1)
            mRootView.findViewById<ImageView>(R.id.iv_del_6).visibility = View.GONE
        }
        mRootView.findViewById<ImageView>(R.id.iv_del_7).onClick {
            registerMap.remove(6)
            mRootView.findViewById<ImageView>(R.id.iv_pic_7)
                .setImageResource(R.drawable.img_add_pic_more_1)
            mRootView.findViewById<ImageView>(R.id.iv_del_7).visibility = View.GONE
        }
        mRootView.findViewById<ImageView>(R.id.iv_del_8).onClick {
            registerMap.remove(7)
            mRootView.findViewById<ImageView>(R.id.iv_pic_8)
                .setImageResource(R.drawable.img_add_pic_more_1)
            mRootView.findViewById<ImageView>(R.id.iv_del_8).visibility = View.GONE
        }
    }

    /**
     * Posts the merged fields. The code is compared as the string "200". Other codes show the
     * server msg, and both JSON parse errors and transport failures go to showErrorMsg.
     */
    private fun goForRegister() {
        RestClient.builder()
            .url(JApi.GO_SUPPLEMENT).params(getMapParams())
            .success { response ->
                JLogger.json(response)
                try {
                    val object1 = JSON.parseObject(response)
                    if ("200" == object1.getString("code")) {
                        // Replaces this screen with the next step, so going back from there skips
                        // this screen.
                        supportDelegate.startWithPop(RegisterManager3Delegate())
                    } else {
                        ToastUtils.showShort(object1.getString("msg"))
                    }
                } catch (e: Exception) {
                    showErrorMsg()
                }
            }
            .failure {
                showErrorMsg()
            }
            .build()
            .post()
    }

    /**
     * Parses info on every call, so an info string that is not JSON makes this throw before the
     * request is built. RM_7 fills both mobile and tel. imgFile is the text of jsonArray, for
     * example [{"type":1,"license_img":"p","start_time":"","expire_time":""}].
     */
    private fun getMapParams(): WeakHashMap<String, Any> {
        val object1 = JSONObject.parseObject(info)
        return WeakHashMap<String, Any>().apply {
            this["company_name"] = object1.getString("RM_1")
            this["shop_type"] = object1.getString("RM_2")
            this["location"] = object1.getString("RM_3")
            this["address"] = object1.getString("RM_4")
            this["erp_range"] = object1.getString("RM_5")
            this["contacter"] = object1.getString("RM_6")
            this["mobile"] = object1.getString("RM_7")
            this["tel"] = object1.getString("RM_7")
            this["invite"] = object1.getString("RM_8")
            this["imgFile"] = jsonArray.toString()
        }
    }

    /**
     * Appends one imgFile entry with the given server type code and path; start and expiry times
     * are always sent empty.
     */
    private fun addToJsonArray(types: Int, image: String) {
        val item = JSONObject().apply {
            put("type", types)
            put("license_img", image)
            put("start_time", "")
            put("expire_time", "")
        }
        jsonArray.add(item)
    }

    /**
     * Chooses the action from the current label text. "展开" expands (drop-down arrow, content
     * visible), "收回" collapses (drop-up arrow, content gone), and any other label leaves
     * everything unchanged.
     */
    private fun changeStatusWithText(
        tvDetail: TextView,
        ivArrow: ImageView,
        content: LinearLayout
    ) {
        if (tvDetail.text == "展开") {
            tvDetail.text = "收回"
            ivArrow.setImageDrawable(
                ContextCompat.getDrawable(
                    this.requireContext(),
                    R.drawable.arrow_drop_down
                )
            )
            content.visibility = View.VISIBLE
        } else if (tvDetail.text == "收回") {
            tvDetail.text = "展开"
            ivArrow.setImageDrawable(
                ContextCompat.getDrawable(
                    this.requireContext(),
                    R.drawable.arrow_drop_up
                )
            )
            content.visibility = View.GONE
        }
    }

    /**
     * Opens a browser with a single image at position 0, attached to this fragment's view, with a
     * numeric indicator and without full-screen mode.
     */
    private fun previewImageWithUrl(imageUrl: String) {
        MNImageBrowser.with(requireContext())
            .setTransformType(ImageBrowserConfig.TransformType.Transform_Default)
            .setIndicatorType(ImageBrowserConfig.IndicatorType.Indicator_Number)
            .setIndicatorHide(false)
            .setCurrentPosition(0)
            .setImageEngine(MNImageEngine())
            .setImageList(arrayListOf(imageUrl))
            .setFullScreenMode(false)
            .show(this.view)
    }

    /**
     * Requests storage-read and camera permissions. Only on grant does it open an image-only
     * gallery limited to one pick; the denial callback does nothing. Request code 188 must match
     * the check in onActivityResult.
     */
    private fun pictureSelector() {
        val cameraPermission = arrayOf(
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.CAMERA"
        )

        askPermission(cameraPermission, {

            PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setCompressEngine(CompressFileEngine { context, source, call ->
                    Luban.with(context).load(source).ignoreBy(100).setRenameListener { filePath ->
                        val indexOf = filePath.lastIndexOf(".")
                        // lastIndexOf scans the whole path, so the suffix is taken from the last
                        // dot anywhere in it.
                        val postfix = if (indexOf != -1) filePath.substring(indexOf) else ".jpg"
                        DateUtils.getCreateFileName("CMP_") + postfix
                    }.filter { path ->
                        (PictureMimeType.isUrlHasImage(path) && !PictureMimeType.isHasHttp(path))
                                || !PictureMimeType.isUrlHasGif(path)
                    }.setCompressListener(object : OnNewCompressListener {
                        override fun onStart() {}
                        // Hands the compressed file path back to the selector, which marks the
                        // item as compressed.
                        override fun onSuccess(source: String, compressFile: File) {
                            call?.onCallback(source, compressFile.absolutePath)
                        }

                        // A null result leaves the item uncompressed, so onActivityResult falls
                        // back to realPath for it.
                        override fun onError(source: String, e: Throwable) {
                            call?.onCallback(source, null)
                        }
                    }).launch()
                })
                .setMaxSelectNum(1)
                .forResult(188)

        }, {

        }, true, "请允许媒体和文件、相机权限，选择资质照片")
    }

    /**
     * Handles only request 188 and ignores a null intent. Each item uses compressPath when
     * compressed and realPath otherwise. Only the first path is uploaded, which matches the
     * one-item limit.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 188) {
            data?.let {
                val selectList = PictureSelector.obtainSelectorList(data)
                val mSelectPaths = arrayListOf<String>()
                for (item in selectList) {
                    if (item.isCompressed) {
                        mSelectPaths.add(item.compressPath)
                    } else {
                        mSelectPaths.add(item.realPath)
                    }
                }
                // A cancelled or empty selection returns here and leaves type and the slots
                // unchanged.
                if (mSelectPaths.size == 0) {
                    return
                }
                uploadImageTask(File(mSelectPaths[0]))
            }
        }
    }

    /**
     * Uploads the file with a loading indicator. Success passes the raw response on, and failure
     * shows a retry toast without touching any slot.
     */
    private fun uploadImageTask(it: File) {
        RestClient.builder()
            .url(JApi.IMAGE_UPLOAD).file(it).loader(requireContext())
            .success { response ->
                uploadImageInfo(response)
            }
            .failure {
                ToastUtils.showShort("请稍后重试")
            }
            .build()
            .upload()
    }

    /**
     * On code "200" it reads data.path_info. An empty path is dropped silently. Otherwise the path
     * is stored under the current type and drawn. Parse errors are only printed, so the user sees
     * no message.
     */
    private fun uploadImageInfo(response: String) {
        try {
            JLogger.e(response)
            val jobject = JSON.parseObject(response)
            if ("200" == jobject.getString("code")) {
                imageUrl = jobject.getJSONObject("data").getString("path_info")
                if (TextUtils.isEmpty(imageUrl)) return
                // Storing before drawing keeps registerMap, which submit and the preview read, in
                // step with what is shown.
                registerMap[type] = imageUrl
                updateUIWithDataInfo(imageUrl)
            } else {
                ToastUtils.showShort("图片上传失败，请稍后再试")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Slot n loads into iv_pic_(n+1) and shows iv_del_(n+1); for example, type 5 fills iv_pic_6.
     * Values outside 0 to 7, such as the initial 999, draw nothing.
     */
    private fun updateUIWithDataInfo(imageUrl: String) {
        when (type) {
            0 -> {
                Glide.with(requireContext()).load(imageUrl).apply(OPTIONS)
                    .into(mRootView.findViewById(R.id.iv_pic_1))
                mRootView.findViewById<ImageView>(R.id.iv_del_1).visibility = View.VISIBLE
            }
            1 -> {
                Glide.with(requireContext()).load(imageUrl).apply(OPTIONS)
                    .into(mRootView.findViewById(R.id.iv_pic_2))
                mRootView.findViewById<ImageView>(R.id.iv_del_2).visibility = View.VISIBLE
            }
            2 -> {
                Glide.with(requireContext()).load(imageUrl).apply(OPTIONS)
                    .into(mRootView.findViewById(R.id.iv_pic_3))
                mRootView.findViewById<ImageView>(R.id.iv_del_3).visibility = View.VISIBLE
            }
            3 -> {
                Glide.with(requireContext()).load(imageUrl).apply(OPTIONS)
                    .into(mRootView.findViewById(R.id.iv_pic_4))
                mRootView.findViewById<ImageView>(R.id.iv_del_4).visibility = View.VISIBLE
            }
            4 -> {
                Glide.with(requireContext()).load(imageUrl).apply(OPTIONS)
                    .into(mRootView.findViewById(R.id.iv_pic_5))
                mRootView.findViewById<ImageView>(R.id.iv_del_5).visibility = View.VISIBLE
            }
            5 -> {
                Glide.with(requireContext()).load(imageUrl).apply(OPTIONS)
                    .into(mRootView.findViewById(R.id.iv_pic_6))
                mRootView.findViewById<ImageView>(R.id.iv_del_6).visibility = View.VISIBLE
            }
            6 -> {
                Glide.with(requireContext()).load(imageUrl).apply(OPTIONS)
                    .into(mRootView.findViewById(R.id.iv_pic_7))
                mRootView.findViewById<ImageView>(R.id.iv_del_7).visibility = View.VISIBLE
            }
            7 -> {
                Glide.with(requireContext()).load(imageUrl).apply(OPTIONS)
                    .into(mRootView.findViewById(R.id.iv_pic_8))
                mRootView.findViewById<ImageView>(R.id.iv_del_8).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Reapplies the status bar styling each time this screen becomes visible, including when
     * returning from another screen.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
    }

    /**
     * Uses horizontal slide transitions when this screen is pushed or popped.
     */
    override fun onCreateFragmentAnimator(): FragmentAnimator =
        DefaultHorizontalAnimator()

    companion object {
        private const val ARGS_INFO = "ARGS_INFO"
        // Builds the screen with userInfo stored under ARGS_INFO. getMapParams expects it to be a
        // JSON object with keys RM_1 to RM_8.
        fun create(userInfo: String): RegisterManager2Delegate {
            return RegisterManager2Delegate().apply {
                arguments = Bundle().apply {
                    putString(ARGS_INFO, userInfo)
                }
            }
        }
    }
}
