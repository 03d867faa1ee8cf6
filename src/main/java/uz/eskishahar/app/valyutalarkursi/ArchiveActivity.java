/*
 * Shows the exchange rates for one chosen day, and lets the user pick that day, filter the list
 * and switch screens. onCreate fills the date field with today's date and loads it at once. The
 * calendar icon opens a picker that only rewrites the field. The refresh icon copies the field
 * into pickedDate, checks that it is after the cutoff, and reloads. getData builds its request URL
 * from pickedDate, so pickedDate must be set before each call, while the search box filters the
 * loaded currencies list without changing it.
 */
package uz.eskishahar.app.valyutalarkursi;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ArchiveActivity extends AppCompatActivity {
    ListView listView;
    /**
     * Last list loaded from the archive. It is replaced on each successful response and read by
     * the search filter, so after a failed load the previous day's list stays on screen and
     * searchable.
     */
    ArrayList<Currency> currencies = new ArrayList<>();
    CurrencyAdapter adapter;
    private ProgressBar progressBar;
    ImageView calendarImage, refreshImage;
    EditText editText;
    DatePickerDialog picker;
    /**
     * Date text placed in the request URL. It is set in onCreate, when the calendar opens and on
     * refresh, and read only by getData.
     */
    String pickedDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.archive_main);
        listView = findViewById(R.id.listView);
        progressBar = findViewById(R.id.loading_spinner);
        calendarImage = findViewById(R.id.calendar);
        refreshImage = findViewById(R.id.refresh);
        editText = findViewById(R.id.date_pick);
        // TYPE_NULL keeps the soft keyboard from opening, so the date is normally changed through
        // the picker.
        editText.setInputType(InputType.TYPE_NULL);
        // Today in zero-padded year-month-day form, so the first load asks the archive for the
        // current day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date();
        pickedDate = format.format(date);
        editText.setText(pickedDate);
        getData();
        calendarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today's date each time, whatever text the field holds.
                final Calendar calendar = Calendar.getInstance();
                final int day = calendar.get(Calendar.DAY_OF_MONTH);
                final int month = calendar.get(Calendar.MONTH);
                final int year = calendar.get(Calendar.YEAR);
                picker = new DatePickerDialog(ArchiveActivity.this, android.R.style.Theme_Holo_Dialog_MinWidth,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                                // Calendar months count from 0, so 1 is added. Nothing is
                                // zero-padded, so month index 2 and day 5 are written as year-3-5,
                                // not year-03-05.
                                editText.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                            }
                        }, year, month, day);
                // This runs before the user picks anything. The refresh handler reads the field
                // again, so a new date only takes effect when refresh is pressed.
                pickedDate = editText.getText().toString();
                picker.show();
            }
        });
        refreshImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickedDate = editText.getText().toString();
                Date date1 = null, date2 = null;
                try {
                    // SimpleDateFormat parses leniently by default and accepts one-digit fields,
                    // so both the unpadded picker text and the padded starting text parse here.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    date1 = sdf.parse(pickedDate);
                    date2 = sdf.parse("2015-12-31");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The archive only has rates from 2016 on
                if (date1.compareTo(date2) > 0) {
                    // compareTo is positive only for dates after the cutoff, so the cutoff day
                    // itself falls through to the alert.
                    getData();
                } else {
                    // An earlier date sends no request: the alert only explains why, and the list
                    // already shown stays as it was.
                    AlertDialog alertDialog = new AlertDialog.Builder(ArchiveActivity.this).create();
                    alertDialog.setTitle(getString(R.string.alert));
                    alertDialog.setMessage(getString(R.string.before_2016));
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }
            }
        });
//****************************Bottom Navigatsiya******************************************//////
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        // The item is selected before the listener is attached, so this initial selection does not
        // run the navigation code.
        bottomNavigationView.setSelectedItemId(R.id.action_archive);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_archive:
                        return true;
                    case R.id.action_recents:
                        // Each switch finishes this screen with no transition animation, so the
                        // screens replace one another instead of piling up on the back stack.
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        overridePendingTransition(0, 0);
                        finish();
                        return true;
                    case R.id.action_convert:
                        startActivity(new Intent(getApplicationContext(), ExchangeActivity.class));
                        overridePendingTransition(0, 0);
                        finish();
                        return true;
                }
                return false;
            }
        });
    }

//***********************Archive dan JSONobject ko'rinishidagi ma'lumotni olish*************////////
    private void getData() {
        // The spinner is shown here and hidden in both callbacks, and a reply with no body is
        // routed to onFailure, so each request ends with it hidden.
        progressBar.setVisibility(View.VISIBLE);
        // Retrofit needs the base URL to end in a slash, and it resolves the relative path json
        // from Api against it, so a day D is fetched from ARCHIVE_URL + D + "/json".
        Retrofit client = new Retrofit.Builder()
                .baseUrl(Api.ARCHIVE_URL + pickedDate + "/")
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
        // The search button's id belongs to the platform, not the app, so it is looked up by name
        // in order to swap in the app's own icon.
        ImageView magImage = searchView.findViewById(getResources().getIdentifier("android:id/search_button", null, null));
        magImage.setImageResource(R.drawable.ic_baseline_search_24);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Returning false leaves submission to SearchView's default handling; filtering
                // happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // A new list is built on each change from the full currencies list, so deleting
                // characters widens the result again. Matching ignores case and checks the Uzbek
                // name or the code: the query us keeps USD, and an empty query keeps every row.
                ArrayList<Currency> templist = new ArrayList<>();
                for (Currency c : currencies) {
                    if (c.getCcyNm_UZ().toLowerCase().contains(newText.toLowerCase()) |
                            c.getCcy().toLowerCase().contains(newText.toLowerCase())) {
                        templist.add(c);
                    }
                }
                // The adapter is replaced rather than filtered, so positions in click events index
                // templist, not currencies.
                CurrencyAdapter currencyAdapter = new CurrencyAdapter(ArchiveActivity.this, R.layout.list_item, templist);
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
