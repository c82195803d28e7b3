package cn.valririo.www.android_phone_pos.activity.customer;

import com.google.gson.JsonElement;

import java.util.HashMap;

/**
 * A page's paging token ("pageInfo"): it keeps the fields as the server sent them, and the next
 * page's request sends them back unchanged as postBackParameter.
 */
public class CustomerPlaceholder extends HashMap<String, JsonElement> {
}
