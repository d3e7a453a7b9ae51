package tv.fun.com.funnet.nat;

/**
 * Stun server settings for NAT traversal, and whether traversal has succeeded. Only the NAT engine
 * (not in this build, see PorxyClient) could mark it successful, so isNatSuccess stays false.
 */
public class DiscoveryInfo {

    private static String stunserver;
    private static int stunport = -1;
    private static volatile boolean natSuccess;

    public static void setStunserver(String server) {
        stunserver = server;
    }

    public static void setStunport(int port) {
        stunport = port;
    }

    public static boolean isNatSuccess() {
        return natSuccess;
    }
}
