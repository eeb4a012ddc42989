/*
 * Immutable value naming one connection path: an okhttp3 Address reached through a Proxy at a
 * resolved socket address. Equality and hashing use all three parts, while toString shows only the
 * socket address.
 */
package unnamed;

import java.net.InetSocketAddress;
import java.net.Proxy;

import javax.annotation.Nullable;
import okhttp3.Address;

public final class Route {
    public final Address address;
    public final InetSocketAddress socketAddress;
    public final Proxy proxy;

    public Route(Address address, Proxy proxy, InetSocketAddress socketAddress) {
        // A null address or socket address fails with NullPointerException at construction.
        if (address == null) {
            throw new NullPointerException("address == null");
        } else if (socketAddress == null) {
            throw new NullPointerException("inetSocketAddress == null");
        } else {
            this.address = address;
            this.proxy = proxy;
            this.socketAddress = socketAddress;
        }
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof Route)) {
            return false;
        }
        Route other = (Route) obj;
        // Routes are equal only when address, proxy and socket address are each equal.
        if (!other.address.equals(this.address) || !other.proxy.equals(this.proxy) || !other.socketAddress.equals(this.socketAddress)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // 527 is 17 * 31: a seed of 17 is folded with address, proxy and socket address in turn,
        // so routes equal by equals hash the same.
        return ((((527 + this.address.hashCode()) * 31) + this.proxy.hashCode()) * 31) + this.socketAddress.hashCode();
    }

    @Override
    public String toString() {
        // Two routes that share a socket address but use different proxies print the same text.
        return "Route{" + this.socketAddress + "}";
    }

    /**
     * True only when the address has an sslSocketFactory and the proxy is of type HTTP: HTTPS
     * through an HTTP proxy needs a CONNECT tunnel.
     */
    public boolean requiresTunnel() {
        return this.address.sslSocketFactory() != null && this.proxy.type() == Proxy.Type.HTTP;
    }
}
