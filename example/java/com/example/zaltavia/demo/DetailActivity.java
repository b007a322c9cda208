package com.example.zaltavia.demo;

import android.app.Activity;

/**
 * A second screen, opened from MainActivity; the SDK tracks it on its own.
 */
public class DetailActivity extends Activity {
}
