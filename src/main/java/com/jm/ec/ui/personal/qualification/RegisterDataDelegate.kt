/*
 * Shows the signed-in member's qualification review. On first lazy display it posts a
 * review-status request and, separately, a user-info request whose member_id drives a second
 * request for company detail. Each handler parses the body with fastjson and acts only when the
 * code field is "200", writing values straight into views looked up in mRootView, while the
 * license entries refill registerAdapter. Tapping a license item opens its image in a browser,
 * tapping the reminder line dials support once CALL_PHONE is granted, and a non-"200" status reply
 * pushes the registration flow instead.
 */
package com.jm.ec.ui.personal.qualification

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.net.RestClient
import com.jm.core.utils.log.JLogger
import com.jm.core.utils.permission.askPermission
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.MNImageEngine
import com.jm.ec.ui.login.register.RegisterManager1Delegate
import com.maning.imagebrowserlibrary.MNImageBrowser
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

class RegisterDataDelegate : ZenriRioDelegate() {

    /**
     * Built lazily on first access from initView; the same instance is later refilled by
     * updateViewWithList and read by the item click listener.
     */
    private val registerAdapter: RegisterDataAdapter by lazy {
        RegisterDataAdapter(R.layout.item_register_picture_show)
    }

    override fun setLayout(): Any {
        return R.layout.delegate_register_data
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initView() {
        mRootView.findViewById<TextView>(R.id.tvTitle).text = "资质管理"
        // The reminder text comes back from changeTextColor with an orange span over the contact
        // digits.
        mRootView.findViewById<TextView>(R.id.tv_remind).text = changeTextColor()
        val recyclerLicense = mRootView.findViewById<RecyclerView>(R.id.recycler_license)
        // The vertical list stays empty until handlerRegisterInfo supplies licenses.
        recyclerLicense.layoutManager = LinearLayoutManager(requireContext())
        recyclerLicense.adapter = registerAdapter
    }

    private fun initListener() {
        // The back arrow pops this fragment off the support delegate's stack.
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            getSupportDelegate().pop()
        }
        mRootView.findViewById<TextView>(R.id.tv_remind).onClick {
            // The dial intent is only built inside accept, after CALL_PHONE is granted;
            // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
            askPermission(Manifest.permission.CALL_PHONE,
                accept = {
                    val intent =
                        Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "010000000000"))
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    proxyActivity.startActivity(intent)
                }, rational = true, customRationalHint = "请允许拨打电话权限，联系客服咨询资质审核进度"
            )
        }

        // position indexes registerAdapter.data directly, and each tap previews only that item's
        // img.
        registerAdapter.setOnItemChildClickListener { _, _, position ->
            previewImageWithUrl(registerAdapter.data[position].img)
        }
    }

    /**
     * The image list holds one URL, so setCurrentPosition(0) always points at the tapped image and
     * the number indicator has a single page.
     */
    private fun previewImageWithUrl(imageUrl: String) {
        MNImageBrowser.with(requireContext()).setTransformType(ImageBrowserConfig.TransformType.Transform_Default)
            .setIndicatorType(ImageBrowserConfig.IndicatorType.Indicator_Number).setIndicatorHide(false)
            .setCurrentPosition(0).setImageEngine(MNImageEngine())
            .setImageList(arrayListOf(imageUrl))
            .setFullScreenMode(false)
            .show(view)
    }

    /**
     * Both requests go out here with their own loader; their replies may arrive in either order,
     * and they write to separate views (tv_basic_1 and status versus tv_basic_2 onward).
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchRegisterStatusInfo()
        fetchUserInfo()
    }

    /**
     * Posts with no params; the raw body goes to handlerUserInfo, which chains into the
     * company-detail request.
     */
    private fun fetchUserInfo() {
        RestClient.builder()
            .url(JApi.MY_USER_INFO)
            .loader(requireContext())
            .success {
                handlerUserInfo(it)
            }
            .build()
            .post()
    }

    /**
     * Only a "200" code continues to fetchCompanyDetailInfo; any other code or a parse exception
     * ends the chain with no view changed.
     */
    private fun handlerUserInfo(response: String) {
        JLogger.json(response)
        try {
            val dataObject = JSON.parseObject(response)
            if ("200" == dataObject.getString("code")) {
                val dataJSONObject = dataObject.getJSONObject("data")
                // fastjson getIntValue gives 0 when member_id is missing, and that 0 is then sent
                // as the param.
                fetchCompanyDetailInfo(dataJSONObject.getIntValue("member_id"))
            }
        } catch (_: Exception) {
        }
    }

    /**
     * member_id is the only param; the reply is handed to handlerCompanyDetailInfo.
     */
    private fun fetchCompanyDetailInfo(memberId: Int) {
        RestClient.builder()
            .url(JApi.LICENSE_MEMBER_DETAIL)
            .params("member_id", memberId)
            .loader(requireContext())
            .success {
                handlerCompanyDetailInfo(it)
            }
            .build()
            .post()
    }

    /**
     * Copies 13 string fields from data into the basic (2 to 8), express (1 to 4) and invoice (1
     * to 2) rows unchanged; a missing key yields null, which leaves that TextView empty.
     */
    private fun handlerCompanyDetailInfo(response: String) {
        JLogger.json(response)
        try {
            val dataObject = JSON.parseObject(response)
            // If data is absent, the first getString on it throws, the catch below swallows it,
            // and none of the rows are set.
            if ("200" == dataObject.getString("code")) {
                val dataJSONObject = dataObject.getJSONObject("data")
                val ownedStoreCount = dataJSONObject.getString("owned_store_count")
                val franchiseStoreCount = dataJSONObject.getString("franchise_store_count")
                val annualRevenue = dataJSONObject.getString("annual_revenue")
                val contactGender = dataJSONObject.getString("contact_gender")
                val position = dataJSONObject.getString("position")
                val shopType = dataJSONObject.getString("shop_type")
                val contacter = dataJSONObject.getString("contacter")
                val email = dataJSONObject.getString("email")
                val invoice = dataJSONObject.getString("invoice")

                val contacterName = dataJSONObject.getString("contacter_name")
                val contacterMobile = dataJSONObject.getString("contacter_mobile")
                val address = dataJSONObject.getString("address")
                val districts = dataJSONObject.getString("districts")
                mRootView.findViewById<TextView>(R.id.tv_basic_2).text = shopType
                mRootView.findViewById<TextView>(R.id.tv_basic_3).text = ownedStoreCount
                mRootView.findViewById<TextView>(R.id.tv_basic_4).text = franchiseStoreCount
                mRootView.findViewById<TextView>(R.id.tv_basic_5).text = annualRevenue

                mRootView.findViewById<TextView>(R.id.tv_basic_6).text = contacter
                mRootView.findViewById<TextView>(R.id.tv_basic_7).text = contactGender
                mRootView.findViewById<TextView>(R.id.tv_basic_8).text = position

                mRootView.findViewById<TextView>(R.id.tv_express_1).text = contacterName
                mRootView.findViewById<TextView>(R.id.tv_express_2).text = contacterMobile
                mRootView.findViewById<TextView>(R.id.tv_express_3).text = districts
                mRootView.findViewById<TextView>(R.id.tv_express_4).text = address

                mRootView.findViewById<TextView>(R.id.tv_invoice_1).text = invoice
                mRootView.findViewById<TextView>(R.id.tv_invoice_2).text = email
            }
        } catch (_: Exception) {
        }
    }


    /**
     * Its reply drives the status banner, the company name and the license list.
     */
    private fun fetchRegisterStatusInfo() {
        RestClient.builder()
            .url(JApi.REGISTER_STATUS_INFO)
            .loader(requireContext())
            .success {
                handlerRegisterInfo(it)
            }
            .build()
            .post()
    }

    /**
     * Reads the profile, info, address and license sections of data. The views take profile.state
     * and reject_reason, info.company_name and the license entries.
     */
    private fun handlerRegisterInfo(response: String) {
        JLogger.json(response)
        try {
            // A fresh list per reply is handed to setNewData, so each response replaces the
            // adapter's items rather than appending.
            val licenseList = arrayListOf<LicenseVo>()
            val dataObject = JSON.parseObject(response)
            if ("200" == dataObject.getString("code")) {
                val dataJSONObject = dataObject.getJSONObject("data")
                // Each profile field repeats the getJSONObject lookup; a missing profile throws
                // here and the whole reply is dropped by the catch.
                val status = dataJSONObject.getJSONObject("profile").getString("state")
                val rejectReason = dataJSONObject.getJSONObject("profile").getString("reject_reason")
                val location = dataJSONObject.getJSONObject("profile").getString("location")
                val address = dataJSONObject.getJSONObject("profile").getString("address")
                val salesMan = dataJSONObject.getJSONObject("profile").getString("salesman")

                val basicCompanyName =
                    dataJSONObject.getJSONObject("info").getString("company_name")
                val basicCategory =
                    dataJSONObject.getJSONObject("info").getString("shop_type_name")
                val basicTerminal =
                    dataJSONObject.getJSONObject("info").getString("erp_ranges_name")

                val contacter =
                    dataJSONObject.getJSONObject("address").getString("contacter")
                val phone = dataJSONObject.getJSONObject("address").getString("mobile")
                val addressDetail = dataJSONObject.getJSONObject("address").getString("address")
                val alterJsonArray = dataJSONObject.getJSONArray("license")
                // A missing license array throws on size before tv_basic_1 or the status are
                // touched, so such a reply changes nothing on screen.
                for (i in 0 until alterJsonArray.size) {
                    val jsonObject = alterJsonArray.getJSONObject(i)
                    // A null type becomes "", while license_img and name pass to LicenseVo as they
                    // come.
                    val type = jsonObject.getString("type") ?: ""

                    val licenseImgUrl = jsonObject.getString("license_img")
                    val licenseName = jsonObject.getString("name")
                    licenseList.add(LicenseVo(type, licenseImgUrl, licenseName))
                }
                mRootView.findViewById<TextView>(R.id.tv_basic_1).text = basicCompanyName
                // The status is applied before the list, but both run only after every field above
                // parsed without an exception.
                updateViewWithState(status, rejectReason)
                updateViewWithList(licenseList)
            } else {
                // Any code other than "200" pushes RegisterManager1Delegate on top of this
                // fragment.
                getSupportDelegate().start(RegisterManager1Delegate())
            }
        } catch (_: Exception) {
        }
    }

    private fun updateViewWithList(licenseList: ArrayList<LicenseVo>) {
        registerAdapter.setNewData(licenseList)
    }

    /**
     * Maps state "0" to under review in green, "1" to approved and "2" or "3" to rejected in red.
     * Any other value, null included, matches no branch and leaves the layout's defaults.
     */
    private fun updateViewWithState(status: String?, rejectReason: String?) {
        when (status) {
            "0" -> {
                mRootView.findViewById<ImageView>(R.id.iv_register_status)
                    .setImageResource(R.drawable.ic_register_audit)
                mRootView.findViewById<TextView>(R.id.tv_register_status).text = "审核中"
                mRootView.findViewById<TextView>(R.id.tv_register_status)
                    .setTextColor(Color.parseColor("#01C700"))
            }
            "1" -> {
                mRootView.findViewById<ImageView>(R.id.iv_register_status)
                    .setImageResource(R.drawable.ic_register_success)
                mRootView.findViewById<TextView>(R.id.tv_register_status).text = "审核通过"
                mRootView.findViewById<TextView>(R.id.tv_register_status)
                    .setTextColor(Color.parseColor("#00C2A8"))
            }
            "2", "3" -> {
                mRootView.findViewById<ImageView>(R.id.iv_register_status)
                    .setImageResource(R.drawable.ic_register_fail)
                mRootView.findViewById<TextView>(R.id.tv_register_status).text = "审核拒绝"
                mRootView.findViewById<TextView>(R.id.tv_register_status)
                    .setTextColor(Color.parseColor("#FF2C34"))
                // Only the rejected branch fills tv_reason, with rejectReason interpolated after
                // the "拒绝原因:" (rejection reason) prefix.
                mRootView.findViewById<TextView>(R.id.tv_reason).text = "拒绝原因:$rejectReason"
            }
        }
    }


    private fun changeTextColor(): SpannableStringBuilder {
        // The lead-in before the digits is 19 characters (indices 0 to 18), so the span from 19 to
        // 19 + 13 = 32 covers exactly the 13-character run "0100-00000000"; INCLUSIVE_EXCLUSIVE
        // extends the color to text inserted at the start but not at the end.
        val spannableString = SpannableStringBuilder("如果资料上传一直未审核通过，可联系客服0100-00000000咨询详细情况。")
        // 设置字体颜色
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF8349")),
            19, 19 + 13,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }


    /**
     * Toggles a collapsible section by its label. "展开" (expand) switches to "收回" (collapse), the
     * drop-down arrow and VISIBLE, and "收回" switches back with the up arrow and GONE. Any other
     * label changes nothing.
     */
    private fun changeStatusWithText(tvDetail: TextView, ivArrow: ImageView, content: LinearLayout) {
        val text = tvDetail.text
        if (text == "展开") {
            tvDetail.text = "收回"
            ivArrow.setImageDrawable(ContextCompat.getDrawable(requireContext(),R.drawable.arrow_drop_down))
            content.visibility = View.VISIBLE
        } else if (text == "收回") {
            tvDetail.text = "展开"
            ivArrow.setImageDrawable(ContextCompat.getDrawable(requireContext(),R.drawable.arrow_drop_up))
            content.visibility = View.GONE
        }
    }


    /**
     * Gives pushes and pops of this fragment a horizontal slide.
     */
    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }


    /**
     * Runs on every onSupportVisible, so the status bar view is applied again each time this
     * fragment returns to the foreground, not only on first display.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
    }
}
