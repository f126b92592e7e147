/*
 * Stand-in for the Wear data layer's DataMap: typed values under string keys, serialised to bytes
 * and back.
 */
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class DataMap {
    private HashMap<String, Serializable> mMap = new HashMap<String, Serializable>();

    public boolean containsKey(String key) {
        return mMap.containsKey(key);
    }

    public void putFloat(String key, float value) {
        mMap.put(key, value);
    }

    public float getFloat(String key) {
        Float value = (Float) mMap.get(key);
        return value == null ? 0f : value;
    }

    public void putLongArray(String key, long[] value) {
        mMap.put(key, value);
    }

    public long[] getLongArray(String key) {
        return (long[]) mMap.get(key);
    }

    public void putIntegerArrayList(String key, ArrayList<Integer> value) {
        mMap.put(key, new ArrayList<Integer>(value));
    }

    @SuppressWarnings("unchecked")
    public ArrayList<Integer> getIntegerArrayList(String key) {
        return (ArrayList<Integer>) mMap.get(key);
    }

    public void putByteArray(String key, byte[] value) {
        mMap.put(key, value);
    }

    public byte[] getByteArray(String key) {
        return (byte[]) mMap.get(key);
    }

    /**
     * Writes Java object serialization, not the encoding Play services uses, so bytes from the
     * real DataMap cannot be read by fromByteArray here.
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(mMap);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    @SuppressWarnings("unchecked")
    public static DataMap fromByteArray(byte[] bytes) {
        DataMap dataMap = new DataMap();
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            dataMap.mMap = (HashMap<String, Serializable>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("not a DataMap", e);
        }
        return dataMap;
    }
}
