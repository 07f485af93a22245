/*
 * Drives the first step of a company registration form: it gathers the company name, account type,
 * region, address, business scope, consignee, contact and invite code. Business-scope options are
 * fetched when the fragment is lazily initialised and kept as a label list and an entity list. The
 * multi-choice dialog turns its chosen positions back into entity ids. Tapping next runs local
 * checks and then posts the trimmed name to a name-check endpoint. Only a "200" code packs every
 * field into a JSON string and replaces this screen with RegisterManager2Delegate.
 */
package com.jm.ec.ui.login.register

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.afollestad.materialdialogs.list.listItemsMultiChoice
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.MEDICINE_COMPANY_TYPE
import com.jm.ec.app.helper.parseSaleRangeData
import com.jm.ec.app.helper.parseSaleRangeData1
import com.jm.ec.ui.home.HomeClassifyEntity
import com.jm.ui.widget.AddressPickerDialog
import com.jm.ui.widget.SinglePickerDialog

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

class RegisterManager1Delegate : ZenriRioDelegate() {

    override fun setLayout(): Any? = R.layout.delegate_register_manager_1

    /**
     * Holds the ids of the confirmed business scopes, each followed by a comma, such as "5,9,". It
     * is sent unchanged as RM_5, and it stays empty until the dialog is confirmed once.
     */
    private var stringBuffer = StringBuffer()
    /**
     * Labels shown in the scope dialog; the list is empty until handleTypeRange stores a
     * successful response, so the dialog has no items before then.
     */
    private var typeSaleTextList = ArrayList<String>()
    /**
     * The dialog indexes this list with positions picked from typeSaleTextList, so both lists must
     * come from the same response in the same order.
     */
    private var typeSaleList = ArrayList<HomeClassifyEntity>()

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        mRootView.findViewById<TextView>(R.id.tvTitle).text = "资质管理"

        // Prefills the company name from the stored login data; the user can still edit it before
        // the name check.
        mRootView.findViewById<EditText>(R.id.et_basic_1).setText(LoginHelper.registerCompanyName())

        initListener()
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            KeyboardUtils.hideSoftInput(proxyActivity)
            supportDelegate.pop()
        }
        mRootView.findViewById<ImageView>(R.id.iv_arrow_1).onClick {
            changeStatusWithText(mRootView.findViewById(R.id.tv_detail_1),
                mRootView.findViewById(R.id.iv_arrow_1),
                mRootView.findViewById(R.id.layout_content_1)
            )
        }
        mRootView.findViewById<ImageView>(R.id.iv_arrow_2).onClick {
            changeStatusWithText(mRootView.findViewById(R.id.tv_detail_2),
                mRootView.findViewById(R.id.iv_arrow_2),
                mRootView.findViewById(R.id.layout_content_2)
            )
        }
        mRootView.findViewById<ImageView>(R.id.iv_arrow_3).onClick {
            changeStatusWithText(mRootView.findViewById(R.id.tv_detail_3),
                mRootView.findViewById(R.id.iv_arrow_3),
                mRootView.findViewById(R.id.layout_content_3)
            )
        }

        // The server has the final say: passing check() only sends the name, and a non-"200" reply
        // shows the server's msg and keeps the user here.
        mRootView.findViewById<TextView>(R.id.tv_go_next).onClick {
            if (check()) {
                RestClient.builder()
                    .url(JApi.REGISTER_CHECK_NAME)
                    .params("company_name", mRootView.findViewById<EditText>(R.id.et_basic_1).text.toString().trim())
                    .success { response: String -> handleCheckShopName(response) }
                    .build()
                    .post()
            }
        }
        mRootView.findViewById<LinearLayout>(R.id.ll_basic_2).onClick {
            typePickerSelect()
        }
        mRootView.findViewById<LinearLayout>(R.id.ll_basic_3).onClick {
            addressPickerSelect()
        }
        mRootView.findViewById<LinearLayout>(R.id.ll_basic_5).onClick {
            showSingleSelectDialog()
        }
    }

    /**
     * A parse failure is caught and ignored, so a malformed reply leaves the screen unchanged with
     * no message.
     */
    private fun handleCheckShopName(response: String) {
        JLogger.json(response)
        try {
            val json = JSON.parseObject(response)
            if ("200" == json.getString("code")) {
                goNextDelegate()
            } else {
                ToastUtils.showShort(json.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Runs the checks top to bottom and stops at the first failure with its toast. Picker rows
     * count as unset while their text still equals the placeholder. Only the company name is
     * trimmed before its emptiness test, and the invite code is not checked at all.
     */
    private fun check(): Boolean {
        if (TextUtils.isEmpty(mRootView.findViewById<EditText>(R.id.et_basic_1).text.toString().trim())) {
            ToastUtils.showLong("请输入企业名称")
            return false
        }
        if (mRootView.findViewById<TextView>(R.id.tv_basic_2).text.toString() == "请选择") {
            ToastUtils.showLong("请选择开户类型")
            return false
        }
        if (mRootView.findViewById<TextView>(R.id.tv_basic_3).text.toString() == "请选择省、市、区信息") {
            ToastUtils.showLong("请选择注册地区")
            return false
        }
        if (TextUtils.isEmpty(mRootView.findViewById<EditText>(R.id.et_basic_4).text.toString())) {
            ToastUtils.showLong("请输入详细地址")
            return false
        }
        if (mRootView.findViewById<TextView>(R.id.tv_basic_5).text.toString() == "请选择") {
            ToastUtils.showLong("请选择经营范围")
            return false
        }
        if (TextUtils.isEmpty(mRootView.findViewById<EditText>(R.id.et_express_1).text.toString())) {
            ToastUtils.showLong("请输入收货人姓名")
            return false
        }
        if (TextUtils.isEmpty(mRootView.findViewById<EditText>(R.id.et_express_2).text.toString())) {
            ToastUtils.showLong("请输入联系方式")
            return false
        }
        return true
    }

    /**
     * Fields go out under the keys RM_1 to RM_8, and the next step reads them back by these keys.
     */
    private fun goNextDelegate() {
        val obj = JSONObject()
        obj["RM_1"] = mRootView.findViewById<EditText>(R.id.et_basic_1).text.toString().trim()
        obj["RM_2"] = getIdByShopName()
        obj["RM_3"] = mRootView.findViewById<TextView>(R.id.tv_basic_3).text.toString()
        obj["RM_4"] = mRootView.findViewById<EditText>(R.id.et_basic_4).text.toString()
        obj["RM_5"] = stringBuffer.toString()

        obj["RM_6"] = mRootView.findViewById<EditText>(R.id.et_express_1).text.toString()
        obj["RM_7"] = mRootView.findViewById<EditText>(R.id.et_express_2).text.toString()
        obj["RM_8"] = mRootView.findViewById<EditText>(R.id.et_invite_1).text.toString()

        KeyboardUtils.hideSoftInput(proxyActivity)
        // startWithPop removes this screen from the stack, so going back from step two does not
        // return here.
        supportDelegate.startWithPop(RegisterManager2Delegate.create(obj.toString()))
    }

    /**
     * Maps the displayed account-type label to its code, for example "连锁药店" gives "2". Any other
     * label, including the placeholder, falls back to "1".
     */
    private fun getIdByShopName(): String {
        when (mRootView.findViewById<TextView>(R.id.tv_basic_2).text) {
            "单体药店" -> {
                return "1"
            }
            "连锁药店" -> {
                return "2"
            }
            "医疗诊所" -> {
                return "3"
            }
        }
        return "1"
    }

    private fun addressPickerSelect() {
        // The label is built as "province,city,county" and later sent as RM_3. A null name is
        // appended by StringBuilder as the text "null".
        AddressPickerDialog.picker(proxyActivity, "地址选择") { province, city, county ->
            mRootView.findViewById<TextView>(R.id.tv_basic_3).text = StringBuilder()
                .append(province?.name).append(',')
                .append(city?.name).append(',')
                .append(county?.name)
                .toString()
            // The darker colour only marks the row as chosen; check() compares the text, not the
            // colour.
            mRootView.findViewById<TextView>(R.id.tv_basic_3).setTextColor(Color.parseColor("#282828"))
        }
    }

    private fun typePickerSelect() {
        // The picked value's toString becomes the label. getIdByShopName later reads that label,
        // so only labels matching one of its three strings give a code other than "1".
        SinglePickerDialog.picker_1(proxyActivity, false, "开户类型", MEDICINE_COMPANY_TYPE) { _, _data ->
            mRootView.findViewById<TextView>(R.id.tv_basic_2).text = _data.toString()
            mRootView.findViewById<TextView>(R.id.tv_basic_2).setTextColor(Color.parseColor("#282828"))
        }
    }

    private fun showSingleSelectDialog() {
        val dialog = MaterialDialog(proxyActivity).cancelable(true).lifecycleOwner(this)
        dialog.cornerRadius(literalDp = 8f)
        dialog.title(text = "请选择经营范围")
        // With allowEmptySelection false, confirming needs at least one ticked item, so RM_5 is
        // never empty after a confirmation.
        dialog.listItemsMultiChoice(
            items = typeSaleTextList,
            allowEmptySelection = false
        ) { dg: MaterialDialog, index: IntArray, text: List<CharSequence> ->
            // Every confirmed choice starts a fresh id list and replaces the earlier one; a
            // cancelled dialog leaves both the ids and the label as they were.
            stringBuffer = StringBuffer()
            // Example: positions [0, 2] whose entities have ids 5 and 9 produce "5,9,".
            for (i in 0 until index.size) {
                val id = typeSaleList[index[i]].id
                stringBuffer.append("$id,")
            }

            // List.toString gives "[A, B]", and removing the brackets leaves "A, B" as the label
            // that check() compares to the placeholder.
            mRootView.findViewById<TextView>(R.id.tv_basic_5).text = text.toString().replace("[", "").replace("]", "")
            mRootView.findViewById<TextView>(R.id.tv_basic_5).setTextColor(Color.parseColor("#282828"))
        }
        dialog.getActionButton(WhichButton.POSITIVE).updateTextColor(Color.parseColor("#3aaefc"))
        dialog.getActionButton(WhichButton.NEGATIVE).updateTextColor(Color.parseColor("#999999"))
        dialog.negativeButton(text = "取消")
        dialog.positiveButton(text = "确认")
        dialog.show()
    }

    private fun changeStatusWithText(tvDetail: TextView, ivArrow: ImageView, content: LinearLayout) {
        // The open or closed state lives only in the detail label. "展开" opens the section and "收回"
        // closes it, and any other text leaves everything unchanged.
        when (tvDetail.text) {
            "展开" -> {
                tvDetail.text = "收回"
                ivArrow.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.arrow_drop_down))
                content.visibility = View.VISIBLE
            }
            "收回" -> {
                tvDetail.text = "展开"
                ivArrow.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.arrow_drop_up))
                content.visibility = View.GONE
            }
            else -> {}
        }
    }

    /**
     * The scope list is requested once, on first lazy init. A dialog opened before the reply
     * arrives shows an empty list.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchSaleTypeRange()
    }

    private fun fetchSaleTypeRange() {
        RestClient.builder()
            .url(JApi.REGISTER_SALE_RANGE)
            .success { response: String? -> handleTypeRange(response) }
            .build()
            .post()
    }

    /**
     * On a non-"200" code or a parse error both lists keep their earlier contents.
     */
    private fun handleTypeRange(response: String?) {
        JLogger.json(response)
        try {
            val json = JSON.parseObject(response)
            if ("200" == json.getString("code")) {
                typeSaleTextList = parseSaleRangeData(response)
                typeSaleList = parseSaleRangeData1(response)
            }
        } catch (e: Exception) {
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // The status bar is adjusted each time this fragment becomes visible again, not only on
        // creation.
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        // Uses a horizontal slide for entering and leaving this screen.
        return DefaultHorizontalAnimator()
    }
}
