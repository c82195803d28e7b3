package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * The sign-in token, read from the "token" text of the sign-in answer and kept with the account. No
 * caller reads its fields; they carry the access and refresh tokens the answer holds.
 */
public class ValririoTocken implements Serializable {
    private String accessToken;
    private String refreshToken;
}
