/*
 * The start command's entry point (see README): runs AppSession under Robolectric's runner.
 */
package cn.valririo.www.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class AppStarter {
    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("steps", args[0]);
        Result r = JUnitCore.runClasses(AppSession.class);
        for (Failure f : r.getFailures()) System.out.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
