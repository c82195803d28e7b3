/*
 * Stand-in for the JDK-internal sun.misc.BASE64Encoder (gone from the JDK since 9, never on
 * Android): encode(byte[]) hands on to java.util.Base64's MIME encoder, which like the original
 * breaks the text into lines of 76 characters.
 */
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {

    public String encode(byte[] data) {
        return Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(data);
    }
}
