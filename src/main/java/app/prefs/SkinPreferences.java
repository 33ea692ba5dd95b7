/*
 * Keeps skin settings in an app-private SharedPreferences file: getters return stored values or
 * fixed defaults, and favourites are stored as a JSON string through Gson. Writes go through
 * beginEdit, which creates the editor that saveFavourites fills and then commits.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class SkinPreferences {

    public Gson gson = new Gson();// Making new Gson Object

    public SharedPreferences prefs;

    public SharedPreferences.Editor editor;

    public SkinPreferences(Context context) {

        prefs = context.getSharedPreferences("SkinsBoysPreferenceData", Context.MODE_PRIVATE);
    }

    public void beginEdit() {
        // Each call replaces the shared editor field.
        editor = prefs.edit();
    }

    public String getSkinType() {
        return prefs.getString("SprTyp", "Z");
    }

    public long getSetCount() {
        return prefs.getLong("SetCount", 18);
    }

    public long getTotalSkins() {
        return prefs.getLong("TotalSkins", 3690);
    }

    public long getUpdateCatch() {
        return prefs.getLong("UpdateCatch", 1);
    }

    public HashMap<String, String> getFavourites() {

        // Default value for HashMap
        HashMap<String, String> defValue = new HashMap<String, String>();
        // When the key is missing, the default is an empty HashMap's text, "{}", which Gson parses
        // as an empty map.
        String json = prefs.getString("HashMapFavourite", "" + defValue);

        if (json == null) {
            defValue = new HashMap<String, String>();
        }

        // To convert JSON string to Java object
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        HashMap<String, String> value = gson.fromJson(json, type);

        return value;
    }

    public void saveFavourites(HashMap<String, String> val) {

        beginEdit();

        // Convert java object to JSON format,and returned as JSON formatted string
        editor.putString("HashMapFavourite", gson.toJson(val));
        // commit writes synchronously, unlike apply.
        editor.commit();
    }

}
