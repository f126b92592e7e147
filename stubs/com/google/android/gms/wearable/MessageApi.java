/*
 * Stand-in for the Wear data layer's MessageApi. Each listener added is a node of its own; a
 * message sent to a node reaches its listener on the main thread, as it would on the watch.
 */
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MessageApi {
    private static final String LOCAL_NODE_ID = "local";

    private final Map<String, MessageListener> mListeners = new LinkedHashMap<String, MessageListener>();
    private int mNextNode = 1;

    MessageApi() {
    }

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    /**
     * The client is ignored here, and each call adds a new node id, so one listener added twice
     * gets two nodes, unlike the data layer, where nodes are devices.
     */
    public synchronized void addListener(GoogleApiClient client, MessageListener listener) {
        mListeners.put("node-" + mNextNode++, listener);
    }

    public synchronized void removeListener(GoogleApiClient client, MessageListener listener) {
        mListeners.values().remove(listener);
    }

    synchronized List<Node> getNodes() {
        List<Node> nodes = new ArrayList<Node>();
        for (String id : mListeners.keySet()) {
            nodes.add(new Node(id));
        }
        return nodes;
    }

    public synchronized PendingResult<Status> sendMessage(GoogleApiClient client, String nodeId, final String path, final byte[] data) {
        final MessageListener listener = mListeners.get(nodeId);
        if (listener == null) return new PendingResult<Status>(new Status(false));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The source node id is fixed here, whereas the data layer gives the sender's.
                listener.onMessageReceived(new MessageEvent(path, data, LOCAL_NODE_ID));
            }
        });
        return new PendingResult<Status>(new Status(true));
    }
}
