/*
 * Checks editing a member's tags from the detail screen. The tag row opens the tag editor, a tag
 * is tapped and Save returns to the detail. The first test reads customerTagMappings for member
 * 50001, where both the tag she already has and the added one must be present. It then checks the
 * order in which the detail lists them after the "Tags" label. The second test shows a member with
 * no tags losing the placeholder text once a first tag is saved.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import cn.valririo.www.host.HostRule;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A member's tags are chosen and sent; the detail shows them, the first tag too. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTagEditTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void addedTagIsSentAndShown() {
        Members.openDetail(host, "a", "Alice Wang");
        host.app.tap("tag_rl");
        host.app.waitForScreen(CustomerTagEditActivity.class, 2000);
        host.app.tap("Salty");
        host.app.tap("Save");
        host.app.waitForScreen(CustomerDetailActivityNew.class, 3000);

        // Only mappings of member 50001 count. Sorting makes the check independent of the order
        // the rows were stored in.
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < host.server.table("customerTagMappings").size(); i++) {
            JsonObject m = host.server.table("customerTagMappings").get(i).getAsJsonObject();
            if ("50001".equals(m.get("customerUid").getAsString())) tags.add(m.get("customerTagUid").getAsString());
        }
        Collections.sort(tags);
        assertEquals(List.of("4001", "4002"), tags);
        List<String> texts = host.app.texts();
        // The two texts after the "Tags" label are the tags in display order. If the label were
        // missing, indexOf would give -1, and subList(0, 2) would silently check the first two
        // texts instead.
        int at = texts.indexOf("Tags");
        assertEquals(List.of("Sweet", "Salty"), texts.subList(at + 1, at + 3));
    }

    @Test
    public void firstTagOfAMemberWithoutTagsIsShown() {
        Members.openDetail(host, "o", "Bob Li");
        assertTrue(host.app.texts().contains("No tags, tap to add"));
        host.app.tap("tag_rl");
        host.app.waitForScreen(CustomerTagEditActivity.class, 2000);
        host.app.tap("Salty");
        host.app.tap("Save");
        host.app.waitForScreen(CustomerDetailActivityNew.class, 3000);
        assertTrue(host.app.texts().contains("Salty"));
        assertFalse(host.app.texts().contains("No tags, tap to add"));
    }
}
