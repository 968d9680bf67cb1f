package com.lormebex.threehundredxgame.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.lormebex.threehundredxgame.R;
import com.lormebex.threehundredxgame.customfonts.CustomTabLayout;
import com.lormebex.threehundredxgame.ui.device.DeviceFragment;
import com.lormebex.threehundredxgame.ui.home.HomeFragment;

/**
 * Main screen: a Home and a Device tab, each showing its fragment in the container below the tabs.
 */
public class MainActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {
    public CustomTabLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabLayout = findViewById(R.id.tabs);
        // The listener comes first, so selecting the first tab as it is added shows Home.
        tabLayout.addOnTabSelectedListener(this);
        tabLayout.addTab(tabLayout.newTab().setText("Home"));
        tabLayout.addTab(tabLayout.newTab().setText("Device"));
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Fragment fragment = tab.getPosition() == 0 ? new HomeFragment() : new DeviceFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
