package de.lorvenix.gba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Switch;

import de.lorvenix.R;
import de.lorvenix.gba.component.SplashScreen;
import de.lorvenix.gba.component.bonuscampaign.BonusCampaignFragment;
import de.lorvenix.gba.component.map.MapFragment;
import de.lorvenix.gba.component.settings.HelpSettingsActivity;

import io.paperdb.Paper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashScreenTest extends AppTestCase {

    /**
     * Fragments load asynchronously, so shown waits until the content slot holds the wanted type
     * and then returns that fragment.
     */
    private Fragment shown(Activity activity, Class<?> type) {
        until(() -> type.isInstance(activity.getFragmentManager().findFragmentById(android.R.id.content)));
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void startShowsTheFirstComponentRegistersTheDeviceAndTheMenuSwitches() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals("bonus1", shown(splash, BonusCampaignFragment.class).getArguments().getString("componentRef"));
        assertEquals("bonus1", Paper.book().read("lastComponent"));
        until(() -> PortalStandIn.devices.containsKey(app.getAppDeviceId()));

        shadowOf(splash).clickMenuItem(1002);
        assertEquals("map1", shown(splash, MapFragment.class).getArguments().getString("componentRef"));
        shadowOf(splash).clickMenuItem(999);
        // getNextStartedActivity gives the intent the menu click started.
        assertEquals(HelpSettingsActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startShowsTheComponentOfTheExtraAndWorksOfflineFromTheCachedSpecification() {
        Intent intent = new Intent(app, SplashScreen.class).putExtra("componentId", "map1");
        shown(Robolectric.buildActivity(SplashScreen.class, intent).setup().get(), MapFragment.class);
        assertEquals("map1", Paper.book().read("lastComponent"));

        // The first start fetched the specification. After offline(), a new start without an extra
        // is expected to show bonus1 from the cache, even though lastComponent is now map1.
        offline();
        shown(Robolectric.buildActivity(SplashScreen.class).setup().get(), BonusCampaignFragment.class);
    }

    @Test
    public void helpAndSettingsHasBothTabsAndTheSwitchTurnsPushesOff() {
        HelpSettingsActivity settings = Robolectric.buildActivity(HelpSettingsActivity.class).setup().get();
        ViewPager pager = (ViewPager) settings.findViewById(R.id.pager);
        assertEquals("Support", pager.getAdapter().getPageTitle(0));
        assertEquals("Benachrichtigungen", pager.getAdapter().getPageTitle(1));

        // The second page's fragment has the Switch itself as its root view.
        Switch pushSwitch = (Switch) ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        assertTrue(pushSwitch.isChecked());
        // Clicking the switch, which starts checked, is expected to store false under
        // push_messages_accepted.
        pushSwitch.performClick();
        assertFalse(Paper.book().<Boolean>read("push_messages_accepted"));

        // This is the same push as PushTest's plain message, which would otherwise post a
        // notification, so an empty list shows the switch took effect.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("appId", "gba-demo").putExtra("message", "Hallo"), null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }
}
