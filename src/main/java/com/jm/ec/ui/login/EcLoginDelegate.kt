/*
 * Runs the login screen: it fills the fields from saved credentials, asks the server whether the
 * register link should show, checks the input and the agreement checkbox, then posts the
 * credentials. The reply is parsed in one of two ways, chosen by whether the typed name is an
 * exact mobile number. Every successful path stores the token, role and mold through LoginHelper,
 * posts them on LiveEventBus and EventBusActivityScope, and tells the launcher listener. It then
 * replaces itself with a home delegate after 800 ms. Replies with several entries go through a
 * store-picking dialog or LoginQfSelectDelegate.
 */
package com.jm.ec.ui.login

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.core.delegates.bottom.BottomItemDelegate
import com.jm.core.helper.LoginEvent
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.ext.clickNoRepeat
import com.jm.core.utils.launcher.ILauncherListener
import com.jm.core.utils.launcher.OnLauncherFinishTag
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.constant.JConstants
import com.jm.ec.ui.EcBottomDelegate
import com.jm.ec.ui.login.register.Register1Delegate
import com.jm.ec.ui.personal.setting.ToggleAccountEntity
import com.jm.ec.ui.qfkx.QFKXHomeBottomDelegate
import com.jm.ec.ui.webview.WebViewDelegate

import kotlinx.android.synthetic.main.delegate_login.view.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

/**
 * 登录
 */
class EcLoginDelegate : BottomItemDelegate() {


    override fun setLayout(): Any? {
        return R.layout.delegate_login
    }

    /**
     * The activity is kept as the listener only if it implements ILauncherListener; otherwise the
     * field stays null and the later onLauncherFinish calls are skipped through the safe call.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is ILauncherListener) {
            mILauncherListener = activity
        }
    }

    /**
     * Fields are filled before the listeners are attached; both steps read the synthetic views
     * under mRootView.
     */
    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The registration check runs here, at lazy init, not in onBindView, so its request is
        // sent separately from view binding.
        fetchRegisterInfo()
    }

    //用户是否能注册获取接口
    private fun fetchRegisterInfo() {
        // Only a success handler is set, so a failed request leaves the register link with
        // whatever visibility it already has.
        RestClient.builder()
            .url(JApi.CAN_REGISTER)
            .success { response ->
                registerInfo(response)
            }
            .build()
            .post()
    }

    /**
     * Only code "200" changes the link: can == 0 hides it and any other value shows it. fastjson's
     * getIntValue gives 0 for a missing key, so a reply without "can" also hides it. A missing
     * "data" or bad JSON throws and is swallowed, leaving visibility unchanged.
     */
    private fun registerInfo(response: String) {
        JLogger.json(response)
        try {
            val jsonObject = JSON.parseObject(response)
            val code = jsonObject.getString("code")
            if ("200" == code) {
                val dataObj = jsonObject.getJSONObject("data")
                val can = dataObj.getIntValue("can")
                if (can == 0) {
                    mRootView.tv_register.visibility = View.GONE
                } else {
                    mRootView.tv_register.visibility = View.VISIBLE
                }
            }
        } catch (e: Exception) {

        }
    }

    private fun initListener() {

        mRootView.tv_forget_password.onClick {
            val forgetPwdDelegate = ForgetPassWordDelegate()
            supportDelegate.start(forgetPwdDelegate)
        }

        mRootView.tv_register.onClick {
            supportDelegate.start(Register1Delegate())
        }

        mRootView.tv_private_policy.onClick {
            supportDelegate.start(
                WebViewDelegate.create(
                    "隐私政策",
                    JConstants.PRIVATE_SECRET_URL
                )
            )
        }

        mRootView.tv_user_agreement.onClick {
            supportDelegate.start(
                WebViewDelegate.create(
                    "用户协议",
                    JConstants.USER_AGREEMENT_URL
                )
            )
        }

        // The checks run in order (name, password, agreement checkbox), and the first one that
        // fails returns before any request is built.
        mRootView.tv_login.clickNoRepeat(2000) {
            val name = mRootView.et_name.text.toString().trim()
            val password = mRootView.et_password.text.toString().trim()

            if (name.isEmpty()) {
                ToastUtils.showLong("请输入登录账号")
                return@clickNoRepeat
            }

            if (password.isEmpty()) {
                ToastUtils.showLong("请输入登录密码")
                return@clickNoRepeat
            }

            // An unchecked agreement also shakes the agreement row through notification(), so the
            // user can see which control needs attention.
            if (!mRootView.check_box.isChecked) {
                notification()
                ToastUtils.showLong("请认真阅读用户协议并同意")
                return@clickNoRepeat
            }

            // Name and password are read from the fields again and trimmed. registration_id is
            // always the fixed string "Android".
            val reqBuilder = RestClient.builder()
                .url(JApi.GO_LOGIN)
                .params("name", mRootView.et_name.text.toString().trim())
                .params("password", mRootView.et_password.text.toString().trim())
                .params("registration_id", "Android")

            // The success handler gets the raw reply string. A failed request only calls
            // showErrorMsg, which comes from the base class.
            reqBuilder.success { response ->
                loginInfo(response)
            }.failure {
                showErrorMsg()
            }.build().post()
        }
    }

    /**
     * Any code other than "200" toasts the server's msg. Parse errors are swallowed silently.
     */
    private fun loginInfo(response: String) {

        try {

            val jsonObject = JSON.parseObject(response)

            val code = jsonObject.getString("code")

            if ("200" == code) {
                //是否是手机号
                val isPhone = RegexUtils.isMobileExact(mRootView.et_name.text.toString().trim())

                if (isPhone) loginSuccessWithMobile(jsonObject)
                else if (!isPhone) loginSuccessWithAccount(jsonObject)
            } else {
                val msg = jsonObject.getString("msg")
                ToastUtils.showShort(msg)
            }
        } catch (e: Exception) {
        }
    }

    /*************手机号登录************/
    private fun loginSuccessWithMobile(jsonObject: JSONObject) {
        // On the mobile path "data" must be an array, and the multiple-store flag is always saved
        // and posted as false before the size is checked. An empty array means wrong credentials.
        val dataArray = jsonObject.getJSONArray("data")
        LoginHelper.saveMultipleStore(false)
        LiveEventBus.get<Boolean>("MULTIPLE_STORE").post(false)
        when {
            dataArray.size == 0 -> {
                ToastUtils.showShort("账号或密码错误")
            }
            dataArray.size == 1 -> {
                ToastUtils.showShort("登录成功")
                val token = dataArray.getJSONObject(0).getString("token")

                LoginHelper.saveToken(token)
                LoginHelper.saveSalesToken("")
                LoginHelper.saveLoginAccount(mRootView.et_name.text.toString().trim())
                LoginHelper.saveLoginPassword(mRootView.et_password.text.toString().trim())

                val mold = dataArray.getJSONObject(0).getString("mold")
                // Mobile logins always save role 1, and the raw mold string is posted on
                // LOGIN_ROLE and saved as the member mold id.
                LoginHelper.saveLoginRole(1)
                LiveEventBus.get<String>("LOGIN_ROLE").post(mold)
                LoginHelper.saveMemberMoldId(mold)

                //全局广播token
                EventBusActivityScope.getDefault(getProxyActivity()).post(LoginEvent())
                //底部 running跳动通知
                mILauncherListener?.onLauncherFinish(OnLauncherFinishTag.SIGNED)

                // GlobalScope.launch 不会起到阻塞作用
                GlobalScope.launch {
                    delay(800)
                    supportDelegate.startWithPop(EcBottomDelegate())
                }
            }
            else -> {
                // The two lists are filled in the same order, so the index the dialog returns for
                // a company name picks the matching token and mold from toggleAccountList.
                val toggleAccountList = ArrayList<ToggleAccountEntity>()
                val accountList = ArrayList<String>()
                for (index in 0 until dataArray.size) {
                    val accountObj = dataArray.getJSONObject(index)
                    val token = accountObj.getString("token")
                    val companyName = accountObj.getString("company_name")
                    val address = accountObj.getString("address")

                    val mold = accountObj.getString("mold")

                    val entity = ToggleAccountEntity(companyName, address, token, mold)
                    toggleAccountList.add(entity)
                    accountList.add(companyName)
                }
                if (accountList.size > 1) {
                    showSingleSelectDialog(accountList, toggleAccountList)
                }
            }
        }
    }

    private fun showSingleSelectDialog(accountList: ArrayList<String>, toggleAccountList: ArrayList<ToggleAccountEntity>) {

        // The dialog cannot be cancelled and is tied to this fragment's lifecycle. Choosing a
        // store logs in with that entry's token and mold through the same steps as the
        // single-entry case. The multiple-store flag was already saved as false by the caller.
        MaterialDialog(getProxyActivity()).show {
            cancelable(false)
            lifecycleOwner(this@EcLoginDelegate)
            cornerRadius(8f)

            title(text = "请选择登录门店")

            // Because a positive button is added, material-dialogs by default delays the selection
            // callback until 确认 is pressed. The first store is preselected, so pressing 确认
            // straight away logs into index 0.
            listItemsSingleChoice(
                items = accountList,
                initialSelection = 0,
                checkedColor = Color.parseColor("#3aaefc"),
                selection = { _: MaterialDialog, index: Int, _: CharSequence ->

                    ToastUtils.showShort("登录成功")

                    LoginHelper.saveToken(toggleAccountList[index].token)
                    LoginHelper.saveSalesToken("")
                    LoginHelper.saveLoginAccount(mRootView.et_name.text.toString().trim())
                    LoginHelper.saveLoginPassword(mRootView.et_password.text.toString().trim())


                    val mold = toggleAccountList[index].mold
                    LiveEventBus.get<String>("LOGIN_ROLE").post(mold)
                    //全局广播token
                    EventBusActivityScope.getDefault(getProxyActivity()).post(LoginEvent())
                    LoginHelper.saveMemberMoldId(mold)
                    LoginHelper.saveLoginRole(1)
                    //底部 running跳动通知
                    mILauncherListener?.onLauncherFinish(OnLauncherFinishTag.SIGNED)

                    // GlobalScope.launch 不会起到阻塞作用
                    GlobalScope.launch {
                        delay(800)
                        supportDelegate.startWithPop(EcBottomDelegate())
                    }
                }
            )

            // The positive button is tinted with the same colour as the checked radio item.
            getActionButton(WhichButton.POSITIVE).updateTextColor(Color.parseColor("#3aaefc"))
            positiveButton(text = "确认")
        }
    }

    /***********账号登录*************/
    private fun loginSuccessWithAccount(jsonObject: JSONObject) {

        // On the account path "data" may be an object or an array. In the object form only type 1
        // logs in; any other type does nothing, with no toast and no navigation.
        if (jsonObject.get("data") is JSONObject) {
            if (jsonObject.getJSONObject("data").getIntValue("type") == 1) {

                ToastUtils.showShort("登录成功")
                val token = jsonObject.getJSONObject("data").getString("token")

                LoginHelper.saveToken(token)
                LoginHelper.saveSalesToken("")

                // An empty "corporate" array marks a single-store account. Any entries there save
                // and post the multiple-store flag as true.
                if (jsonObject.getJSONObject("data").getJSONArray("corporate").size == 0) {
                    LoginHelper.saveMultipleStore(false)
                    LiveEventBus.get<Boolean>("MULTIPLE_STORE").post(false)
                } else {
                    LoginHelper.saveMultipleStore(true)
                    LiveEventBus.get<Boolean>("MULTIPLE_STORE").post(true)
                }

                val mold = jsonObject.getJSONObject("data").getString("mold")
                LiveEventBus.get<String>("LOGIN_ROLE").post(mold)
                LoginHelper.saveMemberMoldId(mold)
                LoginHelper.saveLoginRole(1)

                LoginHelper.saveLoginAccount(mRootView.et_name.text.toString().trim())
                LoginHelper.saveLoginPassword(mRootView.et_password.text.toString().trim())

                //全局广播token
                EventBusActivityScope.getDefault(getProxyActivity()).post(LoginEvent())
                //底部 running跳动通知
                mILauncherListener?.onLauncherFinish(OnLauncherFinishTag.SIGNED)

                // GlobalScope.launch 不会起到阻塞作用
                GlobalScope.launch {
                    delay(800)
                    supportDelegate.startWithPop(EcBottomDelegate())
                }
            }
        } else {
            // In the array form, one entry logs in with role 3, and its "token" field is saved as
            // both the token and the sales token.
            val dataArray = jsonObject.getJSONArray("data")
            when {
                dataArray.size == 0 -> {
                    ToastUtils.showShort("账号或密码错误")
                }
                dataArray.size == 1 -> {
                    ToastUtils.showShort("登录成功")
                    LoginHelper.saveMultipleStore(false)
                    LiveEventBus.get<Boolean>("MULTIPLE_STORE").post(false)

                    val token = dataArray.getJSONObject(0).getString("token")
                    LoginHelper.saveToken(token)

                    val salesToken = dataArray.getJSONObject(0).getString("token")
                    LoginHelper.saveSalesToken(salesToken)

                    val mold = dataArray.getJSONObject(0).getString("mold")
                    LiveEventBus.get<String>("LOGIN_ROLE").post(mold)
                    LoginHelper.saveMemberMoldId(mold)

                    LoginHelper.saveLoginRole(3)
                    LoginHelper.saveLoginAccount(mRootView.et_name.text.toString().trim())
                    LoginHelper.saveLoginPassword(mRootView.et_password.text.toString().trim())

                    //全局广播token
                    EventBusActivityScope.getDefault(getProxyActivity()).post(LoginEvent())
                    //底部 running跳动通知
                    mILauncherListener?.onLauncherFinish(OnLauncherFinishTag.SIGNED)

                    // Mold "6" goes to QFKXHomeBottomDelegate; every other mold goes to
                    // EcBottomDelegate. In both cases the same 800 ms delay and pop apply.
                    if (mold == "6")
                        GlobalScope.launch {
                            delay(800)
                            supportDelegate.startWithPop(QFKXHomeBottomDelegate())
                        }
                    else
                        GlobalScope.launch {
                            delay(800)
                            supportDelegate.startWithPop(EcBottomDelegate())
                        }
                }
                else -> {
                    // With several entries only the credentials are saved. The whole array is
                    // handed to LoginQfSelectDelegate as a JSON string, and start() keeps this
                    // delegate on the stack.
                    LoginHelper.saveLoginAccount(mRootView.et_name.text.toString().trim())
                    LoginHelper.saveLoginPassword(mRootView.et_password.text.toString().trim())
                    supportDelegate.start(
                            LoginQfSelectDelegate.create(dataArray.toString())
                    )
                }
            }
        }
    }

    /**
     * The title is set and the back arrow hidden because this is a bottom-level screen. Saved
     * account and password are put back into the fields, and the home-poster flag is reset to true
     * every time the view is bound.
     */
    private fun initView() {
        mRootView.tvTitle.text = "登录"
        mRootView.ivLeft.visibility = View.GONE

        mRootView.et_name.setText(LoginHelper.loginAccount())
        mRootView.et_password.setText(LoginHelper.loginPassword())
        LoginHelper.saveShowHomePoster(true)

    }

    /**
     * Set only in onAttach and read after a successful login; it stays null when the activity does
     * not implement the interface.
     */
    private var mILauncherListener: ILauncherListener? = null

    //左右晃动动画
    private fun shakeAnimator(view: View): ObjectAnimator {
        // The shake amplitude comes from the spacing_medium dimension, so it scales with screen
        // density. The whole shake lasts 700 ms.
        val translationX = PropertyValuesHolder.ofKeyframe(
                View.TRANSLATION_X, *keyframe(view.resources.getDimensionPixelOffset(R.dimen.spacing_medium).toFloat())
        )

        return ObjectAnimator.ofPropertyValuesHolder(view, translationX).setDuration(700)
    }

    //Keyframe 关键帧
    private fun keyframe(deltaX: Float): Array<Keyframe> {
        // Each keyframe pairs a time fraction with an X offset. The view starts and ends at 0 and
        // swings between -deltaX and +deltaX six times. With the 700 ms duration, the first peak
        // is at 70 ms (0.10), and each later swing takes 0.16 × 700 = 112 ms.
        return arrayOf(
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.10f, -deltaX),
                Keyframe.ofFloat(.26f, deltaX),
                Keyframe.ofFloat(.42f, -deltaX),
                Keyframe.ofFloat(.58f, deltaX),
                Keyframe.ofFloat(.74f, -deltaX),
                Keyframe.ofFloat(.90f, deltaX),
                Keyframe.ofFloat(1f, 0f)
        )
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // The status bar is restyled every time this delegate becomes visible, including on return
        // from pages that were started from it.
        changeStatusBar(mRootView.status_bar_view)
    }

    //自定义动画
    private fun notification() {
        // Shakes the agreement row; it is called only when login is attempted without the checkbox
        // ticked.
        shakeAnimator(mRootView.ll_user_agent).start()
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        // Uses a horizontal slide animation when this delegate enters and leaves.
        return DefaultHorizontalAnimator()
    }
}
