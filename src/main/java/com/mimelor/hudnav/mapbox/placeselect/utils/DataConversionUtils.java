/*
 * Converts between AMap's location, reverse-geocode and PoiItem types, so a located point or a
 * geocoded point can join a list of PoiItems, and a chosen PoiItem can be passed on as a location.
 * Each method returns null for null input, and also when any step throws; in that case it prints
 * the stack trace first. Titles fall back through several name fields to a fixed placeholder
 * string, so a non-null PoiItem result always has a non-empty title.
 */
package com.mimelor.hudnav.mapbox.placeselect.utils;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.RegeocodeResult;

public class DataConversionUtils {

    /**
     * AMapLocation 转 PoiItem
     */
    public static PoiItem changeToPoiItem(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            try {
                // Title order: description, then POI name, then street, then the placeholder.
                String title = aMapLocation.getDescription();
                if (TextUtils.isEmpty(title)) {
                    title = aMapLocation.getPoiName();
                }
                if (TextUtils.isEmpty(title)) {
                    title = aMapLocation.getStreet();
                }
                if (TextUtils.isEmpty(title)) {
                    title = "[位置]";
                }
                // The building id becomes the POI id, and the full address becomes the snippet.
                PoiItem item = new PoiItem(aMapLocation.getBuildingId(), new LatLonPoint(aMapLocation.getLatitude(),
                        aMapLocation.getLongitude()), title, aMapLocation.getAddress());
                item.setAdCode(aMapLocation.getAdCode());
                item.setAdName(aMapLocation.getDistrict());
                // The street is stored as the business area; changeToAMapLocation reads it back as
                // the street, so it survives a round trip.
                item.setBusinessArea(aMapLocation.getStreet());
                item.setCityCode(aMapLocation.getCityCode());
                item.setCityName(aMapLocation.getCity());
                item.setProvinceName(aMapLocation.getProvince());
                return item;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * PoiItem 转 AMapLocation
     */
    public static AMapLocation changeToAMapLocation(PoiItem poiItem) {
        if (poiItem != null) {
            try {
                // The provider name given here is a fixed string and is not taken from the
                // PoiItem.
                AMapLocation aMapLocation = new AMapLocation("lbs");
                aMapLocation.setAdCode(poiItem.getAdCode());
                // The address is rebuilt from province, city, district and snippet with no
                // separators.
                aMapLocation.setAddress(poiItem.getProvinceName() + poiItem.getCityName() + poiItem.getAdName()
                        + poiItem.getSnippet());
                aMapLocation.setCity(poiItem.getCityName());
                aMapLocation.setCityCode(poiItem.getCityCode());
                aMapLocation.setDistrict(poiItem.getAdName());
                // A PoiItem without a LatLonPoint throws here; the exception is caught and the
                // method returns null.
                aMapLocation.setLatitude(poiItem.getLatLonPoint().getLatitude());
                aMapLocation.setLongitude(poiItem.getLatLonPoint().getLongitude());
                // The title becomes the POI name, so converting this location back picks it as the
                // title whenever the description is empty.
                aMapLocation.setPoiName(poiItem.getTitle());
                aMapLocation.setProvince(poiItem.getProvinceName());
                aMapLocation.setStreet(poiItem.getBusinessArea());
                return aMapLocation;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * RegeocodeResult 解析成 PoiItem
     */
    public static PoiItem changeToPoiItem(RegeocodeResult result) {
        if (result != null) {
            try {
                // Title order: building, then neighborhood, then township, then the placeholder; a
                // null address object throws and yields null.
                String title = result.getRegeocodeAddress().getBuilding();
                if (TextUtils.isEmpty(title)) {
                    title = result.getRegeocodeAddress().getNeighborhood();
                }

                if (TextUtils.isEmpty(title)) {
                    title = result.getRegeocodeAddress().getTownship();
                }

                if (TextUtils.isEmpty(title)) {
                    title = "[位置]";
                }

                // Coordinates come from the original query point, not from the address, and the
                // building name doubles as the POI id even when it is empty.
                PoiItem item = new PoiItem(result.getRegeocodeAddress().getBuilding(), result.getRegeocodeQuery().getPoint(), title,
                        result.getRegeocodeAddress().getFormatAddress());
                item.setAdCode(result.getRegeocodeAddress().getAdCode());
                item.setAdName(result.getRegeocodeAddress().getDistrict());
                // The first business area, if the address has any.
                if (!result.getRegeocodeAddress().getBusinessAreas().isEmpty()) {
                    item.setBusinessArea(result.getRegeocodeAddress().getBusinessAreas().get(0).getName());
                }
                // When no business area exists, that field is simply left unset.
                item.setCityCode(result.getRegeocodeAddress().getCityCode());
                item.setCityName(result.getRegeocodeAddress().getCity());
                item.setProvinceName(result.getRegeocodeAddress().getProvince());
                return item;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }
}
