/*
 * Runs on every accessibility event. It walks the active window's whole node tree depth-first,
 * logs each node that has text or a content description, and sets inNavPage when any node's text
 * contains a fixed marker phrase. The flag is reset to false at the start of each event, so it
 * reflects only the latest walk.
 */
package com.mimelor.hudnav.googlenav.service.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

public class NavAccessibilityService extends AccessibilityService {

    private static final String TAG = NavAccessibilityService.class.getCanonicalName();


    boolean inNavPage = false;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        // getRootInActiveWindow may return null; iteratorNode then returns at once and inNavPage
        // stays false for this event.
        AccessibilityNodeInfo nodeInfo = getRootInActiveWindow();
        inNavPage = false;

        iteratorNode(nodeInfo, new NodeIterator() {
            @Override
            public void iterator(AccessibilityNodeInfo nodeInfo) {
                logNodeInfo(nodeInfo);
                String nodeText = AccessiblityNodeUtil.getNodeText(nodeInfo);
                if (nodeText.contains("沿路线搜索")) {
                    inNavPage = true;
                }
            }
        });

        // Blank log lines separate one event's walk from the next in the log output.
        Log.v(TAG, " ");
        Log.v(TAG, " ");
        Log.v(TAG, " ");
        return;
    }

    /**
     * Pre-order recursion: the callback sees each node before its children, and the children in
     * index order. Null children are skipped, and the call depth grows with the depth of the tree.
     */
    private void iteratorNode(AccessibilityNodeInfo nodeInfo, NodeIterator nodeIterator) {
        if (nodeInfo == null)
            return;

        nodeIterator.iterator(nodeInfo);

        int childCount = nodeInfo.getChildCount();
        for (int i = 0; i < childCount; i++) {
            iteratorNode(nodeInfo.getChild(i), nodeIterator);
        }
    }

    private void logNodeInfo(AccessibilityNodeInfo nodeInfo) {
        if (nodeInfo == null)
            return;

        String nodeText = AccessiblityNodeUtil.getNodeText(nodeInfo);
        String nodeContentDesc = AccessiblityNodeUtil.getNodeContentDesc(nodeInfo);

        // Text takes priority. A node with text logs both fields, a node with only a content
        // description logs that, and a node with neither logs nothing.
        if (!TextUtils.isEmpty(nodeText)) {
            Rect rect = new Rect();
            nodeInfo.getBoundsInScreen(rect);
            Log.v(TAG, "nodeText:" + nodeText + " className:" + nodeInfo.getClassName() + " nodeContentDesc:" + nodeContentDesc + " object:" + nodeInfo);
        } else if (!TextUtils.isEmpty(nodeContentDesc)) {
            Log.v(TAG, "nodeContentDesc:" + nodeContentDesc + " className:" + nodeInfo.getClassName() + " object:" + nodeInfo);
        }

    }

    @Override
    protected void onServiceConnected() {
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public void onDestroy() {
        AccessibilityServiceUtil.jumpToSetting(this);
    }


    interface NodeIterator {
        void iterator(AccessibilityNodeInfo node);
    }

}
