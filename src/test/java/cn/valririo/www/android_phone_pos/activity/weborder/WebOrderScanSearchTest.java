package cn.valririo.www.android_phone_pos.activity.weborder;

import cn.valririo.www.android_phone_pos.activity.setting.SettingSteps;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.host.HostRule;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An order found by scanning its day number, then accepted, shipped and checked out from the scan screen. */
@RunWith(RobolectricTestRunner.class)
public class WebOrderScanSearchTest {
    @Rule
    public HostRule host = new HostRule();

    /** What the camera's decoder hands the screen when it reads a code. */
    private void scan(String code) throws Exception {
        // The scanner's beep: the player has a sound to play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        DecoratedBarcodeView view = host.app.current().findViewById(R.id.barcodeV);
        Field f = BarcodeView.class.getDeclaredField("callback");
        f.setAccessible(true);
        ((BarcodeCallback) f.get(view.getBarcodeView())).barcodeResult(
                new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
        host.app.waitFor(500);
    }

    @Test
    public void scannedDayNumberFindsOrderAcceptedShippedAndCheckedOut() throws Exception {
        WebOrderSteps.signIn(host);
        SettingSteps.takeOutPolling(host);
        WebOrderSteps.tap(host, "right_iv_scan");
        host.app.waitForScreen(WebOrderScanSearchActivity.class, 2000);
        scan("2");
        List<String> texts = host.app.texts();
        assertTrue(texts.toString(), texts.contains("Orange juice") && texts.contains("Chocolate bar"));
        WebOrderSteps.tap(host, "orderReceiveTv");
        assertEquals(8, WebOrderSteps.serverOrder(host, "2024060100001002").get("state").getAsInt());
        WebOrderSteps.tap(host, "orderDeliveryTv");
        assertEquals(2, WebOrderSteps.serverOrder(host, "2024060100001002").get("state").getAsInt());
        WebOrderSteps.tap(host, "ok_btn"); // check it out now (paid online)
        assertEquals(4, WebOrderSteps.serverOrder(host, "2024060100001002").get("state").getAsInt());
    }
}
