/*
 * Drives the core framework under Robolectric. HostActivity picks its root delegate from the
 * static tabs flag, so one host covers both a plain page stack and a bottom-bar host. Page and
 * TabA count onSupportVisible calls in visible, which the tests read to tell when each delegate
 * was shown again. The RestClient test sends requests to the running StubServer and polls the main
 * looper until all three callbacks have arrived.
 */
package com.jm.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jm.core.activities.ProxyActivity;
import com.jm.core.delegates.ZenriRioDelegate;
import com.jm.core.delegates.bottom.BaseBottomDelegate;
import com.jm.core.delegates.bottom.BottomItemDelegate;
import com.jm.core.delegates.bottom.BottomTabBean;
import com.jm.core.delegates.bottom.ItemBuilder;
import com.jm.core.net.RestClient;
import com.zenririo.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.zenririo.yaohuida.AppTestBase;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** The delegate stack (start, back, finish) and RestClient's success, error and failure paths. */
public class CoreFrameworkTest extends AppTestBase {

    /**
     * Its layout is a TextView built in code, which takes BaseDelegate's View branch rather than
     * inflation.
     */
    public static class Page extends ZenriRioDelegate {
        int visible;

        @Override
        public Object setLayout() {
            return new TextView(getContext());
        }

        @Override
        public void onBindView(Bundle savedInstanceState, View rootView) {
            ((TextView) rootView).setText(getClass().getSimpleName());
        }

        @Override
        public void onSupportVisible() {
            // The tests read this count to tell the first show (1) from a later show after a pop
            // or a tab switch (2).
            visible++;
        }
    }

    public static class PageA extends Page { }

    public static class PageB extends Page { }

    public static class TabA extends BottomItemDelegate {
        int visible;

        @Override
        public Object setLayout() {
            return new TextView(getContext());
        }

        @Override
        public void onBindView(Bundle savedInstanceState, View rootView) {
        }

        @Override
        public void onSupportVisible() {
            visible++;
        }
    }

    public static class TabB extends TabA { }

    /**
     * Tab A is at index 0 and is shown first, as setIndexDelegate returns 0; the clicked tab's
     * title turns red.
     */
    public static class Tabs extends BaseBottomDelegate {
        final TabA a = new TabA();
        final TabB b = new TabB();

        @Override
        public LinkedHashMap<BottomTabBean, BottomItemDelegate> setItems(ItemBuilder builder) {
            builder.addItem(new BottomTabBean(R.drawable.background_label_1, R.drawable.background_label_2, "A"), a);
            return builder.addItem(new BottomTabBean(R.drawable.background_label_3, R.drawable.background_label_4, "B"), b).build();
        }

        @Override
        public int setIndexDelegate() {
            return 0;
        }

        @Override
        public int setClickedColor() {
            return Color.RED;
        }
    }

    public static class HostActivity extends ProxyActivity {
        /**
         * This flag is static because Robolectric creates the activity itself; a test sets it
         * before building and clears it afterwards.
         */
        static boolean tabs;
        final PageA root = new PageA();
        final Tabs tabsRoot = new Tabs();

        @Override
        public ZenriRioDelegate setRootDelegate() {
            return tabs ? tabsRoot : root;
        }
    }

    @Test
    public void tabBarShowsOnePageAtATime() {
        HostActivity.tabs = true;
        Tabs tabs = Robolectric.buildActivity(HostActivity.class).setup().get().tabsRoot;
        // It is cleared before any assertion, so a failure below cannot leave later tests with the
        // tabs root instead of PageA.
        HostActivity.tabs = false;
        assertEquals(1, tabs.a.visible);
        assertTrue(tabs.b.isHidden());
        tabs.showHideFragment(1);
        assertTrue(tabs.a.isHidden());
        assertEquals(1, tabs.b.visible);
        // Bar child 0 is tab A's item; its child 1 is cast to the title TextView, whose colour
        // after the click must be setClickedColor's red.
        ViewGroup bar = tabs.mRootView.findViewById(R.id.bottom_bar);
        bar.getChildAt(0).performClick();
        assertFalse(tabs.a.isHidden());
        // The count is 2 because A was shown once at start and again when the click switched back
        // to it.
        assertEquals(2, tabs.a.visible);
        assertEquals(Color.RED, ((TextView) ((ViewGroup) bar.getChildAt(0)).getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void startedDelegatePopsBackAndRootBackFinishes() {
        ActivityController<HostActivity> c = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = c.get();
        PageA a = activity.root;
        assertEquals(1, a.visible);
        PageB b = new PageB();
        a.getSupportDelegate().start(b);
        // The main looper is idled so that the pending work of start() runs before the visibility
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(b.isVisible());
        assertTrue(a.isHidden());
        assertSame(b, activity.getSupportDelegate().getTopFragment());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(b.isAdded());
        assertFalse(a.isHidden());
        // Popping B shows A again, so its count goes from 1 to 2, and the activity stays open.
        assertEquals(2, a.visible);
        assertFalse(activity.isFinishing());

        // With only the root left, back finishes the activity instead of popping.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restClientAnswersSuccessErrorAndFailure() throws Exception {
        String root = "http://127.0.0.1:" + StubServer.current().port();
        StubServer.current().answer("/core/ok", "{\"code\":\"200\"}");
        List<String> seen = new ArrayList<>();
        RestClient.builder().url(root + "/core/ok").params("id", 7)
                .success(seen::add).build().post();
        // No answer is set for /core/missing, so a 404 is expected through error rather than
        // failure.
        RestClient.builder().url(root + "/core/missing")
                .error((code, msg) -> seen.add("error " + code)).build().get();
        // Nothing is expected to listen on port 1, so this request gets no answer and takes the
        // failure path.
        RestClient.builder().url("http://127.0.0.1:1/none")
                .failure(() -> seen.add("failure")).build().post();
        // Each pass sleeps 50 ms and then idles the main looper so that posted callbacks run; the
        // loop stops after three answers or 100 passes (about 5 s).
        for (int i = 0; i < 100 && seen.size() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(seen.toString(), seen.contains("{\"code\":\"200\"}"));
        assertTrue(seen.toString(), seen.contains("error 404"));
        assertTrue(seen.toString(), seen.contains("failure"));
        // The int 7 given to params reaches the server as the string "7".
        assertEquals("7", StubServer.current().last("/core/ok").param("id"));
    }
}
