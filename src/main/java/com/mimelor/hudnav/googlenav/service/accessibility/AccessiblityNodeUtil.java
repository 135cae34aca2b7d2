/*
 * Reads the text or content description of an accessibility node as a plain String. A null node,
 * or a null or empty value, becomes an empty string, so callers can use methods such as contains
 * without null checks.
 */
package com.mimelor.hudnav.googlenav.service.accessibility;

import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * 拿数据的类
 */

public class AccessiblityNodeUtil {

    /**
     * @param nodeInfo 当前节点
     * @return 返回节点上的text，
     */

    public static String getNodeText(AccessibilityNodeInfo nodeInfo) {
        if (null == nodeInfo) {
            return "";
        }

        CharSequence nodeTxt = nodeInfo.getText();
        if(!TextUtils.isEmpty(nodeTxt)){
            return nodeTxt.toString();
        }else{
            return "";
        }

    }

    /**
     * @param nodeInfo 当前节点
     * @return 返回节点上的contentDescription
     */

    public static String getNodeContentDesc(AccessibilityNodeInfo nodeInfo) {
        if (null == nodeInfo) {
            return "";
        }

        if(!TextUtils.isEmpty(nodeInfo.getContentDescription())){
            return nodeInfo.getContentDescription().toString();
        }else{
            return "";
        }

    }


}
