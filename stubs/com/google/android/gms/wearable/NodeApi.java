/*
 * Stand-in for the Wear data layer's NodeApi: the connected nodes are the message listeners of
 * this process.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;

public final class NodeApi {
    NodeApi() {
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult(Wearable.MessageApi.getNodes()));
    }

    public static final class GetConnectedNodesResult {
        private final List<Node> mNodes;

        GetConnectedNodesResult(List<Node> nodes) {
            mNodes = nodes;
        }

        /**
         * Always success in this stub, whereas the data layer reports how the call went.
         */
        public Status getStatus() {
            return new Status(true);
        }

        public List<Node> getNodes() {
            return mNodes;
        }
    }
}
