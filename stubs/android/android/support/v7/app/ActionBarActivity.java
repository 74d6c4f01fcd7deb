// Stand-in for appcompat's ActionBarActivity, which no registry reached here serves:
// support-v4's FragmentActivity with the platform's own action bar.
package android.support.v7.app;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

public class ActionBarActivity extends FragmentActivity {

    // Since API 11 the platform gives <fragment> tags to its own fragment manager;
    // hand them to support-v4's, as the support library's base classes do.
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if ("fragment".equals(name)) {
            return onCreateView(name, context, attrs);
        }
        return super.onCreateView(parent, name, context, attrs);
    }
}
