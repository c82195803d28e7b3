/*
 * Read-only project record built on Entity: its fields have getters but no setters, and nothing in
 * the class assigns them.
 */
package cn.valririo.www.project;

import cn.garravan.valririo.sync.entity.Entity;

import com.google.gson.annotations.Expose;

public class ProjectInfo extends Entity {

    @Expose(serialize = false)
    private int sortOrder;
    @Expose(serialize = false)
    private String dateTime;
    private String code;
    private Integer count;
    private String tel;
    private Integer limit;
    private String projectName;

    public int getSortOrder() {
        return sortOrder;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getCode() {
        return code;
    }

    public Integer getCount() {
        return count;
    }

    public String getTel() {
        return tel;
    }

    public Integer getLimit() {
        return limit;
    }

    public String getProjectName() {
        return projectName;
    }
}
