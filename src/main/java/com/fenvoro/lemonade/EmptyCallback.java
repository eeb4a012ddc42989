/*
 * Clipboard holder callback that declares no members of its own.
 */
package com.fenvoro.lemonade;

import unnamed.ClipboardHolder;

public final class EmptyCallback implements ClipboardHolder.Callback {
}
