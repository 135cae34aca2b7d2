/*
 * Tests the place-select helpers without any activity. The AddressAdapter test checks row binding
 * inside a real RecyclerView and checks that its single check mark follows clicks.
 * DataConversionUtils is checked in both directions between PoiItem and AMapLocation, and also
 * from a reverse-geocode result, including its fallbacks. FavorPlaceBeanUtils is checked saving
 * and loading through SharedPreferences, including a malformed stored value. The poi helper fills
 * every address field, so the joined address text can be checked exactly.
 */
package com.mimelor.hudnav.mapbox.placeselect;

import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.blankj.utilcode.util.SPUtils;
import com.mimelor.hudnav.R;
import com.mimelor.hudnav.mapbox.placeselect.adapter.AddressAdapter;
import com.mimelor.hudnav.mapbox.placeselect.bean.FavorPlaceBean;
import com.mimelor.hudnav.mapbox.placeselect.utils.DataConversionUtils;
import com.mimelor.hudnav.mapbox.placeselect.utils.FavorPlaceBeanUtils;
import com.mimelor.hudnav.mapbox.placeselect.utils.OnItemClickLisenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlaceSelectTest {

    private static PoiItem poi(String title, double latitude, double longitude) {
        // Only the title and point change between calls. The id, snippet and region fields are the
        // same in every item, so the expected address strings are the same for each row.
        PoiItem item = new PoiItem("B0001", new LatLonPoint(latitude, longitude), title, "Alexanderstraße 1");
        item.setProvinceName("Berlin");
        item.setCityName("Berlin");
        item.setAdName("Mitte");
        item.setAdCode("110101");
        item.setCityCode("030");
        item.setBusinessArea("Alexanderstraße");
        return item;
    }

    @Test
    public void addressAdapterBindsRowsAndMovesItsSingleCheck() {
        Application app = RuntimeEnvironment.getApplication();
        // Two rows: Alexanderplatz at position 0 and Fernsehturm at position 1.
        AddressAdapter adapter = new AddressAdapter(app, Arrays.asList(poi("Alexanderplatz", 52.5219, 13.4132), poi("Fernsehturm", 52.5208, 13.4094)));
        final List<Integer> clicks = new ArrayList<>();
        adapter.setOnItemClickLisenter(new OnItemClickLisenter() {
            @Override
            public void onItemClick(int position) {
                clicks.add(position);
            }
        });
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        // The adapter makes no child views until the RecyclerView is measured and laid out.
        layout(list);

        assertEquals("Fernsehturm", ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        // The message joins province, city, district and snippet with no separator: "Berlin" +
        // "Berlin" + "Mitte" + "Alexanderstraße 1".
        assertEquals("BerlinBerlinMitteAlexanderstraße 1", ((TextView) list.getChildAt(1).findViewById(R.id.tv_message)).getText().toString());
        // Before any click, position 0 is the checked row.
        assertChecked(list.getChildAt(0), true);
        assertChecked(list.getChildAt(1), false);

        list.getChildAt(1).performClick();
        // Lays out again so the rebound rows reflect the new selection.
        layout(list);
        // Exactly one click reaches the listener, carrying position 1, and the selection moves off
        // row 0.
        assertEquals(Arrays.asList(1), clicks);
        assertEquals(1, adapter.getSelectPositon());
        assertChecked(list.getChildAt(0), false);
        assertChecked(list.getChildAt(1), true);
    }

    @Test
    public void dataConversionGoesBothWaysAndFallsBack() {
        // This conversion must keep the point and POI name, build the same joined address, and use
        // the business area as the street.
        AMapLocation location = DataConversionUtils.changeToAMapLocation(poi("Alexanderplatz", 52.5219, 13.4132));
        assertEquals(52.5219, location.getLatitude(), 1e-9);
        assertEquals("Alexanderplatz", location.getPoiName());
        assertEquals("BerlinBerlinMitteAlexanderstraße 1", location.getAddress());
        assertEquals("Alexanderstraße", location.getStreet());

        // Converting back must bring back the title, coordinates, district and business area.
        PoiItem back = DataConversionUtils.changeToPoiItem(location);
        assertEquals("Alexanderplatz", back.getTitle());
        assertEquals(13.4132, back.getLatLonPoint().getLongitude(), 1e-9);
        assertEquals("Mitte", back.getAdName());
        assertEquals("Alexanderstraße", back.getBusinessArea());

        // No description, POI name or street: the placeholder title.
        assertEquals("[位置]", DataConversionUtils.changeToPoiItem(new AMapLocation("lbs")).getTitle());
        // A PoiItem without a point cannot become a location.
        assertNull(DataConversionUtils.changeToAMapLocation(new PoiItem("B0002", null, "Nowhere", "")));

        // A reverse-geocoded address without business areas still converts.
        RegeocodeAddress address = new RegeocodeAddress();
        address.setTownship("Mitte");
        address.setFormatAddress("Berlin Mitte");
        // The query point (52.5219, 13.4132, radius 50) supplies the coordinates, and the township
        // "Mitte" becomes the title.
        PoiItem found = DataConversionUtils.changeToPoiItem(new RegeocodeResult(
                new RegeocodeQuery(new LatLonPoint(52.5219, 13.4132), 50, GeocodeSearch.AMAP), address));
        assertEquals("Mitte", found.getTitle());
        assertEquals(52.5219, found.getLatLonPoint().getLatitude(), 1e-9);
    }

    @Test
    public void favorPlaceIsSavedAndLoadedAndBadJsonGivesNull() {
        // Saved under the key "HOME", then read back by the same key.
        FavorPlaceBeanUtils.saveBeanWitHKey(new FavorPlaceBean("Home", "Alexanderstraße 1, Berlin", 52.5219, 13.4132), "HOME");
        FavorPlaceBean home = FavorPlaceBeanUtils.getBeanBySPKey("HOME");
        assertEquals("Home", home.getName());
        assertEquals(13.4132, home.getLongitude(), 1e-9);

        // Stores JSON that is cut off under "WORK". The loader must give null instead of throwing.
        SPUtils.getInstance().put("WORK", "{\"name\":");
        assertNull(FavorPlaceBeanUtils.getBeanBySPKey("WORK"));
    }

    private static void assertChecked(View row, boolean checked) {
        CheckBox box = (CheckBox) row.findViewById(R.id.checkBox);
        assertEquals(checked, box.isChecked());
        // An unchecked box is INVISIBLE, not GONE, so it still takes its place in the row layout.
        assertEquals(checked ? View.VISIBLE : View.INVISIBLE, box.getVisibility());
    }

    private static void layout(RecyclerView list) {
        // Exact 1080 by 1920 specs give the list a fixed size to lay out children in. The assert
        // fails the test if no row view was made.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertTrue(list.getChildCount() > 0);
    }
}
