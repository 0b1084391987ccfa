// Stand-in for the aggregation host's RecordAgent (outside code, not served by any registry): the host's per-install audit id.
package com.soul.record;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class RecordAgent {
    /** Made once per install and kept in the SharedPreferences "soul_record". */
    public static synchronized String getAuit(Context context) {
        SharedPreferences sp = context.getSharedPreferences("soul_record", Context.MODE_PRIVATE);
        String auit = sp.getString("auit", null);
        if (auit == null) {
            auit = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("auit", auit).commit();
        }
        return auit;
    }
}
