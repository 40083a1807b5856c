package com.pridenor.easyrent.Controller;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of every screen. Each screen draws its own top bar, so the theme has no action bar.
 */
public class BaseActivity extends AppCompatActivity {
}
