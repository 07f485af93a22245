/*
 * Shows the message category screen and routes each tap to a screen for that category. The list is
 * filled once, in onLazyInitView, from the shared MESSAGE_TYPE_LIST. The adapter's click listener
 * reads the tapped entity's text to choose the next screen. Pull-to-refresh only closes its
 * indicator and never reloads anything.
 */
package com.jm.ec.ui.home.message.list

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.ec.R
import com.jm.ec.app.helper.MESSAGE_TYPE_LIST
import com.jm.ec.ui.home.message.detail.MessageDetailDelegate
import com.jm.ec.ui.qfkx.cpdt.ProductDynamicDelegate
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator
import org.jetbrains.anko.onClick

class MessageListDelegate : ZenriRioDelegate() {
    override fun setLayout() = R.layout.delegate_message_list

    private val messageAdapter: MessageListAdapter by lazy { MessageListAdapter(R.layout.item_message_list) }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initView() {
        // The header title is fixed, unlike the detail screen, which takes its title from
        // arguments.
        mRootView.findViewById<TextView>(R.id.tvTitle).text = "消息"
        mRootView.findViewById<RecyclerView>(R.id.recycler_message).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = messageAdapter
        }
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }
        // 下拉刷新
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_message).setEnableHeaderTranslationContent(false)
        // Load-more is disabled, so only the pull-down gesture stays active.
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_message).setEnableLoadMore(false)
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_message).setOnRefreshListener {
           // The refresh finishes at once without touching the adapter, so the list stays
           // unchanged.
           mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_message).finishRefresh()
        }
        messageAdapter.apply {
            // i is the adapter position of the tapped row, used to index adapter data.
            setOnItemClickListener{ adapter, view, i ->
                val text = messageAdapter.data[i].text
                // A row whose text equals "产品动态" opens ProductDynamicDelegate with argument 1. Any
                // other row opens MessageDetailDelegate, titled with that row's text.
                if (text == "产品动态") {
                    supportDelegate.start(ProductDynamicDelegate.create(1))
                } else {
                    supportDelegate.start(MessageDetailDelegate.create(text))
                }
            }
        }

    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // setNewData replaces whatever the adapter held with the shared static list.
        messageAdapter.setNewData(MESSAGE_TYPE_LIST)
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Refreshes status bar styling whenever this screen becomes visible.
        changeStatusBar(mRootView.findViewById(com.jm.ec.R.id.status_bar_view))
    }
}
