/*
 * All three lookups read the system's network interfaces or Wi-Fi info and catch every exception,
 * so callers get "" rather than an exception.
 */
package com.megvii.alibaba.door.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Local IPv4 address and Ethernet MAC; "" when there is none.
 */
public class IPUtil {

    /**
     * The first IPv4 address of an interface that is up and not loopback.
     */
    public static String getIP(Context context) {
        try {
            // Interfaces are tried in the order the system lists them, so with both Wi-Fi and
            // Ethernet up the result depends on that order.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) continue;
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses on an interface are passed over, and an interface with only
                    // IPv6 yields nothing.
                    if (address instanceof Inet4Address) return address.getHostAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The Wi-Fi address when Wi-Fi is connected, else getIP.
     */
    public static String getIP2(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // 0 means no address, either no connection or no Wi-Fi service, and sends the lookup
            // on to getIP.
            int ip = wm == null || wm.getConnectionInfo() == null ? 0 : wm.getConnectionInfo().getIpAddress();
            if (ip != 0) {
                // The int holds the address lowest byte first: 0x0101A8C0 gives 192.168.1.1.
                return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getIP(context);
    }

    public static String getEthernetMac() {
        try {
            NetworkInterface ni = NetworkInterface.getByName("eth0");
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac == null) return "";
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) sb.append(':');
                // Each byte becomes two lowercase hex digits, e.g. aa:bb:cc:00:11:22.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
