/*
 * Drives the sign-in screen through its widgets against the local backend server from BackendTest.
 * Helpers pick a tab, fill the edit texts and click a button by its label. The tests then read the
 * message views, the latest alert dialog, the SMS the server recorded and the intents the activity
 * started. JUnit makes a new instance for each test, so every test gets its own freshly set-up
 * activity. Registration is finished by answering the confirmation dialog with the code from the
 * last SMS.
 */
package com.velrofen.gainet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

public class AuthorizationActivityTest extends BackendTest {
    /**
     * Eleven digits starting with 7; the registration test shows that the four-digit "7999" is
     * refused.
     */
    static final String PHONE = "79991234567";
    ActivityController<AuthorizationActivity> controller = Robolectric.buildActivity(AuthorizationActivity.class).setup();
    AuthorizationActivity activity = controller.get();

    void fill(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    String message(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Selects the registration tab, index 1, before filling its fields and clicking its button;
     * logIn does the same with tab 0.
     */
    void register(String phone, String password, String repeat, boolean agree) {
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        fill(R.id.RegPhone, phone);
        fill(R.id.RegPassword, password);
        fill(R.id.RegRepas, repeat);
        ((Switch) activity.findViewById(R.id.switch1)).setChecked(agree);
        click(activity, "Зарегистрироваться");
    }

    void logIn(String phone, String password) {
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        fill(R.id.LogPhone, phone);
        fill(R.id.LogPassword, password);
        click(activity, "Войти");
    }

    /**
     * The dialog's custom view is a single EditText; BUTTON_NEGATIVE is the button these tests
     * press to send the text.
     */
    void answerDialog(String text, int button) {
        ((EditText) shadowOf(dialog()).getView()).setText(text);
        clickButton(button);
    }

    @Test
    public void registrationChecksItsInputBeforeSending() {
        // Each call breaks one rule in turn (short phone, password under six characters, mismatch,
        // conditions not accepted), and each refusal overwrites the same message view.
        register("7999", "secret1", "secret1", true);
        assertEquals("Неправильный телефон!", message(R.id.RegMessageText));
        register(PHONE, "short", "short", true);
        assertEquals("Неправильный пароль (не менее 6 символов)!", message(R.id.RegMessageText));
        register(PHONE, "secret1", "secret2", true);
        assertEquals("Пароли не совпали!", message(R.id.RegMessageText));
        register(PHONE, "secret1", "secret1", false);
        assertEquals("Ознакомтесь с условием регистрации!", message(R.id.RegMessageText));
        // No attempt passed the checks, so the server sent no SMS.
        assertTrue(backend.sms.isEmpty());
    }

    @Test
    public void registrationIsConfirmedWithTheCodeFromTheSms() {
        register(PHONE, "secret1", "secret1", true);
        assertEquals("Подтвердите свои аккаунт!", message(R.id.RegMessageText));
        String code = smsTo(PHONE);
        // A code sure to be wrong: 0001 if the SMS carried 0000, else 0000.
        answerDialog("0000".equals(code) ? "0001" : "0000", AlertDialog.BUTTON_NEGATIVE);
        // A wrong code leaves the latest dialog showing this message, and the next answerDialog
        // types the right code into that latest dialog.
        assertEquals("Код не совпал. Пожалуйста будте внимательны!", shadowOf(dialog()).getMessage());
        answerDialog(code, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Ваш аккаунт подтвержден, можете войти!", message(R.id.LogMessageText));
        // Confirmation switches back to the log-in tab, index 0.
        assertEquals(0, ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTab());

        register(PHONE, "secret2", "secret2", true);
        assertEquals("Данный пользователь уже зарегистрирован!", message(R.id.RegMessageText));
    }

    @Test
    public void logInAnswersEachRefusal() {
        registered(PHONE, "secret1");
        registered(BLACKLISTED, "secret1");
        logIn("79990000000", "secret1");
        assertEquals("Мы не нашли вас в Базе Данных!", message(R.id.LogMessageText));
        logIn(PHONE, "secret2");
        assertEquals("Неправильный пароль или телефон!", message(R.id.LogMessageText));
        logIn(BLACKLISTED, "secret1");
        assertEquals("Пользователь в черном списке!", message(R.id.LogMessageText));

        register("79997654321", "secret1", "secret1", true);
        // Drops the dialogs recorded so far, so dialog() below can only return one that the
        // unconfirmed log-in shows.
        ShadowAlertDialog.reset();
        logIn("79997654321", "secret1");
        assertEquals("Не подтвержден аккаунт!", message(R.id.LogMessageText));
        answerDialog(smsTo("79997654321"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Ваш аккаунт подтвержден, можете войти!", message(R.id.LogMessageText));
        // None of these log-ins succeeded, so none is remembered
        controller.pause();
        assertFalse(activity.getSharedPreferences(AuthorizationActivity.APP_PREFERENCES, 0).contains(AuthorizationActivity.APP_PREFERENCES_PASSWORD));
    }

    @Test
    public void logInOpensTheMapAndIsRememberedForNextTime() {
        String phone = "+79991234567", password = "se&cr+t #1"; // characters that a URL reserves
        register(phone, password, password, true);
        answerDialog(smsTo(phone), AlertDialog.BUTTON_NEGATIVE);
        // Log-in must match the stored password exactly, so the reserved characters must arrive
        // unchanged in both requests.
        logIn(phone, password);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        String id = started.getStringExtra("id");
        // The test's only user gets id 1, which the next start must reproduce.
        assertEquals("1", id);
        controller.pause().stop().destroy();

        // The next start logs in with the phone and password that onPause saved
        AuthorizationActivity next = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();
        idle();
        assertEquals(id, shadowOf(next).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void recoverySendsANewPasswordOnceInThreeHours() {
        registered(PHONE, "secret1");
        // The link opens a dialog that asks for the phone; an unknown phone is refused in the
        // log-in message view.
        click(activity, "Забыли пароль?");
        answerDialog("79990000000", AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Пользователь не обнаружен в Базе Данных!", message(R.id.LogMessageText));

        click(activity, "Забыли пароль?");
        answerDialog(PHONE, AlertDialog.BUTTON_NEGATIVE);
        // The new password replaces the old one: the last word of the SMS logs in and opens the
        // map.
        assertEquals("Ваш новый пароль отправлен вам по смс!", shadowOf(dialog()).getMessage());
        logIn(PHONE, smsTo(PHONE));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A second request right after is refused, with the message shown under the log-in form.
        click(activity, "Забыли пароль?");
        answerDialog(PHONE, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Восстановление пароля возможно только через 3 часа, после последней попытки!", message(R.id.LogMessageText));
    }

    @Test
    public void conditionsOpenFromTheRegistrationTab() {
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        click(activity, "Условия регистрации");
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Robolectric only records the started intent, so the test builds ConditionActivity from
        // it to look at its text.
        ConditionActivity conditions = Robolectric.buildActivity(ConditionActivity.class, started).setup().get();
        ArrayList<View> shown = new ArrayList<>();
        conditions.getWindow().getDecorView().findViewsWithText(shown, "30 минут", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }
}
