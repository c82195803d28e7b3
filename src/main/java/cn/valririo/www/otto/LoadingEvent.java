/*
 * Carries messages both ways between a screen and its loading dialog over the bus, with tag tying
 * each answer to the screen that asked. Every field is a plain int or string that defaults to 0 or
 * null.
 */
package cn.valririo.www.otto;

/**
 * Drives the loading dialog: the screen posts tag/status/msg/type; the dialog answers with callBackCode, actionCode and customerArgs under the same tag.
 */
public class LoadingEvent {
    /**
     * Nothing here checks the tag, so each subscriber must compare it itself, and two screens that
     * use the same tag would receive each other's events.
     */
    private String tag;
    private int status;
    private String msg;
    private int type;
    private int callBackCode;
    private int actionCode;
    private int customerArgs;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCallBackCode() {
        return callBackCode;
    }

    public void setCallBackCode(int callBackCode) {
        this.callBackCode = callBackCode;
    }

    public int getActionCode() {
        return actionCode;
    }

    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }

    public int getCustomerArgs() {
        return customerArgs;
    }

    public void setCustomerArgs(int customerArgs) {
        this.customerArgs = customerArgs;
    }
}
