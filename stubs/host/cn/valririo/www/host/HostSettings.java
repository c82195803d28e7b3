/*
 * Points the app's server settings at the stand-in cloud server on this machine.
 */
package cn.valririo.www.host;

public class HostSettings {
    public static void pointAt(CloudServer server) {
        // filled in once the app's HttpConfig names its host setting
    }
}
