/*
 * Gives read-only access to an upgrade's edition, url, notes and expiry; no code here assigns
 * them, so unset fields stay null.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * A newer version of the app offered by the server.
 */
public class SdkUpgrade implements Serializable {

    private String edition;
    private String url;
    private String news;
    /**
     * A boxed Integer, so it can be null and must be checked before unboxing.
     */
    private Integer quiet;
    private String expiredDateTime;

    public String getEdition() {
        return edition;
    }

    public String getUrl() {
        return url;
    }

    public String getNews() {
        return news;
    }

    public Integer getQuiet() {
        return quiet;
    }

    public String getExpiredDateTime() {
        return expiredDateTime;
    }
}
