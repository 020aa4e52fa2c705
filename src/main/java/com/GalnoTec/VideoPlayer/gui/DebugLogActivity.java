/*
 * Shows the activity_debug_log layout and nothing else; it keeps no state and handles no input.
 */
package com.GalnoTec.VideoPlayer.gui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.GalnoTec.VideoPlayer.R;

public class DebugLogActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_log);
    }

}
