package cn.valririo.www.android_phone_pos.activity.history;

import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.checkout.TicketSession;
import cn.valririo.www.host.HostRule;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.util.NumberUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScratchHistoryTest {
    @Rule
    public HostRule host = new HostRule();

    void step(String s) throws Exception {
        System.out.println("> " + s);
        try { host.app.step(s); } catch (RuntimeException e) { System.out.println("-- " + e); }
        System.out.print(host.app.describe());
    }

    @Test
    public void scratch() throws Exception {
        host.app.signIn("demo", "123456", "1001", "123456");
        step("tap Drinks");
        step("tap Mineral water");
        step("wait 500");
        step("tap Orange juice");
        step("wait 500");
        for (String x : new String[]{"tap checkout_tv", "wait 1000", "tap i_known_sb2", "wait 1000", "tap Cash", "wait 500", "type input_tv 10", "tap ok_btn", "wait 500", "tap finish_btn", "wait 2000"}) step(x);
        ActivityLauncher.openHistoryOrderList(host.app.current());
        for (String s : System.getProperty("scratch.steps", "").split(";")) if (!s.isEmpty()) step(s);
        String f = System.getProperty("scratch.file");
        if (f != null) for (String s : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(f))) if (!s.isEmpty()) step(s);
    }
}
