package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkCategory;

import java.util.List;

/**
 * A shopping card rule's name and the categories it may be spent on, cached for the card list.
 */
public class ShoppingCardData {
    public long shoppingCardRuleUid;
    public String name;
    public List<SdkCategory> sdkCategories;
}
