// Stand-in for the aggregation host's IOrderCallback (outside code, not served by any registry).
package com.soul.sdk.game.order;

public interface IOrderCallback {
    void onCallback(boolean isSucc);
}
