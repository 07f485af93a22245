/*
 * Shows a filter panel that slides down from the top, where the user picks a date range, a
 * customer name, a sales person and an order status. Once its views exist, it stores them in
 * public fields that callers can read or wire. It shows or hides the sales row based on
 * showSalesInput. It prefills the range from the first day of the current month to today. Cancel
 * puts back the date placeholders and closes the panel.
 */
package com.jm.ec.ui.personal.company.performance

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.animation.Animation
import android.widget.EditText
import android.widget.TextView
import com.jm.ec.R
import java.text.SimpleDateFormat
import java.util.Date
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor
import razerdp.basepopup.BasePopupWindow
import razerdp.util.animation.AnimationHelper
import razerdp.util.animation.TranslationConfig

/**
 * showSalesInput is fixed at construction and is read only in onViewCreated.
 */
class SelectPopUp(context: Context,private val showSalesInput:Boolean) : BasePopupWindow(context) {


       var tvSelectStartTime: TextView? = null
       var tvSelectEndTime: TextView? = null
       var etInputCustomer: EditText? = null
       var tvSelectSales: TextView? = null
       var tvSelectOrderStatus: TextView? = null
       var tvSure: TextView? = null

       init {
              contentView = createPopupById(R.layout.base_pop_up_select)
              setOutSideTouchable(true)
       }

       override fun onViewCreated(contentView: View) {
              super.onViewCreated(contentView)
              tvSelectStartTime = contentView.findViewById(R.id.tv_start_time)
              tvSelectEndTime = contentView.findViewById(R.id.tv_end_time)
              etInputCustomer = contentView.findViewById(R.id.et_input_name)
              tvSelectSales = contentView.findViewById(R.id.tv_select_sales_name)
              tvSelectOrderStatus = contentView.findViewById(R.id.tv_order_status_select)
              tvSure = contentView.findViewById(R.id.tv_sure)
              // A true flag hides both the sales label and its selector; false shows them.
              if (showSalesInput) {
                     contentView.findViewById<TextView>(R.id.tv_sales_name).visibility = View.GONE
                     tvSelectSales?.visibility = View.GONE
              } else {
                     contentView.findViewById<TextView>(R.id.tv_sales_name).visibility = View.VISIBLE
                     tvSelectSales?.visibility = View.VISIBLE
              }
              val mCancel: View = contentView.findViewById(R.id.tv_cancel)
              // Only the two date fields are reset to grey placeholders; the customer, sales and
              // status fields keep whatever they hold.
              mCancel.onClick {
                     tvSelectStartTime?.text = "开始时间"
                     tvSelectEndTime?.text = "结束时间"
                     tvSelectStartTime?.textColor = Color.parseColor("#C6C6C6")
                     tvSelectEndTime?.textColor = Color.parseColor("#C6C6C6")
                     dismiss()
              }
              // Formats only the current year and month and appends -01, so the start defaults to
              // the first day of this month.
              var simpleDateFormat1 = SimpleDateFormat("yyyy-MM")
              var date = Date(System.currentTimeMillis())
              tvSelectStartTime?.text = simpleDateFormat1.format(date) + "-01"
              // The darker colour marks a chosen value, against the grey used for the
              // placeholders.
              tvSelectStartTime?.textColor = Color.parseColor("#282828")

              var simpleDateFormat2 = SimpleDateFormat("yyyy-MM-dd")
              var date2 = Date(System.currentTimeMillis())
              // The end defaults to today's date in the same yyyy-MM-dd form.
              tvSelectEndTime?.text = simpleDateFormat2.format(date2)
              tvSelectEndTime?.textColor = Color.parseColor("#282828")

       }

       /**
        * The panel slides in from the top, and the dismiss animation below slides it back out to
        * the top.
        */
       override fun onCreateShowAnimation(): Animation {
              return AnimationHelper.asAnimation().withTranslation(TranslationConfig.FROM_TOP).toShow()
       }

       override fun onCreateDismissAnimation(): Animation {
              return AnimationHelper.asAnimation().withTranslation(TranslationConfig.TO_TOP).toDismiss()
       }
}
