/*
 * Builds the five-tab bottom navigation screen, pairing each tab's idle icon, selected icon and
 * title with its page, and starts on the first tab. Each time the screen becomes visible, it opens
 * a special-area page if a core config flag is set, then clears that flag. The cart tab's badge
 * follows a sticky "SHOP_NUMBER" event. BottomEvent messages on the activity-scoped bus switch
 * tabs only between onStart and onStop.
 */
package com.jm.ec.ui

import android.os.Bundle
import androidx.core.content.ContextCompat
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.core.app.ZenriRio
import com.jm.core.delegates.bottom.BaseBottomDelegate
import com.jm.core.delegates.bottom.BottomItemDelegate
import com.jm.core.delegates.bottom.BottomTabBean
import com.jm.core.delegates.bottom.ItemBuilder
import com.jm.core.helper.BottomEvent
import com.jm.core.helper.LoginHelper
import com.jm.ec.R
import com.jm.ec.ui.car.PurchaseCarDelegate
import com.jm.ec.ui.fast_pay.FastPayBottomDelegate
import com.jm.ec.ui.home.HomeDelegate
import com.jm.ec.ui.home.zt.SpecialAreaDelegate
import com.jm.ec.ui.personal.MineBottomDelegate
import com.jm.ec.ui.purchase.bottom.FastBuyBottomDelegate
import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 主页
 */
class EcBottomDelegate : BaseBottomDelegate() {

    /**
     * LinkedHashMap keeps insertion order, so the tabs follow the order of the puts in setItems.
     */
    private val items = LinkedHashMap<BottomTabBean, BottomItemDelegate>()

    override fun setItems(builder: ItemBuilder?): LinkedHashMap<BottomTabBean, BottomItemDelegate> {
        items[BottomTabBean(R.drawable.main_index_0, R.drawable.main_index_1, "首页")] = HomeDelegate()
        items[BottomTabBean(R.drawable.main_classify_0, R.drawable.main_classify_1, "分类")] = FastBuyBottomDelegate()
        items[BottomTabBean(R.drawable.main_fast_0, R.drawable.main_fast_1, "快速下单")] = FastPayBottomDelegate()
        items[BottomTabBean(R.drawable.main_car_0, R.drawable.main_car_1, "采购车")] = PurchaseCarDelegate()
        items[BottomTabBean(R.drawable.main_my_0, R.drawable.main_my_1, "我的")] = MineBottomDelegate()
        // The base class must supply a builder; a null builder throws here.
        return builder!!.addItems(items).build()
    }

    override fun setIndexDelegate(): Int {
        return 0
    }

    override fun setClickedColor(): Int {
        return ContextCompat.getColor(requireContext(), R.color.tab_select_color)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The cart tab (3) shows the goods count that RequestShopNumHelper and the carts post.
        LiveEventBus.get<String>("SHOP_NUMBER").observeSticky(this) { setTabBadge(3, it) }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // One-shot flag: it is cleared right after the special area starts, so returning to this
        // screen does not open it again.
        if (ZenriRio.getActivityDelegateInfo()){
            supportDelegate.start(SpecialAreaDelegate.create(LoginHelper.activityCode(), LoginHelper.activityTitle()))
            ZenriRio.getConfigurator().withGoActivityInfo(false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BottomEvent) {
        // Each known message selects a tab by index; any other message is ignored.
        when (event.msg) {
            "ENTER_HOME_PAGE_DELEGATE" -> showHideFragment(0)
            "ENTER_FAST_PURCHASE_DELEGATE" -> showHideFragment(1)
            "ENTER_PURCHASE_CAR_DELEGATE" -> showHideFragment(2)
            "ENTER_PERSONAL_MANAGER_DELEGATE" -> showHideFragment(3)
        }
    }

    override fun onStart() {
        super.onStart()
        // Events are received only from onStart to onStop, so non-sticky tab-switch events posted
        // while the screen is stopped are lost.
        EventBusActivityScope.getDefault(activity).register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBusActivityScope.getDefault(activity).unregister(this)
    }
}
