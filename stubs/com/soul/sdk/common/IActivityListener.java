// Stand-in for the aggregation host's activity listener interface (outside code, not served by any registry).
package com.soul.sdk.common;

import android.content.Intent;

public interface IActivityListener {
    void onStart();
    void onRestart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
    void onNewIntent(Intent intent);
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
