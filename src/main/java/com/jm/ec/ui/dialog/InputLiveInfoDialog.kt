/*
 * Shows a dialog that lists a live entity's goods and checks a code the user types against the
 * server. The companion's show() creates and shows an AlertDialog, then swaps in a custom layout
 * and binds its views. It fills LiveInfoSendAdapter from goodList, and question and state decide
 * which sections are visible. Confirm posts the trimmed input. A "200" code switches to the same
 * view set as state "0"; any other code reveals layout5 and shakes it. The go-live links open
 * liveUrl, and the caller's callback runs on every dismissal, including both cancel controls.
 */
package com.jm.ec.ui.dialog

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.net.RestClient
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.ui.home.LiveZhiboEntity

import org.jetbrains.anko.onClick

/**
 * Holds no state; each call to the companion's show() builds a new dialog with its own views and
 * listeners.
 */
class InputLiveInfoDialog {

    companion object {

        /**
         * Needs a context that can host a dialog, such as an Activity; the dialog is already on
         * screen when this returns, and dialogDismissEvent defaults to doing nothing.
         */
        fun show(
            context: Context,
            liveEntity: LiveZhiboEntity,
            dialogDismissEvent: () -> Unit = { }
        ) {

            // The dialog is shown before its window is customised because AlertDialog installs its
            // own content on first show; setContentView called later replaces that content instead
            // of being overwritten by it.
            val dialog = AlertDialog.Builder(context).create().apply {
                if (!this.isShowing) {
                    this.show()
                }
            }

            dialog.window?.apply {
                this.setContentView(R.layout.dialog_input_live_info)
                this.setWindowAnimations(R.style.anim_panel_up_from_bottom)
                this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                this.setGravity(Gravity.CENTER)
            }!!.apply {
                // Width is forced to the full screen; flags is assigned rather than combined, so
                // dim-behind becomes the window's only flag and darkens what lies behind by 0.6.
                val params: WindowManager.LayoutParams = this.attributes
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
                params.dimAmount = 0.6f
                this.attributes = params
            }

            // 控件绑定
            val recyclerSend: RecyclerView = dialog.window!!.findViewById(R.id.recycler_send)
            // These lookups run after setContentView on the shown dialog's window, which is what
            // lets the non-null assertions hold.
            val etCommand: EditText = dialog.window!!.findViewById(R.id.et_input_command)
            val ivCancel: ImageView = dialog.window!!.findViewById(R.id.iv_cancel)
            val tvCancel: TextView = dialog.window!!.findViewById(R.id.tv_cancel)
            val tvSure: TextView = dialog.window!!.findViewById(R.id.tv_sure)
            val tv7: TextView = dialog.window!!.findViewById(R.id.tv_7)
            val tv6: TextView = dialog.window!!.findViewById(R.id.tv_6)
            val tv66: TextView = dialog.window!!.findViewById(R.id.tv_66)
            val tvQuestion: TextView = dialog.window!!.findViewById(R.id.tv_question)
            val layoutSearch: LinearLayout = dialog.window!!.findViewById(R.id.layout_search)
            val layout4: LinearLayout = dialog.window!!.findViewById(R.id.layout_4)
            val layout5: LinearLayout = dialog.window!!.findViewById(R.id.layout_5)
            val layout6: LinearLayout = dialog.window!!.findViewById(R.id.layout_6)
            val layoutOperate: LinearLayout = dialog.window!!.findViewById(R.id.layout_operate)
            val tvOk: TextView = dialog.window!!.findViewById(R.id.tv_ok)
            val ivOk: ImageView = dialog.window!!.findViewById(R.id.iv_ok)


            // 准备数据
            val infoAdapter = LiveInfoSendAdapter(R.layout.item_live_info_send)
            // Each entry of goodList becomes one row.
            recyclerSend.layoutManager = LinearLayoutManager(context)
            recyclerSend.adapter = infoAdapter
            infoAdapter.setNewData(liveEntity.goodList)

            // 运营话术
            if (TextUtils.isEmpty(liveEntity.question)) {
                // The question line shows only for non-empty text; the state branches below may
                // override this.
                tvQuestion.visibility = View.GONE
            } else {
                tvQuestion.visibility = View.VISIBLE
                tvQuestion.text = liveEntity.question
            }

            // 状态 1：当日已下单
            when (liveEntity.state) {
                "1" -> {
                    // INVISIBLE rather than GONE hides the question but keeps its space in the
                    // layout.
                    tvQuestion.visibility = View.INVISIBLE
                    layout4.visibility = View.GONE
                    layout5.visibility = View.GONE
                    layoutSearch.visibility = View.GONE
                    tv7.visibility = View.GONE
                    tv6.visibility = View.GONE
                    layout6.visibility = View.VISIBLE
                    layoutOperate.visibility = View.GONE
                    tv66.text = "当日已下单，好礼免费送，进入"
                }
                "0" -> {
                    // Same view set as a successful code check, apart from layout5 and the
                    // keyboard; any state other than "1" or "0", including "", matches no branch
                    // and keeps the layout defaults and the question result above.
                    tvQuestion.visibility = View.GONE
                    layoutSearch.visibility = View.GONE
                    layout4.visibility = View.GONE
                    layoutOperate.visibility = View.GONE
                    layout6.visibility = View.VISIBLE
                    tvOk.visibility = View.VISIBLE
                    ivOk.visibility = View.VISIBLE
                    tv7.visibility = View.GONE
                    tv6.visibility = View.GONE
                }
                "" -> {
                }
            }

            // Assigning paint.flags replaces the existing paint flags with underline alone, for
            // all three go-live links.
            dialog.window!!.findViewById<TextView>(R.id.tv_go_live).paint.flags =
                Paint.UNDERLINE_TEXT_FLAG
            dialog.window!!.findViewById<TextView>(R.id.tv_go_live_1).paint.flags =
                Paint.UNDERLINE_TEXT_FLAG
            dialog.window!!.findViewById<TextView>(R.id.tv_go_live_2).paint.flags =
                Paint.UNDERLINE_TEXT_FLAG

            // All three links open the same liveUrl, so they behave alike; an empty URL makes the
            // tap do nothing.
            dialog.window!!.findViewById<TextView>(R.id.tv_go_live).onClick {
                goLiveZhiboDelegate(context, liveEntity.liveUrl)
            }
            dialog.window!!.findViewById<TextView>(R.id.tv_go_live_1).onClick {
                goLiveZhiboDelegate(context, liveEntity.liveUrl)
            }
            dialog.window!!.findViewById<TextView>(R.id.tv_go_live_2).onClick {
                goLiveZhiboDelegate(context, liveEntity.liveUrl)
            }

            // cancel() ends in dismissal, so both cancel controls also reach dialogDismissEvent.
            ivCancel.onClick {
                dialog.cancel()
            }
            tvCancel.onClick {
                dialog.cancel()
            }
            tvSure.onClick {
                // Blank or whitespace-only input shows a toast and sends no request.
                if (TextUtils.isEmpty(etCommand.text.toString().trim())) {
                    ToastUtils.showShort("亲，请输入直播口令~")
                } else {
                    // The trimmed text goes out as the verify parameter; only a success callback
                    // is attached.
                    RestClient.builder().url(JApi.CHECK_ZHIBO_WORD_INFO)
                        .params("verify", etCommand.text.toString().trim()).success {
                            try {
                                // Only a code equal to "200" counts as a pass; a body that fails
                                // to parse lands in the empty catch and leaves the dialog as it
                                // was.
                                if ("200" == JSON.parseObject(it).getString("code")) {
                                    // 验证通过
                                    tvQuestion.visibility = View.GONE
                                    layoutSearch.visibility = View.GONE
                                    layout4.visibility = View.GONE
                                    layout5.visibility = View.GONE
                                    layoutOperate.visibility = View.GONE
                                    layout6.visibility = View.VISIBLE
                                    tvOk.visibility = View.VISIBLE
                                    ivOk.visibility = View.VISIBLE
                                    tv7.visibility = View.GONE
                                    tv6.visibility = View.GONE
                                    // Closes the soft keyboard opened for the code field once the
                                    // check passes.
                                    KeyboardUtils.hideSoftInput(etCommand)
                                } else {
                                    // 验证不通过
                                    layout5.visibility = View.VISIBLE
                                    // A failed check swaps layout4 for layout5 and starts a fresh
                                    // shake, so every failed attempt shakes again.
                                    layout4.visibility = View.GONE
                                    shakeAnimator(layout5).start()
                                }
                            } catch (e: Exception) {
                            }
                        }.build().post()
                }

            }

            // Registered last, yet before any user action can dismiss the dialog, so every
            // dismissal path reaches the callback.
            dialog.setOnDismissListener { dialogDismissEvent() }
        }


        /**
         * Opens liveUrl with a VIEW intent and lets the system pick the app that handles it; null
         * or empty URLs return without doing anything.
         */
        private fun goLiveZhiboDelegate(context: Context, liveUrl: String?) {
            if (TextUtils.isEmpty(liveUrl)) return
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            intent.data = Uri.parse(liveUrl)
            context.startActivity(intent)
        }

        /**
         * Builds, without starting, a 600 ms horizontal shake whose amplitude is the
         * spacing_medium dimension in pixels. Keyframes switch between -delta and +delta every
         * 0.16 of the run from 0.10 to 0.90. With delta 16 px the view goes 0, -16, 16, -16, 16,
         * -16, 16, then back to 0. Each middle swing takes 96 ms and the first and last legs take
         * 60 ms. Ending at 0 returns the view to its resting place.
         */
        private fun shakeAnimator(view: View): ObjectAnimator {
            val delta = view.resources.getDimensionPixelOffset(
                R.dimen.spacing_medium
            ).toFloat()

            val animator = ObjectAnimator.ofPropertyValuesHolder(
                view, PropertyValuesHolder.ofKeyframe(
                    View.TRANSLATION_X,
                    Keyframe.ofFloat(0f, 0f),
                    Keyframe.ofFloat(.10f, -delta),
                    Keyframe.ofFloat(.26f, delta),
                    Keyframe.ofFloat(.42f, -delta),
                    Keyframe.ofFloat(.58f, delta),
                    Keyframe.ofFloat(.74f, -delta),
                    Keyframe.ofFloat(.90f, delta),
                    Keyframe.ofFloat(1f, 0f)
                )
            )
            animator.duration = 600
            return animator
        }
    }
}
