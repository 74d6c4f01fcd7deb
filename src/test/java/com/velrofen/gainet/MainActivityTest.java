/*
 * Tests the map screen against the local backend server from BackendTest, with Android's geocoder
 * replaced by StreetGeocoder so that addresses are predictable. open() starts MainActivity as a
 * log-in does, with a user id extra. It keeps each controller so that @After can pause every
 * activity a test opened, and map always points at the latest activity's map. seed() posts
 * incidents straight to the server and waitForRefresh() waits for the timer's refresh toast. The
 * tests then compare markers, circles, geofences, dialogs, started intents, and the incidents and
 * SMS the server recorded.
 */
package com.velrofen.gainet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@Config(shadows = MainActivityTest.StreetGeocoder.class)
public class MainActivityTest extends BackendTest {
    final List<ActivityController<MainActivity>> controllers = new ArrayList<>();
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file MainActivity uses; tests put a "phone" there and expect log-out to
     * empty it.
     */
    final SharedPreferences settings = app.getSharedPreferences(MainActivity.APP_PREFERENCES, Context.MODE_PRIVATE);
    MainActivity activity;
    GoogleMap map;

    // The device's geocoder: every point lies on one street, but for the open sea at 0, 0 (where no location fix yet leaves the user)
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            if (latitude == 0 && longitude == 0) {
                return Collections.emptyList();
            }
            Address address = new Address(Locale.getDefault());
            // Locale.ROOT keeps a decimal point: 54.6, 53.7 gives "ул. Ленина, 54.60, 53.70", the
            // place the accident SMS quotes.
            address.setAddressLine(0, String.format(Locale.ROOT, "ул. Ленина, %.2f, %.2f", latitude, longitude));
            return Collections.singletonList(address);
        }
    }

    // As a log-in starts it
    void open(String id) {
        // setup() runs the whole start-up; the id extra is what the log-in screen passes.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("id", id)).setup();
        controllers.add(controller);
        activity = controller.get();
        map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    @After
    public void pauseActivities() {
        for (ActivityController<MainActivity> controller : controllers) {
            controller.pause();
        }
    }

    // setUpMap's timer refreshes the markers one second after the start
    static void waitForRefresh() throws InterruptedException {
        // Without the reset, a toast from an earlier refresh would end the wait at once.
        ShadowToast.reset();
        // At most 50 rounds of 100 ms, about five seconds, idling the main looper each round; if
        // the toast never comes, the method returns and the assertions after it fail.
        for (int i = 0; i < 50 && !ShadowToast.showedToast("Метки обновлены..."); i++) {
            Thread.sleep(100);
            idle();
        }
    }

    void seed(String id, double lat, double lng, String type) {
        // Posts an incident straight to the server with the fields the tap test reads from app
        // reports, a fixed phone and the address "x"; every host reaches the local server through
        // BackendTest's proxy.
        new JSONParser().makeHttpRequest("http://incidents.example/test/fri/create_product.php", "POST",
                params("NewCoor1", "" + lat, "NewCoor2", "" + lng, "MarkerTipValue", type, "id", id, "Phone", "7999", "UserMapClickAddress", "x"));
    }

    String added(int incident) {
        // The date the server stored with the n-th incident, counted from 0.
        return backend.incidents.get(incident).get("dataUser");
    }

    List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    Marker marker(String titleStart) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle() != null && marker.getTitle().startsWith(titleStart)) {
                return marker;
            }
        }
        throw new AssertionError("No marker " + titleStart + " in " + titles());
    }

    void pick(String item) {
        // Clicks the item with this label in the latest dialog's list.
        shadowOf(dialog()).clickOnItem(Arrays.asList(shadowOf(dialog()).getItems()).indexOf(item));
    }

    String startedActivity() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void refreshShowsTheIncidentsWithTheirGeofences() throws Exception {
        seed("101", 54.60, 53.70, "DPS");
        seed("102", 54.61, 53.71, "REMONT");
        seed("103", 54.62, 53.72, "PEREKRYT");
        // GeofencingApi is reached through a static field, so geofences left by earlier tests are
        // cleared first.
        LocationServices.GeofencingApi.geofences.clear();
        open("1");
        // Before the first refresh the map holds only its three fixed markers.
        assertEquals(3, map.getMarkers().size());
        controllers.get(0).pause().resume(); // the refresh goes on after a pause
        waitForRefresh();

        // After the refresh, incidents come first in seed order, each titled by its type and the
        // server's date, then the three cameras.
        assertEquals(Arrays.asList("Пост ДПС! \nДата добавления " + added(0), "Ремонт дороги! \nДата добавления " + added(1),
                "Дорога перекрыта! \nДата добавления " + added(2), "Камера. Снизьте скорость!", "Камера. Снизьте скорость!",
                "Камера. Снизьте скорость!"), titles());
        assertEquals(54.60, map.getMarkers().get(0).getPosition().latitude, 0);
        // Of the incidents only the DPS post gets a geofence and a circle, next to the three fixed
        // ones; its geofence id is DPS_0.
        assertEquals(4, map.getCircles().size());
        assertEquals(Arrays.asList("Camera speed_1", "Starbucks", "Milwaukee Public Museum", "DPS_0"),
                new ArrayList<>(LocationServices.GeofencingApi.geofences.keySet()));
        assertEquals(53.70, LocationServices.GeofencingApi.geofences.get("DPS_0").getLongitude(), 0);

        // A refresh that can't reach the server keeps the incidents and claims no update
        backend.stop();
        ShadowToast.reset();
        // MyTimerTask is an inner class, so it is built on the activity and run here directly
        // instead of waiting for the timer.
        activity.new MyTimerTask().run();
        idle();
        assertEquals(6, map.getMarkers().size());
        assertFalse(ShadowToast.showedToast("Метки обновлены..."));
    }

    @Test
    public void refreshLogsABlacklistedUserOut() throws Exception {
        // Both the server account and the saved phone are set up, as after a real log-in.
        registered(BLACKLISTED, "secret1");
        settings.edit().putString("phone", BLACKLISTED).commit();
        open("1"); // the only user's id
        waitForRefresh();
        assertTrue(settings.getAll().isEmpty());
        assertEquals(AuthorizationActivity.class.getName(), startedActivity());
    }

    @Test
    public void deviceLocationMovesTheCamera() {
        open("1");
        // A network fix: the FusedLocationProviderApi used in these tests listens to this provider
        // for any priority but high accuracy.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(54.59);
        location.setLongitude(53.68);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
        // The fix becomes the point for new reports, and the camera centres on it at zoom 17.
        assertEquals(54.59, activity.UserMapClickCoor1, 0);
        assertEquals(53.68, activity.UserMapClickCoor2, 0);
        assertEquals(54.59, map.getCameraPosition().target.latitude, 0);
        assertEquals(17, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void tapAddsEachKindOfIncidentOnceInHalfAnHour() {
        // The saved phone is what each report sends as Phone.
        settings.edit().putString("phone", "79991234567").commit();
        String[] kinds = {"Пост ДПС", "Ремонт дороги", "Дорога перекрыта"};
        String[] values = {"DPS", "REMONT", "PEREKRYT"};
        for (int i = 0; i < kinds.length; i++) {
            // A new activity for each kind, with ids 10, 11 and 12; for i = 0 the tap at 54.6,
            // 53.7 must send NewCoor1 "54.6", MarkerTipValue "DPS" and id "10".
            open("1" + i);
            activity.onMapClick(new LatLng(54.6 + i, 53.7));
            pick(kinds[i]);
            // The marker shows before idle() lets the server's answer reach the screen.
            assertTrue(titles().contains("Недавнее происшествие: " + kinds[i]));
            idle();
            assertEquals(Arrays.asList(String.valueOf(54.6 + i), "53.7", values[i], "1" + i, "79991234567", ""),
                    Arrays.asList(backend.incidents.get(i).get("NewCoor1"), backend.incidents.get(i).get("NewCoor2"),
                            backend.incidents.get(i).get("MarkerTipValue"), backend.incidents.get(i).get("id"),
                            backend.incidents.get(i).get("Phone"), backend.incidents.get(i).get("UserMapClickAddress")));
            // The fresh map holds the three cameras plus every report so far: 4, 5, then 6.
            assertEquals(i + 1 + 3, map.getMarkers().size());
        }
        // A second DPS post from the same saved phone within the half hour is refused with a
        // warning and never sent.
        activity.onMapClick(new LatLng(55.0, 53.0));
        pick("Пост ДПС");
        idle();
        assertEquals("Предупреждение!", shadowOf(dialog()).getTitle());
        assertEquals(3, backend.incidents.size());

        backend.stop(); // without a network the incident is not sent, and the screen stays
        activity.onMapClick(new LatLng(55.0, 53.0));
        pick("Ремонт дороги");
        idle();
        assertTrue(titles().contains("Недавнее происшествие: Ремонт дороги"));
    }

    @Test
    public void accidentReportIsTextedWithThePlaceAndPhone() {
        open("1");
        activity.onMapClick(new LatLng(54.6, 53.7));
        pick("Авария");
        ((EditText) shadowOf(dialog()).getView()).setText("79991112233");
        clickButton(AlertDialog.BUTTON_NEGATIVE);
        // The text joins StreetGeocoder's address for the tap with the phone typed in, and goes to
        // GAI.
        assertEquals(Arrays.asList("GAI", "Accident: ул. Ленина, 54.60, 53.70; driver's phone: 79991112233"),
                Arrays.asList(backend.sms.get(backend.sms.size() - 1)));
    }

    @Test
    public void markerTapDeletesTheIncidentOnceInHalfAnHour() throws Exception {
        seed("101", 54.60, 53.70, "REMONT");
        seed("102", 54.61, 53.71, "PEREKRYT");
        open("1");
        waitForRefresh();
        Marker repair = marker("Ремонт дороги!");
        activity.onMarkerClick(repair);
        assertEquals(repair.getTitle(), shadowOf(dialog()).getTitle());
        clickButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, backend.incidents.size());
        assertFalse(titles().contains(repair.getTitle()));
        assertEquals(4, map.getMarkers().size());

        // A second deletion within the half hour draws a warning and leaves the server as it was.
        activity.onMarkerClick(marker("Дорога перекрыта!"));
        clickButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Предупреждение!", shadowOf(dialog()).getTitle());
        assertEquals(1, backend.incidents.size());
    }

    @Test
    public void menuOpensPagesAboutAndLogsOut() {
        open("1");
        String[] pages = {"https://social.example/page", "https://www.instagram.com/", "https://ru-ru.facebook.com/"};
        // Item i of the social list opens WebActivity with pages[i]; Robolectric only records the
        // intent, so the test builds the page activity itself.
        for (int i = 0; i < pages.length; i++) {
            click(activity, "Меню");
            pick("Мы в соц. сетях");
            shadowOf(dialog()).clickOnItem(i);
            Intent page = shadowOf(activity).getNextStartedActivity();
            WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
            assertEquals(pages[i], shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        }
        click(activity, "Меню");
        pick("О нас");
        assertEquals(FirmainfoActivity.class.getName(), startedActivity());

        settings.edit().putString("phone", "79991234567").commit();
        click(activity, "Меню");
        pick("Выход");
        assertTrue(settings.getAll().isEmpty());
        assertEquals(AuthorizationActivity.class.getName(), startedActivity());
    }

    @Test
    public void noticesAdviseGpsAndAskForTheInternet() {
        open("1");
        // With a network up, the first dialog on start is the GPS notice.
        assertEquals("GPS оповещение", shadowOf(dialog()).getTitle());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Forgets the first start's dialogs, so index 0 is the first one the offline start shows.
        ShadowDialog.reset();
        open("1");
        AlertDialog internet = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("Информация.", shadowOf(internet).getTitle());
        internet.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), startedActivity());
    }
}
