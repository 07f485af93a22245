/*
 * A popup that slides up from the bottom and lets the user pick a date range. onViewCreated finds
 * the start and end date TextViews and a LabelsView of preset ranges, then fills both fields with
 * a default range: the first day of the current month up to today. Clicking a preset rewrites the
 * start date through getNearbyMonthAsString and resets the end date to today. The cancel view
 * restores the default and reselects the first label. The view fields are public so that outside
 * code can read them, and tvSure gets no listener here.
 */
package com.jm.ec.ui.qfkx.home.order

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import com.donkingliang.labels.LabelsView
import com.jm.ec.R
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor
import razerdp.basepopup.BasePopupWindow
import razerdp.util.animation.AnimationHelper
import razerdp.util.animation.TranslationConfig
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class QfManagerSelectPopUp(context: Context?) : BasePopupWindow(context) {

    /**
     * These are null until onViewCreated assigns them, which is why every use goes through a safe
     * call.
     */
    var tvSelectStartTime: TextView? = null
    var tvSelectEndTime: TextView? = null
    var timeLabelsView: LabelsView? = null
    var tvSure: TextView? = null


    init {
        // Inflates the layout that onViewCreated later searches by id.
        setContentView(createPopupById(R.layout.qf_base_pop_up_select))
        setOutSideTouchable(true)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        // The time is captured once, so the defaults and every click handler below reuse this
        // moment's month (s1) and day (s2). If the popup stays open past midnight, s2 still shows
        // the earlier day.
        val s = System.currentTimeMillis()
        val s1 = SimpleDateFormat("yyyy-MM").format(Date(s))
        val s2 = SimpleDateFormat("yyyy-MM-dd").format(Date(s))
        val time1 = arrayListOf("本月","近一个月", "近三个月", "近六个月", "近一年")
        tvSelectStartTime = contentView.findViewById(R.id.tv_start_time)
        tvSelectEndTime = contentView.findViewById(R.id.tv_end_time)
        timeLabelsView = contentView.findViewById(R.id.labels_hot_view)
        timeLabelsView?.setLabels(time1, object: LabelsView.LabelTextProvider<String>{
            override fun getLabelText(label: TextView?,
                                      position: Int,
                                      data: String
            ): CharSequence {
                return data
            }
        })
        // Branches match on the label text, so each case string must equal an entry in time1
        // exactly; otherwise a click changes nothing.
        timeLabelsView?.setOnLabelClickListener { label, data, position ->
            //确定时间
            when(data.toString()){
                "近一个月" -> {
                    // The offset is counted in months back from the moment of the click, while the
                    // end field keeps the captured day s2.
                    tvSelectStartTime?.text = getNearbyMonthAsString(1)
                    tvSelectEndTime?.text = s2
                    tvSelectEndTime?.textColor = Color.parseColor("#282828")
                    tvSelectStartTime?.textColor = Color.parseColor("#282828")
                }
                "近三个月" -> {
                    tvSelectStartTime?.text = getNearbyMonthAsString(3)
                    tvSelectEndTime?.text = s2
                    tvSelectEndTime?.textColor = Color.parseColor("#282828")
                    tvSelectStartTime?.textColor = Color.parseColor("#282828")
                }
                "近六个月" -> {
                    tvSelectStartTime?.text = getNearbyMonthAsString(6)
                    tvSelectEndTime?.text = s2
                    tvSelectEndTime?.textColor = Color.parseColor("#282828")
                    tvSelectStartTime?.textColor = Color.parseColor("#282828")
                }
                "近一年" -> {
                    tvSelectStartTime?.text = getNearbyMonthAsString(12)
                    tvSelectEndTime?.text = s2
                    tvSelectEndTime?.textColor = Color.parseColor("#282828")
                    tvSelectStartTime?.textColor = Color.parseColor("#282828")
                }
                "本月" -> {
                    // The start date is built by appending "-1" to the year-month, so its day is
                    // not zero-padded, unlike the yyyy-MM-dd values in the other branches.
                    tvSelectStartTime?.text = s1+"-1"
                    tvSelectEndTime?.text = s2
                    tvSelectEndTime?.textColor = Color.parseColor("#282828")
                    tvSelectStartTime?.textColor = Color.parseColor("#282828")
                }
            }
        }
        tvSure = contentView.findViewById(R.id.tv_sure)
        // Cancel restores the same state as the initial setup and selects label 0, which is the
        // current-month entry in time1.
        contentView.findViewById<TextView>(R.id.tv_cancel).onClick {
            //确定时间
            tvSelectStartTime?.text = s1+"-1"
            tvSelectEndTime?.text = s2
            tvSelectEndTime?.textColor = Color.parseColor("#282828")
            tvSelectStartTime?.textColor = Color.parseColor("#282828")
            timeLabelsView?.setSelects(0)
        }

        // This initial text matches the current-month preset's branch.
        tvSelectStartTime?.text = s1+"-1"
        tvSelectStartTime?.textColor = Color.parseColor("#282828")
        tvSelectEndTime?.text = s2
        tvSelectEndTime?.textColor = Color.parseColor("#282828")
    }

    /**
     * Slides the content in from the bottom edge when shown.
     */
    override fun onCreateShowAnimation(): Animation {
        val set = AnimationHelper.asAnimation()
            .withTranslation(TranslationConfig.FROM_BOTTOM)
            .toShow()
        return set
    }

    override fun onCreateDismissAnimation(): Animation {
        val set = AnimationHelper.asAnimation()
            .withTranslation(TranslationConfig.TO_BOTTOM)
            .toShow()
        return set
    }

    /**
     * 获取当前日期的指定月之前的月的日期
     */
    fun getNearbyMonthAsString(monthOffset: Int): String {

        // Calendar.add moves back into the previous year when the month drops below January. It
        // also clamps the day to the target month's length, so going back one month from the 31st
        // into a 30-day month gives the 30th.
        val c: Calendar = Calendar.getInstance()
        //month 0,1,2,3,4,5,6,7,8,9,10,11
        c.add(Calendar.MONTH, -monthOffset)
        // Uses the same pattern as s2, so the start and end fields share one format.
        val dateFormat1 = SimpleDateFormat("yyyy-MM-dd")
        return dateFormat1.format(c.time)
    }

}
