package com.pridenor.easyrent.Controller;

import androidx.appcompat.app.AppCompatActivity;

import com.pridenor.easyrent.Application.IApplication;

/**
 * The base of every screen. Each screen draws its own top bar, so the theme has no action bar.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Every screen adds itself to the application's list; one left with the back key leaves the
     * list here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((IApplication) getApplication()).removeSingleActivity(this);
    }
}
