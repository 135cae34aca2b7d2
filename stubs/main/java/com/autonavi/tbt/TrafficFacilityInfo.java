// Stand-in for the AMap navigation SDK's com.autonavi.tbt.TrafficFacilityInfo, which is not served.
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
