/*
 * Parses the bundled LocList.xml asset into countries, states and city names and caches the result
 * in a static list. Pull-parser events drive the build. A CountryRegion start tag creates a
 * country holding the current state list, and each State start tag adds a state to that list
 * holding the current city-name list, which City tags then fill. The matching end tags swap in
 * fresh lists so the next parent starts empty. loadAsync runs loadCountries on a new thread so the
 * cache is filled early.
 */
package com.albetec.travel.util;

import android.content.Context;
import android.util.Log;

import com.albetec.travel.model.local.LCity;
import com.albetec.travel.model.local.LCountry;
import com.albetec.travel.model.local.LState;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LocalMapLoader {
    /**
     * Filled only after a complete parse, so it is either empty or holds the whole result.
     */
    private static final List<LCountry> countries = new ArrayList<LCountry>();

    /**
     * Warms the cache on a background thread. Loading is synchronized, so a concurrent call
     * waits for this parse and then reuses the cached list.
     */
    public static void loadAsync(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadCountries(context);
            }
        }).start();
    }

    public static synchronized List<LCountry> loadCountries(Context context) {
        // The list is never null, so only emptiness decides a cache hit. A failed parse leaves it
        // empty, so the next call parses again.
        if (countries != null && countries.size() != 0) {
            return countries;
        }

        InputStream is = null;
        try {
            is = context.getResources().getAssets().open("LocList.xml");

            //由XmlPullParserFactory创建一个XmlPullParser实例
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(is, "utf-8");
            int eventType = parser.getEventType();

            // Results collect locally and reach the cache only at the end, so an exception partway
            // leaves the cache untouched.
            List<LCountry> _countries = new ArrayList<>();
            List<LState> states = new ArrayList<LState>();
            List<LCity> cities = new ArrayList<>();
            List<String> stateCities = new ArrayList<String>();

            // The counters run across the whole document, so ids are 1-based positions in document
            // order, not per parent. For example, the first state of the second country gets id 3
            // if the first country had two.
            Long counterCountry = 0L;
            Long counterState = 0L;
            Long counterCity = 0L;
            //顺序用来跟踪目前所属的父元素
            String parentState = "";
            String parentCountryid = "";
            String parentCountryName = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {

                // getName is null for text events. The fresh objects made here are replaced before
                // any branch stores one.
                String regionName = parser.getName();
                LCountry region = new LCountry();
                LCity staion = new LCity();
                LState state = new LState();

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:
                        //CountryRegion
                        if ("CountryRegion".equals(regionName)) {
                            if (parser.getAttributeCount() > 0) {
                                region = new LCountry();
                                // Attributes are read by position: index 0 is the name and the
                                // optional index 1 is the id. A CountryRegion with no attributes
                                // adds no country.
                                parentCountryName = parser.getAttributeValue(0);
                                region.setCountryName(parentCountryName);
                                counterCountry = counterCountry + 1;
                                if(parser.getAttributeCount() > 1){
                                    parentCountryid = parser.getAttributeValue(1);
                                    region.setCountryId(parentCountryid);
                                }
                                // The list is attached now and filled later, since State start
                                // tags come after their CountryRegion start tag.
                                region.setStates(states);
                                region.setId(counterCountry);
                                _countries.add(region);
                            }
                        }
                        //State
                        else if ("State".equals(regionName)) {
                            if (parser.getAttributeCount() > 0) {
                                state = new LState();
                                state.setStateName(parser.getAttributeValue(0));
                                state.setCountryId(parentCountryid);
                                counterState = counterState + 1;
                                if(parser.getAttributeCount() > 1){
                                    parentState = parser.getAttributeValue(1);
                                    state.setStateId(parentState);
                                }
                            }else{
                                // A State without attributes takes the country's name and id as
                                // its own, and its cities then get the country id as their state
                                // id.
                                state = new LState();
                                counterState = counterState + 1;
                                state.setStateId(parentCountryid);
                                state.setStateName(parentCountryName );
                                state.setCountryId( parentCountryid );
                                parentState = parentCountryid;
                            }
                            // City names are appended to stateCities until the State end tag
                            // replaces it with a new list.
                            state.setCities(stateCities);
                            state.setId(counterState);
                            states.add(state);
                        }
                        //City
                        else if ("City".equals(regionName)) {
                            if (parser.getAttributeCount() > 0) {
                                staion = new LCity();
                                counterCity = counterCity + 1;
                                String cityName = parser.getAttributeValue(0);
                                staion.setCityName(cityName);
                                staion.setStateId(parentState);
                                staion.setCountryId(parentCountryid);
                                if(parser.getAttributeCount() > 1){
                                    String cityID = parser.getAttributeValue(1);
                                    staion.setCityId(cityID);
                                }
                                staion.setId(counterCity);
                                cities.add(staion);
                                // Only the name goes into the state; the LCity objects carry the
                                // ids.
                                stateCities.add(cityName);
                            }
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        if ("City".equals(regionName)) {

                        } else if ("State".equals(regionName)) {
                            // A new list here keeps each state's cities separate; reusing one list
                            // would let every state share all the names.
                            stateCities = new ArrayList<String>();
                            parentState = "";
                        } else if ("CountryRegion".equals(regionName)) {
                            states = new ArrayList<LState>();
                            parentCountryid = "";
                            parentCountryName = "";
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
            countries.addAll(_countries);
            Log.d("解析地图数据", "解析本地地图数据");
            // The first successful call returns the local list; later calls return the cached
            // list, which holds the same elements.
            return _countries;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Any failure yields a new empty list, after the stream has been closed in finally.
        return new ArrayList<LCountry>();
    }
}
