/*
 * Callback that passes the index of a clicked list row to its owner.
 */
package com.mimelor.hudnav.mapbox.placeselect.utils;

public interface OnItemClickLisenter {

    /**
     * 列表点击回调
     */
    void onItemClick(int position);

}
