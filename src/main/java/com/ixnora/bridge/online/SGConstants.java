package com.ixnora.bridge.online;

/**
 * Empty class: it declares no fields or methods.
 */
public class SGConstants {

}
