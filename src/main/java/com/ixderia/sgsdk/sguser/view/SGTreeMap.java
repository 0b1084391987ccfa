package com.ixderia.sgsdk.sguser.view;

import java.util.TreeMap;

/**
 * Request parameters sorted by key, so the signature is built in a fixed order.
 */
public class SGTreeMap extends TreeMap<String, String> {

    public void putString(String key, String value) {
        put(key, value);
    }
}
