/*
 * Checks for a connected mobile or Wi-Fi network at start. When it finds one, it opens
 * MainActivity and closes itself; otherwise it stays on the no-internet layout with nothing
 * further to do.
 */
package uz.eskishahar.app.valyutalarkursi;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_internet);
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // A device without a mobile radio (or Wi-Fi) has no NetworkInfo of that type
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // && binds tighter than ||, so each null check guards only its own state test, and either
        // connected network is enough.
        boolean connected = mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED ||
                wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED;
        if (connected) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
