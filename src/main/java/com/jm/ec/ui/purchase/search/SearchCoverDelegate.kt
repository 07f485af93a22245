/*
 * Runs the search screen: it shows stored search history and server-supplied hot keywords as
 * labels, and it asks the server for keyword suggestions while the user types. Typing is debounced
 * through mHandler, so a suggestion request only runs after input has been still for 777 ms, and
 * the request reads whatever text is in the box at that moment. Picking a hot label, a suggestion,
 * pressing the search key or tapping the search button records the keyword through
 * updateHistoryKey and then opens SearchResultDelegate. searchHistoryList is the in-memory copy of
 * the history, and every change to it is written back through LoginHelper.saveSearchHistory.
 */
package com.jm.ec.ui.purchase.search

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.donkingliang.labels.LabelsView
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.ext.toJson
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import org.jetbrains.anko.onClick

/**
 * 功能描述：搜索
 */
class SearchCoverDelegate : ZenriRioDelegate() {
    /**
     * Created on first use, which happens when initView attaches it to the RecyclerView.
     */
    private val searchListAdapter : SearchListAdapter by lazy {
        SearchListAdapter(R.layout.item_search_list)
    }

    //获取本地缓存搜索历史记录
    private var searchHistoryList  = LoginHelper.searchHistory()


    /**
     * A pending MSG_SEARCH message is the debounce timer. When it fires, the suggestion list is
     * shown and a request is made with the current trimmed text, not the text at the moment the
     * message was scheduled.
     */
    private val mHandler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            mRootView.findViewById<RecyclerView>(R.id.recycler_search).visibility = View.VISIBLE
            fetchSearchListWithInput(mRootView.findViewById<EditText>(R.id.et_go_search).text.toString().trim())
        }
    }

    private val REQUEST_CODE = 99

    //搜索事件
    private val MSG_SEARCH = 1


    override fun setLayout(): Any? {
        return R.layout.delegate_search_cover
    }


    /**
     * Builds the list and the history labels first, then wires up the input handlers.
     */
    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    /**
     *初始化部分UI数据
     */
    private fun initView() {
        //初始化搜索列表
        mRootView.findViewById<RecyclerView>(R.id.recycler_search).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = searchListAdapter
            // Draws a 1dp light grey divider between rows, inset 20dp on the left and 0 on the
            // right.
            addItemDecoration(HorizontalDividerItemDecoration.Builder(requireContext())
                    .color(Color.parseColor("#F1F1F1"))
                    .size(ConvertUtils.dp2px(1f)).margin(ConvertUtils.dp2px(20f), 0).build()
            )
        }

        //初始化历史搜索标签
        if (LoginHelper.searchHistory().isNotEmpty()){
            mRootView.findViewById<LabelsView>(R.id.labels_history_view).visibility = View.VISIBLE
            mRootView.findViewById<ImageView>(R.id.iv_rubbish).visibility = View.VISIBLE

            // The label provider returns each history string unchanged as its label text.
            mRootView.findViewById<LabelsView>(R.id.labels_history_view).setLabels(LoginHelper.searchHistory()) { _, _, data ->
                data}
            mRootView.findViewById<LabelsView>(R.id.labels_history_view).setOnLabelClickListener { _, data, _ ->
                KeyboardUtils.hideSoftInput(proxyActivity)
                // A history label opens results directly and does not call updateHistoryKey, so
                // the history order stays as it is.
                supportDelegate.start(SearchResultDelegate.create(data.toString()))
            }
        }else{
            mRootView.findViewById<LabelsView>(R.id.labels_history_view).visibility = View.GONE
            mRootView.findViewById<ImageView>(R.id.iv_rubbish).visibility = View.GONE
        }
    }

    /**
     * Hot keywords are fetched from the lazy-init hook, not from onBindView, so the request runs
     * when that callback fires.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchHotWordsInfo()
    }

    /**
     *获取热门搜索关键字列表
     */
    private fun fetchHotWordsInfo(){
        RestClient.builder()
                .url(JApi.HOT_SEARCH_WORDS_DATA)
                .success {handleHotWordsInfo(it)}
                .build()
                .get()
    }

    /**
     * Expects a body like {"code":"200","data":["a","b"]}, which yields the hot labels a and b.
     * Any other code leaves the hot labels untouched. A missing or malformed field throws, and
     * that exception is swallowed, so the screen stays as it was.
     */
    private fun handleHotWordsInfo(response: String){
        JLogger.json(response)
        try {
            val resultData = JSON.parseObject(response)
            if ("200" == resultData.getString("code")) {
                val tagsList = ArrayList<String>()
                val jsonArray = resultData.getJSONArray("data")
                val arraySize = jsonArray.size
                for (i in 0 until arraySize) {
                    tagsList.add(jsonArray.getString(i))
                }

                //初始化搜索标签
                mRootView.findViewById<LabelsView>(R.id.labels_hot_view).setLabels(tagsList) { _, _, data ->
                    data}
                // Unlike history labels, a hot label moves or adds its keyword to the front of the
                // history before results open.
                mRootView.findViewById<LabelsView>(R.id.labels_hot_view).setOnLabelClickListener { _, data, _ ->
                    updateHistoryKey(data.toString())
                    KeyboardUtils.hideSoftInput(proxyActivity)
                    supportDelegate.start(SearchResultDelegate.create(data.toString()))
                }
            }
        } catch (e: Exception) {
            //数据解析异常时忽略
        }
    }

    /**
     *根据输入内容获取搜索关键字列表
     */
    private fun fetchSearchListWithInput(inputText:String){
        // Sends the input as the "keywords" form parameter by POST. The reply goes to
        // handleSearchWordsInfo.
        RestClient.builder()
                .url(JApi.SEARCH_WORDS_BY_INPUT)
                .params("keywords",inputText)
                .success {handleSearchWordsInfo(it)}
                .build()
                .post()
    }

    /**
     * Uses the same response shape as the hot-word handler. On code 200 the adapter's rows are
     * replaced wholesale, while a failure or a non-200 code keeps the suggestions already shown.
     */
    private fun handleSearchWordsInfo(response: String){
        JLogger.json(response)
        try {
            val resultData = JSON.parseObject(response)
            if ("200" == resultData.getString("code")) {
                val tagsList = ArrayList<String>()
                val jsonArray = resultData.getJSONArray("data")
                val arraySize = jsonArray.size
                for (i in 0 until arraySize) {
                    tagsList.add(jsonArray.getString(i))
                }
                searchListAdapter.setNewData(tagsList)
            }
        } catch (e: java.lang.Exception) {
            //数据解析异常时忽略
        }
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.iv_back).onClick {
            //隐藏键盘并返回
            KeyboardUtils.hideSoftInput(proxyActivity)
            supportDelegate.pop() }

        //清空按钮
        mRootView.findViewById<ImageView>(R.id.iv_search_clear).onClick {
            // Clearing the text fires afterTextChanged with empty text, which hides the clear
            // button and the suggestion list.
            mRootView.findViewById<EditText>(R.id.et_go_search).text.clear()
        }

        mRootView.findViewById<ImageView>(R.id.iv_scan).onClick {
        }

        //监听输入框输入信息
        mRootView.findViewById<EditText>(R.id.et_go_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Every change cancels any pending search message before deciding what to do next.
            // Typing "a", "ab", "abc" within 777 ms therefore produces a single request, for
            // "abc". Empty text schedules nothing, so no request follows a clear.
            override fun afterTextChanged(s: Editable) {
                //是否存在搜索事件消息。防止连续输入
                if (mHandler.hasMessages(MSG_SEARCH)) {
                    mHandler.removeMessages(MSG_SEARCH)
                }
                if (!TextUtils.isEmpty(s.toString())) {
                    mRootView.findViewById<ImageView>(R.id.iv_search_clear).visibility = View.VISIBLE
                    //延时发送搜索请求事件
                    mHandler.sendEmptyMessageDelayed(MSG_SEARCH, 777L)
                } else {
                    //隐藏清空按钮
                    mRootView.findViewById<ImageView>(R.id.iv_search_clear).visibility = View.GONE
                    //隐藏列表
                    mRootView.findViewById<RecyclerView>(R.id.recycler_search).visibility = View.GONE
                }
            }
        })


        //监听输入框软件盘回车
        mRootView.findViewById<EditText>(R.id.et_go_search).setOnEditorActionListener { _, actionId, _ ->
            //隐藏键盘
            KeyboardUtils.hideSoftInput(proxyActivity)
            //点击回车
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //搜索输入框不为空
                val text = mRootView.findViewById<EditText>(R.id.et_go_search).text.toString().trim()
                // The keyboard is hidden for every editor action, and the listener returns true
                // for all of them, so actions other than search are consumed without effect.
                if (!TextUtils.isEmpty(text)) {
                    updateHistoryKey(text)
                    //跳转搜索处理
                    KeyboardUtils.hideSoftInput(proxyActivity)
                    supportDelegate.start(SearchResultDelegate.create(text))
                } else {
                    ToastUtils.showShort("请输入药名名称或编码")
                }
            }
            //返回true表示已处理该事件
            true
        }


        //搜索按钮点击事件
        mRootView.findViewById<TextView>(R.id.tv_search).onClick {
            //搜索输入框不为空
            val text = mRootView.findViewById<EditText>(R.id.et_go_search).text.toString().trim()
            // Shares the same empty check, history update and navigation as the keyboard search
            // action.
            if (TextUtils.isEmpty(text)) {
                ToastUtils.showShort("请输入药名名称或编码")
                return@onClick
            }

            updateHistoryKey(text)
            KeyboardUtils.hideSoftInput(proxyActivity)
            supportDelegate.start(SearchResultDelegate.create(text))
        }

        //点击垃圾桶清空记录
        mRootView.findViewById<ImageView>(R.id.iv_rubbish).onClick {
            // Nothing happens if proxyActivity is null. The dialog cannot be dismissed by tapping
            // outside it, so only its buttons close it, and lifecycleOwner ties the dialog to this
            // delegate's lifecycle.
            proxyActivity?.let {
                MaterialDialog(it).cancelable(false).lifecycleOwner(this@SearchCoverDelegate).show(){
                    cornerRadius(8f,null)
                    title(null,"温馨提示")
                    message(null, "确定清空搜索历史吗?")

                    negativeButton(null, "取消",null)

                    positiveButton(null,"清空") {
                        // Storage, the in-memory list and both history views are all cleared
                        // together. The labels themselves are only hidden, not removed.
                        LoginHelper.saveSearchHistory("")
                        //同步清空内存中的历史记录
                        searchHistoryList.clear()
                        mRootView.findViewById<LabelsView>(R.id.labels_history_view).visibility = View.GONE
                        mRootView.findViewById<ImageView>(R.id.iv_rubbish).visibility = View.GONE
                    }

                    // Both buttons share one text colour.
                    getActionButton(WhichButton.POSITIVE).updateTextColor(Color.parseColor("#3aaefc"))
                    getActionButton(WhichButton.NEGATIVE).updateTextColor(Color.parseColor("#3aaefc"))
                }
            }
        }

        // Rows hold the String keywords that handleSearchWordsInfo put into the adapter, so the
        // cast matches what was stored.
        searchListAdapter.setOnItemClickListener { _, _, position ->
            //搜索跳转
            val searchKeyItem = searchListAdapter.data[position] as String
            updateHistoryKey(searchKeyItem)
            //隐藏键盘
            KeyboardUtils.hideSoftInput(proxyActivity)
            supportDelegate.start(SearchResultDelegate.create(searchKeyItem))
        }
    }


    /**
     * 本地缓存关键字列表
     */
    private fun updateHistoryKey(keyStr : String){
        // An existing keyword is taken out and re-inserted at the front, so it is never
        // duplicated. A new keyword drops the last entry only when the size is already above 10,
        // and the check runs before the add. For example, 11 entries plus "z" gives 10 and then
        // 11, while 10 entries plus "z" gives 11, so the list holds at most 11 entries.
        if (searchHistoryList.contains(keyStr)){
            searchHistoryList.remove(keyStr)
        }else{
            //搜索历史超过10条时
            if (searchHistoryList.size > 10){
                //去除最后一条
                searchHistoryList.removeAt(searchHistoryList.size - 1)
            }
        }
        //添加新的搜索记录
        searchHistoryList.add(0, keyStr)
        // The whole list is saved as JSON each time. The on-screen history labels are not
        // refreshed here.
        LoginHelper.saveSearchHistory(searchHistoryList.toJson())
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Runs on every return to visibility, for example coming back from the results page, so
        // the status bar is set again each time.
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
    }
}
