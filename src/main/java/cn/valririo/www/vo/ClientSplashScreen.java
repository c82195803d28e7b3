/*
 * Read-only holder of a splash image URL, a link URL, an edition string, and a start and end time
 * stored as Date objects. Nothing here checks that the dates are set or in order.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * Splash screen served to the client, read from the server's JSON.
 */
public class ClientSplashScreen implements Serializable {

    private String edition;
    private String url;
    private String imageUrl;
    private Date startDateTime;
    private Date endDateTime;

    public String getEdition() {
        return edition;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }
}
