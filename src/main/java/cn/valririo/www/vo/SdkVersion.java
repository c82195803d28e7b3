package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * A newer version of the app offered by the server.
 */
public class SdkVersion implements Serializable {

    private String number;
    private String url;
    private String news;
    private int quiet;

    public String getNumber() {
        return number;
    }

    public String getUrl() {
        return url;
    }

    public String getNews() {
        return news;
    }

    public int getQuiet() {
        return quiet;
    }
}
