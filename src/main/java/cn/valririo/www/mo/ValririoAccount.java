package cn.valririo.www.mo;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.util.StringUtils;

import java.io.Serializable;

/**
 * The shop account signed in on this device: account name, password, whether it is the master account,
 * and the token of its sign-in.
 */
public class ValririoAccount implements Serializable {
    private String account;
    private String password;
    private boolean isMaster;
    private ValririoTocken valririoTocken;

    public ValririoAccount(String account, String password, boolean isMaster) {
        this.account = account;
        this.password = password;
        this.isMaster = isMaster;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public boolean getIsMaster() {
        return isMaster;
    }

    public ValririoTocken getValririoTocken() {
        return valririoTocken;
    }

    public void setValririoTocken(ValririoTocken valririoTocken) {
        this.valririoTocken = valririoTocken;
    }

    /**
     * The shop's company name. The sign-in answer carries it on the shop user, so it is read from
     * RamStatic.sdkUser; null until that is loaded.
     */
    public String getCompany() {
        return RamStatic.sdkUser == null ? null : RamStatic.sdkUser.getCompany();
    }

    /**
     * True when both the account name and the password are present, so the stored account can sign in
     * again.
     */
    public boolean isCorrect() {
        return StringUtils.isNotEmpty(account) && StringUtils.isNotEmpty(password);
    }
}
