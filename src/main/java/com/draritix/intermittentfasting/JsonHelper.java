/*
 * Static helpers for org.json values: they build sample JSON text, parse JSON from strings, files
 * or an HTTP GET response, sort an array of objects by one key, and find an object's position by a
 * key's value. The string and file parsers log failures and return an empty object or array. The
 * URL readers instead return null when the download or the parse fails. Sorting and searching
 * compare each key's value as text, so numbers order by character and not by size.
 */
package com.draritix.intermittentfasting;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    private static final String TAG = "JsonParser.java";

    /**
     * Builds a fixed three-field sample object and returns its JSON text; if any put throws, the
     * stack trace is printed and an empty string is returned.
     */
    public static String testToJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", "id_value");
            obj.put("Number", "Number_value");
            obj.put("total", "total_value");
            obj.getString("id");
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Same sample as testToJson, but two objects with distinct values are wrapped in a JSON array
     * before serializing.
     */
    public static String testToJsonArray() {
        JSONArray array = new JSONArray();
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", "id_value");
            obj.put("Number", "Number_value");
            obj.put("total", "total_value");
            array.put(obj);

            JSONObject obj2 = new JSONObject();
            obj2.put("id", "id_value2");
            obj2.put("Number", "Number_value2");
            obj2.put("total", "total_value2");
            array.put(obj2);
            return array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Starts from an empty object so that malformed input yields an empty JSONObject rather than
     * null, and callers can use has/opt on the result without a null check.
     */
    public static JSONObject getJson(String json_str) {
        JSONObject jObj = new JSONObject();
        try {
            jObj = new JSONObject(json_str);
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing JSON Obj " + e.toString());
        }
        return jObj;
    }
    /**
     * Array counterpart of getJson: bad input is logged and an empty JSONArray comes back.
     */
    public static JSONArray getJsonArray(String json_str){
        JSONArray jArr = new JSONArray();
        try {
            jArr = new JSONArray(json_str);
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing JSON Array " + e.toString());
        }
        return jArr;
    }
    /**
     * Parses whatever text FileHelper.readFromFile returns; a parse failure leaves the empty
     * object in place.
     */
    public static JSONObject getJsonFromFile(String name) {
        JSONObject jObj = new JSONObject();
        try {
            jObj = new JSONObject( FileHelper.readFromFile(name));
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing JSON Obj " + e.toString());
        }
        return jObj;
    }
    public static JSONArray getJsonArrayFromFile(String name){
        JSONArray jArr = new JSONArray();
        try {
            jArr = new JSONArray(FileHelper.readFromFile(name));
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing JSON Array " + e.toString());
        }
        return jArr;
    }


    /**
     * Performs a blocking GET, so it must run off Android's main thread; there the connect call
     * throws NetworkOnMainThreadException, which the catch below only logs.
     */
    public static JSONObject getJsonFromUrl(String url) {
        InputStream iStream = null;
        String re = "";
        JSONObject jObj = null;

        try {
            URL object = new URL(url);
            HttpURLConnection con = (HttpURLConnection) object.openConnection();
            con.setRequestProperty("User-Agent", "");
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.connect();
            iStream = con.getInputStream();
            BufferedReader streamReader = new BufferedReader(new InputStreamReader(iStream));
            StringBuilder responseStrBuilder = new StringBuilder();
            String inputStr;
            // readLine strips line terminators, so each line gets a newline back; JSON treats it
            // as whitespace, so parsing is unaffected.
            while((inputStr = streamReader.readLine()) != null)
                responseStrBuilder.append(inputStr+"\n");
            re = responseStrBuilder.toString();
        } catch (Exception e) {
            Log.e(TAG, "Error converting result " + e.toString());
        }

        // If the download failed, re is still empty, the parse throws, and jObj stays null, so
        // unlike getJson this method can return null.
        try {
            jObj = new JSONObject(re);
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing data " + e.toString());
        }

        return jObj;
    }
    /**
     * Array twin of getJsonFromUrl, with the same null result whenever fetching or parsing fails.
     */
    public static JSONArray getJsonArrayFromUrl(String url) {

        InputStream iStream = null;
        String re = "";
        JSONArray jArr = null;

        try {
            URL object = new URL(url);
            HttpURLConnection con = (HttpURLConnection) object.openConnection();
            con.setRequestProperty("User-Agent", "");
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.connect();
            iStream = con.getInputStream();
            BufferedReader streamReader = new BufferedReader(new InputStreamReader(iStream));
            StringBuilder responseStrBuilder = new StringBuilder();
            String inputStr;
            while((inputStr = streamReader.readLine()) != null)
                responseStrBuilder.append(inputStr+"\n");
            re = responseStrBuilder.toString();
        } catch (Exception e) {
            Log.e(TAG, "Error converting result " + e.toString());
        }

        try {
            jArr = new JSONArray(re);
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing data " + e.toString());
        }

        return jArr;
    }


    /**
     * Returns the objects ordered ascending by the text of key, using a stable sort, so objects
     * with equal values keep their input order.
     */
    public static JSONArray jasonArrayOrderBy(JSONArray array, final String key) {
        List<JSONObject> jsonValues = new ArrayList<JSONObject>();
        try {
            // A non-object element makes getJSONObject throw, so the sort is skipped. The result
            // then holds only the elements before it, in input order.
            for (int i = 0; i < array.length(); i++) {
                jsonValues.add(array.getJSONObject(i));
            }
            Collections.sort(jsonValues, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject o1, JSONObject o2) {
                    String id1="";
                    String id2="";
                    try {
                        // A missing key reads as "", so the order stays consistent.
                        id1 = o1.optString(key);
                        id2 = o2.optString(key);
                    } catch ( Exception e){

                    }
                    // Text comparison: the values "10", "9" and "100" sort as "10", "100", "9".
                    return id1.compareTo(id2);
                }
            });
        } catch ( Exception e){

        }
        // The result is a new array; the input array's order is left as it was.
        return new JSONArray(jsonValues);
    }

    /**
     * Descending version of jasonArrayOrderBy with the same fallbacks; only the comparator
     * differs.
     */
    public static JSONArray jasonArrayOrderByDesc(JSONArray array, final String key) {
        List<JSONObject> jsonValues = new ArrayList<JSONObject>();
        try {
            for (int i = 0; i < array.length(); i++) {
                jsonValues.add(array.getJSONObject(i));
            }
            Collections.sort(jsonValues, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject o1, JSONObject o2) {
                    String id1="";
                    String id2="";
                    try {
                        id1 = o1.optString(key);
                        id2 = o2.optString(key);
                    } catch ( Exception e){

                    }
                    // Swapping the operands reverses the order; for example, "9" sorts before
                    // "10".
                    return id2.compareTo(id1);
                }
            });
        } catch ( Exception e){

        }
        return new JSONArray(jsonValues);
    }

    /**
     * Gathers the key's value from each element in order and returns the index of the first one
     * equal to value, or -1.
     */
    public static int findIndex(JSONArray array, String key, String value){
        List<String> vals = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                // getString throws when an element lacks key, which ends collection there; matches
                // after that element are then never found and the result is -1.
                vals.add(array.getJSONObject(i).getString(key));
            }
        } catch ( Exception e){

        }
        return vals.indexOf(value);
    }
}
