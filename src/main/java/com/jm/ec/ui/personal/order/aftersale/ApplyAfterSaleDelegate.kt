/*
 * Shows a form for requesting after-sale service on one order, whose number arrives through the
 * fragment arguments set by create(). When the screen is first shown lazily, it loads the order's
 * goods into the list adapter. Item taps toggle selection and change quantities, and each change
 * recomputes the refund total from the selected rows. The user picks a feedback type and may
 * upload up to three images into each of two groups; selectType decides which list an upload
 * result joins. Submitting runs check(), then posts the form; a success schedules popAfterCommit,
 * and the visibility callbacks cancel and re-post it.
 */
package com.jm.ec.ui.personal.order.aftersale

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.gyf.immersionbar.ImmersionBar
import com.jm.core.app.ZenriRio
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.GoOrderEvent
import com.jm.core.net.RestClient
import com.jm.core.utils.SaveStringArrayHelper
import com.jm.core.utils.ext.setDINTypeface
import com.jm.core.utils.log.JLogger
import com.jm.core.utils.permission.askPermission
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.ApplyInputNumberDialogHelper
import com.jm.ec.app.helper.APPLY_AFTER_SALE_TYPE_DATA
import com.jm.ec.app.helper.GlideEngine
import com.jm.ec.app.helper.parseAfterSaleOrderListInfo
import com.jm.ec.ui.personal.order.detail.OrderDetailEntity
import com.jm.ui.util.ToastHelper
import com.jm.ui.widget.SinglePickerDialog
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.utils.DateUtils
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import java.io.File
import java.text.DecimalFormat

import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

import top.zibin.luban.Luban
import top.zibin.luban.OnNewCompressListener

/**
 * Builds its views in onBindView, reads arguments in onCreate, and fetches data in onLazyInitView,
 * so the order number is already set before the first request goes out.
 */
class ApplyAfterSaleDelegate : ZenriRioDelegate() {

    companion object{
        private const val ARGS_ORDER_NUMBER = "ARGS_ORDER_NUMBER"
        /**
         * Stores the order number under ARGS_ORDER_NUMBER for onCreate to read back; building the
         * fragment with a plain constructor leaves orderNumber as "" and every request sends an
         * empty order_number.
         */
        fun create(orderNumber :String) : ApplyAfterSaleDelegate{
            val delegate = ApplyAfterSaleDelegate()
            val args = Bundle()
            args.putString(ARGS_ORDER_NUMBER,orderNumber)
            delegate.arguments = args
            return delegate
        }
    }

    /**
     * Created on first access in initView; its rows are the order's goods, and the click handlers
     * change their isSelected and quantity fields in place.
     */
    private val picDetailAdapter : ApplyAfterSaleAdapter by lazy {
        ApplyAfterSaleAdapter(
            R.layout.item_apply_shop_pic_detail_list
        )
    }

    /**
     * Assigned only in shopListInfo after a "200" response; updateUI reads it, so reading it
     * before the list has loaded throws UninitializedPropertyAccessException.
     */
    private lateinit var entity : OrderDetailEntity
    private var orderNumber = "" //订单编号
    /**
     * Set by the tapped image slot before the picker opens and read only when the upload response
     * arrives, so the group an image joins follows the last slot tapped.
     */
    private var selectType = 1 //1 =》 封面图片  2 =》 药品图片详情
    /**
     * Server paths of uploaded images for slots 1–3; shopList does the same for slots 4–6. The
     * update methods draw sizes 0 through 3.
     */
    private val coverList = ArrayList<String>()
    private val shopList = ArrayList<String>()
    private var imageUrl = ""
    /**
     * True from a successful submit until popAfterCommit runs; it lets onSupportVisible reschedule
     * the pop after onSupportInvisible has cancelled it.
     */
    private var pendingPop = false
    /**
     * A single Runnable instance, so removeCallbacks can find and cancel the exact callback that
     * postDelayed queued. It posts GoOrderEvent on the activity-scoped bus before popping this
     * screen.
     */
    private val popAfterCommit = Runnable {
        pendingPop = false
        EventBusActivityScope.getDefault(proxyActivity).post(GoOrderEvent())
        supportDelegate.pop()
    }

    override fun setLayout(): Any {
        return R.layout.delegate_apply_after_sale
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    /**
     * A missing argument leaves orderNumber as "", which is then sent unchanged to both endpoints.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        orderNumber = args?.getString(ARGS_ORDER_NUMBER) ?: ""

    }

    /**
     * Sets the title and the DIN typeface on the refund amount, then sets up the goods list with a
     * 1 dp #F1F1F1 divider inset 10 dp on each side.
     */
    private fun initView() {
        mRootView.findViewById<TextView>(R.id.tvTitle).text = "申请售后"

        mRootView.findViewById<TextView>(R.id.tv_apply_return_money).setDINTypeface()

        val recycler = mRootView.findViewById<RecyclerView>(R.id.recycler_medicine_detail)
        recycler.layoutManager = LinearLayoutManager(requireContext())
        recycler.adapter = picDetailAdapter
        recycler.addItemDecoration(
            HorizontalDividerItemDecoration
                .Builder(requireContext())
                .color(Color.parseColor("#F1F1F1"))
                .size(ConvertUtils.dp2px(1f))
                .margin(ConvertUtils.dp2px(10f), ConvertUtils.dp2px(10f))
                .build()
        )
        // Binds the adapter to the same list view; the child-click handler below reads row views
        // through getViewByPosition.
        picDetailAdapter.bindToRecyclerView(mRootView.findViewById(R.id.recycler_medicine_detail))
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }
        // Nothing is sent unless every rule in check() passes; each failure shows its own toast.
        mRootView.findViewById<TextView>(R.id.tv_commit).onClick {
            if (check()) {
                commitApplySaleInfo()
            }
        }
        // The label text itself holds the expanded or collapsed state; changeStatusWithText flips
        // it between the two labels.
        mRootView.findViewById<TextView>(R.id.tv_medicine_detail_1).onClick {
            changeStatusWithText(mRootView.findViewById<TextView>(R.id.tv_medicine_detail_1).text.toString())
        }

        // Both the type text and its arrow icon open the same picker.
        mRootView.findViewById<TextView>(R.id.tv_feed_back_type).onClick {
            selectFeedBackType()
        }
        mRootView.findViewById<ImageView>(R.id.i1).onClick {
            selectFeedBackType()
        }

        //封面
        mRootView.findViewById<FrameLayout>(R.id.layout_img_1).onClick {
            selectType = 1
            pictureSelector()
        }
        mRootView.findViewById<FrameLayout>(R.id.layout_img_2).onClick {
            selectType = 1
            pictureSelector()
        }
        mRootView.findViewById<FrameLayout>(R.id.layout_img_3).onClick {
            selectType = 1
            pictureSelector()
        }

        // Delete icon n is visible only when the list holds at least n images (see
        // updateWithCoverListSize), so removeAt(n-1) stays in range; later images shift down one
        // slot on redraw.
        mRootView.findViewById<ImageView>(R.id.iv_del_1).onClick {
            coverList.removeAt(0)
            updateWithCoverListSize()
        }
        mRootView.findViewById<ImageView>(R.id.iv_del_2).onClick {
            coverList.removeAt(1)
            updateWithCoverListSize()
        }
        mRootView.findViewById<ImageView>(R.id.iv_del_3).onClick {
            coverList.removeAt(2)
            updateWithCoverListSize()
        }

        //药品详情图片
        mRootView.findViewById<FrameLayout>(R.id.layout_img_4).onClick {
            selectType = 2
            pictureSelector()
        }
        mRootView.findViewById<FrameLayout>(R.id.layout_img_5).onClick {
            selectType = 2
            pictureSelector()
        }
        mRootView.findViewById<FrameLayout>(R.id.layout_img_6).onClick {
            selectType = 2
            pictureSelector()
        }

        // Same index rule as the first group: iv_del_5 shows only when shopList has two or more
        // entries.
        mRootView.findViewById<ImageView>(R.id.iv_del_4).onClick {
            shopList.removeAt(0)
            updateWithShopListSize()
        }
        mRootView.findViewById<ImageView>(R.id.iv_del_5).onClick {
            shopList.removeAt(1)
            updateWithShopListSize()
        }
        mRootView.findViewById<ImageView>(R.id.iv_del_6).onClick {
            shopList.removeAt(2)
            updateWithShopListSize()
        }

        // Overwritten on every row click with that row's startQuantity, so it always holds the
        // upper bound for the row just tapped.
        var maxQuantity = ""

        // Quantities are read from the row's displayed text, not from the entity; each branch
        // writes the view and the entity together so both stay equal. Non-integer text makes toInt
        // throw NumberFormatException.
        picDetailAdapter.setOnItemChildClickListener { adapter, view, position ->
            val entity = picDetailAdapter.data[position]
            maxQuantity = entity.startQuantity
            val tvNumber = picDetailAdapter.getViewByPosition(position, R.id.tv_number) as TextView

            when (view.id) {
                // Toggles the row's selection, redraws only that row, and recomputes the total,
                // since only selected rows count.
                R.id.iv_status -> {
                    entity.isSelected = !entity.isSelected
                    picDetailAdapter.notifyItemChanged(position)
                    calculateReturnMedicineMoney()
                }
                // Floors at 1: a row showing 3 becomes 2, and a row showing 1 stays 1.
                R.id.tv_minus -> {
                    if (tvNumber.text.toString().toInt() == 1) {
                        tvNumber.text = "1"
                        entity.quantity = "1"
                    } else {
                        val num = tvNumber.text.toString().toInt() - 1
                        tvNumber.text = num.toString()
                        entity.quantity = num.toString()
                    }
                    calculateReturnMedicineMoney()
                }
                // Caps at startQuantity: with a cap of "5", a row showing 4 becomes 5, and one
                // showing 5 stays at 5 while the entity is set to the cap.
                R.id.tv_add -> {
                    if (tvNumber.text.toString().toInt() == maxQuantity.toInt()){
                        tvNumber.text = entity.quantity
                        entity.quantity = maxQuantity
                    }else {
                        val num = tvNumber.text.toString().toInt() + 1
                        tvNumber.text = num.toString()
                        entity.quantity = num.toString()
                    }
                    calculateReturnMedicineMoney()
                }
                // Opens the number dialog with the current and maximum values; its callback stores
                // the chosen number as text in both the view and the entity, then recomputes the
                // total.
                R.id.tv_number -> {
                    ApplyInputNumberDialogHelper.show(requireContext(),tvNumber.text.toString().toInt(),maxQuantity.toInt()) { number ->
                        tvNumber.text = number
                        entity.quantity = number
                        calculateReturnMedicineMoney()
                    }
                }
            }
        }
    }

    /**
     * Sums bidPrice × quantity over selected rows only. For example, a selected row at "12.5" ×
     * "2" plus another at "3" × "1" gives 28.0, shown as "¥28.00" and "28.00". A bidPrice or
     * quantity that does not parse throws here.
     */
    fun calculateReturnMedicineMoney() {
        val size = picDetailAdapter.data.size
        var total = 0.00
        for (index in 0 until size) {
            if (picDetailAdapter.data[index].isSelected) {
                val entity = picDetailAdapter.data[index]
                var price = (entity.bidPrice).toDouble() * entity.quantity.toInt()

                // Both fields are parsed but not added to total, so they do not change the result,
                // but a value that does not parse still throws.
                val coupon = entity.coupon_price.toDouble()
                val discount = entity.discount_coupon_price.toDouble()
                total += price
            }
        }
        // "0.00" always prints two decimals: a total of 0 shows "0.00" and 7.5 shows "7.50".
        val df = DecimalFormat("0.00")
        mRootView.findViewById<TextView>(R.id.tv_return_money).text = "¥${df.format(total)}"
        // This unprefixed copy is the text that commitApplySaleInfo sends as the price.
        mRootView.findViewById<TextView>(R.id.tv_apply_return_money).text = df.format(total)
    }

    /**
     * Labels other than the two known ones fall through with no change.
     */
    private fun changeStatusWithText(value : String){
        when(value){
            "展开"->{
                mRootView.findViewById<TextView>(R.id.tv_medicine_detail_1).text = "收回"
                mRootView.findViewById<ImageView>(R.id.iv_arrow_detail_1).setImageDrawable(ContextCompat.getDrawable(requireContext(),R.drawable.ic_baseline_arrow_drop_down_24))
                mRootView.findViewById<RecyclerView>(R.id.recycler_medicine_detail).isVisible = true
            }
            "收回"->{
                mRootView.findViewById<TextView>(R.id.tv_medicine_detail_1).text = "展开"
                mRootView.findViewById<ImageView>(R.id.iv_arrow_detail_1).setImageDrawable(ContextCompat.getDrawable(requireContext(),R.drawable.ic_baseline_arrow_drop_up_24))
                mRootView.findViewById<RecyclerView>(R.id.recycler_medicine_detail).isGone = true
            }
        }
    }

    /**
     * Rules are checked in order and the first failure returns false. A type must be picked,
     * meaning the text no longer equals the placeholder. At least one row must be selected. The
     * quality-problem type needs an image in both groups. The description must be non-blank after
     * trimming.
     */
    private fun check() : Boolean{
        if (mRootView.findViewById<TextView>(R.id.tv_feed_back_type).text.toString() == "选择反馈类型") {
            ToastUtils.showLong("请选择反馈类型")
            return false
        }

        if (getSelectShopList().size == 0) {
            ToastUtils.showLong("请选择药品进行操作")
            return false
        }
        if (mRootView.findViewById<TextView>(R.id.tv_feed_back_type).text.toString() == "商品压损/质量问题") {
            if (coverList.size == 0 || shopList.size == 0) {
                ToastUtils.showShort("请上传图片")
                return false
            }
        }

        if (TextUtils.isEmpty(mRootView.findViewById<EditText>(R.id.et_feedback_content).text.toString().trim())) {
            ToastUtils.showShort("请输入申请售后说明")
            return false
        }

        return true
    }

    /**
     * Sends the displayed total, the feedback type text, the trimmed description, the selected
     * goods as a JSON array string, and the image paths from both groups joined by one comma.
     */
    private fun commitApplySaleInfo() {

        var image =
            SaveStringArrayHelper.list2String(coverList) + "," + SaveStringArrayHelper.list2String(
                shopList
            )
        // When both conversions produce empty text, the join is a lone comma; it is cleared so the
        // image parameter is sent empty.
        if (image == ",") {
            image = ""
        }
        RestClient.builder()
            .url(JApi.APPLY_SALE_SHOP_LIST)
            .params("order_number", orderNumber)
            .params("price",mRootView.findViewById<TextView>(R.id.tv_apply_return_money).text.toString())
            .params("info",mRootView.findViewById<TextView>(R.id.tv_feed_back_type).text.toString())
            .params("desc", mRootView.findViewById<EditText>(R.id.et_feedback_content).text.toString().trim())
            .params("list",getSelectShopList().toString())
            .params("image",image)
            .success {
                handleCommitInfo(it)
            }
            .build()
            .post()
    }

    /**
     * Builds one {goods_id, quantity} object per selected row, in list order, with quantity kept
     * as its stored string. check() uses the count and commitApplySaleInfo sends the array.
     */
    private fun getSelectShopList(): JSONArray {
        val listArr = JSONArray()
        val size = picDetailAdapter.data.size
        for (index in 0 until size) {
            if (picDetailAdapter.data[index].isSelected) {
                val json = JSONObject()
                json["goods_id"] = picDetailAdapter.data[index].goodsId
                json["quantity"] = picDetailAdapter.data[index].quantity
                listArr.add(json)
            }
        }
        return listArr
    }

    /**
     * The code is compared as text with "200". A body that fails to parse is swallowed by
     * runCatching, so no toast appears. On success, the screen waits 2000 ms so the success toast
     * can show, then pops.
     */
    private fun handleCommitInfo(response: String) {
        JLogger.json(response)
        kotlin.runCatching {
            val json = JSON.parseObject(response)
            if (json.getString("code") == "200") {
                ToastHelper.showOther(proxyActivity.applicationContext, "提交成功")
                pendingPop = true
                ZenriRio.getHandler().postDelayed(popAfterCommit, 2000)
            } else {
                ToastUtils.showLong("申请售后服务失败，请联系客服处理~~")
            }
        }
    }


    /**
     * Requests storage and camera permissions first; only after that callback does the gallery
     * open for one image, with request code 188, which onActivityResult matches.
     */
    private fun pictureSelector() {
        val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
        askPermission(permissions, {
            PictureSelector.create(this@ApplyAfterSaleDelegate)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setCompressEngine(CompressFileEngine { context, source, call ->
                    Luban.with(context).load(source).ignoreBy(100)
                        .setRenameListener { filePath ->
                            var indexOf = filePath.lastIndexOf(".")
                            // Keeps the source extension, falling back to ".jpg" when the path has
                            // no dot: "/a/b.png" becomes a CMP_-prefixed name ending in ".png".
                            val postfix =
                                if (indexOf != -1) filePath.substring(indexOf) else ".jpg"
                            DateUtils.getCreateFileName("CMP_") + postfix
                        }.filter { path ->
                            PictureMimeType.isUrlHasImage(path)
                                    && !PictureMimeType.isHasHttp(
                                path
                            ) || !PictureMimeType.isUrlHasGif(path)
                        }.setCompressListener(object : OnNewCompressListener {
                            override fun onStart() {}
                            override fun onSuccess(source: String?, compressFile: File?) {
                                // The compressed path is handed back to the selector, which sets
                                // it as compressPath; a null compressFile throws here.
                                call?.onCallback(source, compressFile!!.absolutePath)
                            }

                            override fun onError(source: String?, e: Throwable?) {
                                // Reports null as the compressed path, so onActivityResult sees
                                // the item as not compressed and uses realPath.
                                call?.onCallback(source, null)
                            }
                        }).launch()
                })
                .setMaxSelectNum(1)
                .forResult(188)
        }, null, true, "请允许媒体和文件权限、相机权限，选择产品图片")
    }

    /**
     * The chosen text is stored in tv_feed_back_type, and check() and commitApplySaleInfo both
     * read that text as the selected type. The darker color replaces the placeholder styling.
     */
    private fun selectFeedBackType() {
        SinglePickerDialog.picker_1(
            proxyActivity,
            false,
            "",
            APPLY_AFTER_SALE_TYPE_DATA
        ) { _, data ->
            mRootView.findViewById<TextView>(R.id.tv_feed_back_type).text = data.toString()
            mRootView.findViewById<TextView>(R.id.tv_feed_back_type)
                .setTextColor(Color.parseColor("#282828"))

            // Hiding the upload area does not clear coverList or shopList, so images uploaded
            // earlier are still joined into the submitted image parameter.
            if (data.toString() == "商品压损/质量问题"){
                mRootView.findViewById<ConstraintLayout>(R.id.layout_upload_img).isVisible = true
            }else{
                mRootView.findViewById<ConstraintLayout>(R.id.layout_upload_img).isGone = true
            }
        }
    }

    /**
     * Loads the goods list when the fragment is first initialized lazily, not in onCreate.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchShopListInfo()
    }

    private fun fetchShopListInfo(){
        RestClient.builder()
            .url(JApi.ORDER_SALE_SHOP_LIST)
            .params("order_number",orderNumber)
            .success {
                shopListInfo(it)
            }
            .build()
            .post()
    }

    /**
     * Parses the goods only on code "200"; otherwise it shows the server's msg. A parse failure is
     * swallowed, and the list stays empty.
     */
    private fun shopListInfo(response: String){
        JLogger.json(response)
        kotlin.runCatching {
            val json = JSON.parseObject(response)
            if (json.getString("code") == "200"){
                entity = parseAfterSaleOrderListInfo(response)
                updateUI()
            }else {
                ToastUtils.showShort(json.getString("msg"))
            }
        }
    }

    /**
     * Replaces the adapter rows with the parsed goods, keeping whatever selection state the parser
     * set; the total is not recomputed here.
     */
    private fun updateUI(){
        picDetailAdapter.setNewData(entity.goodsList)
    }

    /**
     * Handles only request 188 with non-null data; the result code is not checked. The compressed
     * path is used when present, otherwise the real path, and only the first entry is uploaded,
     * since at most one image is selected.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 188 && data != null) {
            val selectList = PictureSelector.obtainSelectorList(data)
            val pathList = ArrayList<String>()
            selectList.mapTo(pathList) {
                if (it.isCompressed) it.compressPath else it.realPath
            }
            if (pathList.size == 0) return
            val file = File(pathList[0])
            uploadImageTask(file)
        }
    }

    /**
     * Uploads with a loading indicator tied to this context; transport failures show a retry
     * toast, and server replies go to uploadImageInfo.
     */
    private fun uploadImageTask(file: File) {
        RestClient.builder()
            .url(JApi.IMAGE_UPLOAD)
            .file(file)
            .loader(requireContext())
            .success { uploadImageInfo(it) }
            .failure { ToastUtils.showShort("请稍后重试") }
            .build()
            .upload()
    }

    /**
     * Reads data.path_info from a "200" reply; an empty path returns with no list change.
     * Otherwise the path joins the group named by selectType and that group's slots are redrawn.
     */
    private fun uploadImageInfo(response: String) {
        kotlin.runCatching {
            JLogger.e(response)
            val json = JSON.parseObject(response)
            if (json.getString("code") == "200") {
                imageUrl = json.getJSONObject("data").getString("path_info")
                if (TextUtils.isEmpty(imageUrl)) return
                if (selectType == 1) {
                    coverList.add(imageUrl)
                    updateWithCoverListSize()
                } else {
                    shopList.add(imageUrl)
                    updateWithShopListSize()
                }
            } else {
                ToastUtils.showShort("图片上传失败，请稍后再试")
            }
        }.onFailure { it.printStackTrace() }
    }

    /**
     * Draws slots 1–3 from coverList: n images in the first n slots with their delete icons, then
     * one add-placeholder slot while n is below 3. At size 1, slot 1 shows the image, slot 2 shows
     * the add icon, and slot 3 is hidden. Sizes above 3 match no branch and leave the views
     * unchanged.
     */
    private fun updateWithCoverListSize() {
        JLogger.e("Size_coverList", "size==${coverList.size}")
        when (coverList.size) {
            0 -> {
                mRootView.findViewById<FrameLayout>(R.id.layout_img_1).isVisible = true
                mRootView.findViewById<FrameLayout>(R.id.layout_img_2).isGone = true
                mRootView.findViewById<FrameLayout>(R.id.layout_img_3).isGone = true
                mRootView.findViewById<ImageView>(R.id.iv_certificate_pic_1).setImageResource(R.drawable.img_add_pic_more)
                mRootView.findViewById<ImageView>(R.id.iv_certificate_pic_2).setImageResource(R.drawable.img_add_pic_more)
                mRootView.findViewById<ImageView>(R.id.iv_certificate_pic_3).setImageResource(R.drawable.img_add_pic_more)
                mRootView.findViewById<ImageView>(R.id.iv_del_1).isGone = true
                mRootView.findViewById<ImageView>(R.id.iv_del_2).isGone = true
                mRootView.findViewById<ImageView>(R.id.iv_del_3).isGone = true
            }
            1 -> {
                mRootView.findViewById<FrameLayout>(R.id.layout_img_1).isVisible = true
                mRootView.findViewById<FrameLayout>(R.id.layout_img_2).isVisible = true
                mRootView.findViewById<FrameLayout>(R.id.layout_img_3).isGone = true
                Glide.with(requireContext()).load(coverList[0]).apply(
                    RequestOptions().placeholder(R.drawable.picture_image_placeholder).centerCrop()
                ).into(mRootView.findViewById<ImageView>(R.id.iv_certificate_pic_1))
                mRootView.findViewById<ImageView>(R.id.iv_certificate_pic_2).setImageResource(R.drawable.img_add_pic_more)
                mRootView.findViewById<ImageView>(R.id.iv_certificate_pic_3).setImageResource(R.drawable.img_add_pic_more)
                mRootView.findViewById<ImageView>(R.id.iv_del_1).isVisible = true
                mRootView.findViewById<ImageView>(R.id.iv_del_2).isGone = true
                mRootView.findViewById<ImageView>(R.id.iv_del_3).isGone = true
            }
            2 -> {
                mRootView.findViewById<FrameLayout>(R.id.layout_img_1).isVisible = true
                mRootView.findViewById<FrameLayout>(R.id.layout_img_2).isVisible = true
                mRootView.findViewById<FrameLayout>(R.id.layout_img_3).isVisible = true
                Glide.with(requireContext()).load(coverList[0]).apply(
                    RequestOptions().placeholder(R.drawable.picture_image_placeholder).centerCrop()
                ).into(mRootView.findViewById<ImageView>(R.id.iv_certificate_pic_1))
                Glide.with(requireContext()).load(coverList[1]).apply(
                    RequestOptions().placeholder(R.drawable.picture_image_placeholder).centerCrop()
                ).into(mRootView.findViewById<ImageView>(R.id.iv_certificate_pic_2))
                mRootView.findViewById<ImageView>(R.id.iv_certificate_pic_3).setImageResource(R.drawable.img_add_pic_more)
                mRootView.findViewById<ImageView>(R.id.iv_del_1).isVisible = true
                mRootView.findViewById<ImageView>(R.id.iv_del_2).isVisible = true
                mRootView.findViewById<ImageView>(R.id.iv_del_3).isGone = true
            }
            3 -> {
                mRootView.findViewById<FrameLayout>(R.id.layout_img_1).isVisible = true
                mRootView.findViewById<FrameLayout>(R.id.layout_img_2).isVisible = true
                mRootView.findViewById<FrameLayout>(R.id.layout_img_3).isVisible = true
                Glide.with(requireContext()).load(coverList[0]).apply(
                    RequestOptions().placeholder(R.drawable.picture_image_placeholder).centerCrop()
                ).into(mRootView.findViewById<ImageView>(R.id.iv_certificate_pic_1))
                Glide.with(requireContext()).load(coverList[1]).apply(
                    RequestOptions().placeholder(R.drawable.picture_image_placeholder).centerCrop()
                ).into(mRootView.findViewById<ImageView>(R.id.iv_certificate_pic_2))
                Glide.with(requireContext()).load(coverList[2]).apply(
                    RequestOptions().placeholder(R.drawable.picture_image_placeholder).centerCrop()
                ).into(mRootView.findViewById<ImageView>(R.id.iv_certificate_pic_3))
                mRootView.findViewById<ImageView>(R.id.iv_del_1).isVisible = true
                mRootView.findViewById<ImageView>(R.id.iv_del_2).isVisible = true
                mRootView.findViewById<ImageView>(R.id.iv_del_3).isVisible = true
            }
        }
    }

    /**
     * Same slot layout as updateWithCoverListSize, applied to slots 4–6 and shopList.
     */
    private fun updateWithShopListSize() {
        JLogger.e("Size_shopList", "size==${shopList.size}")
        when (shopList.size) {
            0 -> {
                mRootView.findViewById<FrameLayout>(R.id.layout_img_4).isVisible = true
                mRootView.findViewById<FrameLayout>(R.id.layout_img_5).isGone = true
                mRootView.findViewById<FrameLayout>(R.id.layout_img_6).isGone = true
                mRootView.findViewById<ImageView>(R.id.iv_certificate_pic_4).setImageResource(R.drawable.img_add_pic_more)
                mRootView.findViewById<ImageView>(R.id.iv_certificate_pic_5).setImageResource(R.drawable.img_add_pic_more)
                mRootView.findViewById<ImageView>(R.id.iv_certificate_pic_6).setImageResource(R.drawable.img_add_pic_more)
                mRootView.findViewById<ImageView>(R.id.iv_del_4).isGone = true
                mRootView.findViewById<ImageView>(R.id.iv_del_5).isGone = true
                mRootView.findViewById<ImageView>(R.id.iv_del_6).isGone = true
            }
            1 -> {
                mRootView.findViewById<FrameLayout>(R.id.layout_img_4).isVisible = true
                mRootView.findViewById<FrameLayout>(R.id.layout_img_5).isVisible = true
                mRootView.findViewById<FrameLayout>(R.id.layout_img_6).isGone = true
                Glide.with(requireContext()).load(shopList[0]).apply(
                    RequestOptions().placeholder(R.drawable.picture_image_placeholder).centerCrop()
                ).into(mRootView.findViewById<ImageView>(R.id.iv_certificate_pic_4))
                mRootView.findViewById<ImageView>(R.id.iv_certificate_pic_5).setImageResource(R.drawable.img_add_pic_more)
                mRootView.findViewById<ImageView>(R.id.iv_certificate_pic_6).setImageResource(R.drawable.img_add_pic_more)
                mRootView.findViewById<ImageView>(R.id.iv_del_4).isVisible = true
                mRootView.findViewById<ImageView>(R.id.iv_del_5).isGone = true
                mRootView.findViewById<ImageView>(R.id.iv_del_6).isGone = true
            }
            2 -> {
                mRootView.findViewById<FrameLayout>(R.id.layout_img_4).isVisible = true
                mRootView.findViewById<FrameLayout>(R.id.layout_img_5).isVisible = true
                mRootView.findViewById<FrameLayout>(R.id.layout_img_6).isVisible = true
                Glide.with(requireContext()).load(shopList[0]).apply(
                    RequestOptions().placeholder(R.drawable.picture_image_placeholder).centerCrop()
                ).into(mRootView.findViewById<ImageView>(R.id.iv_certificate_pic_4))
                Glide.with(requireContext()).load(shopList[1]).apply(
                    RequestOptions().placeholder(R.drawable.picture_image_placeholder).centerCrop()
                ).into(mRootView.findViewById<ImageView>(R.id.iv_certificate_pic_5))
                mRootView.findViewById<ImageView>(R.id.iv_certificate_pic_6).setImageResource(R.drawable.img_add_pic_more)
                mRootView.findViewById<ImageView>(R.id.iv_del_4).isVisible = true
                mRootView.findViewById<ImageView>(R.id.iv_del_5).isVisible = true
                mRootView.findViewById<ImageView>(R.id.iv_del_6).isGone = true
            }
            3 -> {
                mRootView.findViewById<FrameLayout>(R.id.layout_img_4).isVisible = true
                mRootView.findViewById<FrameLayout>(R.id.layout_img_5).isVisible = true
                mRootView.findViewById<FrameLayout>(R.id.layout_img_6).isVisible = true
                Glide.with(requireContext()).load(shopList[0]).apply(
                    RequestOptions().placeholder(R.drawable.picture_image_placeholder).centerCrop()
                ).into(mRootView.findViewById<ImageView>(R.id.iv_certificate_pic_4))
                Glide.with(requireContext()).load(shopList[1]).apply(
                    RequestOptions().placeholder(R.drawable.picture_image_placeholder).centerCrop()
                ).into(mRootView.findViewById<ImageView>(R.id.iv_certificate_pic_5))
                Glide.with(requireContext()).load(shopList[2]).apply(
                    RequestOptions().placeholder(R.drawable.picture_image_placeholder).centerCrop()
                ).into(mRootView.findViewById<ImageView>(R.id.iv_certificate_pic_6))
                mRootView.findViewById<ImageView>(R.id.iv_del_4).isVisible = true
                mRootView.findViewById<ImageView>(R.id.iv_del_5).isVisible = true
                mRootView.findViewById<ImageView>(R.id.iv_del_6).isVisible = true
            }
        }
    }

    /**
     * Reapplies the status bar and keyboard handling every time the screen becomes visible. When
     * the keyboard opens, the scroll view is scrolled to the bottom in a posted task, so the
     * scroll runs after the resize has been laid out.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
        ImmersionBar.with(this).keyboardEnable(true).setOnKeyboardListener { keyboardEnable, _ ->
            if (keyboardEnable) {
                mRootView.findViewById<NestedScrollView>(R.id.nest_scroll_view_1).post {
                    mRootView.findViewById<NestedScrollView>(R.id.nest_scroll_view_1).fullScroll(View.FOCUS_DOWN)
                }
            }
        }.init()
        // Restarts the full delay: a submit followed by leaving the screen after 1 s and returning
        // pops 2000 ms after the return.
        if (pendingPop) {
            ZenriRio.getHandler().removeCallbacks(popAfterCommit)
            ZenriRio.getHandler().postDelayed(popAfterCommit, 2000)
        }
    }

    /**
     * Cancels a queued pop while the screen is hidden; pendingPop stays true, so onSupportVisible
     * schedules it again.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        ZenriRio.getHandler().removeCallbacks(popAfterCommit)
    }

    /**
     * Gives this screen horizontal enter and exit animations.
     */
    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

}
