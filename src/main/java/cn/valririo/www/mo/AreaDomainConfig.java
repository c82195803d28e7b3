package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * One entry of the dispatch answer queryAreaDomainConfig.do, handed to HttpConfig and SettingsStore as a
 * whole. HttpConfig reads domain: the API root the account's area is served from.
 */
public class AreaDomainConfig implements Serializable {
    private String domain;

    public String getDomain() {
        return domain;
    }
}
