package cn.valririo.www.http;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.host.HostRule;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.util.Encryptor;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.SdkCategory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Requests as the screens send them: answers come back on the bus to the subscriber that asked by its tag. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    @Rule
    public HostRule host = new HostRule();

    /** Like a screen: its @Subscribe onHttpRespond keeps the answers to its own tag. */
    public static class Caller {
        final String tag;
        final List<ApiRespondData> answers = new ArrayList<>();

        Caller(String tag) {
            this.tag = tag;
            BusProvider.getInstance().register(this);
        }

        @Subscribe
        public void onHttpRespond(ApiRespondData data) {
            if (tag.equals(data.getTag())) answers.add(data);
        }
    }

    private Caller send(String path, Map<String, Object> body, Class<?> type, String tag, String password) {
        String sign = password == null ? null : Encryptor.sign(JsonUtil.getInstance().toJson(body), password);
        RequestQueue.getRequestQueue().add(new ApiRequest<>(HttpConfig.buildUrl(HttpConfig.apiRoot, path), body, type, tag, sign));
        return new Caller(tag);
    }

    private ApiRespondData answer(Caller caller) {
        for (int i = 0; i < 100 && caller.answers.isEmpty(); i++) host.app.waitFor(100);
        BusProvider.getInstance().unregister(caller);
        assertEquals(1, caller.answers.size());
        return caller.answers.get(0);
    }

    @Test
    public void answersReachTheirCallerByTag() {
        Map<String, Object> signIn = new HashMap<>();
        signIn.put("account", "demo");
        signIn.put("terminalType", 1);
        Caller right = send("auth/user/signin", signIn, null, "t-right", "123456");
        Caller wrong = send("auth/user/signin", signIn, null, "t-wrong", "654321");
        Map<String, Object> page = new HashMap<>();
        page.put("account", "demo");
        page.put("table", "category");
        page.put("limitStart", 0);
        page.put("limitSize", 10);
        Caller rows = send("pos/v1/sync/queryTable", page, SdkCategory[].class, "t-rows", null);

        // Signed with the account's password: the server's check agrees.
        ApiRespondData ok = answer(right);
        assertTrue(ok.isSuccess());
        assertTrue(ok.getRaw().contains("token"));
        // Signed with another password: an error answer with the server's message and code.
        ApiRespondData refused = answer(wrong);
        assertFalse(refused.isSuccess());
        assertEquals(Integer.valueOf(1032), refused.getErrorCode());
        assertEquals("Wrong account or password", refused.getAllErrorMessage());
        assertNull(refused.getVolleyError());
        // The result is read into the class the caller asked for.
        SdkCategory[] categories = (SdkCategory[]) answer(rows).getResult();
        assertEquals("Drinks", categories[0].getName());
        assertEquals(101L, categories[0].getUid());
    }

    @Test
    public void failuresReachTheCaller() {
        // An HTTP error status with a JSON body keeps the server's message.
        ApiRespondData missing = answer(send("no/such/path", new HashMap<>(), null, "t-404", null));
        assertFalse(missing.isSuccess());
        assertEquals("no such path: no/such/path", missing.getAllErrorMessage());
        assertNotNull(missing.getVolleyError());

        // A request cancelled by a tag built again is never answered.
        Caller cancelled = send("pos/v1/sync/queryTable", new HashMap<>(), null, "t-cancel", null);
        RequestQueue.getRequestQueue().cancelAll(new String("t-cancel"));
        host.app.waitFor(1500);
        assertTrue(cancelled.answers.isEmpty());

        // No server: a network failure, told as the app's network error text.
        host.server.stop();
        ApiRespondData down = answer(send("version/get", new HashMap<>(), null, "t-down", null));
        assertFalse(down.isSuccess());
        assertNotNull(down.getVolleyError());
        assertEquals(RequestQueue.getContext().getString(R.string.net_error), down.getAllErrorMessage());
    }
}
