/*
 * Stand-in for top.zibin.luban.OnCompressListener (Luban), which Maven Central does not serve: told
 * on the main thread when a compression starts, and its result or failure.
 */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
