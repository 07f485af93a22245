/*
 * Keeps session, shop and settings values in SPUtils' default SharedPreferences store. Each value
 * has a private key constant, a save method that writes it and a getter that reads it back.
 * Nothing is cached in this class, so every getter sees the latest save made anywhere in the app.
 * A value read before any save falls back to SPUtils' default: an empty string, false or -1,
 * unless the getter passes its own default. Login is judged only by a non-empty token. The search
 * history is the one value decoded here, from a JSON array.
 */
package com.jm.core.helper

import android.annotation.SuppressLint
import android.text.TextUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class LoginHelper {
    companion object {

        //token
        private const val SP_TOKEN = "SP_TOKEN"

        //商家的token
        private const val SP_SALES_TOKEN = "SP_SALES_TOKEN"
        /**
         * Each constant is the literal key on disk. Changing a value leaves data saved under the
         * old key behind, unread.
         */
        private const val SP_HOME_CLASSIFY = "SP_HOME_CLASSIFY"
        private const val SP_SEARCH_HISTORY = "SP_SEARCH_HISTORY"
        private const val SP_IS_FIRST_ENTER_APP = "SP_IS_FIRST_ENTER_APP"
        private const val SP_LOGIN_ACCOUNT = "SP_LOGIN_ACCOUNT"
        private const val SP_LOGIN_PASSWORD = "SP_LOGIN_PASSWORD"
        private const val SP_SHOP_NAME = "SP_SHOP_NAME"
        private const val SP_SHOP_MOBILE = "SP_SHOP_MOBILE"
        private const val SP_SHOP_CONTACT = "SP_SHOP_CONTACT"
        private const val SP_SHOP_ADDRESS = "SP_SHOP_ADDRESS"
        private const val SP_SHOP_IS_ORDER = "SP_SHOP_IS_ORDER"

        //用户是否欠费
        private const val SP_IS_ARREARS = "SP_IS_ARREARS"
        private const val SP_SHOP_MEMBER_CODE = "SP_SHOP_MEMBER_CODE"
        private const val SP_SHOP_TYPE = "SP_SHOP_TYPE"
        private const val SP_SHOP_MEMBER_MOLD = "SP_SHOP_MEMBER_MOLD"
        private const val SP_MEMBER_ID = "SP_MEMBER_ID"
        private const val SP_MANAGER_ROLE = "SP_MANAGER_ROLE"
        private const val SP_ACTIVITY_TITLE = "SP_ACTIVITY_TITLE"
        private const val SP_LOGIN_STATE = "SP_LOGIN_STATE"
        private const val SP_LOGIN_ROLE = "SP_LOGIN_ROLE"
        private const val SP_MANAGER_DATA = "SP_MANAGER_DATA"
        private const val SP_ACTIVITY_CODE = "SP_ACTIVITY_CODE"

        //注册输入的企业信息
        private const val SP_REGISTER_COMPANY_NAME = "SP_REGISTER_COMPANY_NAME"

        //注册输入的手机号
        private const val SP_REGISTER_MOBILE = "SP_REGISTER_MOBILE"

        @SuppressLint("ApplySharedPref")
        fun saveUseMsPayTypeWx(status: Boolean) {
            // Stored as a Boolean. useMsPayTypeWx reads it back and gives false until a save
            // happens.
            SPUtils.getInstance().put(SP_USE_MS_PAY_TYPE_WX, status)
        }

        @SuppressLint("ApplySharedPref")
        fun saveUseMsPayTypeAli(status: Boolean) {
            SPUtils.getInstance().put(SP_USE_MS_PAY_TYPE_ALI, status)
        }

        private const val SP_USE_MS_PAY_TYPE_WX = "SP_USE_MS_PAY_TYPE_WX"

        fun useMsPayTypeWx(): Boolean {
            return SPUtils.getInstance().getBoolean(SP_USE_MS_PAY_TYPE_WX)
        }

        private const val SP_USE_MS_PAY_TYPE_ALI = "SP_USE_MS_PAY_TYPE_ALI"

        fun useMsPayTypeAli(): Boolean {
            return SPUtils.getInstance().getBoolean(SP_USE_MS_PAY_TYPE_ALI)
        }


        private const val SP_DKXD_SELECT_TYPE = "SP_DKXD_SELECT_TYPE"

        //保存当前选择大客下单的是代运营还是自运营
        fun saveDkxdSelectType(type: String) {
            // The type string is stored as given, with no check against a fixed set of values.
            SPUtils.getInstance().put(SP_DKXD_SELECT_TYPE, type)
        }

        //当前选择大客下单的是代运营还是自运营
        fun dkxdSelectType(): String {
            // Returns an empty string until saveDkxdSelectType has run.
            return SPUtils.getInstance().getString(SP_DKXD_SELECT_TYPE)
        }

        //发货配置信息
        private const val SP_SEND_GOODS_DELIVER_TYPE = "SP_SEND_GOODS_DELIVER_TYPE"

        fun saveSendGoodsDeliverInfo(type: String) {
            SPUtils.getInstance().put(SP_SEND_GOODS_DELIVER_TYPE, type)
        }

        fun sendGoodsDeliverInfo(): String {
            return SPUtils.getInstance().getString(SP_SEND_GOODS_DELIVER_TYPE)
        }

        //保存选择的发货方式id
        private const val SP_SEND_INFO = "SP_SEND_INFO"


        /**
         * Takes the already encoded value. Nothing here parses or checks it.
         */
        fun saveSelectSendInfo(sendInfo: String) {
            SPUtils.getInstance().put(SP_SEND_INFO, sendInfo)
        }

        //保存选择的发货方式id
        private const val SP_MULTIPLE_SEND_INFO = "SP_MULTIPLE_SEND_INFO_INFO_INFO"


        fun saveMultipleSelectSendInfo(sendInfo: String) {
            SPUtils.getInstance().put(SP_MULTIPLE_SEND_INFO, sendInfo)
        }


        /**
         * Reads the single selection written by saveSelectSendInfo. The multiple selection is kept
         * under its own key.
         */
        fun selectSendInfo(): String {
            return SPUtils.getInstance().getString(SP_SEND_INFO)
        }


        fun multipleSelectSendInfo(): String {
            return SPUtils.getInstance().getString(SP_MULTIPLE_SEND_INFO)
        }

        private const val SP_SHOW_HOME_POSTER = "SP_SHOW_HOME_POSTER"

        fun saveShowHomePoster(show: Boolean) {
            SPUtils.getInstance().put(SP_SHOW_HOME_POSTER, show)
        }

        fun isShowHomePoster(): Boolean {
            // Reports false until saveShowHomePoster(true) has been called.
            return SPUtils.getInstance().getBoolean(SP_SHOW_HOME_POSTER, false)
        }


        //是否有多店铺管理权限
        private const val SP_MULTI_STORE = "SP_MULTI_STORE"

        fun saveMultipleStore(multiple: Boolean) {
            SPUtils.getInstance().put(SP_MULTI_STORE, multiple)
        }

        fun isMultipleStoreAccount(): Boolean {
            // Defaults to false, so an account counts as single-store until
            // saveMultipleStore(true) runs.
            return SPUtils.getInstance().getBoolean(SP_MULTI_STORE, false)
        }

        @SuppressLint("ApplySharedPref")
        fun saveIsOrder(status: Int) {
            // Stored as an Int. shopIsOrder reads it without a default, so before any save it
            // returns -1, not 0.
            SPUtils.getInstance().put(SP_SHOP_IS_ORDER, status)
        }

        @SuppressLint("ApplySharedPref")
        fun saveIsArrears(isArrears: Int) {
            // Kept as an Int rather than a Boolean. isArrears reads it back with default 0.
            SPUtils.getInstance().put(SP_IS_ARREARS, isArrears)
        }

        fun saveRegisterCompanyName(companyName: String) {
            SPUtils.getInstance().put(SP_REGISTER_COMPANY_NAME, companyName)
        }

        fun registerCompanyName(): String {
            return SPUtils.getInstance().getString(SP_REGISTER_COMPANY_NAME)
        }

        fun saveRegisterMobile(mobile: String) {
            SPUtils.getInstance().put(SP_REGISTER_MOBILE, mobile)
        }

        fun registerMobile(): String {
            return SPUtils.getInstance().getString(SP_REGISTER_MOBILE)
        }

        fun saveActivityCode(activityCode: String) {
            SPUtils.getInstance().put(SP_ACTIVITY_CODE, activityCode)
        }

        /**
         * Stored raw. managerData returns the same string, or an empty one when nothing is saved.
         */
        fun saveManagerData(managerData: String) {
            SPUtils.getInstance().put(SP_MANAGER_DATA, managerData)
        }

        //登录角色
        @SuppressLint("ApplySharedPref")
        fun saveLoginRole(role: Int) {
            SPUtils.getInstance().put(SP_LOGIN_ROLE, role)
        }

        //登录状态
        @SuppressLint("ApplySharedPref")
        fun saveLoginStatus(status: Int) {
            SPUtils.getInstance().put(SP_LOGIN_STATE, status)
        }

        //管理员角色
        @SuppressLint("ApplySharedPref")
        fun saveManagerRole(role: Boolean) {
            // managerRole reads false until this has been called.
            SPUtils.getInstance().put(SP_MANAGER_ROLE, role)
        }

        @SuppressLint("ApplySharedPref")
        fun saveActivityTitle(activityTitle: String) {
            SPUtils.getInstance().put(SP_ACTIVITY_TITLE, activityTitle)
        }

        fun saveShopType(type: String) {
            SPUtils.getInstance().put(SP_SHOP_TYPE, type)
        }

        fun saveShopMemberMold(memberMold: String) {
            SPUtils.getInstance().put(SP_SHOP_MEMBER_MOLD, memberMold)
        }

        fun saveMemberMoldId(moldId: String) {
            SPUtils.getInstance().put(SP_MEMBER_ID, moldId)
        }

        fun memberId(): String {
            // The explicit empty default matches what the other String getters get from SPUtils
            // when the key is missing.
            return SPUtils.getInstance().getString(SP_MEMBER_ID, "")
        }

        fun isQFKX(): Boolean {
            // True only when the saved member id equals the string "6" exactly. An unset id reads
            // as an empty string and gives false, and so does "06".
            return SPUtils.getInstance().getString(SP_MEMBER_ID) == "6"
        }

        fun saveShopMemberCode(memberCode: String) {
            SPUtils.getInstance().put(SP_SHOP_MEMBER_CODE, memberCode)
        }

        fun saveShopContact(contact: String) {
            SPUtils.getInstance().put(SP_SHOP_CONTACT, contact)
        }

        fun saveShopMobile(mobile: String) {
            SPUtils.getInstance().put(SP_SHOP_MOBILE, mobile)
        }

        fun saveShopAddress(shopAddress: String) {
            SPUtils.getInstance().put(SP_SHOP_ADDRESS, shopAddress)
        }

        fun saveShopName(shopName: String) {
            SPUtils.getInstance().put(SP_SHOP_NAME, shopName)
        }

        @SuppressLint("ApplySharedPref")
        fun saveLoginAccount(account: String) {
            SPUtils.getInstance().put(SP_LOGIN_ACCOUNT, account)
        }

        fun saveLoginPassword(password: String) {
            SPUtils.getInstance().put(SP_LOGIN_PASSWORD, password)
        }

        //登录身份
        fun loginRole(): Int {
            // Falls back to role 1 when no role is saved, so a fresh install reads as role 1
            // rather than 0.
            return SPUtils.getInstance().getInt(SP_LOGIN_ROLE, 1)
        }


        //登录状态
        fun loginStatus(): Int {
            // Falls back to 0 before saveLoginStatus runs.
            return SPUtils.getInstance().getInt(SP_LOGIN_STATE, 0)
        }

        //用户是否欠费
        fun isArrears(): Int {
            return SPUtils.getInstance().getInt(SP_IS_ARREARS, 0)
        }

        //管理员角色
        fun managerRole(): Boolean {
            return SPUtils.getInstance().getBoolean(SP_MANAGER_ROLE, false)
        }

        fun shopAddress(): String {
            return SPUtils.getInstance().getString(SP_SHOP_ADDRESS)
        }

        fun activityTitle(): String {
            return SPUtils.getInstance().getString(SP_ACTIVITY_TITLE)
        }

        fun managerData(): String {
            return SPUtils.getInstance().getString(SP_MANAGER_DATA)
        }

        fun activityCode(): String {
            return SPUtils.getInstance().getString(SP_ACTIVITY_CODE)
        }

        fun shopMemberMold(): String {
            return SPUtils.getInstance().getString(SP_SHOP_MEMBER_MOLD)
        }

        fun shopType(): String {
            return SPUtils.getInstance().getString(SP_SHOP_TYPE)
        }

        fun shopMemberCode(): String {
            return SPUtils.getInstance().getString(SP_SHOP_MEMBER_CODE)
        }

        fun shopContact(): String {
            return SPUtils.getInstance().getString(SP_SHOP_CONTACT)
        }

        fun shopMobile(): String {
            return SPUtils.getInstance().getString(SP_SHOP_MOBILE)
        }


        fun shopName(): String {
            return SPUtils.getInstance().getString(SP_SHOP_NAME)
        }

        /**
         * 是否接单
         */
        fun shopIsOrder(): Int {
            // With no explicit default, SPUtils returns -1 for a missing key. This differs from
            // isArrears and loginStatus, which default to 0.
            return SPUtils.getInstance().getInt(SP_SHOP_IS_ORDER)
        }

        fun loginAccount(): String {
            return SPUtils.getInstance().getString(SP_LOGIN_ACCOUNT)
        }

        fun loginPassword(): String {
            return SPUtils.getInstance().getString(SP_LOGIN_PASSWORD)
        }

        fun isFirstEnterApp(): Boolean {
            // Reads true until saveFirstEnterApp writes false. Nothing in this class sets it back
            // to true.
            return SPUtils.getInstance().getBoolean(SP_IS_FIRST_ENTER_APP, true)
        }

        fun saveFirstEnterApp() {
            SPUtils.getInstance().put(SP_IS_FIRST_ENTER_APP, false)
        }

        fun token(): String {
            // Returns an empty string when no token is saved, which isLogin treats as logged out.
            return SPUtils.getInstance().getString(SP_TOKEN)
        }

        //token
        fun salesToken(): String {
            // Kept apart from token(), and isLogin does not look at it.
            return SPUtils.getInstance().getString(SP_SALES_TOKEN)
        }

        //token
        fun saveToken(token: String) {
            SPUtils.getInstance().put(SP_TOKEN, token)
        }

        //token
        fun saveSalesToken(token: String) {
            SPUtils.getInstance().put(SP_SALES_TOKEN, token)
        }

        fun homeClassify(): String {
            return SPUtils.getInstance().getString(SP_HOME_CLASSIFY)
        }

        /**
         * Stores the classify data as raw JSON text. homeClassify hands it back undecoded, unlike
         * searchHistory.
         */
        fun saveHomeClassify(jsonData: String) {
            SPUtils.getInstance().put(SP_HOME_CLASSIFY, jsonData)
        }

        fun isLogin(): Boolean {
            // Only the regular token counts. With no token saved but a sales token present, this
            // still returns false.
            return !TextUtils.isEmpty(token())
        }

        /**
         * Expects the caller to pass the history already serialized as a JSON array of strings,
         * the form searchHistory parses.
         */
        fun saveSearchHistory(searchHistory: String) {
            SPUtils.getInstance().put(SP_SEARCH_HISTORY, searchHistory)
        }

        fun searchHistory(): ArrayList<String> {
            val searchHistoryString = SPUtils.getInstance().getString(SP_SEARCH_HISTORY, "")
            // An unset or empty value skips Gson and yields a new empty list, so callers always
            // get a list they can add to.
            if (!TextUtils.isEmpty(searchHistoryString)) {
                // The anonymous TypeToken subclass keeps the ArrayList<String> type that erasure
                // would otherwise drop. Text that is not valid JSON makes Gson throw a
                // JsonSyntaxException.
                return Gson().fromJson(
                    searchHistoryString,
                    object : TypeToken<ArrayList<String>>() {}.type
                )
            }
            return ArrayList()
        }

    }
}
