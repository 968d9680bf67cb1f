/*
 * Holds one process-wide static flag, false at start, shared by every reader.
 */
package com.lormebex.threehundredxgame.model;

public class isOn {
    public static boolean isOn = false;
}
