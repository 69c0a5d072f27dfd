/*
 * The query's type is ignored, onPoiItemSearched is never called, and all filtering and paging run
 * on the caller's thread before the result is posted, unlike AMap's searchPOIAsyn, which searches
 * in the background.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for AMap search's PoiSearch: searches the places of the data file /amap/pois.json
 * (stubs/resources) instead of AMap's servers. A place matches when the keyword is empty or part
 * of its name or address, and, with a bound, when it lies within the radius of the bound's centre
 * (nearest first if asked), otherwise when it is in the query's city. The requested page (from 1)
 * comes to onPoiSearched on the main looper with code 1000.
 */
public class PoiSearch {

    private static Place[] places;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {

        private String keyword;
        private String type;
        private String city;
        private int pageSize = 20;
        private int pageNum = 1;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {

        private LatLonPoint center;
        private int radius;
        private boolean distanceSort;

        public SearchBound(LatLonPoint center, int radius, boolean isDistanceSort) {
            this.center = center;
            this.radius = radius;
            this.distanceSort = isDistanceSort;
        }
    }

    /**
     * 数据文件中的一个地点
     */
    private static class Place {
        String name;
        String address;
        String city;
        double latitude;
        double longitude;
    }

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final Query q = query;
        final PoiResult result = new PoiResult(q, search(q));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, 1000);
                }
            }
        });
    }

    private ArrayList<PoiItem> search(Query q) {
        String keyword = q.keyword == null ? "" : q.keyword.trim().toLowerCase();
        List<Place> found = new ArrayList<>();
        for (Place place : places()) {
            if (!keyword.isEmpty() && !place.name.toLowerCase().contains(keyword)
                    && !place.address.toLowerCase().contains(keyword)) {
                continue;
            }
            if (bound != null) {
                if (distanceTo(place) > bound.radius) {
                    continue;
                }
            } else if (q.city != null && !q.city.isEmpty() && !place.city.contains(q.city) && !q.city.contains(place.city)) {
                continue;
            }
            found.add(place);
        }
        if (bound != null && bound.distanceSort) {
            Collections.sort(found, new Comparator<Place>() {
                @Override
                public int compare(Place a, Place b) {
                    return Double.compare(distanceTo(a), distanceTo(b));
                }
            });
        }
        ArrayList<PoiItem> page = new ArrayList<>();
        // Page 2 of size 20 takes found[20..39]; a page number below 1 clamps to the first page.
        int from = Math.max(0, (q.pageNum - 1) * q.pageSize);
        for (int i = from; i < found.size() && i < from + q.pageSize; i++) {
            Place place = found.get(i);
            page.add(new PoiItem(place.name, place.address, place.city, new LatLonPoint(place.latitude, place.longitude)));
        }
        return page;
    }

    private static synchronized Place[] places() {
        if (places == null) {
            try (Reader reader = new InputStreamReader(PoiSearch.class.getResourceAsStream("/amap/pois.json"), StandardCharsets.UTF_8)) {
                // A missing or unparsable file leaves zero places, so every search still reports
                // code 1000 with an empty page.
                places = new Gson().fromJson(reader, Place[].class);
            } catch (Exception e) {
                places = new Place[0];
            }
        }
        return places;
    }

    /**
     * 到搜索中心的距离（米）
     */
    private double distanceTo(Place place) {
        double lat1 = bound.center.getLatitude();
        double lon1 = bound.center.getLongitude();
        double lat2 = place.latitude;
        double lon2 = place.longitude;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
