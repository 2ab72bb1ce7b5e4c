/*
 * Fetches the body of a URL as one string over HttpURLConnection with its default request
 * settings. Any failure inside the try is printed and yields "", since data is assigned only after
 * the whole body is read; closing the stream in finally can still throw the declared IOException.
 */
package com.velvevo.tracker.Tracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlFetcher {
    public String fetchUrl(String strUrl) throws IOException{
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try{
            URL url = new URL(strUrl);

            /** Creating an http connection to communicate with url */
            urlConnection = (HttpURLConnection) url.openConnection();

            /** Connecting to url */
            urlConnection.connect();

            /** Reading data from url */
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb  = new StringBuffer();

            String line = "";
            // readLine drops line breaks, so a body "a\nb" comes back as "ab".
            while( ( line = br.readLine())  != null){
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if (iStream != null){
                iStream.close();
            }
            if (urlConnection != null){
                urlConnection.disconnect();
            }
        }

        return data;
    }
}
