/*
 * Selects which axis mapping QRToViewPointTransformer applies to result points.
 */
package com.seltavex.librarybase.fastscan.view;

/**
 * 定位取景方向 竖屏/横屏
 */
public enum Orientation {
    PORTRAIT,
    LANDSCAPE
}
