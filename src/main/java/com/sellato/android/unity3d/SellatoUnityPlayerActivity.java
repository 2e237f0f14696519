/*
 * Unity player activity that only adds a debug log line after the normal Unity creation.
 */
package com.sellato.android.unity3d;

import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class SellatoUnityPlayerActivity extends UnityPlayerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Sellato", "Android UnityPlayerActivity created.");
    }

}
