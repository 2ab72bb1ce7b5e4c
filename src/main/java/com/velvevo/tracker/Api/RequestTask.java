/*
 * Runs one encrypted POST off the UI thread and broadcasts the reply. doInBackground takes the
 * plaintext JSON and a path, request encrypts the JSON into a hex "token" form field and posts it,
 * and onPostExecute wraps the body with this task's tag in an AsyncCallback_event on the default
 * EventBus. Cookies are kept per host in AppState.cookiesByHost, so a session cookie set during
 * one task is sent by later ones.
 */
package com.velvevo.tracker.Api;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.os.AsyncTask;

import com.velvevo.tracker.Events.AsyncCallback_event;
import com.velvevo.tracker.Utils.AesEncryptor;
import com.velvevo.tracker.Utils.AppState;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RequestTask extends AsyncTask {
    /**
     * Copied into every result event so each subscriber can pick out its own replies on the shared
     * bus.
     */
    private String tag;
    private AesEncryptor cipher;

    public RequestTask(String tag) {
        this.tag = tag;
        this.cipher = new AesEncryptor();
    }

    //this method main task. Any failure gives "", which the callers read as no answer.
    protected String request(String... params){
        String message = "";
        String encryptString = null;

        try {
            encryptString = AesEncryptor.toHex(cipher.encrypt(params[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failed encryption skips the network call and leaves message as "".
        if(encryptString != null) {

            OkHttpClient client = new OkHttpClient.Builder()
                    .cookieJar(new CookieJar() {
                        @Override
                        public List<Cookie> loadForRequest(HttpUrl url) {
                            // The jar is shared across tasks through AppState; a host with no
                            // stored cookies gets an empty list rather than null.
                            List<Cookie> cookies = AppState.cookiesByHost.get(url.host());
                            return cookies != null ? cookies : new ArrayList<Cookie>();
                        }

                        @Override
                        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                            // Each response replaces the whole cookie list stored for its host.
                            AppState.cookiesByHost.put(url.host(), cookies);
                        }
                    })
                    .build();

            FormBody formBody = new FormBody.Builder()
                    .add("token", encryptString)
                    .build();

            Request request = new Request.Builder()
                    .url("https://tracker-app.example/Tracker/" + params[1])
                    .post(formBody)
                    .build();

            try {
                Response server_response = client.newCall(request).execute();
                message = server_response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return message;
    }

    protected void deliverResult(String message) {
        super.onPostExecute(message);

        EventBus.getDefault().post(new AsyncCallback_event(message, tag));
    }

    protected void updateProgress(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Expects exactly two Strings: the JSON payload, then the path appended to the base URL,
        // e.g. "Settings/userTypeUpdate".
        return request((String) params[0], (String) params[1]);
    }

    @Override
    protected void onPostExecute(Object message) {
        deliverResult((String )message);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateProgress((Void[]) values);
    }
}
