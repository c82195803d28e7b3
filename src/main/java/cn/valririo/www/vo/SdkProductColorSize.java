/*
 * Holds one color or size entry: ids, a group uid, a name with its pinyin, a type, a number, a
 * display order and an unRemove flag. Most fields have both a setter and a getter, but orderNumber
 * can only be written and unRemove can only be read.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * A color or size that clothing products can come in.
 */
public class SdkProductColorSize implements Serializable {

    private int id;
    private int userId;
    private long groupUid;
    private String name;
    private String pinyin;
    private int type;
    private String number;
    /**
     * Has a setter and no getter, so a value set here cannot be read back through this class.
     */
    private int orderNumber;
    private boolean unRemove;

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(long groupUid) {
        this.groupUid = groupUid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    /**
     * No setter or constructor assigns unRemove, so within this class it stays at its default of
     * false.
     */
    public boolean isUnRemove() {
        return unRemove;
    }

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getPinyin() {
        return pinyin;
    }

    public int getType() {
        return type;
    }

    public String getNumber() {
        return number;
    }
}
