/*
 * Downloads a URL off the main thread and hands the parsed places back over EventBus.
 * doInBackground fetches params[0] through UrlFetcher; onPostExecute runs on the main thread,
 * parses the text with PlacesParser and posts the list in a PlacesListCallback_event.
 */
package com.velvevo.tracker.Tracker;

import android.os.AsyncTask;

import com.velvevo.tracker.Events.PlacesListCallback_event;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PlacesTask extends AsyncTask<Object, Integer, String> {
    String result = "";
    String url;
    /**
     * Must equal Tracker_nearby_ac's own tag, since that activity ignores place lists carrying any
     * other tag.
     */
    private String tag = "Tracker_nearby_ac";
    @Override
    protected String doInBackground(Object... params) {
        try {
            url = (String) params[0];
            UrlFetcher urlFetcher = new UrlFetcher();
            result = urlFetcher.fetchUrl(url);
        }catch(Exception e){
            e.printStackTrace();
        }
        // After a fetch failure, result stays "", which PlacesParser turns into an empty list.
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        PlacesParser placeJsonParser = new PlacesParser();
        List<HashMap<String, String>> nearbyPlacesList = placeJsonParser.parseResponse(result);
        EventBus.getDefault().post(new PlacesListCallback_event(nearbyPlacesList,tag));
    }
}
