/*
 * Binds package-deal promotion rows: a price that reads *** until the user is logged in, a
 * struck-through original price, a quantity stepper and a nested vertical list of the bundle's
 * products. Taps on the add-to-shop view go through the base adapter's child-click mechanism. Taps
 * on nested products reach the ChildClickListener with the nested position and the product id.
 */
package com.jm.ec.ui.home.hdcx

import android.graphics.Paint
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.core.helper.LoginHelper
import com.jm.core.utils.ext.setDINTypeface
import com.jm.ec.R
import org.jetbrains.anko.onClick

class ActPackedAdapter(layoutResId: Int) : BaseQuickAdapter<ActPackedEntity, BaseViewHolder>(layoutResId) {


    var listener: ChildClickListener? = null

    interface ChildClickListener {
        fun onClick(position: Int, childId: Int)
    }

    fun setChildClickListener(listener: ChildClickListener) {
        this.listener = listener
    }

    override fun convert(helper: BaseViewHolder, item: ActPackedEntity?) {
        if (LoginHelper.isLogin()) {
            helper.setText(R.id.tv_discount_price, "¥" + item?.current_price)
            helper.getView<TextView>(R.id.tv_discount_price)?.let {
                it.setDINTypeface()
            }
        } else {
            helper.setText(R.id.tv_discount_price, "***")
        }
        // The original price appears only when it is non-empty and the user is logged in;
        // otherwise its view is hidden.
        if (!TextUtils.isEmpty(item?.original_price) && LoginHelper.isLogin()) {
            helper.setVisible(R.id.tv_old_price, true)
            helper.setText(R.id.tv_old_price, "原价：¥" + item?.original_price)
            // 加横线
            helper.getView<TextView>(R.id.tv_old_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            helper.setVisible(R.id.tv_old_price, false)
        }

        val etNumber = helper.getView<EditText>(R.id.et_number)
        val tvMinus = helper.getView<TextView>(R.id.tv_minus)
        val tvAdd = helper.getView<TextView>(R.id.tv_add)
        // Click handlers are set again on every bind, so a recycled view acts on the EditText of
        // the row it now shows.
        tvMinus.onClick {
            if (etNumber.text.toString().trim() == "1") {
                etNumber.setText("1")
            } else {
                // Text that does not parse as an Int counts as 1, e.g. "3" becomes "2".
                val i = ((etNumber?.text.toString().trim().toIntOrNull() ?: 1) - 1).coerceAtLeast(1)
                etNumber?.setText(i.toString())
            }
        }

        tvAdd.onClick {
            // Text that does not parse counts as 0, so "abc" becomes "1" and "5" becomes "6"; no
            // upper bound is applied.
            val i = (etNumber?.text.toString().trim().toIntOrNull() ?: 0) + 1
            etNumber?.setText(i.toString())
        }

        helper?.addOnClickListener(R.id.iv_add_shop)
        // A new child adapter is built on each bind from the item's child list, and item must be
        // non-null at this point.
        val childAdapter by lazy {
            ActPackedChildAdapter(
                R.layout.item_activity_packed_list_child, item!!.child
            )
        }
        helper.getView<RecyclerView?>(R.id.recycler_packed)?.apply {
            this.layoutManager = LinearLayoutManager(mContext)
            this.adapter = childAdapter
        }
        childAdapter.setOnItemClickListener { _, _, pos ->
            val childId = childAdapter.data[pos]?.childId ?: 0
            listener?.onClick(pos, childId)

        }

    }
}
