/*
 * Stand-in for the certification screen of the phone's accounts app (cn.dradaria.accounts), which
 * is another app and can't be had here: it answers RESULT_OK.
 */
package cn.dradaria.accounts.details.certification;

import android.app.Activity;
import android.os.Bundle;

public class CertificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
