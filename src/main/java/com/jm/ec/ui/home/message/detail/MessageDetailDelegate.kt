/*
 * Shows a titled message screen pushed from the message list. create() puts the title into the
 * arguments bundle, and onCreate reads it back into titleName. onBindView then sets the header
 * text, wires the RecyclerView to the adapter and makes the back icon pop this screen. On lazy
 * init, the adapter gets an empty-state layout.
 */
package com.jm.ec.ui.home.message.detail

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.ec.R
import com.jm.ec.ui.home.message.list.MessageListAdapter
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator
import org.jetbrains.anko.onClick

/**
 * Bundle key shared by create() and onCreate; both must use the same string or the title is lost.
 */
private const val ARGS_NAME = "ARGS_NAME"
class MessageDetailDelegate : ZenriRioDelegate() {
    override fun setLayout() = R.layout.delegate_message_detail

    /**
     * Lazy, so initView and onLazyInitView work on one shared adapter instance.
     */
    private val messageAdapter: MessageListAdapter by lazy { MessageListAdapter(R.layout.item_message_list) }

    /**
     * Starts empty so initView has a value even before arguments are read.
     */
    private var titleName: String = ""

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or a missing key both fall back to an empty title.
        titleName = arguments?.getString(ARGS_NAME) ?: ""
    }

    private fun initView() {
        mRootView.findViewById<TextView>(R.id.tvTitle).text = titleName
        mRootView.findViewById<RecyclerView>(R.id.recycler_message_detail).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = messageAdapter
        }
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        messageAdapter.apply {
            // The empty layout is inflated against the RecyclerView and shown while the adapter
            // holds no items.
            setEmptyView(R.layout.layout_empty_view, mRootView.findViewById<RecyclerView>(R.id.recycler_message_detail))
        }
    }

    companion object {
        /**
         * Callers should use this rather than the constructor, since only arguments set here reach
         * onCreate.
         */
        fun create(titleName: String): MessageDetailDelegate {
            val delegate = MessageDetailDelegate()
            val bundle = Bundle()
            bundle.putString(ARGS_NAME, titleName)
            delegate.arguments = bundle
            return delegate
        }
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Re-applies status bar styling each time this screen becomes visible again.
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
    }
}
