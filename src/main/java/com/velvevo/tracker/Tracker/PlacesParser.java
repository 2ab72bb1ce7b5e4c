package com.velvevo.tracker.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a Places JSON response into maps keyed place_name, vicinity, lat, lng and reference.
 * Coordinates are kept as strings.
 */
public class PlacesParser {

    /** Receives a Places response string and returns a list */
    public List<HashMap<String, String>> parseResponse(String responseJson){
        // Stays null when the response is not JSON or has no "results" array. parsePlaces then
        // returns an empty list.
        JSONArray jPlaces = null;
        try{
            JSONObject jObject = new JSONObject(responseJson);

            jPlaces = jObject.getJSONArray("results");

        }catch(JSONException e){
            e.printStackTrace();
        }
        return parsePlaces(jPlaces);
    }



    /** Parsing the Places JSON array */
    private List<HashMap<String, String>> parsePlaces(JSONArray jPlaces){

        // No results could be read from the response
        if (jPlaces == null){
            return new ArrayList<HashMap<String, String>>();
        }

        int placesCount = jPlaces.length();
        List<HashMap<String, String>> placesList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> place = null;

        /** Taking each place, parses and adds to list object */
        for(int i=0; i<placesCount;i++){
            // An entry that throws JSONException is logged and skipped, so the list can be shorter
            // than "results".
            try {
                /** Call parsePlace with place JSON object to parse the place */
                place = parsePlace((JSONObject)jPlaces.get(i));
                placesList.add(place);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return placesList;
    }


    /** Parsing the Place JSON object */
    private HashMap<String, String> parsePlace(JSONObject jPlace){
        HashMap<String, String> place = new HashMap<String, String>();
        // A missing or null name or vicinity falls back to "-NA-".
        String placeName = "-NA-";
        String vicinity  = "-NA-";
        String latitude  = "";
        String longitude = "";
        String reference = "";

        try {
            // Extracting Place name, if available
            if(!jPlace.isNull("name")){
                placeName = jPlace.getString("name");
            }

            // Extracting Place Vicinity, if available
            if(!jPlace.isNull("vicinity")){
                vicinity = jPlace.getString("vicinity");
            }

            // The puts below run only after every read succeeds. If geometry, location or
            // reference is missing, the map comes back empty rather than partly filled.
            latitude    = jPlace.getJSONObject("geometry").getJSONObject("location").getString("lat");
            longitude   = jPlace.getJSONObject("geometry").getJSONObject("location").getString("lng");
            reference   = jPlace.getString("reference");

            place.put("place_name", placeName);
            place.put("vicinity", vicinity);
            place.put("lat", latitude);
            place.put("lng", longitude);
            place.put("reference", reference);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return place;
    }
}
