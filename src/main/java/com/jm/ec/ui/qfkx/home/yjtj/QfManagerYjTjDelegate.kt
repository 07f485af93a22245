/*
 * Shows a paged list of summary rows with a header total, filtered by tab, date range and a
 * two-level business/department choice. On lazy init, fetchTabsFilterListInfo loads the tab labels
 * and filter options once, picks the first tab and starts the first list request. Every later user
 * action changes the shared fields (startDate, endDate, tabId, businessId, departId, page), resets
 * or moves page, and calls fetchOrderListData. Its success handler, handleOrderListInfo, replaces
 * rows on page 1 and appends them on later pages. dayType, set by the day/week/month buttons,
 * decides whether a date tap opens a single-day wheel or a range calendar.
 */
package com.jm.ec.ui.qfkx.home.yjtj

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.github.gzuliyujiang.calendarpicker.CalendarPicker
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.net.RestClient
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.Pick2LineageDialog
import com.jm.ui.widget.DatePickerDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator
import org.jetbrains.anko.onClick
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Keeps all query state in mutable fields that the listeners, pickers and response handlers read
 * and write on the main thread; nothing is passed between them as arguments.
 */
class QfManagerYjTjDelegate : ZenriRioDelegate() {

    /**
     * Inflated again on every response that has rows, so the summary money always comes from the
     * latest response.
     */
    private lateinit var headerView: View
    /**
     * Set from the first level of the filter picker; reset to 0 whenever the tab or the
     * day/week/month mode changes.
     */
    private var businessId = 0 //0全部 业移家
    private var departId = 0 //0全部 网格部id
    /**
     * 0 gives a single-day wheel in timeSelectDialog; 1 and 2 both give the range calendar. It is
     * not sent to the server, only the dates are.
     */
    private var dayType = 0 //日周月

    //筛选条件
    private var startDate = "" //开始时间
    /**
     * Kept as yyyy-MM-dd, because it is shown as text, sent as a parameter and parsed back by
     * convertStringToDate.
     */
    private var endDate = "" //结束时间
    /**
     * The department toggle is hidden when this equals "大区".
     */
    private var tabName = ""
    private var tabId = 0 //项目类型 参数id
    /**
     * One-based. Load-more increments it before the request, and a failure or non-200 reply
     * decrements it again: a failed request for page 3 leaves page at 2, so the next load-more
     * asks for 3 again.
     */
    private var page = 1

    /**
     * Filled only from groups that have at least one child, so child[options2] in the picker
     * callback always has an entry.
     */
    private var options1Items = ArrayList<YJFilterEntity>()
    /**
     * Rebuilt each time the picker opens; entry i holds the child titles of options1Items[i].
     */
    private var options2Items = ArrayList<ArrayList<String>>()

    /**
     * Created on first access, which is the adapter assignment in initView.
     */
    private val detailAdapter: QfManagerYjTjDetailListAdapter by lazy {
        QfManagerYjTjDetailListAdapter(R.layout.item_manager_yjtj_list)
    }


    override fun setLayout(): Any? {
        return R.layout.qf_yjtj_delegate
    }

    /**
     * initView sets both dates to today before any listener can fire a request.
     */
    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    /**
     * 请求列表信息
     */
    private fun fetchOrderListData() {
        // Sends the dates, tab and filters with 30 rows per page; the failure callback undoes the
        // load-more increment.
        RestClient.builder()
                .url(JApi.MY_QF_MANAGER_YJKJ_LIST)
                .params("page", page)
                .params("pageSize", 30)
                .params("startDate", startDate)
                .params("endDate", endDate)
                .params("businessId", businessId)
                .params("departId", departId)
                .params("tabId", tabId)
                .success { handleOrderListInfo(it) }
                .failure { if (page > 1) page-- }
                .build()
                .post()
    }

    private fun handleOrderListInfo(response: String?) {
        JLogger.json(response)
        try {
            // Runs before the code check, so the department toggle updates even when the reply is
            // an error. It shows only when filter options exist and the current tab is not "大区".
            if (options1Items.isNotEmpty() && tabName != "大区") {
                mRootView.findViewById<ImageView>(R.id.iv_select_depart).visibility = View.VISIBLE
                mRootView.findViewById<TextView>(R.id.tv_select_depart).visibility = View.VISIBLE
            }else{
                mRootView.findViewById<ImageView>(R.id.iv_select_depart).visibility = View.GONE
                mRootView.findViewById<TextView>(R.id.tv_select_depart).visibility = View.GONE
            }

            val mResult = JSON.parseObject(response)
            if ("200" == mResult.getString("code")) {

                //1、总数
                val total = mResult.getJSONObject("data").getIntValue("total")
                // An empty result clears rows and header and shows the empty view on any page, and
                // returns before a header is built.
                if (total == 0) {
                    detailAdapter.data.clear()
                    detailAdapter.notifyDataSetChanged()
                    detailAdapter.removeAllHeaderView()
                    detailAdapter.setEmptyView(R.layout.layout_empty_view, mRootView.findViewById<RecyclerView>(R.id.recycler_common))
                    return
                }
                //头部
                headerView = LayoutInflater.from(requireContext()).inflate(R.layout.header_manager_yjtj, null)
                detailAdapter.setHeaderView(headerView)

                //2、summary统计
                val summary = mResult.getJSONObject("data").getJSONObject("summary").getString("money")
                headerView.findViewById<TextView>(R.id.tv_summary_money).text = summary

                //3、详细列表
                val dataList = java.util.ArrayList<SummaryMo>()
                // Each entry becomes a SummaryMo of title, money and distributorName, taken as raw
                // strings.
                val detailLists = mResult.getJSONObject("data").getJSONArray("list")
                for (i in 0 until detailLists.size) {
                    val itemObj = detailLists.getJSONObject(i)

                    val title = itemObj.getString("title")
                    val money = itemObj.getString("money")
                    val distributorName = itemObj.getString("distributorName")
                    dataList.add(SummaryMo(title, money, distributorName))
                }

                // Page 1 replaces the rows and later pages append, which is why every filter
                // change resets page to 1 first.
                if (page == 1) {
                    detailAdapter.setNewData(dataList)
                } else {
                    detailAdapter.addData(dataList)
                }

            } else {
                // Only a failed first page clears the list; a failed later page keeps the loaded
                // rows and just rolls page back.
                if (page == 1) {
                    detailAdapter.data.clear()
                    detailAdapter.notifyDataSetChanged()
                    detailAdapter.removeAllHeaderView()
                    detailAdapter.setEmptyView(R.layout.layout_empty_view, mRootView.findViewById<RecyclerView>(R.id.recycler_common))
                }
                if (page > 1) page--
                ToastUtils.showShort(mResult.getString("msg"))
            }
        } catch (ex: Exception) {

        }
    }

    private fun initView() {
        mRootView.findViewById<TextView>(R.id.tvTitle).text = "业绩统计"
        startDate = getToday()
        endDate = getToday()

        // Configures the list only if the view is found in the layout.
        mRootView.findViewById<RecyclerView>(R.id.recycler_common)?.let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = detailAdapter
        }
        mRootView.findViewById<TextView>(R.id.tv_time_end).text = endDate
        // The default is day mode, so the intro shows a single date.
        mRootView.findViewById<TextView>(R.id.tv_select_time_intro).text = "以下数据为${endDate}的订单数据"
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }

        // tabValue is the id string given to setItems in handleTabsFilterListInfo, parsed back to
        // Int. Switching tabs clears the business/department choice but keeps the date range.
        mRootView.findViewById<ZJTabControlView>(R.id.tcv_zj_select).setOnTabSelectionChangedListener { tabTitle, tabValue ->
            tabId = tabValue.toInt()
            tabName = tabTitle
            businessId = 0
            departId = 0
            page = 1
            fetchOrderListData()
        }

        // finishRefresh is called right after the asynchronous request is started, so the spinner
        // stops before the data arrives.
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common).setOnRefreshListener {
            page = 1
            fetchOrderListData()
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common).finishRefresh()
        }

        // page goes up before the request; the failure paths bring it back down.
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common).setOnLoadMoreListener {
            page++
            fetchOrderListData()
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common).finishLoadMore()
        }

        // Day mode sets start and end to today and hides the start label and its separator, so
        // only the end date shows.
        mRootView.findViewById<TextView>(R.id.tv_ri_bao).onClick {
            mRootView.findViewById<TextView>(R.id.tv_ri_bao).setTextColor(Color.parseColor("#3aaefc"))
            mRootView.findViewById<TextView>(R.id.tv_zhou_bao).setTextColor(Color.parseColor("#333333"))
            mRootView.findViewById<TextView>(R.id.tv_yue_bao).setTextColor(Color.parseColor("#333333"))
            dayType = 0
            businessId = 0
            departId = 0
            startDate = getToday()
            endDate = getToday()
            mRootView.findViewById<TextView>(R.id.tv_time_end).text = endDate
            mRootView.findViewById<TextView>(R.id.tv_time_start).visibility = View.GONE
            mRootView.findViewById<TextView>(R.id.tv_zhi).visibility = View.GONE
            mRootView.findViewById<TextView>(R.id.tv_select_time_intro).text = "以下数据为${endDate}的订单数据"

            page = 1
            fetchOrderListData()
        }

        // Week mode runs from this week's Monday to today: on a Thursday, start is three days
        // back.
        mRootView.findViewById<TextView>(R.id.tv_zhou_bao).onClick {
            mRootView.findViewById<TextView>(R.id.tv_zhou_bao).setTextColor(Color.parseColor("#3aaefc"))
            mRootView.findViewById<TextView>(R.id.tv_ri_bao).setTextColor(Color.parseColor("#333333"))
            mRootView.findViewById<TextView>(R.id.tv_yue_bao).setTextColor(Color.parseColor("#333333"))
            dayType = 1
            businessId = 0
            departId = 0
            mRootView.findViewById<TextView>(R.id.tv_time_start).visibility = View.VISIBLE
            mRootView.findViewById<TextView>(R.id.tv_zhi).visibility = View.VISIBLE
            startDate = getNearestMonday()
            endDate = getToday()
            mRootView.findViewById<TextView>(R.id.tv_time_start).text = startDate
            mRootView.findViewById<TextView>(R.id.tv_time_end).text = endDate
            mRootView.findViewById<TextView>(R.id.tv_select_time_intro).text = "以下数据为${startDate}至${endDate}的订单数据"

            page = 1
            fetchOrderListData()
        }

        // Month mode runs from the first of the current month to today.
        mRootView.findViewById<TextView>(R.id.tv_yue_bao).onClick {
            mRootView.findViewById<TextView>(R.id.tv_yue_bao).setTextColor(Color.parseColor("#3aaefc"))
            mRootView.findViewById<TextView>(R.id.tv_ri_bao).setTextColor(Color.parseColor("#333333"))
            mRootView.findViewById<TextView>(R.id.tv_zhou_bao).setTextColor(Color.parseColor("#333333"))
            dayType = 2
            businessId = 0
            departId = 0
            mRootView.findViewById<TextView>(R.id.tv_time_start).visibility = View.VISIBLE
            mRootView.findViewById<TextView>(R.id.tv_zhi).visibility = View.VISIBLE
            startDate = getMonthFirstDay()
            endDate = getToday()
            mRootView.findViewById<TextView>(R.id.tv_time_start).text = startDate
            mRootView.findViewById<TextView>(R.id.tv_time_end).text = endDate
            mRootView.findViewById<TextView>(R.id.tv_select_time_intro).text = "以下数据为${startDate}至${endDate}的订单数据"

            page = 1
            fetchOrderListData()
        }

        //周报的开始时间，月报的订单开始时间
        mRootView.findViewById<TextView>(R.id.tv_time_start).onClick {
            // All three date views open the same picker; its kind depends only on the current
            // dayType, not on which view was tapped.
            timeSelectDialog(dayType)
        }

        mRootView.findViewById<TextView>(R.id.tv_zhi).onClick {
            timeSelectDialog(dayType)
        }

        //日报的订单时间，周报结束时间，月报的订单结束时间
        mRootView.findViewById<TextView>(R.id.tv_time_end).onClick {
            timeSelectDialog(dayType)
        }

        // Both the icon and the label open the two-level business/department picker.
        mRootView.findViewById<ImageView>(R.id.iv_select_depart).onClick {
            optionPickerDialog()
        }
        mRootView.findViewById<TextView>(R.id.tv_select_depart).onClick {
            optionPickerDialog()
        }
    }

    private fun optionPickerDialog() {
        //处理二级列表信息
        options2Items = java.util.ArrayList<ArrayList<String>>()
        // With no options, options2Items stays empty and the picker opens with nothing to choose.
        if (options1Items.size > 0) {
            for (i in 0 until options1Items.size) {
                val options2Items_01 = java.util.ArrayList<String>()
                for (s in 0 until options1Items[i].child.size) {
                    options2Items_01.add(options1Items[i].child[s].title)
                }
                options2Items.add(options2Items_01)
            }
        }
        Pick2LineageDialog.picker0305(
            proxyActivity,
            options1Items,
            options2Items
        ) { options1: Int, options2: Int, _: Int, _: View? ->
            businessId = options1Items[options1].id
            // businessId comes from the chosen group and departId from that group's chosen child.
            // The adapter's isExpandedMap is cleared so expansion state from the old rows does not
            // carry over to the new ones.
            departId = options1Items[options1].child[options2].id
            page = 1
            detailAdapter.isExpandedMap.clear()
            fetchOrderListData()
        }
    }

    /**
     * Receives dayType as a parameter, which shadows the field of the same name.
     */
    private fun timeSelectDialog(dayType: Int) {
        when (dayType) {
            0 -> {
                DatePickerDialog.picker_2(
                    proxyActivity, false, "请选择", DateEntity.target(convertStringToDate(endDate))
                ) { firstWheel, secondWheel, thirdWheel ->
                    //转为yyyy-MM-dd
                    val selectedDay = Calendar.getInstance()
                    // The wheel month is one-based and Calendar.MONTH is zero-based, so wheel
                    // value 3 becomes 2 (March). The time of day left over from getInstance is
                    // dropped by the date-only format.
                    selectedDay[Calendar.YEAR] = firstWheel
                    selectedDay[Calendar.MONTH] = secondWheel - 1
                    selectedDay[Calendar.DAY_OF_MONTH] = thirdWheel
                    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                    val strTime = simpleDateFormat.format(selectedDay.time)
                    // In day mode start and end are the same day.
                    startDate = strTime
                    endDate = strTime
                    mRootView.findViewById<TextView>(R.id.tv_time_end).text = endDate
                    mRootView.findViewById<TextView>(R.id.tv_time_start).visibility = View.GONE
                    mRootView.findViewById<TextView>(R.id.tv_zhi).visibility = View.GONE
                    mRootView.findViewById<TextView>(R.id.tv_select_time_intro).text = "以下数据为${endDate}的订单数据"

                    page = 1
                    fetchOrderListData()
                }
            }
            // Week and month share the range calendar, so after picking, the range need not be a
            // week or a month.
            1, 2 -> {
                onCalendarDateRange()
            }
        }

    }

    /**
     * Starts the chain: tabs/filters reply, then the first list request.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchTabsFilterListInfo()
    }

    /**
     * tab 和 筛选器 信息
     */
    private fun fetchTabsFilterListInfo() {
        // Asks for one row with zero filters and no tabId; only the tabs and filters in the reply
        // are used.
        RestClient.builder()
                .url(JApi.MY_QF_MANAGER_YJKJ_LIST)
                .params("page", 1)
                .params("pageSize", 1)
                .params("startDate", startDate)
                .params("endDate", endDate)
                .params("businessId", 0)
                .params("departId", 0)
                .success { handleTabsFilterListInfo(it) }
                .build()
                .post()
    }

    private fun handleTabsFilterListInfo(response: String?) {
        JLogger.json(response)
        try {
            val mResult = JSON.parseObject(response)
            val asList = arrayListOf<String>()
            val mutableListOf = mutableListOf<Int>()
            // Reset before the code check, so an error reply leaves no filter options and hides
            // the department toggle.
            options1Items = ArrayList()
            if ("200" == mResult.getString("code")) {

                val data = mResult.getJSONObject("data")
                //tabs 数据
                val jsonArrayTabs = data.getJSONArray("tabs")
                for (i in 0 until jsonArrayTabs.size) {
                    val itemObj = jsonArrayTabs.getJSONObject(i)
                    val id = itemObj.getIntValue("id") //参数id
                    val title = itemObj.getString("title")

                    asList.add(title)
                    mutableListOf.add(id)
                }

                // Ids are passed as strings and parsed back to Int in the tab listener.
                mRootView.findViewById<ZJTabControlView>(R.id.tcv_zj_select).setItems(asList.toTypedArray(), mutableListOf.map { it.toString() }.toTypedArray())

                // Selects the first tab. If tabs is empty, asList[0] throws, the catch swallows
                // it, and no list request is made.
                tabName = asList[0]
                tabId = mutableListOf[0]
                // Runs before the filters below are parsed; the request is asynchronous and its
                // handler reads options1Items when the reply arrives.
                fetchOrderListData()

                //二级筛选器
                val options_filter = data.getJSONArray("filters")
                // A null or empty filters array leaves options1Items empty.
                if (options_filter != null && options_filter.isNotEmpty()) {
                    for (i in 0 until options_filter.size) {
                        val itemObj = options_filter.getJSONObject(i)
                        val id = itemObj.getIntValue("id") //参数id
                        val title = itemObj.getString("title")

                        val jsonArray = itemObj.getJSONArray("children")
                        // Groups without children are skipped entirely.
                        if (jsonArray != null && jsonArray.isNotEmpty()) {
                            val childList = ArrayList<YJFilterEntity.Child>()
                            for (i in 0 until jsonArray.size) {
                                val itemObj = jsonArray.getJSONObject(i)
                                val id = itemObj.getIntValue("id") //参数id
                                val title = itemObj.getString("title")
                                childList.add(YJFilterEntity.Child(id, title))
                            }

                            options1Items.add(YJFilterEntity(id, title, childList))
                        }
                    }
                }
            } else {
                ToastUtils.showShort(mResult.getString("msg"))
            }
        } catch (ex: Exception) {

        }
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Reapplied each time the fragment becomes visible, including on return from another
        // screen.
        changeStatusBar(mRootView.findViewById<View>(R.id.status_bar_view))
    }

    //字符串转换成date
    private fun convertStringToDate(dateString: String): Date? {
        // Expects yyyy-MM-dd; any other text makes parse throw ParseException.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        return simpleDateFormat.parse(dateString)
    }

    /**
     * With Monday as the first day, setting DAY_OF_WEEK moves within the current Monday-to-Sunday
     * week, so on a Sunday it goes back six days rather than forward one.
     */
    private fun getNearestMonday(): String {
        val cal = Calendar.getInstance()
        cal.setFirstDayOfWeek(Calendar.MONDAY)
        cal[Calendar.DAY_OF_WEEK] = cal.firstDayOfWeek
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return format.format(cal.time)
    }

    //获取当月的第一天
    private fun getMonthFirstDay(): String {
        // Formats only year and month in the default time zone, then appends "-01".
        val outputFormats = SimpleDateFormat("yyyy-MM")
        val date1 = Date(System.currentTimeMillis())
        return outputFormats.format(date1) + "-01"
    }

    //获取当天日期
    private fun getToday(): String {
        // Today as yyyy-MM-dd; every mode uses it as the end date.
        val toDate = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis()))
        return toDate
    }

    private fun onCalendarDateRange() {
        val picker = CalendarPicker(requireActivity())
        picker.setTitle("选择时间范围")
        picker.setIntervalNotes("开始", "结束")
        val date = Date(System.currentTimeMillis())

        // Only dates from the fixed lower bound up to now can be chosen.
        picker.setRangeDate(convertStringToDate("2022-01-15"), date)
        // Opens with the current range preselected, so week or month mode shows its computed
        // range.
        picker.setSelectedDate(
            convertStringToDate(startDate),
            convertStringToDate(endDate)
        )
        // Both dates are written back as yyyy-MM-dd before refetching from page 1.
        picker.setOnRangeDatePickListener { startDate1: Date, endDate1: Date ->
            val sdformat = SimpleDateFormat("yyyy-MM-dd")

            startDate = sdformat.format(startDate1)
            endDate = sdformat.format(endDate1)

            mRootView.findViewById<TextView>(R.id.tv_time_start).visibility = View.VISIBLE
            mRootView.findViewById<TextView>(R.id.tv_zhi).visibility = View.VISIBLE
            mRootView.findViewById<TextView>(R.id.tv_time_start).text = startDate
            mRootView.findViewById<TextView>(R.id.tv_time_end).text = endDate
            mRootView.findViewById<TextView>(R.id.tv_select_time_intro).text = "以下数据为${startDate}至${endDate}的订单数据"

            page = 1
            fetchOrderListData()
        }
        picker.show()
    }
}
