package com.fenvoro.lemonade;

/**
 * One proxy entry: its type (0 none, 1 or 2 HTTP, 3 SOCKS), address, port and the credentials the
 * user gave for it. The native side reads these through getProxyList.
 */
public final class ProxySetting {
    /**
     * Codes as in the class comment; no other values are checked here.
     */
    public int mType;
    public String mAddress;
    public int mPort;
    public String mUsername;
    public String mPassword;
}
