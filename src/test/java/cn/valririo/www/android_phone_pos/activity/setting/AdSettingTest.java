package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.ViewGroup;

import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.ImageEditActivity;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.config.PathConfig;
import cn.valririo.www.host.GalleryStandIn;
import cn.valririo.www.host.HostRule;
import cn.valririo.www.settings.SettingsStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Customer-display ads: a picture from the gallery and the idle time, kept for the customer display. */
@RunWith(RobolectricTestRunner.class)
public class AdSettingTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void pictureFromTheGalleryIsKeptForTheCustomerDisplay() throws Exception {
        GalleryStandIn.addPicture("shop-front.png");
        host.app.signIn("demo", "123456", "1001", "123456");
        SettingSteps.openSettings(host);
        host.app.tap("Customer display ads");
        host.app.tap("wait_time_ll");
        host.app.tap("3 minutes");
        host.app.tap("use_picture_cb");

        host.app.tap("Add pictures");
        assertTrue(host.app.current() instanceof PhotoPickerActivity);
        host.app.waitFor(500); // the gallery is read in the background
        // The grid's first cell is the camera, the second the gallery's picture.
        ViewGroup grid = host.app.current().findViewById(R.id.rv_photos);
        grid.getChildAt(1).findViewById(R.id.iv_photo).performClick();
        host.app.settle();
        assertTrue(host.app.current() instanceof ImageEditActivity);
        host.app.tap("ok_btn");
        assertTrue(host.app.texts().contains("Chosen: 1/10"));
        host.app.tap("ok_btn");
        assertTrue(host.app.texts().contains("1/10"));
        host.app.back();

        assertTrue(new File(PathConfig.picturePath, "shop-front.png").exists());
        assertEquals(2, SettingsStore.getWaitTimeIndex());
        assertTrue(SettingsStore.isUsePicture());
        host.app.waitFor(500); // the settings list drops a second tap within half a second
        host.app.tap("Customer display ads");
        assertTrue(host.app.texts().contains("3 minutes"));
        ViewGroup shownPhotos = host.app.current().findViewById(R.id.photo_mdf_ll);
        assertEquals(1, shownPhotos.getChildCount() - 1); // the kept picture, then the add button
    }
}
