// Stand-in for the AMap navigation SDK (com.amap.api.navi), which is not served: called members only.
package com.amap.api.navi;

public enum AmapNaviType {
    DRIVER
}
