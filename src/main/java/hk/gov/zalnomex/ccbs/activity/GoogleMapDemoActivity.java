/*
 * Shows the activity_google_map_demo layout and adds no behaviour of its own.
 */
package hk.gov.zalnomex.ccbs.activity;

import android.app.Activity;
import android.os.Bundle;

public class GoogleMapDemoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_map_demo);

    }


}
