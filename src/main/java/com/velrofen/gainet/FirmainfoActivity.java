/*
 * Shows the static activity_firmainfo layout and adds no behaviour of its own.
 */
package com.velrofen.gainet;

import android.app.Activity;
import android.os.Bundle;

public class FirmainfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_firmainfo);
    }
}
