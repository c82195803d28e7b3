/*
 * Reads an NFC card and turns its bytes into a text value. readCardData picks the source from
 * SettingsStore: the tag UID when no password is used, otherwise one block of a MIFARE Classic
 * card that readMifareBlock reads with the configured sector, block and hex key. formatCardData
 * then encodes the bytes as hex, ASCII, Base64 or padded text, refuses text that isInvalidData
 * flags, and cuts it by SettingsLoader.printWidthA and printWidthB. Failures are shown to the user
 * through RequestQueue and reach callers as null.
 */
package cn.valririo.www.android_phone_pos.app2;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.MifareClassic;
import android.text.TextUtils;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.log.Logger;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.util.ByteUtils;
import cn.valririo.www.util.StringUtils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sun.misc.BASE64Encoder;

public class NfcCardHelper {
    /**
     * 读取Mifare的一个数据块到byte[]
     */
    public static byte[] readMifareBlock(Tag param, int curSector, int curBlock, String password) {
        // MifareClassic.get returns null for a tag without MIFARE Classic support; connect then
        // throws, and the generic catch shows the exception text.
        MifareClassic mfc = MifareClassic.get(param);
        try {
            mfc.connect();
            int type = mfc.getType();
            int sectorCount = mfc.getSectorCount();
            String typeS = "";
            // The type name and the counts only feed the log line and do not affect the read.
            switch (type) {
                case MifareClassic.TYPE_CLASSIC:
                    typeS = "TYPE_CLASSIC";
                    break;
                case MifareClassic.TYPE_PLUS:
                    typeS = "TYPE_PLUS";
                    break;
                case MifareClassic.TYPE_PRO:
                    typeS = "TYPE_PRO";
                    break;
                case MifareClassic.TYPE_UNKNOWN:
                    typeS = "TYPE_UNKNOWN";
                    break;
            }
            String metaInfo = "卡片类型：" + typeS + "\n共" + sectorCount + "个扇区\n共"
                    + mfc.getBlockCount() + "个块\n存储空间: " + mfc.getSize()
                    + "B\n";
            Logger.log("nfc", "metaInfo == " + metaInfo);

            // Sector indexes are zero-based, so a 16-sector card accepts 0 to 15; a larger index
            // returns null with no user message.
            if (curSector >= sectorCount) {
                Logger.log("nfc", "xxxxxx---->curSector = " + curSector
                        + " 大于sectorCount，sectorCount = " + sectorCount);
                return null;
            }

            // An empty password falls back to the library's default key; otherwise the password is
            // parsed as a hex string of key bytes.
            byte[] key = MifareClassic.KEY_DEFAULT;
            if (StringUtils.isNotEmpty(password)) {
                key = ByteUtils.hexStringToBytes(password);
            }

            if (authenticateSector(mfc, curSector, key)) {
                String msg = "Sector " + curSector + ":验证成功\n";
                int blockCount = mfc.getBlockCountInSector(curSector);
                // Blocks are addressed card-wide, so the in-sector block is added to the sector's
                // first block: on a 1K card sector 3 starts at block 12, and its block 1 is read
                // as block 13.
                int bIndex = mfc.sectorToBlock(curSector);

                if (curBlock >= blockCount) {
                    Logger.log("nfc", "xxxxxx---->curBlock = " + curBlock
                            + " 大于blockCount，blockCount = " + blockCount);
                    return null;
                }

                byte[] data = mfc.readBlock(bIndex + curBlock);
                Logger.log("nfc", msg + "BlockIndex " + bIndex + " : " + data
                        + "\n");
                return data;
            } else { // Authentication failed - Handle it
                Logger.log("nfc", "Sector " + curSector + ":验证失败\n");
                // Key A and key B both failed with these key bytes, so the user sees the password
                // error and null is returned.
                RequestQueue.getInstance().sendCode(R.string.password_error);
            }
        } catch (TagLostException tle) {
            // Removing the card mid-read gets its own message; the finally block closes the
            // connection on every path, the early returns included.
            RequestQueue.getInstance().sendCode(R.string.do_not_remove_the_card);
        } catch (Exception ex) {
            RequestQueue.getInstance().sendMessage(ex.toString());
        } finally {
            if (mfc != null)
                try {
                    mfc.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return null;

    }

    /**
     * Encodes by cardType: 0 lowercase hex, 1 hex turned back into characters up to the first zero
     * byte, 2 Base64, 3 ByteUtils padded text; Base64 output, which may contain '+', '/' and '=',
     * skips the validity check, and null or empty input returns null.
     */
    public static String formatCardData(int cardType, byte[] result) {
        String dataString = null;
        if (result != null && result.length > 0) {
            if (cardType == 0) {
                dataString = bytesToHexString(result);
            } else if (cardType == 1) {
                String str = bytesToHexString(result);
                dataString = hexToAscii(str);
            } else if (cardType == 2) {
                dataString = new BASE64Encoder().encode(result);
            } else if (cardType == 3) {
                dataString = ByteUtils.toPaddedString(result);
            }
            Logger.log("nfc", "dataString = " + dataString);
            if (!TextUtils.isEmpty(dataString) && cardType != 2 && isInvalidData(dataString)) {
                RequestQueue.getInstance().sendMessage(RequestQueue.getInstance().getString(R.string.data_type_error));
                return null;
            }

            // Trimming runs in two steps: text longer than printWidthA loses its first printWidthA
            // characters, then text of at least printWidthB characters keeps only its first
            // printWidthB, a zero or negative printWidthB meaning no limit. E.g. "0123456789" with
            // widths 2 and 4 becomes "23456789", then "2345"; text no longer than printWidthA is
            // not cut at the front.
            if (dataString.length() > SettingsLoader.printWidthA) {
                dataString = dataString.substring(SettingsLoader.printWidthA);
            }

            if (dataString.length() >= SettingsLoader.printWidthB && SettingsLoader.printWidthB > 0) {
                dataString = dataString.substring(0, SettingsLoader.printWidthB);
            }
            Logger.log("nfc", "sub  dataString = " + dataString);

            return dataString;
        }
        return null;
    }

    /**
     * Authenticate a sector with key A, then with key B.
     */

    public static boolean authenticateSector(
            MifareClassic mfc,
            int sectorIndex,
            byte[] key) throws IOException {
        // Authenticate the sector
        boolean result = false;
        // A failed key A attempt does not end the try; the same bytes are tried as key B, and an
        // IOException from either call goes to the caller.
        if (mfc.authenticateSectorWithKeyA(sectorIndex, key)) {
            result = true;
        } else if (mfc.authenticateSectorWithKeyB(sectorIndex, key)) {
            result = true;
        }
        return result;
    }


    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input gives null, not an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        char[] buffer = new char[2];
        for (int i = 0; i < src.length; i++) {
            // High nibble first; the & 0x0F mask undoes sign extension, so byte 0xF3 (-13) yields
            // 'f' then '3', and {0x0A, 0xF3} gives "0af3".
            buffer[0] = Character.forDigit((src[i] >>> 4) & 0x0F, 16);
            buffer[1] = Character.forDigit(src[i] & 0x0F, 16);
            stringBuilder.append(buffer);
        }
        return stringBuilder.toString();
    }

    /**
     * 转码
     */
    private static String hexToAscii(String hex) {
        StringBuilder sb = new StringBuilder();
        StringBuilder middle = new StringBuilder();
        // Hex is read two characters at a time and the first "00" pair ends the text, so
        // "414200FF" gives "AB"; an odd trailing character is ignored.
        for (int i = 0; i < hex.length() - 1; i += 2) {
            String output = hex.substring(i, (i + 2));
            if (output.equals("00")) {
                break;
            }
            int decimal = Integer.parseInt(output, 16);
            sb.append((char) decimal);
            middle.append(decimal);
        }

        return sb.toString();
    }

    public static String readCardData(Tag tag) {
        String cardData = null;
        int cardType = 0;// 0 原始数据 1 ascii码 2 base64
        cardType = SettingsStore.getCardDataTypeIndex();
        // No-password mode uses the tag UID and needs no MIFARE support; block reading is refused
        // on devices lacking the com.nxp.mifare system feature.
        if (SettingsStore.isCardReadTypeNoPassword()) {
            byte[] id = tag.getId();
            cardData = formatCardData(cardType, id);
        } else {
            if (!RequestQueue.getInstance().getPackageManager().hasSystemFeature("com.nxp.mifare")) {
                cardData = null;
                RequestQueue.getInstance().sendMessage(RequestQueue.getInstance().getString(R.string.no_support_mi));
            } else {

                int curSector = SettingsStore.getCardSector();
                int curBlock = SettingsStore.getCardBlock();
                String curPassword = SettingsStore.getCardPassword();
                byte[] readMifareBlock = readMifareBlock(tag, curSector, curBlock, curPassword);
                cardData = formatCardData(cardType, readMifareBlock);
            }

        }
        return cardData;
    }

    private static boolean isInvalidData(String data) {
        try {
            String dest = null;
            // Whitespace is stripped, then Unicode punctuation, and nothing left means invalid.
            // Any remaining character that is neither a letter or digit nor in the CJK range below
            // marks the data invalid, so "12-34" passes as "1234" but "ab$" fails, '$' being a
            // currency symbol and not punctuation.
            Pattern p = Pattern.compile("\\s*|\t*|\r*|\n*");
            Matcher m = p.matcher(data);
            dest = m.replaceAll("");

            String regEx = "\\p{P}";
            Pattern p2 = Pattern.compile(regEx);
            Matcher m2 = p2.matcher(dest);
            dest = m2.replaceAll("").trim();
            char[] strChar = dest.toCharArray();
            if (strChar != null && strChar.length == 0) {
                return true;
            }
            int strCharLength = strChar == null ? 0 : strChar.length;
            for (int i = 0; i < strCharLength; i++) {
                if (!Character.isLetterOrDigit(strChar[i])) {
                    if (!("" + strChar[i]).matches("[\u4e00-\u9fa5]+")) {
                        return true;
                    }

                }

            }
        } catch (Exception e) {
            // A failure here is only logged, and the data counts as valid.
            e.printStackTrace();
        }
        return false;
    }

}
