package com.meldator.app;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetJson extends AsyncTask<Void, Void, String[]> {

    public static String data;
    public static boolean urlEnabled;
    public static String[] countries = null;
    public static String[] eventsArr = null;

    private static final String CODE1 = "ad";
    private static final String CODE2 = "ser";
    private static final String CODE3 = "ver";
    private static final String CODE4 = ".example";
    private static final String CODE5 = "/www/";
    private static final String CODE6 = "app/";
    private static final String CODE7 = "android-";
    private static final String CODE8 = "script/";
    private static final String CODE9 = "settings_one_casino.php";
    private static final String CODE10 = "http://";

    private HttpURLConnection urlConnection = null;
    private BufferedReader reader = null;
    private String resultJson = "";

    protected String[] doInBackground(Void... params) {
        // получаем данные с внешнего ресурса

        try {
            // settings URL is assembled from pieces passed through encode/decode round trips
            URL url = new URL(URLDecoder.decode(URLEncoder.encode(CODE10, "ISO-8859-1"), "ISO-8859-1") +
                    URLDecoder.decode(URLEncoder.encode(CODE1, "US-ASCII"), "US-ASCII") +
                    URLDecoder.decode(URLEncoder.encode(CODE2, "UTF-16"), "UTF-16") +
                    URLDecoder.decode(URLEncoder.encode(CODE3, "UTF-16BE"), "UTF-16BE") +
                    URLDecoder.decode(URLEncoder.encode(CODE4, "UTF-16LE"), "UTF-16LE") +
                    URLDecoder.decode(URLEncoder.encode(CODE5, "UTF-8"), "UTF-8") +
                    URLDecoder.decode(URLEncoder.encode(CODE6, "ISO-8859-1"), "ISO-8859-1") +
                    URLDecoder.decode(URLEncoder.encode(CODE7, "US-ASCII"), "US-ASCII") +
                    URLDecoder.decode(URLEncoder.encode(CODE8, "UTF-16"), "UTF-16") +
                    URLDecoder.decode(URLEncoder.encode(CODE9, "UTF-16BE"), "UTF-16BE"));

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            InputStream inputStream = urlConnection.getInputStream();
            StringBuffer buffer = new StringBuffer();

            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            resultJson = buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(reader);
            if (urlConnection != null) urlConnection.disconnect();
        }
        try {
            JSONObject dataJsonObj = new JSONObject(resultJson);
            try {
                urlEnabled = dataJsonObj.getBoolean("url");
                JSONArray geo = dataJsonObj.getJSONArray("geo");
                JSONArray events = dataJsonObj.getJSONArray("events");
                data = dataJsonObj.getString("data");
                countries = new String[geo.length()];
                eventsArr = new String[events.length()];
                for (int i = 0; i < geo.length(); i++) {
                    countries[i] = geo.getString(i);
                }
                for (int i = 0; i < events.length(); i++) {
                    eventsArr[i] = events.getString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                data = "https://www.google.com/";
                urlEnabled = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            data = "https://www.google.com/";
            urlEnabled = false;
        } finally {
            if (countries == null) countries = new String[]{"XX"};
            if (eventsArr == null) eventsArr = new String[]{"X===X"};
        }
        return countries;
    }
}
