/*
 * Shares the intent-extra key for the update download path with every class that implements it.
 */
package com.dalrirel.android.overseasshopping.util;

/**
 * 关于更新参数传递的常量
 */
public interface ConstUpdateParams {
    public static final String P_FILE_PATH = "download_url";
}
