/*
 * Stand-in for the Wear data layer's MessageEvent: one message as a node receives it.
 */
package com.google.android.gms.wearable;

public final class MessageEvent {
    private final String mPath;
    private final byte[] mData;
    private final String mSourceNodeId;

    public MessageEvent(String path, byte[] data, String sourceNodeId) {
        mPath = path;
        mData = data;
        mSourceNodeId = sourceNodeId;
    }

    public String getPath() {
        return mPath;
    }

    public byte[] getData() {
        return mData;
    }
}
