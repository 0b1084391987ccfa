// Stand-in for the Unity engine's UnityPlayer (outside code, not served by any registry): the render view (draws nothing; the engine's scripts are not written) and the message channel to the engine's game objects.
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** Every message sent to the engine: {game object, method, text}. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String obj, String method, String msg) {
        System.out.println("UnitySendMessage " + obj + "." + method + "(" + msg + ")");
        messages.add(new String[] { obj, method, msg });
    }
}
