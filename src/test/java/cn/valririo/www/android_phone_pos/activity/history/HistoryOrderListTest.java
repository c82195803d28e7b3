package cn.valririo.www.android_phone_pos.activity.history;

import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The sale list, from the selling screen's menu: the day's sale listed, found by its number, opened. */
@RunWith(RobolectricTestRunner.class)
public class HistoryOrderListTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void saleListedFoundBySnAndOpened() {
        HistorySteps.signInAndSell(host);
        String sn = HistorySteps.value("SELECT sn FROM ticket");
        HistorySteps.openList(host);
        assertTrue(host.app.texts().toString(), host.app.texts().containsAll(java.util.Arrays.asList(sn, "2 items, member: No customer", "$6.5")));

        // The search matches any part of the number; a number not sold lists nothing.
        host.app.tap("right_tv");
        host.app.type("keyword_et", "nosuch");
        host.app.waitFor(800);
        assertFalse(host.app.texts().contains(sn));
        host.app.type("keyword_et", sn.substring(sn.length() - 6));
        host.app.waitFor(800);
        assertTrue(host.app.texts().contains(sn));

        HistorySteps.openDetail(host, 0);
        assertTrue(host.app.texts().toString(), host.app.texts().containsAll(java.util.Arrays.asList("Sale", "Orange juice", "Mineral water", "Cash", "10", "Change", "3.5")));
        assertEquals("$6.5", ((android.widget.TextView) host.app.find("pay_amount_tv")).getText().toString());
    }
}
