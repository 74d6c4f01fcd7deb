/*
 * Runs sign-in, registration, account confirmation and password recovery behind a two-tab screen.
 * Each user action puts a GET request URL into the shared UrlBox field and starts a new ParseTask.
 * ParseTask fetches the reply off the main thread, then back on the UI thread branches on the JSON
 * "success" code to show a message, open a code-entry dialog, or start MainActivity with the
 * returned user id. A saved phone in SharedPreferences triggers an automatic login at startup, and
 * onPause writes the credentials back only after a "4" reply.
 */
package com.velrofen.gainet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
    /**
     * UrlBox is the request URL that the next ParseTask reads in doInBackground; every caller
     * assigns it immediately before calling execute, and the task reads whatever value it holds at
     * that moment.
     */
    String UrlBox,idUser;
    EditText LogPhone, LogPassword, RegPhone, RegPassword, RegRepas;
    TextView LogMessageText, RegMessageText;
    /**
     * success keeps the last code parsed in onPostExecute and gates the preference write in
     * onPause; timePas and timePhone are the credentials that onPause stages for saving.
     */
    String success,timePas,timePhone;
    /**
     * Mirrors the switch1 state through onCheckedChanged; RegHandler refuses to send while it is
     * false.
     */
    Boolean RegisChecked =false;
    SharedPreferences mSettings;
    public final static String APP_PREFERENCES_PHONE = "phone";
    /**
     * Name of the private preferences file; the phone and password constants are keys inside it.
     */
    public final static String APP_PREFERENCES = "mysettings";
    public final static String APP_PREFERENCES_PASSWORD = "password";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization);

        LogPhone = findViewById(R.id.LogPhone);
        LogPassword = findViewById(R.id.LogPassword);

        RegPhone = findViewById(R.id.RegPhone);
        RegPassword = findViewById(R.id.RegPassword);
        RegRepas = findViewById(R.id.RegRepas);

        LogMessageText = findViewById(R.id.LogMessageText);
        RegMessageText = findViewById(R.id.RegMessageText);

        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        // A saved phone is the only test for auto-login; the password key is not checked on its
        // own.
        if (mSettings.contains(APP_PREFERENCES_PHONE)) {
            // getString returns its second argument when the key is absent, which here is the key
            // name itself.
            timePas = mSettings.getString(APP_PREFERENCES_PASSWORD, APP_PREFERENCES_PASSWORD);
            timePhone = mSettings.getString(APP_PREFERENCES_PHONE, APP_PREFERENCES_PHONE);

            // Each stored value is URL-encoded so characters such as + or & in the password cannot
            // split the query string.
            UrlBox="http://backend.example/test/fri/user_login_gai.php?kod=19&password="+URLEncoder.encode(mSettings.getString(APP_PREFERENCES_PASSWORD, ""))+"&phone="+URLEncoder.encode(mSettings.getString(APP_PREFERENCES_PHONE, APP_PREFERENCES_PHONE));
            // Сохраняем данные в настройках приложения
            SharedPreferences.Editor editor = mSettings.edit();
                // Writes back the values just read; apply() stores them asynchronously.
                editor.putString(APP_PREFERENCES_PHONE, timePhone);
                editor.putString(APP_PREFERENCES_PASSWORD, timePas);
            editor.apply();
            // The auto-login reply arrives later in onPostExecute, after the tabs below have been
            // built.
            new ParseTask().execute();
        }

        Switch conditionSwitch = findViewById(R.id.switch1);

        // If the layout has no switch1, RegisChecked stays false and registration never gets past
        // the conditions check.
        if(conditionSwitch != null) {
            conditionSwitch.setOnCheckedChangeListener(this);
        }

        TabHost tabs = findViewById(android.R.id.tabhost);
        // setup() must run before addTab when the TabHost is found by id instead of being hosted
        // by a TabActivity.
        tabs.setup();


        // Tab index 0 is login and 1 is registration; onPostExecute relies on index 0 when code
        // "10" switches back to login.
        TabHost.TabSpec spec = tabs.newTabSpec("tag1");

        spec.setContent(R.id.tab1);
        spec.setIndicator("Вход");

        tabs.addTab(spec);

        spec = tabs.newTabSpec("tag2");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Регистрация");

        tabs.addTab(spec);

        tabs.setCurrentTab(0);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // запоминаем данные
        SharedPreferences.Editor editor = mSettings.edit();
        if (isFinishing()) {
            editor.putString(APP_PREFERENCES_PHONE, timePhone);
            editor.putString(APP_PREFERENCES_PASSWORD, timePas);
        } else {
            editor.putString(APP_PREFERENCES_PHONE, timePhone);
            editor.putString(APP_PREFERENCES_PASSWORD, timePas);
        }
        // When the latest code is anything but "4", the editor is dropped without apply(), so a
        // rejected or failed request never overwrites the stored phone and password.
        if ("4".equals(success)) { // only a log-in that the server accepted
            editor.apply();
        }
    }

    /**
     * Checks the form in a fixed order (phone length, password length, matching repeat, accepted
     * conditions) and shows only the first failing message; the request goes out only when all
     * pass. Example: "79991234567" (11 chars) and "+79991234567" (12) pass the phone check,
     * "8999123456" (10) fails.
     */
    public void RegHandler(View view) {
        // Red is set first for every outcome; only reply code "10" later turns this text white.
        RegMessageText.setTextColor(Color.parseColor("#FF0000"));
        if(RegPhone.getText().length()<11 || RegPhone.getText().length()>12){
            RegMessageText.setText("Неправильный телефон!");
        }else{
            if(RegPassword.getText().length()<6){
                RegMessageText.setText("Неправильный пароль (не менее 6 символов)!");
            }else{
                if(!RegRepas.getText().toString().equals(RegPassword.getText().toString())){
                    RegMessageText.setText("Пароли не совпали!");
                }else{
                    if(!RegisChecked){
                        RegMessageText.setText("Ознакомтесь с условием регистрации!");
                    }else{
                        // The email parameter is sent empty; password and phone are URL-encoded.
                        UrlBox="http://backend.example/test/fri/user_registration_gai.php?kod=19&email=&password="+URLEncoder.encode(RegPassword.getText().toString())+"&phone="+URLEncoder.encode(RegPhone.getText().toString());
                        new ParseTask().execute();
                    }

                }
            }
        }
    }
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        RegisChecked=isChecked;
    }

    public void LogHandler(View view) {
        // Copied before sending so onPause can store exactly these values if the reply is "4";
        // unlike RegHandler, no length checks are made here.
        timePas = LogPassword.getText().toString();
        timePhone = LogPhone.getText().toString();

        UrlBox="http://backend.example/test/fri/user_login_gai.php?kod=19&password="+URLEncoder.encode(LogPassword.getText().toString())+"&phone="+URLEncoder.encode(LogPhone.getText().toString());
        new ParseTask().execute();
    }

    /**
     * Only opens the phone prompt; the recovery request is sent from that dialog's confirm button.
     */
    public void UserRecovery(View view) {

        onRecoveryAccaunt();

    }
    public void ConditionOpen(View view) {
        Intent intent = new Intent(this, ConditionActivity.class);
        startActivity(intent);
    }
    /**
     * Builds and shows the code-entry dialog directly and returns null. The later
     * setCancelable(true) overrides the earlier false, so back dismisses it. onPostExecute opens
     * it for codes "8", "9" and "12", and code "12" reopens it after a wrong code.
     */
    protected Dialog onKodNumber(String messageText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
            builder.setTitle("Введите код.");
            builder.setMessage(messageText);

            builder.setCancelable(true);

        final EditText input = new EditText(this);

        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setHint("Пример: 4585");

        builder.setView(input);

        // The confirm action sits in the negative-button slot and the cancel action in the
        // positive one, which decides where each appears on screen.
        builder.setNegativeButton("Подтвердить",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int d) {
                            // The typed code goes to the registration endpoint; onPostExecute
                            // answers "10" by switching to the login tab and "12" by reopening
                            // this dialog.
                            UrlBox = "http://backend.example/test/fri/user_registration_gai.php?kod=20101&checkuser="+input.getText().toString();
                            new ParseTask().execute();
                        dialog.cancel();
                    }
                });

        builder.setPositiveButton("Отмена",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int d) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        return null;
    }
    /**
     * Asks for the registration phone and sends a recovery request; onPostExecute answers "14"
     * with onRecoveryAccauntInfo, "13" with a not-found message and "15" with a wait message.
     */
    protected Dialog onRecoveryAccaunt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("\u0412\u043ec\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435 доступа");
        builder.setMessage("Введите телефон, который вы указывали при регистрации");

        builder.setCancelable(true);

        final EditText input = new EditText(this);

        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setHint("+7(999)999-99-99");

        builder.setView(input);

        builder.setNegativeButton("Восстановить",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int d) {
                        UrlBox = "http://backend.example/test/fri/user_recovery_gai.php?kod=19&phone="+URLEncoder.encode(input.getText().toString());
                        new ParseTask().execute();
                        dialog.cancel();
                    }
                });

        builder.setPositiveButton("Отмена",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int d) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        return null;
    }
    /**
     * Informational dialog with a single dismiss button, shown only after reply code "14".
     */
    protected Dialog onRecoveryAccauntInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("\u0412\u043e\u0441c\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435 доступа");
        builder.setMessage("Ваш новый пароль отправлен вам по смс!");

        builder.setCancelable(true);

        builder.setPositiveButton("Хорошо",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int d) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        return null;
    }
    /**
     * An AsyncTask instance can execute only once, which is why every call site creates a new
     * ParseTask. resultJson starts empty, so a failed request returns "" and JSONObject then
     * throws JSONException, caught in onPostExecute.
     */
    private class ParseTask extends AsyncTask<Void, Void, String> {

        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String resultJson = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The non-cancelable progress dialog blocks input until onPostExecute dismisses it on
            // either its success or its JSONException path.
            pDialog = new ProgressDialog(AuthorizationActivity.this);
            pDialog.setMessage("Загрузка Подождите...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // получаем данные с внешнего ресурса
            try {

                // UrlBox is read here on the background thread, not when execute() was called.
                URL url = new URL(UrlBox);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();

                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                // readLine drops line breaks, so a multi-line reply is joined without separators;
                // that does not change the meaning of the JSON.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                resultJson = buffer.toString();

            } catch (Exception e) {
                // Any failure (bad URL, no network, an error status making getInputStream throw)
                // leaves resultJson empty, and execution continues to return it.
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
            JSONObject dataJsonObj;

            try {

                // код ответа сервера определяет сообщение и дальнейшее действие
                dataJsonObj = new JSONObject(strJson);
                   // getString throws JSONException when "success" is missing, which skips every
                   // branch below and goes straight to the catch.
                   success = dataJsonObj.getString("success");

                        // Codes "6", "1", "8", "11" and "12" answer registration or confirmation
                        // and write RegMessageText; "9", "5", "3", "2", "4", "13", "14" and "15"
                        // write LogMessageText, and "10" writes both. Any other code only changes
                        // success.
                        if(success.equals("6")){
                            RegMessageText.setText("Данный пользователь уже зарегистрирован!");
                        }else{
                            if(success.equals("1")){
                                RegMessageText.setText("Ошибка доступа к Базе Данных. Мы уже работаем над решением данной проблемы!");
                            }else{
                                if(success.equals("8")){
                                    RegMessageText.setText("Подтвердите свои аккаунт!");
                                    // The prompt opens at once, so the user can enter the SMS code
                                    // without another tap.
                                    onKodNumber("Чтобы подтвердить свои аккаунт, введите код присланный на ваш номер по смс.");
                                }else{
                                    if(success.equals("11")){
                                        RegMessageText.setText("Ошибка доступа к Базе Данных. Мы уже работаем над решением данной проблемы!");
                                    }else{
                                        if(success.equals("12")){
                                            RegMessageText.setText("Код не совпал. Пожалуйста будте внимательны!");
                                            onKodNumber("Код не совпал. Пожалуйста будте внимательны!");
                                        }else{
                                            if(success.equals("10")){
                                                // Green marks success, and white turns the
                                                // registration text from its red error colour back
                                                // to neutral.
                                                LogMessageText.setTextColor(Color.parseColor("#36D51E"));
                                                RegMessageText.setTextColor(Color.parseColor("#FFFFFF"));

                                                LogMessageText.setText("Ваш аккаунт подтвержден, можете войти!");
                                                RegMessageText.setText("Просим вводить точный данные");

                                                TabHost tabs = findViewById(android.R.id.tabhost);
                                                tabs.setCurrentTab(0);
                                            }else{
                                                if(success.equals("9")){
                                                    LogMessageText.setTextColor(Color.parseColor("#FF0000"));
                                                    LogMessageText.setText("Не подтвержден аккаунт!");
                                                    onKodNumber("Вы еще не подтвердили аккаунт! Введите код отправленный вам по смс во время регистрации.");
                                                }else{
                                                    if(success.equals("5")){
                                                        LogMessageText.setTextColor(Color.parseColor("#FF0000"));
                                                        LogMessageText.setText("Пользователь в черном списке!");
                                                    }else{
                                                        if(success.equals("3")){
                                                            LogMessageText.setTextColor(Color.parseColor("#FF0000"));
                                                            LogMessageText.setText("Неправильный пароль или телефон!");
                                                        }else{
                                                            if(success.equals("2")){
                                                                LogMessageText.setTextColor(Color.parseColor("#FF0000"));
                                                                LogMessageText.setText("Мы не нашли вас в Базе Данных!");
                                                            }else{
                                                                // Only this code starts MainActivity and, through
                                                                // success, lets onPause save the credentials.
                                                                if(success.equals("4")){
                                                                    LogMessageText.setTextColor(Color.parseColor("#36D51E"));
                                                                    LogMessageText.setText("Добро пожаловать в ГАИ.нет!");
                                                                    Intent intent = new Intent(AuthorizationActivity.this, MainActivity.class);
                                                                    // A reply without "id" throws here, so MainActivity
                                                                    // is not started and the catch still dismisses the
                                                                    // progress dialog.
                                                                    idUser = dataJsonObj.getString("id");
                                                                    intent.putExtra("id", idUser);
                                                                    // This activity is not finished, so back from
                                                                    // MainActivity returns to the login screen.
                                                                    startActivity(intent);
                                                                }else{
                                                                    if(success.equals("13")){
                                                                        LogMessageText.setTextColor(Color.parseColor("#FF0000"));
                                                                        LogMessageText.setText("Пользователь не обнаружен в Базе Данных!");
                                                                    }else{
                                                                        if(success.equals("14")){
                                                                            LogMessageText.setTextColor(Color.parseColor("#36D51E"));
                                                                            LogMessageText.setText("Ваш новый пароль отправлен вам по смс!");

                                                                            onRecoveryAccauntInfo();

                                                                        }else{
                                                                            if(success.equals("15")){
                                                                                LogMessageText.setTextColor(Color.parseColor("#FF0000"));
                                                                                LogMessageText.setText("Восстановление пароля возможно только через 3 часа, после последней попытки!");
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                pDialog.dismiss();
            } catch (JSONException e) {
                e.printStackTrace();
                pDialog.dismiss();
            }

        }

    }

    /**
     * One reference shared by all ParseTask instances; each onPreExecute replaces it and each
     * onPostExecute dismisses the current one.
     */
    private ProgressDialog pDialog;

}
