package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands for Unity's engine player (com.unity3d.player.UnityPlayer), which can't run here: the view
 * the activity shows, and UnitySendMessage, which prints (and keeps) each message the game would receive.
 */
public class UnityPlayer extends FrameLayout {

    public static final List<String> sMessages = new ArrayList<>();

    public UnityPlayer(Context context) {
        // Draws nothing; Unity's view renders the game.
        super(context);
    }

    public static void UnitySendMessage(String obj, String method, String msg) {
        String message = obj + "." + method + "(" + msg + ")";
        sMessages.add(message);
        System.out.println("UnitySendMessage " + message);
    }
}
