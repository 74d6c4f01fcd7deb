/*
 * Shows the static activity_condition layout; AuthorizationActivity's ConditionOpen starts it.
 */
package com.velrofen.gainet;

import android.app.Activity;
import android.os.Bundle;

public class ConditionActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condition);
    }
}
