/*
 * Launch tests with no backend server. The sign-in screen must open on the first of its two tabs,
 * tagged tag1 and tag2. The map screen, started without an id extra, must show its three fixed
 * markers, and it is paused before the test ends.
 */
package com.velrofen.gainet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void launcherOpensWithItsTwoTabs() {
        AuthorizationActivity activity = Robolectric.setupActivity(AuthorizationActivity.class);
        TabHost tabs = activity.findViewById(android.R.id.tabhost);
        assertNotNull(shadowOf(tabs).getSpecByTag("tag1"));
        assertNotNull(shadowOf(tabs).getSpecByTag("tag2"));
        assertEquals(0, tabs.getCurrentTab());
    }

    @Test
    public void mapScreenShowsTheThreeCameras() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        GoogleMap map = ((SupportMapFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(3, map.getMarkers().size());
        controller.pause();
    }
}
