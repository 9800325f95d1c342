package de.lorvenix.gba.component.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import de.lorvenix.R;
import de.lorvenix.gba.component.HelpFragment;

/**
 * Help & settings: the support and notification tabs.
 */
public class HelpSettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_settings);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new TabPagerAdapter(this, new HelpFragment(), new NotificationSettings()));
    }
}
