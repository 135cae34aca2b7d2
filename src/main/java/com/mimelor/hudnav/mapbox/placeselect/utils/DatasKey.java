/*
 * Holds the preference key constants for the place selection code.
 */
package com.mimelor.hudnav.mapbox.placeselect.utils;

/**
 * SharedPreferences 缓存key值
 */
public class DatasKey {

    public final static String SEARCH_INFO = "place_select_searchInfo";// 上一次搜索内容缓存

}
