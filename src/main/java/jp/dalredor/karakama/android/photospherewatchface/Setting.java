/*
 * Wraps the default SharedPreferences, with keys given as string resource IDs that are resolved
 * through the application context. Lists of Integer or Long are stored as one comma-joined string
 * and parsed back by splitting on commas. A null or empty list is written as null, which reads
 * back as an empty list. Each setter commits synchronously and returns whether the write
 * succeeded.
 */
package jp.dalredor.karakama.android.photospherewatchface;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class Setting {

    private Context mContext;
    private SharedPreferences settings;

    public Setting(Context ctx) {
        mContext = ctx.getApplicationContext();
        settings = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /**
     * Joins the elements with commas and no spaces, so [3, 10, 7] is stored as "3,10,7".
     */
    public boolean setStringIntegerArray(int str, ArrayList<Integer> array) {
        String set = null;
        if (array != null){
            final int size = array.size();
            if (size != 0){
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < size; i++) {
                    if(i == 0){
                        sb.append(array.get(i));
                    } else {
                        sb.append(",");
                        sb.append(array.get(i));
                    }
                }
                set = sb.toString();
            }
        }
        // SharedPreferences treats putString with a null value as removing the key, so a later
        // getString falls back to its null default.
        return settings.edit().putString(mContext.getResources().getString(str), set).commit();
    }

    public boolean setStringLongArray(int str, ArrayList<Long> array) {
        String set = null;
        if (array != null){
            final int size = array.size();
            if (size != 0){
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < size; i++) {
                    if(i == 0){
                        sb.append(array.get(i));
                    } else {
                        sb.append(",");
                        sb.append(array.get(i));
                    }
                }
                set = sb.toString();
            }
        }
        return settings.edit().putString(mContext.getResources().getString(str), set).commit();
    }

    public boolean setString(int str, String set) {
        return settings.edit().putString(mContext.getResources().getString(str), set).commit();
    }

    public boolean setBoolean(int str, boolean set) {
        return settings.edit().putBoolean(mContext.getResources().getString(str), set).commit();
    }

    /**
     * Returns null when the key was never written or was cleared by a null or empty list.
     */
    public String getString(int str) {
        return settings.getString(mContext.getResources().getString(str),null);
    }

    public ArrayList<Long> getLongArrayFromString(int str) {
        ArrayList<Long> array = new ArrayList<Long>();
        final String read = getString(str);
        if (read != null){
            // A single stored value such as "5" gives [5]; a segment that is not a number makes
            // valueOf throw NumberFormatException.
            final String arrayString[] = read.split(",");
            for (int i = 0, size = arrayString.length; i < size; i++) {
                array.add(Long.valueOf(arrayString[i]));
            }
        }
        return array;
    }

    public ArrayList<Integer> getIntegerArrayFromString(int str) {
        ArrayList<Integer> array = new ArrayList<Integer>();
        final String read = getString(str);
        if (read != null){
            final String arrayString[] = read.split(",");
            for (int i = 0, size = arrayString.length; i < size; i++) {
                array.add(Integer.valueOf(arrayString[i]));
            }
        }
        return array;
    }

    public boolean getBoolean(int str) {
        // A key that was never written reads as true.
        return settings.getBoolean(mContext.getResources().getString(str),true);
    }

}
