/*
 * Stores and reads one FavorPlaceBean per preference key, as a Gson JSON string in the default
 * SPUtils store. Saving and then reading with the same key returns an equal bean.
 */
package com.mimelor.hudnav.mapbox.placeselect.utils;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.mimelor.hudnav.mapbox.placeselect.bean.FavorPlaceBean;

/**
 * 根据key 获取或写入收藏地址
 */
public class FavorPlaceBeanUtils {

    /**
     * 根据key获取写入的位置
     */
    public static FavorPlaceBean getBeanBySPKey(String key) {
        String json = SPUtils.getInstance().getString(key);
        FavorPlaceBean place = null;
        try {
            // Unparsable JSON is caught and turned into null, so callers must always handle a null
            // result.
            place = new Gson().fromJson(json, FavorPlaceBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            place = null;
        }
        return place;
    }

    /**
     * 根据key写入一个位置
     */
    public static void saveBeanWitHKey(FavorPlaceBean favorPlaceBean, String key) {
        String json = new Gson().toJson(favorPlaceBean);
        // Writing to the same key again overwrites the previous favourite.
        SPUtils.getInstance().put(key, json);
    }
}
