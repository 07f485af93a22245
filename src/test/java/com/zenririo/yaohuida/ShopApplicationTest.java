package com.zenririo.yaohuida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.jm.core.app.ConfigKeys;
import com.jm.core.app.ZenriRio;
import com.jm.ec.app.helper.ZenriRioHeadInterceptor;
import java.util.List;
import org.junit.Test;

/**
 * The application class's configuration, as ZenriRio's getters read it. Extends AppTestBase so that
 * api.root points at the server stand-in before the application (and JApi) loads in the shared sandbox.
 */
public class ShopApplicationTest extends AppTestBase {

    @Test
    public void gettersReturnTheApplicationSettingsAfterConfigure() {
        assertEquals(false, ZenriRio.getActivityDelegateInfo());
        assertEquals(false, ZenriRio.getBackCoudanStatus());
        assertEquals(true, ZenriRio.getAppRemindPackage());
        assertEquals(true, ZenriRio.getSelectSendGoodsWarn());
        assertEquals(true, ZenriRio.getSelectMultipleSendGoodsWarn());
        List<?> interceptors = ZenriRio.getConfiguration(ConfigKeys.INTERCEPTOR);
        assertTrue(interceptors.get(0) instanceof ZenriRioHeadInterceptor);
        assertThrows(NullPointerException.class, () -> ZenriRio.getConfiguration(ConfigKeys.ORDER_ID));
    }

    @Test
    public void gettersThrowUntilConfigureRuns() {
        ZenriRio.getConfigurations().put(ConfigKeys.CONFIG_READY, false);
        assertThrows(RuntimeException.class, ZenriRio::getSelectSendGoodsWarn);
        ZenriRio.getConfigurator().configure();
        assertEquals(true, ZenriRio.getSelectSendGoodsWarn());
    }
}
