// Stand-in for the aggregation host's ActivityListenerAdapter (outside code, not served by any registry): empty lifecycle hooks that listeners override.
package com.soul.sdk.common;

import android.content.Intent;

public class ActivityListenerAdapter implements IActivityListener {
    public void onStart() {}
    public void onRestart() {}
    public void onResume() {}
    public void onPause() {}
    public void onStop() {}
    public void onDestroy() {}
    public void onNewIntent(Intent intent) {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
