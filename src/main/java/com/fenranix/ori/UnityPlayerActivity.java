/*
 * Makes a UnityPlayer view, created on this activity, the activity's whole content as soon as it
 * is created.
 */
package com.fenranix.ori;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * The game's activity base: creates the Unity player and shows it.
 */
public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new UnityPlayer(this));
    }
}
