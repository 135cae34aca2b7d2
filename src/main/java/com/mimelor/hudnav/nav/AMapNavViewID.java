/*
 * Fixed ids used to find specific widgets inside AMap's navigation view.
 */
package com.mimelor.hudnav.nav;

public class AMapNavViewID {

    public static final int TurnTipImageViewID = 2147479721;// 转弯提示箭头显示控件id

    public static final int TurnDistanceTextViewID = 2147479722;// 转弯距离控件id

    public static final int SpeedLimitTextViewID = 2147479664;// 限速提示控件

}
