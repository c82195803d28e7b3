/*
 * Reads text from a stream or from a named file in the app's assets, joining lines either with no
 * separator or with "\n" after each. The asset methods open the file through the Context's
 * AssetManager and pass the stream to readText. Failures are printed and give an empty or partial
 * string instead of an exception.
 */
package cn.valririo.www.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetReader {

    /**
     * 从输入流读取文本（适合 assets 文件）
     */
    public static String readText(InputStream inputStream, boolean appendNewline) {
        StringBuilder result = new StringBuilder();
        try {
            // Decodes with the platform default charset. readLine strips \n, \r\n or \r, so with
            // appendNewline false "a\nb" gives "ab", and with true it gives "a\nb\n", with a
            // newline after the last line too.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;

            while ((line = reader.readLine()) != null) {
                result.append(line);
                if (appendNewline) {
                    result.append("\n");
                }
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * 简化封装，默认不换行
     */
    public static String readText(InputStream inputStream) {
        return readText(inputStream, false);
    }

    /**
     * 直接从 assets 读取文本文件
     *
     * @param context  上下文
     * @param fileName 文件名
     * @return 文本内容
     */
    public static String readAsset(Context context, String fileName) {
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            return readText(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 直接从 assets 读取文本文件（每一行换行）
     *
     * @param context  上下文
     * @param fileName 文件名
     * @return 文本内容
     */
    public static String readAssetWithNewlines(Context context, String fileName) {
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            return readText(inputStream, true);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
