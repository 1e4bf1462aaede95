/*
 * Unchecked NullPointerException subtype that carries only a message, so any handler catching
 * NullPointerException also catches it.
 */
package com.sellario.AGUI.arch.recyclerview.util;

public class ItemProviderException extends NullPointerException {

    public ItemProviderException(String s) {
        super(s);
    }
}
