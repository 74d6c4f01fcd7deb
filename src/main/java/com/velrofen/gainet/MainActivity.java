/*
 * Shows a map of road incidents that users report, lets the user add or remove them, and keeps the
 * map in step with a server. onCreate reads the stored phone and password and the caller's id,
 * checks connectivity, and prepares the fused-location request and three fixed camera geofence
 * points. onStart connects the GoogleApiClient, whose onConnected starts location updates that
 * move the camera to the user. onResume builds the map once through setUpMap, which starts a Timer
 * that runs ParseTask every 30 seconds to redraw markers, circles and geofences from the server's
 * JSON. Map and marker clicks open dialogs whose choices run CreateNewProduct, DeleteMarker or
 * PhoneNumberSend in the background; these share the activity's click coordinates, address and
 * json fields, and the first two start a ParseTask when they finish.
 */
package com.velrofen.gainet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every map and location callback comes back to this activity: connection callbacks are registered
 * in onCreate, the camera, map-click and marker-click listeners in setUpMap, and the location
 * listener in startLocationUpdates.
 */
public class MainActivity extends ActionBarActivity implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMapClickListener, GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMarkerClickListener, GoogleApiClient.ConnectionCallbacks, LocationListener {

    public static String LOG_TAG = "my_log";
    TextView tvEnabledGPS;
    TextView tvStatusGPS;
    TextView tvLocationGPS;
    TextView tvEnabledNet;
    TextView tvStatusNet;
    TextView tvLocationNet;
    /**
     * The three endpoints take POST form parameters through jsonParser.makeHttpRequest; the third
     * one receives the phone number and the accident address.
     */
    private static String url_create_product = "http://incidents.example/test/fri/create_product.php";
    private static String url_delete_product = "http://incidents.example/test/fri/delete_product.php";
    private static String url_phone_number = "http://sms.example/test/sendSMS.php";
    /**
     * Sent with every create, delete and list request; getStringExtra gives null when the starting
     * intent has no id extra, and string concatenation then sends the text null.
     */
    String id; // Id passed by the previous activity
    /**
     * Server code for the incident type picked in onCreateDialog (DPS, REMONT, AVARIA or
     * PEREKRYT); CreateNewProduct reads it on its background thread.
     */
    String MarkerTipValue;
    /**
     * Title of the last clicked marker, used as the removal dialog's title; it is null for the
     * untitled blue markers that setUpMap draws.
     */
    String MarkerTitle;
    /**
     * Latitude and longitude of the last map tap, which become the position of the new incident.
     */
    Double NewCoor1;
    Double NewCoor2;
    /**
     * Address text for accident reports; getCompleteAddressString fills it together with
     * UserMapClickAddress, and PhoneNumberSend sends it URL-encoded.
     */
    String AvariaCoor = "";
    /**
     * The delete request names the incident only through these coordinates, the id and an address,
     * not through the Marker object.
     */
    Double DeleteCoor1; // For storing coordinates of the clicked marker
    Double DeleteCoor2;
    /**
     * Filled by onLocationChanged with the device's latest fix, not by map taps; both stay 0.0
     * until the first fix arrives, and the add and delete dialogs geocode them.
     */
    Double UserMapClickCoor1 = 0.0;
    Double UserMapClickCoor2 = 0.0;
    /**
     * Last geocoded address: empty until a lookup succeeds, and a failed lookup keeps the previous
     * value.
     */
    String UserMapClickAddress = "";
    /**
     * Text typed in the optional phone dialog; it may be empty.
     */
    String PhoneNumber;
    // Preference keys
    public static final String APP_PREFERENCES = "mysettings";
    public static final String APP_PREFERENCES_PASSWORD = "password";
    public static final String APP_PREFERENCES_PHONE = "phone";
    /**
     * Private preference file; the Exit menu item and the server's blacklist answer both clear it
     * completely.
     */
    SharedPreferences mSettings;
    String UserPassword;
    /**
     * Missing keys fall back to the literal default strings, so CreateNewProduct sends the text
     * phone when no number was stored.
     */
    String UserPhone;
    private GoogleMap mMap;
    /**
     * Created once in setUpMap and null until the map is ready; onResume reuses it and onDestroy
     * cancels it.
     */
    private Timer mTimer;
    /**
     * A TimerTask can be scheduled only once, so each resume builds a new instance instead of
     * rescheduling a cancelled one.
     */
    private MyTimerTask mMyTimerTask;
    /**
     * Shared by every task; each onPreExecute replaces it with a new ProgressDialog.
     */
    private ProgressDialog pDialog;
    Boolean InternetControl = true; // Whether the Internet was available at startup
    /**
     * Checked in onConnected; it starts true and no code here sets it false.
     */
    Boolean mRequestingLocationUpdates = true;
    /**
     * Paired by index with mGeofenceRadius; ParseTask reads indices 0 to 2 of both lists, so each
     * needs at least three entries.
     */
    ArrayList<LatLng> mGeofenceCoordinates; // Massif coordinates for geofence cameras speedlimits
    ArrayList<Integer> mGeofenceRadius; // Massif coordinates geofence radius for cameras limitations of speed
    /**
     * Rebuilt on every fully parsed refresh with the current mGeofences list.
     */
    private GeofenceStore mGeofenceStore;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Configured in onCreate before the client connects, then passed to every
     * requestLocationUpdates call.
     */
    LocationRequest mLocationRequest = new LocationRequest();
    /**
     * Rebuilt on every refresh: three fixed camera entries first, then one per DPS incident from
     * the server.
     */
    ArrayList<Geofence> mGeofences; // Geofences for cameras and DPS posts
    JSONParser jsonParser = new JSONParser(); // Parser JSON
    /**
     * Response of the last create or delete request, written in doInBackground and read in
     * onPostExecute; all tasks share this one field, so overlapping requests write to the same
     * place.
     */
    JSONObject json = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tvEnabledGPS = findViewById(R.id.tvEnabledGPS); // The inclusion of GPS
        tvStatusGPS = findViewById(R.id.tvStatusGPS);
        tvLocationGPS = findViewById(R.id.tvLocationGPS);
        tvEnabledNet = findViewById(R.id.tvEnabledNet); // The inclusion of the Internet location
        tvStatusNet = findViewById(R.id.tvStatusNet);
        tvLocationNet = findViewById(R.id.tvLocationNet);
        // MODE_PRIVATE keeps the preference file readable only by this app.
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        UserPassword = mSettings.getString(APP_PREFERENCES_PASSWORD, "password");
        UserPhone = mSettings.getString(APP_PREFERENCES_PHONE, "phone");
        // Receive data with the previous activity
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        // The result decides only whether the blocking notice appears; the setup below runs in
        // both cases.
        if (!checkInternet()) { // Check the Internet
            InternetInfoDialog(); // Show the notice
            InternetControl = false;
        } else {
            InternetControl = true;
        }
        // Create an array in order toput the set geofenceas, with the desired settings
        mGeofences = new ArrayList<Geofence>();
        mGeofenceCoordinates = new ArrayList<>();
        mGeofenceRadius = new ArrayList<>();
        // Fill in the arrays needed for the set geofence
        // Camera speed limit
        mGeofenceCoordinates.add(new LatLng(54.596663903730644, 53.67151200771332));
        mGeofenceCoordinates.add(new LatLng(54.58621427095721, 53.75334620475769));
        mGeofenceCoordinates.add(new LatLng(54.6099132405399, 53.68249833583832));
        // Geofence radius
        mGeofenceRadius.add(100);
        mGeofenceRadius.add(150);
        mGeofenceRadius.add(150);
        // Create a GoogleApiClient instance for GPS
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        // Create a querylocations
        // Set the interval for active locations updates.
        mLocationRequest.setInterval(3000);
        // Using FusedLocationProviderApi set the fastest locations updates.
        mLocationRequest.setFastestInterval(1000);
        // Set an active location precision
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Check the location settings
        final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        // The pending result of the settings check is not read, so nothing below depends on its
        // outcome.
        LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        // Shown on every creation, after the internet notice if that one was shown, so the two
        // dialogs can be stacked.
        onGPSInfo(); // Show the notice
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start of scripts on the GoogleApiClient
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        // Nothing is released here: the client stays connected while the activity is stopped.
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Play services are needed for both the map and the location client; if they are missing,
        // an error dialog is shown and the map is not set up.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status == ConnectionResult.SUCCESS) {
            if (mMap != null) { // the map is set up: restart the refresh that onPause stopped
                mMyTimerTask = new MyTimerTask();
                // First run after 1 s, then every 30 s, as in setUpMap. Checking mMap before
                // setUpMapIfNeeded keeps the first resume from scheduling twice, because setUpMap
                // schedules its own task.
                mTimer.schedule(mMyTimerTask, 1000, 30000);
            }
            setUpMapIfNeeded();
        } else {
            GooglePlayServicesUtil.getErrorDialog(status, this, 0).show();
        }
        // To update the User location fixes
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stop timer (it exists only once the map was set up)
        if (mMyTimerTask != null) {
            mMyTimerTask.cancel();
        }
        // Location updates keep running through an ordinary pause; they stop, and the client
        // disconnects, only when the activity is finishing.
        if (isFinishing()) {
            // Stop active locations update scripts
            stopLocationUpdates();
            // Disconnect GoogleApiClient
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the timer thread; mTimer is null if the map was never set up.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    // Callbacks of the GoogleApiClient connection
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logged: there is no retry and no message to the user, so location updates simply
        // never start.
        Log.v("DEV", "Ошибка подключения.");
    }
    // Classes to work with GPS
    @Override
    public void onConnected(Bundle connectionHint) {
        // Reached each time the client connects, including reconnection after onStart on a later
        // visit.
        if (mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }
    @Override
    public void onConnectionSuspended(int i) {
        Log.v("DEV", "Подключение приостановленно.");
    }
    // Start scripts to update the locations of the Users
    protected void startLocationUpdates() {
        // Fixes arrive in onLocationChanged at the 3 s interval, or at most once a second, as set
        // in onCreate.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }
    // Stop scripts to update the locations of the Users
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
    }
    // User location has changed
    @Override
    public void onLocationChanged(Location location) { // Called when the new location is found.
        // To store the location of the Users
        if (location != null) {
            // Stored as the position that the add and delete dialogs geocode.
            UserMapClickCoor1 = location.getLatitude();
            UserMapClickCoor2 = location.getLongitude();
            // Only moves the camera to the fix; no marker is placed.
            addMarker(location);
        }
    }
    // End of script for working with GPS data
    private void setUpMapIfNeeded() {
        // Configure the map, if you do not
        if (mMap == null) {
            // Try to get to the map fragment
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            // Check if carddownloaded
            if (mMap != null) {
                // Runs once per activity instance, because mMap is non-null afterwards.
                setUpMap();
            }
        }
    }
    private void setUpMap() {
        Toast.makeText(getApplicationContext(), "Определяем ваше местоположение, подождите...", Toast.LENGTH_LONG).show();
        // Set map default
        LatLng latlngcenter = new LatLng(53.68851117789745, 53.68851117789745);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlngcenter, 14));
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Enable or disable the "my location" and the indoor map
        mMap.setIndoorEnabled(false);
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.setOnCameraChangeListener(this);
        // Add a few markers pre-installed speed limit camera
        mMap.addMarker(new MarkerOptions().position(new LatLng(54.596663903730644, 53.67151200771332)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
        mMap.addMarker(new MarkerOptions().position(new LatLng(54.58621427095721, 53.75334620475769)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
        mMap.addMarker(new MarkerOptions().position(new LatLng(54.6099132405399, 53.68249833583832)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
        mMap.setOnMapClickListener(this);
        mMap.setOnMarkerClickListener(this);
        // Create a new timer to update ( displays new marks)
        mTimer = new Timer();
        mMyTimerTask = new MyTimerTask();
        // Refresh the markers after one second, then every 30 seconds
        mTimer.schedule(mMyTimerTask, 1000, 30000);
    }
    // Receive information about the keys pressed on the map and the removal of the marker
    @Override
    public void onMapClick(LatLng point) {
        // Fetch the coordinates of the users click on the map and define as your data
        NewCoor1 = point.latitude;
        NewCoor2 = point.longitude;
        // NewCoor1 and NewCoor2 must be set before the dialog opens, because its handlers place
        // the marker and send these values.
        onCreateDialog(); // Trigger a dialog box to add marks
    }
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Remember the notification marks
        DeleteCoor1 = marker.getPosition().latitude;
        DeleteCoor2 = marker.getPosition().longitude;
        // Saved for onCreateMarkerDialog, which uses it as the dialog title.
        MarkerTitle = marker.getTitle();
        onCreateMarkerDialog();
        // Returning true consumes the click, so the map does not centre on the marker or open its
        // info window; the removal dialog takes their place.
        return true;
    }
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }
    // Move the camera to the user's location
    private void addMarker(Location location) {
        // Runs on every fix (every 1 to 3 s), so zoom 17 and the user's position are restored each
        // time, even after the user pans away.
        if (mMap != null) {
            LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 17.0f));
        }
    }
    /**
     * Has the public void method with a View parameter that Android needs for an onClick handler
     * named in a layout.
     */
    public void MenuOpen(View v) {
        onMenuDialog();
    }
    // The main menu
    protected Dialog onMenuDialog() {
        // The click handler chooses the action by the label text at the clicked index.
        final String[] mMenuItems = {"О нас", "Мы в соц. сетях","Выход" };
        // Each dialog method builds and shows its dialog itself and returns null; callers ignore
        // the return value.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Меню");
        builder.setItems(mMenuItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (mMenuItems[item] == "О нас") {
                    Intent intent = new Intent(MainActivity.this, FirmainfoActivity.class);
                    startActivity(intent);
                } else {
                    if (mMenuItems[item] == "Мы в соц. сетях") {
                        onSocialDialog();
                    } else {
                        if (mMenuItems[item] == "Выход") {
                            // Clears every stored preference, password and phone included, then
                            // opens the authorization screen; this activity is not finished and
                            // stays on the back stack.
                            mSettings.edit().clear().commit();
                            Intent intent = new Intent (MainActivity.this, AuthorizationActivity.class);
                            startActivity(intent);
                        }
                    }
                }

            }
        });

        builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        return null;
    }
    // Dialog for social. Networks
    protected Dialog onSocialDialog() {
        // Each item opens WebActivity with a url extra that names the page to load.
        final String[] mMenuItems = {"В Контакте", "Instagram", "Facebook"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Меню");
        builder.setItems(mMenuItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (mMenuItems[item] == "В Контакте") {
                    Intent intent = new Intent (MainActivity.this, WebActivity.class);
                    intent.putExtra("url","https://social.example/page");
                    startActivity(intent);
                } else {
                    if (mMenuItems[item] == "Instagram") {
                        Intent intent = new Intent (MainActivity.this, WebActivity.class);
                        intent.putExtra("url","https://www.instagram.com/");
                        startActivity(intent);
                    } else {
                        if (mMenuItems[item] == "Facebook") {
                            Intent intent = new Intent (MainActivity.this, WebActivity.class);
                            intent.putExtra("url","https://ru-ru.facebook.com/");
                            startActivity(intent);
                        }
                    }
                }

            }
        });

        builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        return null;
    }
    // Work with the add and remove
    protected Dialog onCreateDialog() {
        // Look up the address of the user's current location
        Log.d("BUFFER", "OK_00");
        // Called for its side effect: it refreshes UserMapClickAddress, which CreateNewProduct
        // sends, and the returned string is dropped. The lookup runs on the calling thread before
        // the dialog appears.
        getCompleteAddressString(UserMapClickCoor1, UserMapClickCoor2);
        final String[] mMarkerName = {  "Пост ДПС", "Ремонт дороги", "Дорога перекрыта", "Авария" };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Выберите тип происшествия");
        builder.setItems(mMarkerName, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Maps the label to the server code. A label not matched earlier falls through to
                // PEREKRYT, which is how the road-closure item gets its code.
                if (mMarkerName[item] == "Пост ДПС"){
                    MarkerTipValue = "DPS";
                } else {
                    if (mMarkerName[item] == "Ремонт дороги"){
                        MarkerTipValue = "REMONT";
                    } else {
                        if (mMarkerName[item] == "Авария") {
                            MarkerTipValue = "AVARIA";
                        } else {
                            MarkerTipValue = "PEREKRYT";
                        }
                    }
                }

                // The post, repair and closure choices each draw a local marker at once and then
                // send it with CreateNewProduct, whose follow-up refresh replaces the map with the
                // server's list.
                if("Пост ДПС".equals(mMarkerName[item])){ //If the user has selected a "Post DPS"


                    mMap.addMarker(new MarkerOptions().position(new LatLng(NewCoor1, NewCoor2))
                            .title("Недавнее происшествие: Пост ДПС")
                            .snippet("Чтобы удалить метку нажмите на это инфо. окно")
                            .draggable(false)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.copicon))
                    );
                    Log.d(LOG_TAG, "ДПС добавлен");

                    new CreateNewProduct().execute();
                }

                if("Ремонт дороги".equals(mMarkerName[item])){ //If the user has selected the road repair

                    mMap.addMarker(new MarkerOptions().position(new LatLng(NewCoor1, NewCoor2))
                            .title("Недавнее происшествие: Ремонт дороги")
                            .snippet("Чтобы удалить метку нажмите на это инфо. окно")
                            .draggable(false)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.conus))
                    );
                    new CreateNewProduct().execute();
                }


                // An accident does not go through CreateNewProduct and draws no marker; it only
                // opens the phone dialog, which sends the address to the third endpoint.
                if("Авария".equals(mMarkerName[item])) {
                    onPhoneNumber();
                }

                if("Дорога перекрыта".equals(mMarkerName[item])){ //If the user has selected the road closure
                    mMap.addMarker(new MarkerOptions().position(new LatLng(NewCoor1, NewCoor2))
                            .title("Недавнее происшествие: Дорога перекрыта")
                            .snippet("Чтобы удалить метку нажмите на это инфо. окно")
                            .draggable(false)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.stop))
                    );
                    new CreateNewProduct().execute();
                } else {
                    Log.d(LOG_TAG, "Имя метки " + mMarkerName[item]);
                }
            }
        });
        builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        return null;
    }
    // Work with markers
    protected Dialog onCreateMarkerDialog() {
        // Receive an address by first convertingto these coordinates
        getCompleteAddressString(UserMapClickCoor1, UserMapClickCoor2);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(MarkerTitle);

        // The later setCancelable(true) overrides the earlier false, so back or an outside tap
        // dismisses this dialog.
        builder.setCancelable(true);
        builder.setNegativeButton("Удалить происшествие",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int d) {

                        // DeleteCoor1 and DeleteCoor2 come from onMarkerClick, so the task removes
                        // the incident at the clicked marker's position.
                        new DeleteMarker().execute();
                    }
                }
        );

        builder.setPositiveButton("Отмена",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int d) {
                        dialog.cancel();
                    }
                }
        );
        AlertDialog alertDialog = builder.create();    // create the dialog before showing it
        alertDialog.show();
        return null;
    }
    // The user may not delete less than 30 minutes
    protected Dialog onUserRestorationInfo() {
        // Shown only when the create or delete task gets success "31" from the server; it only
        // informs the user and changes nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Предупреждение!");
        builder.setMessage("В течении 30 минут, вы не можете добавлять и удалять метки.");
        builder.setCancelable(true);
        builder.setPositiveButton("Хорошо",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int d) {
                        dialog.cancel();
                    }
                }
        );

        AlertDialog alertDialog = builder.create();    // create the dialog before showing it
        alertDialog.show();
        return null;
    }
    // In the event of an accident to use , we need the phonenumber of the user to be able to communicate with representatives GAI
    protected Dialog onPhoneNumber() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Введите свои номер. (НЕОБЯЗАТЕЛЬНО!)");
        builder.setMessage("Данные этого сообщения отправятся в ГАИ и Аварийным комиссарам");
        builder.setCancelable(true);
        // Create a text field for input
        final EditText input = new EditText(this);
       // Sets a phone keyboard, but any text is accepted, and an empty field is sent as an empty
       // string.
       input.setInputType(InputType.TYPE_CLASS_PHONE);
        // Tip under the text field
        input.setHint("Пример: +7(999)0099000");
        builder.setView(input);

        builder.setNegativeButton("Отправить",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int d) {
                        // Read into the field before the task starts, because doInBackground reads
                        // it on another thread.
                        PhoneNumber = input.getText().toString();
                        // Geocodes the tapped point to fill AvariaCoor before PhoneNumberSend
                        // reads it; a failed lookup leaves the previous address in place.
                        getCompleteAddressString(NewCoor1, NewCoor2);
                        new PhoneNumberSend().execute();
                        dialog.cancel();
                    }
                }
        );

        builder.setPositiveButton("Отмена",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int d) {
                        dialog.cancel();
                    }
                }
        );
        AlertDialog alertDialog = builder.create();    // create the dialog before showing it
        alertDialog.show();
        return null;
    }
    // The information about the need for Internet
    protected Dialog InternetInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable and has only one button, so the only way on is to retry.
        builder.setCancelable(false);
        builder.setTitle("Информация.");
        builder.setMessage("Для работы приложения нужен интернет. Пожалуйста включите интернет и нажмите кнопку обновить. Если вы так же не включили GPS, мы рекомендуем вам это сделать!");
        builder.setCancelable(false);
        builder.setPositiveButton("Обновить",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int d) {
                        // Starts a fresh MainActivity and finishes this one, so onCreate runs
                        // checkInternet again; the new intent carries no id extra.
                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(i);
                        finish();
                        dialog.cancel();
                    }
                }
        );

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        return null;
    }


    // Get the address for the given latitude and longitude
    private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {

        // Asks the platform Geocoder for one address, joins its lines and stores the text in both
        // UserMapClickAddress and AvariaCoor; callers rely on those fields, not on the return
        // value. Any exception in the lookup is logged, leaves both fields unchanged and returns
        // an empty string.
        Log.d("BUFFER", "OK_0");
        String strAdd = "";
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        Log.d("BUFFER", "OK_1");
        try {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                Log.v("BUFFER", "OK_2");
                StringBuilder strReturnedAddress = new StringBuilder("");
                Log.v("BUFFER", "OK_3");
                // getMaxAddressLineIndex is the last valid index, hence the <=; lines are joined
                // with no separator, so "A" and "B" become "AB", and an index of -1 gives an empty
                // string.
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("");
                }
                strAdd = strReturnedAddress.toString();
                UserMapClickAddress = strReturnedAddress.toString();
                AvariaCoor = strReturnedAddress.toString();
            } else {
                Log.v("DEV_INFO", "No Address returned!");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.v("DEV_INFO", "Canont get Address!");
        }
        return strAdd;
    }
    // Func to check network connectivity (Internet)
    public boolean checkInternet() {
        // True only when an active network exists and reports itself connected; that alone does
        // not show that the incident server can be reached.
        boolean result = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if(activeNetwork != null && activeNetwork.isConnected()) {
            result = true;
        }

        return result;
    }
    /**
     * Alert dialog - recommendation to enable GPS
     * */
    protected Dialog onGPSInfo() {
        // Only informs: GPS is not checked or enabled here, and the dialog appears on every
        // onCreate.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("GPS оповещение");
        builder.setMessage("Если вы еще не включили GPS, то мы настоятельно рекомендуем вам это сделать. Иначе определение вашего места положения будет не точным!");
        builder.setCancelable(true);
        builder.setPositiveButton("Хорошо",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int d) {
                        dialog.cancel();
                    }
                }
        );

        AlertDialog alertDialog = builder.create();    // create the dialog before showing it
        alertDialog.show();
        return null;
    }
    // Periodically reloads the markers on the UI thread
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new instance each time, because an AsyncTask can execute only once.
                    new ParseTask().execute();
                }
            });
        }
    }
    // Sends the phone number and the accident address to the server
    private class PhoneNumberSend extends AsyncTask<String, String, String> {

        // Prepare the progress dialog and notify the user
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The toast below is the notice the user sees; pDialog is prepared here and replaced
            // by the next task's onPreExecute.
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setMessage("Отправка сообщения...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            // Explicitly display
            Toast.makeText(getApplicationContext(), "Отправка сообщения Подождите...", Toast.LENGTH_LONG).show();
        }

        @Override
        protected String doInBackground(String... args) {

            // Builds an array with parameters for sending to the server
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("PhoneNumber", PhoneNumber));
            // The address is URL-encoded before being added, so a space becomes +; the phone
            // number is added as typed.
            params.add(new BasicNameValuePair("AvariaCoor", URLEncoder.encode(AvariaCoor)));
            // Send the parameters in a POST method
            jsonParser.makeHttpRequest(url_phone_number,
                    "POST", params);
            // The response is not read, so the user gets no success or failure notice.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
        }

    }
    // Class for deleting the placemark
    private class DeleteMarker extends AsyncTask<String, String, String> {

        // Prepare the progress dialog and notify the user
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setMessage("Удаление происшествия из Базы данных...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            // Explicitly display
            Toast.makeText(getApplicationContext(), "Удаление происшествия из Базы данных Подождите...", Toast.LENGTH_LONG).show();
        }

        @Override
        protected String doInBackground(String... args) {

            // Builds an array with parameters for sending to the server
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // String.valueOf turns the Double into text such as 54.5, and a null field into the
            // text null.
            params.add(new BasicNameValuePair("DeleteCoor1", String.valueOf(DeleteCoor1)));
            params.add(new BasicNameValuePair("DeleteCoor2", String.valueOf(DeleteCoor2)));
            params.add(new BasicNameValuePair("id", id));
            params.add(new BasicNameValuePair("UserMarkerDeleteAddress", URLEncoder.encode(UserMapClickAddress)));


            // Send the parameters in a POST method
            json = null;
            json = jsonParser.makeHttpRequest(url_delete_product, "POST", params);
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {

            // success "31" shows the 30-minute warning; "32" has an empty branch, and any other
            // value does nothing.
            try {

                // Get a successful JSON create response tag
                String success = json.getString("success");
                // Check your server Response
                if (success.equals("31")) { // If the user can not yet delete / add labels

                    // Then display the following notification window, which stating that you can not
                    onUserRestorationInfo();

                } else {
                    if (success.equals("32")) {

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Update points
            new ParseTask().execute();

        }

    }
    // Class to add the marker
    private class CreateNewProduct extends AsyncTask<String, String, String> {

        // Prepare the progress dialog and notify the user
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setMessage("Добавление происшествия в Базу данных...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            // Explicitly display
            Toast.makeText(getApplicationContext(), "Добавление происшествия в Базу данных Подождите...", Toast.LENGTH_LONG).show();
        }

        @Override
        protected String doInBackground(String... args) {

            // Builds an array with parameters for sending to the server
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Sends the tapped point, the type code, the caller id, the stored phone and the last
            // geocoded address, which is empty if no lookup has succeeded yet.
            params.add(new BasicNameValuePair("NewCoor1", String.valueOf(NewCoor1)));
            params.add(new BasicNameValuePair("NewCoor2", String.valueOf(NewCoor2)));
            params.add(new BasicNameValuePair("MarkerTipValue", MarkerTipValue));
            params.add(new BasicNameValuePair("id", id));
            params.add(new BasicNameValuePair("Phone", UserPhone));
            params.add(new BasicNameValuePair("UserMapClickAddress", URLEncoder.encode(UserMapClickAddress)));


            // Send the parameters in a POST method
            json = null;
            json = jsonParser.makeHttpRequest(url_create_product,
                    "POST", params);
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            try {

                // Get a successful JSON create response tag
                String success = json.getString("success");
                // Check your server Response
                if (success.equals("31")) { // If the user can not yet delete / add labels

                    // Then display the following notification window, which stating that you can not
                    onUserRestorationInfo();

                } else {
                    if (success.equals("32")) {

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Update points
            new ParseTask().execute();

        }

    }
    // Class for updating points
    private class ParseTask extends AsyncTask<Void, Void, String> {

        /**
         * Per-instance state, so each scheduled run starts with an empty result and no open
         * connection.
         */
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String resultJson = "";

        // Prepare the progress dialog
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setMessage("Загрузка происшествии. Подождите...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);


        }

        @Override
        protected String doInBackground(Void... params) {
            // Get the data

            try {
                // The id is appended without encoding, so a null id is sent as the text null.
                URL url = new URL("http://incidents.example/test/fri/get_all_products.php?id=" + id);

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();

                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                // Lines are joined without newlines, which JSON allows because line breaks are
                // only whitespace.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                resultJson = buffer.toString();

            } catch (Exception e) {
                // Any failure leaves resultJson empty, even after a partial read, because it is
                // set only after the whole body has been read.
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return resultJson;
        }

        @Override
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);
            if (strJson.isEmpty()) { // The server was not reached: keep the markers shown
                return;
            }
            // Clear the map
            mMap.clear();
            mGeofences.clear();
            // Add the geofence for the camera on-the-fly, that is pre-loaded into the application
            mGeofences.add(new Geofence.Builder()
                            .setRequestId("Camera speed_1")
                            .setCircularRegion(
                                    mGeofenceCoordinates.get(0).latitude,
                                    mGeofenceCoordinates.get(0).longitude,
                                    mGeofenceRadius.get(0)
                            )
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .setLoiteringDelay(30000)
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                                    Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL)
                            .build()
            );
            mGeofences.add(new Geofence.Builder()
                            .setRequestId("Starbucks")
                            .setCircularRegion(
                                    mGeofenceCoordinates.get(1).latitude,
                                    mGeofenceCoordinates.get(1).longitude,
                                    mGeofenceRadius.get(1)
                            )
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .setLoiteringDelay(30000)
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                                    Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL)
                            .build()
            );
            mGeofences.add(new Geofence.Builder()
                            .setRequestId("Milwaukee Public Museum")
                            .setCircularRegion(
                                    mGeofenceCoordinates.get(2).latitude,
                                    mGeofenceCoordinates.get(2).longitude,
                                    mGeofenceRadius.get(2)
                            )
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                                    Geofence.GEOFENCE_TRANSITION_EXIT)
                            .build()
            );

            JSONObject dataJsonObj = null;

            try {
                dataJsonObj = new JSONObject(strJson);
                // A blacklistFalse value of "0" logs the user out: preferences are cleared, the
                // authorization screen opens, and the map stays empty. Any other value goes on to
                // draw the incidents.
                if (dataJsonObj.getString("blacklistFalse").equals("0")) {

                    mSettings.edit().clear().commit();
                    Intent intent = new Intent (MainActivity.this, AuthorizationActivity.class);
                    startActivity(intent);

                } else {
                    // Get the array of JSON
                    JSONArray incidents = dataJsonObj.getJSONArray("coordination");

                    // The loop through all the points
                    for (int i = 0; i < incidents.length(); i++) {
                        JSONObject incident = incidents.getJSONObject(i);
                        // Fetch points level JSON object
                        double latitude = incident.getDouble("lat");
                        double longitude = incident.getDouble("lng");

                        Log.d(LOG_TAG, "lat" + latitude);
                        Log.d(LOG_TAG, "long" + longitude);
                        // Check which marker is
                        String NameMarker = incident.getString("MarkerTipValue");
                        Log.d(LOG_TAG, "long" + NameMarker);
                        // If the name of the marker "DPS" output with information about the relevant markers



                        if("DPS".equals(NameMarker)) {


                            mMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(latitude, longitude))
                                            .title("Пост ДПС! \nДата добавления " + incident.getString("dataUser"))
                                            .snippet("Чтобы удалить метку нажмите на это инфо. окно")
                                            .draggable(false)
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.copicon))
                            );

                            // A 100 m radius; in ARGB 0x30FF0000 the alpha 0x30 is 48 of 255,
                            // about a fifth opaque red.
                            mMap.addCircle(new  CircleOptions().center(new LatLng(latitude, longitude)).radius(100).fillColor(0x30FF0000).strokeColor(Color.TRANSPARENT).strokeWidth(2));

                            // The id uses the array index, so a post at index 4 becomes DPS_4; ids
                            // are unique within one refresh but change when the server list
                            // changes order.
                            mGeofences.add(new Geofence.Builder()
                                            .setRequestId("DPS_" + i)
                                            .setCircularRegion(
                                                    latitude,
                                                    longitude,
                                                    100
                                            )
                                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                                                    Geofence.GEOFENCE_TRANSITION_EXIT)
                                            .build()
                            );
                        }
                        if("REMONT".equals(NameMarker)) {

                            mMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude))
                                            .title("Ремонт дороги! \nДата добавления " + incident.getString("dataUser"))
                                            .snippet("Чтобы удалить метку нажмите на это инфо. окно")
                                            .draggable(false)
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.conus))
                            );
                        }
                        if("PEREKRYT".equals(NameMarker)){
                            mMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude))
                                            .title("Дорога перекрыта! \nДата добавления " + incident.getString("dataUser"))
                                            .snippet("Чтобы удалить метку нажмите на это инфо. окно")
                                            .draggable(false)
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.stop))
                            );
                        } else {
                            // Reached for every type other than PEREKRYT, including the DPS and
                            // REMONT entries drawn above, so it only logs.
                            Log.d(LOG_TAG, "Имя метки " + NameMarker);
                        }
                    }
                    // Initialization GeofenceStore
                    mGeofenceStore = new GeofenceStore(MainActivity.this, mGeofences);


                    // Same three points as setUpMap, now with the speed-camera title shown when
                    // one of them is tapped.
                    mMap.addMarker(new MarkerOptions().position(new LatLng(54.596663903730644, 53.67151200771332)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)).title("Камера. Снизьте скорость!"));
                    mMap.addMarker(new MarkerOptions().position(new LatLng(54.58621427095721, 53.75334620475769)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)).title("Камера. Снизьте скорость!"));
                    mMap.addMarker(new MarkerOptions().position(new LatLng(54.6099132405399, 53.68249833583832)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)).title("Камера. Снизьте скорость!"));

                    for (int i = 0; i < mGeofenceCoordinates.size(); i++) {
                        // Drawn at a fixed 100 m regardless of mGeofenceRadius, so the circles for
                        // the two 150 m entries are smaller than their geofences; fill alpha 0x10
                        // is 16 of 255.
                        mMap.addCircle(new  CircleOptions().center(mGeofenceCoordinates.get(i)).radius(100).fillColor(0x100000FF).strokeColor(Color.TRANSPARENT).strokeWidth(2));

                    }
                }
            } catch (JSONException e) {
                // Markers already drawn stay, but the rest of the list, the geofence store and the
                // camera markers are skipped.
                e.printStackTrace();
            }
            // Shown after every non-empty response, including after a parse error or a logout.
            Toast.makeText(getApplicationContext(),
                    "Метки обновлены...", Toast.LENGTH_LONG)
                    .show();
        }
    }
}
