/*
 * Shows the current rates with pull-to-refresh, search, bottom navigation and an interstitial ad
 * on the way to the exchange screen. onCreate starts loading the ad, wires up navigation and loads
 * the list. getData fetches from BASE_URL and replaces currencies only when a response has a body.
 * The convert item and the ad listener together decide how the exchange screen opens: directly
 * when no ad is loaded, or from onAdClosed after the ad has been shown.
 */
package uz.eskishahar.app.valyutalarkursi;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainActivity extends AppCompatActivity {
    SwipeRefreshLayout swipeRefreshLayout;
    ListView listView;
    /**
     * Last list loaded. It is replaced only on a response with a body and read by the search
     * filter, so a failed refresh keeps the previous list on screen and searchable.
     */
    ArrayList<Currency> currencies = new ArrayList<>();
    CurrencyAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Loaded once in onCreate; the convert item checks isLoaded to decide whether to show it or go
     * straight on.
     */
    public InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MobileAds.initialize(this,
                "ca-app-pub-0000000000000000~0000000000");
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // Closing the ad is what moves on to the exchange screen, and this screen is finished at
        // the same time, as on the direct path.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                try {
                    Intent intent = new Intent(MainActivity.this, ExchangeActivity.class);
                    startActivity(intent);
                    finish();
                } catch (Exception ex) {

                }
            }
        });
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        listView = findViewById(R.id.listView);
        progressBar = findViewById(R.id.loading_spinner);
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        // The item is selected before the listener is attached, so this initial selection does not
        // run the navigation code.
        bottomNavigationView.setSelectedItemId(R.id.action_recents);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_archive:
                        // Switching finishes this screen with no transition animation, so screens
                        // replace one another instead of stacking up.
                        startActivity(new Intent(getApplicationContext(), ArchiveActivity.class));
                        overridePendingTransition(0, 0);
                        finish();
                        return true;
                    case R.id.action_recents:
                        return true;
                    case R.id.action_convert:
                        // The exchange screen is opened after the ad is closed, if one is shown
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            startActivity(new Intent(getApplicationContext(), ExchangeActivity.class));
                            overridePendingTransition(0, 0);
                            finish();
                        }
                        return true;
                }
                return false;
            }
        });
        getData();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe indicator is cleared at once, so the reload runs without it and ends
                // either in a new list or in a toast.
                swipeRefreshLayout.setRefreshing(false);
                getData();
            }
        });

    }

    private void getData() {
        // The relative path json is resolved against BASE_URL, so current rates come from BASE_URL
        // + "json". Unlike the archive request, no date segment is added.
        Retrofit client = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = client.create(Api.class);
        Call<ArrayList<Currency>> call = api.getCurrency();
        call.enqueue(new Callback<ArrayList<Currency>>() {
            @Override
            public void onResponse(Call<ArrayList<Currency>> call, Response<ArrayList<Currency>> response) {
                // An error status has no list: it fails as no answer does, and the last list stays
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // The new list becomes the one the search box filters, and a fresh adapter
                // replaces any filtered adapter left from an earlier search.
                currencies = response.body();
                adapter = new CurrencyAdapter(getApplicationContext(), R.layout.list_item, currencies);
                listView.setAdapter(adapter);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<Currency>> call, Throwable t) {
                Toast.makeText(getApplicationContext(), getString(R.string.no_connection_in), Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);

        MenuItem item = menu.findItem(R.id.item_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        // The search button's id belongs to the platform, so it is looked up by name to swap in
        // the app's own icon.
        ImageView magImage = searchView.findViewById(getResources().getIdentifier("android:id/search_button", null, null));
        magImage.setImageResource(R.drawable.ic_baseline_search_24);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // A new list is built on each change from the full currencies list, matching the
                // Uzbek name or the code without regard to case. For example, the query eu keeps
                // EUR, and an empty query brings back every row.
                ArrayList<Currency> templist = new ArrayList<>();
                for (Currency c : currencies) {
                    if (c.getCcyNm_UZ().toLowerCase().contains(newText.toLowerCase()) |
                            c.getCcy().toLowerCase().contains(newText.toLowerCase())) {
                        templist.add(c);
                    }
                }
                // The adapter is replaced rather than filtered, so positions in click events index
                // templist, not currencies.
                CurrencyAdapter currencyAdapter = new CurrencyAdapter(MainActivity.this, R.layout.list_item, templist);
                listView.setAdapter(currencyAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Currency currency = templist.get(position);
                    }
                });
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
}
