/*
 * Holds one label printing template: its title, label and spec types, the template text in two
 * forms (template and templateJson) and a default flag, all filled through setters. Equality and
 * hashing go by uid alone, so two copies with the same uid but different titles or content count
 * as the same template in sets and maps.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * A label printing template of the store.
 */
public class SdkLabelPrintingTemplate implements Serializable {

    private int id;
    private int userId;
    private long uid;
    private String title;
    private int labelType;
    private int specType;
    private String specTypeValue;
    private String template;
    private String templateJson;
    private int isDefault;

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLabelType(int labelType) {
        this.labelType = labelType;
    }

    public int getSpecType() {
        return specType;
    }

    public void setSpecType(int specType) {
        this.specType = specType;
    }

    public String getSpecTypeValue() {
        return specTypeValue;
    }

    public void setSpecTypeValue(String specTypeValue) {
        this.specTypeValue = specTypeValue;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getTemplateJson() {
        return templateJson;
    }

    public void setTemplateJson(String templateJson) {
        this.templateJson = templateJson;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * Compares uid only and ignores id and userId, so a template read again with edited content
     * still matches the one already held.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof SdkLabelPrintingTemplate && ((SdkLabelPrintingTemplate) o).uid == uid;
    }

    @Override
    public int hashCode() {
        // Long.hashCode folds the 64-bit uid into an int and matches equals: equal uids always
        // give equal hashes.
        return Long.hashCode(uid);
    }
}
