/*
 * Shared constants: preference keys, a storage path and share text, all implicitly public static
 * final and fixed when the interface initializes.
 */
package com.dradevel.cn;

import android.os.Environment;

import com.dradevel.cn.utils.UrlFactory;

public interface ConstantsValues {

    /*——————————SharedPreferences存储中用到的Key值————————————————*/
    String URL = "http://123456/";
    String currentUserBean = "userInfo";
    String isAllowPhoneData = "isAllowPhoneData";


    /**
     * ——————————文件存储位置————————————————
     */
    String ROOT = Environment.getExternalStorageDirectory()
            .getAbsolutePath();
    String APPS = "/com.quavazo.milu/";
    /**
     * Ends with a slash, since APPS does.
     */
    String PATH = ROOT + APPS;

    String ShareMsgContent="快来下载迷露吧~"+UrlFactory.baseUrl+"download.html";

}
