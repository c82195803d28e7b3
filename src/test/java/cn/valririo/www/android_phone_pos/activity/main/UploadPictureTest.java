package cn.valririo.www.android_phone_pos.activity.main;

import android.view.ViewGroup;

import cn.valririo.www.android_phone_pos.activity.setting.SettingSteps;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.host.GalleryStandIn;
import cn.valririo.www.host.HostRule;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A product's photo taken from the gallery and uploaded from the item's detail screen (it becomes the cover), then deleted. */
@RunWith(RobolectricTestRunner.class)
public class UploadPictureTest {
    @Rule
    public HostRule host = new HostRule();

    private void tap(String what) {
        host.app.tap(what);
        host.app.waitFor(600);
    }

    @Test
    public void photoIsUploadedAsCoverThenDeleted() throws Exception {
        GalleryStandIn.addPicture("apples.png");
        // A shop with a scale: a weighed product opens its detail screen, whose picture opens the upload.
        host.app.signIn("demo", "123456", "1001", "123456");
        SettingSteps.pickTheScale(host);
        host.app.back();
        host.app.waitForScreen(MainActivity.class, 5000);
        tap("Fresh");
        tap("Apples");
        host.app.waitForScreen(ProductDetailActivity.class, 3000);
        tap("image");
        host.app.waitForScreen(UploadPictureActivity.class, 3000);
        tap("fl_photo_add");
        host.app.waitForScreen(PhotoPickerActivity.class, 3000);
        // The grid's first cell is the camera, the second the gallery's picture.
        ViewGroup grid = host.app.current().findViewById(R.id.rv_photos);
        grid.getChildAt(1).findViewById(R.id.iv_photo).performClick();
        host.app.waitFor(600);
        tap("ok_btn");
        tap("ok_btn");
        host.app.waitForScreen(UploadPictureActivity.class, 3000);
        assertTrue(host.app.texts().toString(), host.app.texts().contains("1/4"));

        tap("btn_confirm");
        host.app.waitForScreen(ProductDetailActivity.class, 5000);
        assertEquals(1, host.server.table("productImage").size());
        JsonObject image = host.server.table("productImage").get(0).getAsJsonObject();
        assertEquals(1, image.get("isCover").getAsInt());

        // Opened again, the saved photo is shown; deleting it removes it from the server on confirm.
        tap("image");
        host.app.waitForScreen(UploadPictureActivity.class, 3000);
        tap("iv_product_del");
        assertTrue(host.app.texts().toString(), host.app.texts().contains("Add photo"));
        assertEquals(1, host.server.table("productImage").size());
        tap("btn_confirm");
        host.app.waitForScreen(ProductDetailActivity.class, 5000);
        assertEquals(0, host.server.table("productImage").size());
    }
}
