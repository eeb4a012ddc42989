package com.fenvoro.lemonade;

/**
 * What the engine reports of the server it is connected to (returned by BrowserClient.gsi()).
 */
public final class ServerInfo {
}
