package com.fenvoro.lemonade;

/**
 * One permission the engine holds for a tab (an element of BrowserClient.ep()).
 */
public final class PermissionInfo {
}
