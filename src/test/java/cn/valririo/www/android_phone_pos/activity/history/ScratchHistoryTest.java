package cn.valririo.www.android_phone_pos.activity.history;

import android.preference.PreferenceManager;

import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutGuideActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PopPayInputActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchHistoryTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void explore() throws Exception {
        HistorySteps.signInAndSell(host);
        System.out.println("STEP sale done\n" + host.app.describe());
        host.app.tap("left_iv");
        host.app.waitFor(600);
        System.out.println("STEP menu\n" + host.app.describe());
        host.app.tap("Sales history");
        host.app.waitFor(1000);
        System.out.println("STEP list\n" + host.app.describe());
        host.app.tap("order_ls");
        android.widget.ListView ls = (android.widget.ListView) host.app.find("order_ls");
        System.out.println("list count " + ls.getCount());
        ls.performItemClick(ls.getChildAt(0), 0, 0);
        host.app.waitFor(1000);
        System.out.println("STEP detail\n" + host.app.describe());
        host.app.tap("print_btn");
        host.app.waitFor(1500);
        System.out.println("STEP print\n" + host.app.describe());
        host.app.tap("refund_btn");
        host.app.waitFor(1000);
        System.out.println("STEP refund\n" + host.app.describe());
    }
}
