package com.example.zaltavia.demo;

import android.app.Activity;
import android.os.Bundle;

import com.zaltavia.statistics.ZaltaViaAgent;

/**
 * The example app's first screen: it starts the SDK as an app does.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZaltaViaAgent.init(this);
    }
}
