/*
 * Shows a paged list of orders, one tab for each status title, and lets the user narrow it by
 * keyword and by date range. The search box and the filter popup both end by posting an
 * OrderFilterEntity on the "QF_MANAGER_ORDER_RESULT" LiveEventBus key. Each post carries both the
 * last keyword and the last range, so the two filters combine. The popup checks its dates in
 * order: a start date no later than today, then an end date no earlier than that start. Only then
 * does confirming rebuild the range and post it.
 */
package com.jm.ec.ui.qfkx.home.order

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.ToastUtils
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.google.android.material.tabs.TabLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.ec.R
import com.jm.ui.widget.DatePickerDialog

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

class QfManagerOrderParentDelegate : ZenriRioDelegate() {
    /**
     * The number of titles sets both the tab count and the offscreen page limit below.
     */
    private val titleList = arrayListOf("全部", "待支付", "待发货", "已发货", "已完成", "交易关闭")

    /**
     * Built on first access, which initListener makes during onBindView, so the popup and its
     * views exist before any click.
     */
    private val selectPopUp: QfManagerSelectPopUp by lazy {
        QfManagerSelectPopUp(proxyActivity)
    }

    /**
     * Keeps the last searched keyword so that a later date-filter post still carries it.
     */
    var searchText = ""

    /**
     * Holds "start,end" as two yyyy-MM-dd style texts joined by a comma; initView sets the
     * default.
     */
    var rangeTime = ""

    /**
     * Epoch millis of local midnight on the last picked start date; the end-date check compares
     * against it.
     */
    var startTime: Long = 0

    override fun setLayout(): Any =
        R.layout.delegate_qf_manager_order_parent

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initView() {
        val adapter = QfOrderClassifyAdapter(childFragmentManager, titleList)
        mRootView.findViewById<ViewPager>(R.id.view_pager).adapter = adapter
        mRootView.findViewById<TabLayout>(R.id.magic_indicator)
            .setupWithViewPager(mRootView.findViewById<ViewPager>(R.id.view_pager))

        mRootView.findViewById<TabLayout>(R.id.magic_indicator).tabMode =
            TabLayout.MODE_SCROLLABLE

        // With the limit equal to the page count, every status page stays alive while the user
        // switches tabs.
        mRootView.findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = titleList.size

        // Default range: first day of the current month up to today
        val date = Date(System.currentTimeMillis())
        val simpleDateFormat = SimpleDateFormat("yyyy-MM")
        val last = SimpleDateFormat("yyyy-MM-dd")
        // The month is formatted alone and "-1" is appended, so the first day stays unpadded in
        // the start part of the range.
        rangeTime = "${simpleDateFormat.format(date)}-1,${last.format(date)}"
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }

        mRootView.findViewById<ImageView>(R.id.iv_close).onClick {
            mRootView.findViewById<EditText>(R.id.ed_search)
                .setText("")
        }

        mRootView.findViewById<TextView>(R.id.tv_search).onClick {
            goSearchResult()
        }

        mRootView.findViewById<EditText>(R.id.ed_search).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                goSearchResult()
            }
            // Returning false leaves the default editor-action handling in place after the search
            // runs.
            false
        }

        mRootView.findViewById<ImageView>(R.id.iv_select).onClick {
            selectPopUp.setPopupGravity(Gravity.BOTTOM).showPopupWindow()
        }

        // The safe calls mean no listener is attached when the popup does not expose this view.
        selectPopUp.tvSelectStartTime?.onClick {
            DatePickerDialog.picker_1(
                proxyActivity,
                true,
                "请选择时间",
                DateEntity.target(convertStringToDate(selectPopUp.tvSelectStartTime?.text.toString()))
            ) { year: Int, month: Int, day: Int ->
                val now = SimpleDateFormat("yyyy-MM-dd")
                val currentDate = now.format(Date(System.currentTimeMillis()))
                // Picker values are joined unpadded, such as "-3-" instead of "-03-", and the
                // lenient parser still reads them.
                val date = now.parse("$year-$month-$day")
                startTime = date.time
                // The start date must not lie after today
                if (now.parse(currentDate).time >= date.time) {
                    selectPopUp.tvSelectStartTime?.text = "$year-$month-$day"
                    selectPopUp.tvSelectStartTime?.textColor = Color.parseColor("#282828")
                } else {
                    ToastUtils.showShort("时间选择有误，请重新选择")
                }
            }
        }

        selectPopUp.tvSelectEndTime?.onClick {
            // This literal is the text the start field holds until a start date has been accepted.
            if (selectPopUp.tvSelectStartTime?.text.toString() == "开始时间"){
                ToastUtils.showShort("请先选择开始时间")
            } else {
                DatePickerDialog.picker_1(
                    proxyActivity,
                    true,
                    "请选择时间",
                    DateEntity.target(convertStringToDate(selectPopUp.tvSelectEndTime?.text.toString()))
                ) { year: Int, month: Int, day: Int ->
                    val simpleDate = SimpleDateFormat("yyyy-MM-dd")
                    val date = simpleDate.parse("$year-$month-$day")
                    // The end date must not lie before the chosen start date
                    if (date.time >= startTime) {
                        selectPopUp.tvSelectEndTime?.text = "$year-$month-$day"
                        selectPopUp.tvSelectEndTime?.textColor = Color.parseColor("#282828")
                    } else {
                        ToastUtils.showShort("时间选择有误，请重新选择")
                    }
                }
            }
        }

        selectPopUp.tvSure?.onClick {
            // Each field must begin with a parsable date; a null text becomes "null" and fails the
            // check.
            if (!isDateText(selectPopUp.tvSelectStartTime?.text) || !isDateText(selectPopUp.tvSelectEndTime?.text)) {
                ToastUtils.showShort("时间选择有误，请重新选择")
            } else {
                rangeTime =
                    "${selectPopUp.tvSelectStartTime?.text},${selectPopUp.tvSelectEndTime?.text}"
                selectPopUp.dismiss()
                LiveEventBus.get<OrderFilterEntity>("QF_MANAGER_ORDER_RESULT")
                    .post(OrderFilterEntity(searchText, rangeTime))
            }
        }
    }

    private fun goSearchResult() {
        val text = mRootView.findViewById<EditText>(R.id.ed_search)
            .text.toString()
        // The keyword is stored even when empty, which clears any earlier search.
        searchText = if (text.isNotEmpty()) {
            text
        } else {
            ""
        }
        LiveEventBus.get<OrderFilterEntity>("QF_MANAGER_ORDER_RESULT")
            .post(OrderFilterEntity(searchText, rangeTime))
    }

    private fun convertStringToDate(dateString: String?): Date {
        val format = SimpleDateFormat("yyyy-MM-dd")
        // When the text does not begin with a yyyy-MM-dd date, the current date is used.
        return try {
            // The parse reads a date from the beginning of the text and ignores any trailing
            // characters.
            format.parse(dateString)
        } catch (e: ParseException) {
            Date()
        }
    }

    private fun isDateText(text: CharSequence?): Boolean {
        return try {
            // A text that begins with a date counts as valid; one that does not throws and yields
            // false.
            SimpleDateFormat("yyyy-MM-dd").parse(text.toString())
            true
        } catch (e: ParseException) {
            false
        }
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Runs on every return to visibility, so the status bar is reset after coming back from
        // another page.
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
    }

    /**
     * The payload posted on the event bus, holding the keyword and the comma-joined range.
     */
    class OrderFilterEntity(
        var searchText: String = "",
        var rangeTime: String = ""
    )
}
