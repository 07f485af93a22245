/*
 * Runs the second step of a registration flow. It loads a list of document types from the server,
 * lets the user pick and upload one image per type, and then submits the registration. The account
 * details arrive as a JSON string argument and are parsed only at submit time. They are sent
 * together with jsonArray, which holds one entry per uploaded document type. Tapping an item's
 * upload button stores its index in position and opens the gallery with request code 188.
 * onActivityResult then uploads the first chosen file, and uploadImageInfo writes the returned
 * path into the item at that stored index.
 */
package com.jm.ec.ui.login

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.net.RestClient
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.GlideEngine
import com.jm.ec.app.helper.MNImageEngine
import com.jm.ec.ui.EcBottomDelegate
import com.jm.ec.ui.webview.WebViewDelegate
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DateUtils
import com.maning.imagebrowserlibrary.MNImageBrowser
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import java.io.File
import java.util.WeakHashMap
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator
import org.jetbrains.anko.onClick
import top.zibin.luban.Luban
import top.zibin.luban.OnNewCompressListener

class RegisterPictureDelegate : ZenriRioDelegate() {
    companion object {
        private const val ARGS_INFO = "ARGS_INFO"
        /**
         * Puts the previous step's user info JSON under ARGS_INFO; onCreate reads it back into
         * info.
         */
        fun create(userInfo: String) = RegisterPictureDelegate().also {
            it.arguments = Bundle().apply { putString(ARGS_INFO, userInfo) }
        }
    }

    /**
     * Index of the row whose child view was last clicked. It has to outlive the click because the
     * gallery result arrives later in onActivityResult, and uploadImageInfo writes into the row at
     * this index.
     */
    private var position = 0
    private val registerAdapter by lazy { RegisterAdapter(R.layout.item_register_picture) }
    override fun setLayout(): Any {
        return R.layout.delegate_register_picture
    }

    /**
     * Stays empty when the fragment was created without the ARGS_INFO argument.
     */
    private var info = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        info = arguments?.getString(ARGS_INFO) ?: ""
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        mRootView.findViewById<TextView>(R.id.tvTitle).text = "证件上传"
        mRootView.findViewById<RecyclerView>(R.id.recycler_pic).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = registerAdapter
            addItemDecoration(
                HorizontalDividerItemDecoration.Builder(requireContext())
                    .color(Color.parseColor("#f3f5f9"))
                    .size(ConvertUtils.dp2px(6f))
                    .build()
            )
        }
        initListener()
    }


    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick { supportDelegate.pop() }
        mRootView.findViewById<TextView>(R.id.tv_user_register_rule).onClick {
            supportDelegate.start(WebViewDelegate.create("用户注册协议", JApi.USER_REGISTER_URL))
        }
        // The checks run in order: the agreement box first, then every row whose is_force is "1"
        // must have a non-empty license_img. The first failure shows a toast and returns without
        // sending any request.
        mRootView.findViewById<TextView>(R.id.tv_go_next).onClick {
            if (!mRootView.findViewById<CheckBox>(R.id.check_box).isChecked) {
                ToastUtils.showShort("请先阅读并同意该协议")
                return@onClick
            }
            for (index in 0 until registerAdapter.data.size) {
                if (registerAdapter.data[index].is_force == "1" &&
                    TextUtils.isEmpty(registerAdapter.data[index].license_img)
                ) {
                    ToastUtils.showShort("请完善有效证件图片信息，*号为必填项")
                    return@onClick
                }
            }
            goForRegister()
        }
        // Every child click records the row index before branching, so an upload started from row
        // 2 stores its result in row 2.
        registerAdapter.setOnItemChildClickListener { _, view, position ->
            this@RegisterPictureDelegate.position = position
            when (view.id) {
                // Only one image can be chosen, and the selection comes back through
                // onActivityResult under request code 188.
                R.id.tv_upload -> {
                    // 进入相册
                    PictureSelector.create(this)
                        .openGallery(SelectMimeType.ofImage())
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .setCompressEngine(CompressFileEngine { context, source, call ->
                            Luban.with(context).load(source).ignoreBy(100)
                                .setRenameListener { filePath ->
                                    val indexOf = filePath.lastIndexOf(".")
                                    // For a source named photo.png the suffix is .png, giving a
                                    // name built by DateUtils.getCreateFileName with the CMP_
                                    // prefix followed by .png. A path with no dot gets .jpg
                                    // instead.
                                    val extension = if (indexOf != -1) {
                                        filePath.substring(indexOf)
                                    } else ".jpg"
                                    DateUtils.getCreateFileName("CMP_") + extension
                                }
                                .filter { path ->
                                    (PictureMimeType.isUrlHasImage(path) && !PictureMimeType.isHasHttp(
                                        path
                                    ))
                                            || !PictureMimeType.isUrlHasGif(path)
                                }
                                .setCompressListener(object : OnNewCompressListener {
                                    override fun onStart() {}
                                    // Reports the compressed file's absolute path for the source
                                    // back to the picker; onError reports a null path for it
                                    // instead.
                                    override fun onSuccess(source: String, compressFile: File) {
                                        call?.onCallback(
                                            source,
                                            compressFile.absolutePath
                                        )
                                    }

                                    override fun onError(source: String, e: Throwable) {
                                        call?.onCallback(source, null)
                                    }
                                }).launch()
                        })
                        .setMaxSelectNum(1)
                        .forResult(188)
                }
                // Clears the row's image and removes every jsonArray entry whose type equals the
                // row's id, so that document is no longer part of imgFile on submit.
                R.id.iv_del -> {
                    // 删除证件图
                    registerAdapter.data[this@RegisterPictureDelegate.position].apply{
                        this.license_img = ""
                        registerAdapter.notifyItemChanged(this@RegisterPictureDelegate.position)
                        if (jsonArray.size > 0){
                            // The loop walks backwards so that removeAt does not shift the indexes
                            // that are still to be checked.
                            for (arrayIndex in jsonArray.size - 1 downTo 0){
                                if (this.id == jsonArray.getJSONObject(arrayIndex).getString("type")) {
                                    jsonArray.removeAt(arrayIndex)
                                }
                            }
                        }
                        JLogger.e("JSON_ARRAY", jsonArray.toString())
                    }
                }
                // Opens a viewer on the single image stored for the clicked row. Here position is
                // the listener's own parameter, not the field.
                R.id.iv_certificate_pic -> {
                    MNImageBrowser.with(requireContext())
                        .setTransformType(ImageBrowserConfig.TransformType.Transform_Default)
                        .setIndicatorType(ImageBrowserConfig.IndicatorType.Indicator_Number)
                        .setIndicatorHide(false)
                        .setCurrentPosition(0)
                        .setImageEngine(MNImageEngine())
                        .setImageList(
                            arrayListOf(registerAdapter.data[position].license_img)
                        )
                        .setActivityOpenAnime(R.anim.activity_anmie_in)
                        .setActivityExitAnime(R.anim.activity_anmie_out)
                        .setFullScreenMode(false)
                        .show(view)
                }
            }
        }
    }


    /**
     * 提交注册信息
     */
    private fun goForRegister() {
        // Posts the fields built by getMapParams. A reply whose code is "200" shows a toast and
        // moves on to the main screen. Any other code, a parse failure or a request failure shows
        // the error message.
        RestClient.builder()
            .url(JApi.GO_REGISTER)
            .params(getMapParams())
            .success { response ->
                JLogger.json(response)
                try {
                    // A parsed reply with any other code, and any parse error, shows the error
                    // message.
                    if ("200" == JSON.parseObject(response).getString("code")) {
                        ToastUtils.showShort("注册成功，等待系统审核......")
                        // startWithPop opens the main bottom screen and removes this fragment from
                        // the stack, so back does not return to the upload step.
                        supportDelegate.startWithPop(EcBottomDelegate())
                    } else {
                        showErrorMsg()
                    }
                } catch (e: Exception) {
                    showErrorMsg()
                }
            }
            .failure { showErrorMsg() }
            .build()
            .post()
    }

    /**
     * 获取请求的map参数
     */
    private fun getMapParams(): WeakHashMap<String, Any> {
        // info is parsed again on every submit. Each field except imgFile is copied as a string
        // from it. imgFile is the serialized jsonArray, for example
        // [{"type":"3","license_img":"a.jpg","start_time":"","expire_time":""}].
        val jsonObject = JSONObject.parseObject(info)
        return WeakHashMap<String, Any>().apply {
            put("shop_type", jsonObject.getString("shop_type"))
            put("login_name", jsonObject.getString("login_name"))
            put("mobile", jsonObject.getString("mobile"))
            put("msgcode", jsonObject.getString("msgcode"))
            put("password", jsonObject.getString("password"))
            put("contacter", jsonObject.getString("contacter"))
            put("company_name", jsonObject.getString("company_name"))
            put("company_person", jsonObject.getString("company_person"))
            put("location", jsonObject.getString("location"))
            put("address", jsonObject.getString("address"))
            put("imgFile", jsonArray.toString())
            put("invite", jsonObject.getString("invite"))
        }
    }


    /**
     * Document entries sent as imgFile. uploadImageInfo adds an entry, replacing any existing one
     * with the same type, and the delete button removes entries.
     */
    private val jsonArray: JSONArray = JSONArray()
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the gallery request 188 that returned an Intent is handled here.
        if (requestCode == 188 && data != null) {
            val selectList: ArrayList<LocalMedia> = PictureSelector.obtainSelectorList(data)
            val compressList = ArrayList<String>()
            // Uses the compressed path when the picker marks the item as compressed, otherwise the
            // real path.
            for (localMedia in selectList) {
                if (localMedia.isCompressed) {
                    // 压缩图片
                    compressList.add(localMedia.compressPath)
                } else {
                    // 原图
                    compressList.add(localMedia.realPath)
                }
            }
            // An empty selection uploads nothing. Otherwise only the first path is sent, which
            // matches setMaxSelectNum(1).
            if (compressList.isNullOrEmpty()) {
                return
            }
            uploadImageTask(File(compressList[0]))
        }
    }

    /**
     * 上传证件图片
     */
    private fun uploadImageTask(file: File) {
        // Shows a loader on the host activity during the upload. Failure and error both show the
        // same retry toast, and success hands the raw reply to uploadImageInfo.
        RestClient.builder()
            .url(JApi.IMAGE_UPLOAD)
            .file(file)
            .loader(activity)
            .success { response ->
                uploadImageInfo(response)
            }
            .failure { ToastUtils.showShort("请稍后重试") }
            .error { _, _ -> ToastUtils.showShort("请稍后重试") }
            .build()
            .upload()
    }

    /**
     * Expects code "200" with data.path_info. The path is stored on the row at the position field,
     * and that row's jsonArray entries are replaced by one new entry. Any other code shows a
     * failure toast, and exceptions are only printed.
     */
    private fun uploadImageInfo(response: String) {
        try {
            JLogger.e(response)
            val jsonObject = JSON.parseObject(response)
            val isSuccess = "200" == jsonObject.getString("code")
            if (isSuccess){
                val dataJson = jsonObject.getJSONObject("data")
                val picPath = dataJson.getString("path_info")
                (registerAdapter.getItem(position) as RegisterVo).let {
                    it.license_img = picPath
                    registerAdapter.notifyItemChanged(position)
                    // Drops any earlier entry for this document type before adding the new one, so
                    // a re-upload leaves a single entry per type.
                    if (jsonArray.size > 0){
                        for (index in jsonArray.size - 1 downTo 0){
                            if (it.id == jsonArray.getJSONObject(index).getString("type")) {
                                jsonArray.removeAt(index)
                            }
                        }
                    }
                    val jsonTemp = JSONObject()
                    jsonTemp["type"] = it.id
                    jsonTemp["license_img"] = it.license_img
                    // Start and expire times are always sent as empty strings.
                    jsonTemp["start_time"] = ""
                    jsonTemp["expire_time"] = ""
                    jsonArray.add(jsonTemp)
                    JLogger.e("JSON_ARRAY", jsonArray.toString())
                }
            }else{
                ToastUtils.showShort("证件图片上传失败，请稍后再试")
            }
        }catch (e: Exception){
           e.printStackTrace()
        }
    }


    /**
     * The document list is fetched when the fragment is first lazily initialized, after onBindView
     * has attached the adapter.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchPicListInfo()
    }

    /**
     * 获取待上传证件列表信息
     */
    private fun fetchPicListInfo() {
        // Only a success handler is attached to this request.
        RestClient.builder()
            .url(JApi.REGISTER_PIC_LIST)
            .success { response -> handleListInfo(response) }
            .build()
            .get()
    }


    /**
     * Each element of data becomes a RegisterVo with an empty license_img, and setNewData replaces
     * whatever list the adapter held. A code other than "200" leaves the list unchanged, and a
     * parse error shows the error message.
     */
    private fun handleListInfo(response: String) {
        JLogger.json(response)
        try {
            if ("200" == JSON.parseObject(response).getString("code")) {
                val mutableListOf = mutableListOf<RegisterVo>()
                val dataArray = JSON.parseObject(response).getJSONArray("data")
                for (index in 0 until dataArray.size) {
                    val itemJson = dataArray.getJSONObject(index)
                    val id = itemJson.getString("id")
                    val name = itemJson.getString("name")
                    val isForce = itemJson.getString("is_force")
                    mutableListOf.add(RegisterVo(id, name, isForce, ""))
                }
                registerAdapter.setNewData(mutableListOf)
            }
        } catch (e: Exception) {
            showErrorMsg()
        }
    }

    /**
     * Reapplies the status bar styling each time the fragment becomes visible, including when it
     * is returned to from the web view.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
    }

    /**
     * Uses horizontal slide transitions for this fragment's enter and exit.
     */
    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

}
