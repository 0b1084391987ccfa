// Stand-in for the aggregation host's IExitListener (outside code, not served by any registry).
package com.soul.sdk.plugin.user;

import java.util.Map;

public interface IExitListener {
    void onExit(Map<String, String> pParams);
}
