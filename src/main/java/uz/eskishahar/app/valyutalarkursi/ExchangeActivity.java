/*
 * Runs a currency converter screen: a custom keypad builds the typed amount as text, two spinners
 * pick the source and target currency, and Retrofit fetches the rate for today's date for each
 * side that is not the sum. Spinner choices become request URLs, and getData sends zero, one or
 * two requests whose callbacks set rate and rate2 and redraw symbols, flags and the converted
 * amount. Key presses go through displayInserted or backspaceMethod, which reparse the amount and
 * recompute the result once the needed rates are in. The requests counter ties each answer to the
 * getData call that sent it, so answers for an older selection are ignored. formatDecimal and
 * formatInserted group digits by threes with spaces for display.
 */
package uz.eskishahar.app.valyutalarkursi;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ExchangeActivity extends AppCompatActivity {

    private TextView exchangeValue;
    private TextView resultValue;
    private TextView button0;
    private TextView button00;
    private TextView button1;
    private TextView button2;
    private TextView button3;
    private TextView button4;
    private TextView button5;
    private TextView button6;
    private TextView button7;
    private TextView button8;
    private TextView button9;
    private ImageView buttonBackspace;
    private TextView buttonClearAll;
    private TextView buttonComma;
    /**
     * Shows the "1 CCY = rate" line for the first side; only the branches where the first side is
     * foreign, or both are sum, write it.
     */
    private TextView currentExchange;
    private TextView symbolView;
    private TextView symbolView2;
    private ImageView flagImage;
    private ImageView flagImage2;

    /**
     * Body of the most recent response; each callback assigns it and reads it straight away, so it
     * holds nothing between callbacks.
     */
    ArrayList<Currency> currencies;

    /**
     * Only the key just pressed ("5", "00", "."), not the whole amount; the whole amount lives in
     * countInserted.
     */
    String insertedNumbers = "";
    /**
     * The typed amount as text: starts as "0" and holds digits with at most one "."; after each
     * change it is parsed into currencyQuantity.
     */
    String countInserted = "0";
    /**
     * Holds an Api URL constant once a mapped currency is chosen, otherwise the spinner's display
     * text; getData compares it with the uzbek_sum string to choose a branch.
     */
    String selectedCurrency = Api.GET_USD_URL;
    /**
     * Starts as the sum's display text (set in onCreate), so the first getData takes the
     * foreign-to-sum branch with the USD URL.
     */
    String selectedCurrency2;
    /**
     * Set once in onCreate and appended to every request's base URL, so a screen left open past
     * midnight keeps asking for the earlier date.
     */
    String currentDate;
    String symbolAuto;
    String currentExchangeName;

    /**
     * Converted amount, recomputed from currencyQuantity, rate and rate2 by whichever formula the
     * current pair of sides needs.
     */
    Double resultAmount;
    /**
     * Stays 0.0 until a nonzero digit is typed; the 0 and 00 keys and displayInserted test it
     * against zero to keep leading zeros out.
     */
    Double currencyQuantity = 0.0;
    /**
     * Null while the current selection's answer is pending. It holds the first side's rate when
     * that side is foreign, the second side's when the first is sum, and 1.0 for sum to sum.
     */
    Double rate;
    /**
     * Used only when both sides are foreign; it then holds the second side's rate.
     */
    Double rate2;
    /**
     * Raised by each getData call; every callback captures the value at sending time and ignores
     * its answer if the counter has moved on.
     */
    int requests;

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchange_main);

        // The Mobile Ads SDK is initialized before the banner below builds and loads its request.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        exchangeValue = findViewById(R.id.exchange_value);
        resultValue = findViewById(R.id.result_value);
        button0 = findViewById(R.id.button_0);
        button00 = findViewById(R.id.button_00);
        button1 = findViewById(R.id.button_1);
        button2 = findViewById(R.id.button_2);
        button3 = findViewById(R.id.button_3);
        button4 = findViewById(R.id.button_4);
        button5 = findViewById(R.id.button_5);
        button6 = findViewById(R.id.button_6);
        button7 = findViewById(R.id.button_7);
        button8 = findViewById(R.id.button_8);
        button9 = findViewById(R.id.button_9);
        buttonBackspace = findViewById(R.id.back_space_button);
        buttonClearAll = findViewById(R.id.ca_button);
        buttonComma = findViewById(R.id.button_comma);

        symbolView = findViewById(R.id.symbol_view);
        symbolView2 = findViewById(R.id.symbol_view2);
        currentExchange = findViewById(R.id.result);
        flagImage = findViewById(R.id.exchange_flag);
        flagImage2 = findViewById(R.id.exchange_flag_2);

        // Both spinners show this array, and the listeners map an entry to a URL only when its
        // text equals one of the currency string resources exactly.
        final String[] countries = getResources().getStringArray(R.array.countries);

        // Formats as year-month-day; the result becomes part of the request path.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        currentDate = df.format(new Date());

        selectedCurrency2 = getString(R.string.uzbek_sum);

        // A single adapter serves both spinners, so both list the same entries in the same order.
        ArrayAdapter<String> adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, countries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final Spinner spinner = findViewById(R.id.first_spin);
        final Spinner spinner2 = findViewById(R.id.second_spin);
        spinner.setAdapter(adapter);
        spinner2.setAdapter(adapter);
        spinner.setPrompt(getString(R.string.currencies));
        spinner2.setPrompt(getString(R.string.currencies));
        spinner2.setSelection(9);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Display text is mapped to the matching Api URL constant; any text not matched
                // below, such as the sum's name, is left as it is, and getData recognises the sum
                // by that text.
                selectedCurrency = spinner.getSelectedItem().toString();

                if (selectedCurrency.equals(getString(R.string.usa_dollar))) {
                    selectedCurrency = Api.GET_USD_URL;
                } else if (selectedCurrency.equals(getString(R.string.russian_ruble))) {
                    selectedCurrency = Api.GET_RUB_URL;
                } else if (selectedCurrency.equals(getString(R.string.euro))){
                    selectedCurrency = Api.GET_EUR_URL;
                } else if (selectedCurrency.equals(getString(R.string.kazakhstan_tenge))) {
                    selectedCurrency = Api.GET_KZT_URL;
                } else if (selectedCurrency.equals(getString(R.string.turkish_lire))) {
                    selectedCurrency = Api.GET_TRY_URL;
                } else if (selectedCurrency.equals(getString(R.string.english_poud))) {
                    selectedCurrency = Api.GET_GBP_URL;
                } else if (selectedCurrency.equals(getString(R.string.japanese_ien))) {
                    selectedCurrency = Api.GET_JPY_URL;
                } else if (selectedCurrency.equals(getString(R.string.switherland_frank))) {
                    selectedCurrency = Api.GET_CHF_URL;
                } else if (selectedCurrency.equals(getString(R.string.chinese_yuan))) {
                    selectedCurrency = Api.GET_CNY_URL;
                }

                // Each new choice refetches, because getData clears both rates and raises the
                // request counter before sending.
                getData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Same mapping as the first spinner, writing selectedCurrency2 instead.
                selectedCurrency2 = spinner2.getSelectedItem().toString();

                if (selectedCurrency2.equals(getString(R.string.usa_dollar))) {
                    selectedCurrency2 = Api.GET_USD_URL;
                } else if (selectedCurrency2.equals(getString(R.string.russian_ruble))) {
                    selectedCurrency2 = Api.GET_RUB_URL;
                } else if (selectedCurrency2.equals(getString(R.string.euro))){
                    selectedCurrency2 = Api.GET_EUR_URL;
                } else if (selectedCurrency2.equals(getString(R.string.turkish_lire))) {
                    selectedCurrency2 = Api.GET_TRY_URL;
                } else if (selectedCurrency2.equals(getString(R.string.kazakhstan_tenge))) {
                    selectedCurrency2 = Api.GET_KZT_URL;
                } else if (selectedCurrency2.equals(getString(R.string.english_poud))) {
                    selectedCurrency2 = Api.GET_GBP_URL;
                } else if (selectedCurrency2.equals(getString(R.string.japanese_ien))) {
                    selectedCurrency2 = Api.GET_JPY_URL;
                } else if (selectedCurrency2.equals(getString(R.string.switherland_frank))) {
                    selectedCurrency2 = Api.GET_CHF_URL;
                } else if (selectedCurrency2.equals(getString(R.string.chinese_yuan))) {
                    selectedCurrency2 = Api.GET_CNY_URL;
                }

                getData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Fetches for the starting pair; selection callbacks that call getData again raise the
        // counter, so only the latest call's answers are used.
        getData();

        buttonBackspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // "0" is the floor and is never shortened; otherwise one character goes, so "5.5"
                // becomes "5." and "7" becomes "" below.
                if (!countInserted.equals("0")) {
                    countInserted = countInserted.substring(0, countInserted.length() - 1);
                }

                if (countInserted.length() == 0){
                    countInserted = "0";
                }

                // Passes the field that was just shortened, so the method parameter and the field
                // hold the same text.
                backspaceMethod(countInserted);
            }
        });

        buttonClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // displayInserted("0") appends to the emptied text, so the amount ends as "0" and
                // quantity 0 whether or not it was zero before; the result is redrawn as 0.00 once
                // rates are in.
                insertedNumbers = "0";
                countInserted = "";
                displayInserted(insertedNumbers);
            }
        });

        // Digits 1 to 9 are appended by displayInserted, which drops the leading "0" while the
        // amount is zero; "0" then "5" gives "5", not "05".
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                insertedNumbers = "1";
                exchangeValue.setTextColor(getResources().getColor(R.color.red));
                displayInserted(insertedNumbers);
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                insertedNumbers = "2";
                exchangeValue.setTextColor(getResources().getColor(R.color.red));
                displayInserted(insertedNumbers);
            }
        });

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                insertedNumbers = "3";
                exchangeValue.setTextColor(getResources().getColor(R.color.red));
                displayInserted(insertedNumbers);
            }
        });

        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                insertedNumbers = "4";
                exchangeValue.setTextColor(getResources().getColor(R.color.red));
                displayInserted(insertedNumbers);
            }
        });

        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                insertedNumbers = "5";
                exchangeValue.setTextColor(getResources().getColor(R.color.red));
                displayInserted(insertedNumbers);
            }
        });

        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                insertedNumbers = "6";
                exchangeValue.setTextColor(getResources().getColor(R.color.red));
                displayInserted(insertedNumbers);
            }
        });

        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                insertedNumbers = "7";
                exchangeValue.setTextColor(getResources().getColor(R.color.red));
                displayInserted(insertedNumbers);
            }
        });

        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                insertedNumbers = "8";
                exchangeValue.setTextColor(getResources().getColor(R.color.red));
                displayInserted(insertedNumbers);
            }
        });

        button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                insertedNumbers = "9";
                exchangeValue.setTextColor(getResources().getColor(R.color.red));
                displayInserted(insertedNumbers);
            }
        });

        button0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A plain 0 is appended only after a nonzero value or a "." exists, so "0" stays
                // "0" while "0." becomes "0.0".
                if (currencyQuantity != 0 | countInserted.contains(".")) {
                    insertedNumbers = "0";
                    exchangeValue.setTextColor(getResources().getColor(R.color.red));
                    displayInserted(insertedNumbers);
                }
            }
        });

        button00.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // At zero with no point typed, "00" enters a single 0, which displayInserted then
                // reduces to "0".
                if (currencyQuantity == 0 & !countInserted.contains(".")) {
                    insertedNumbers = "0";
                    exchangeValue.setTextColor(getResources().getColor(R.color.red));
                    displayInserted(insertedNumbers);
                } else if (currencyQuantity != 0 | countInserted.contains(".")) {
                    insertedNumbers = "00";
                    exchangeValue.setTextColor(getResources().getColor(R.color.red));
                    displayInserted(insertedNumbers);
                }
            }
        });

        buttonComma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // displayInserted ignores this key if the amount already has a "."; at zero it
                // yields "0.".
                insertedNumbers = ".";
                exchangeValue.setTextColor(getResources().getColor(R.color.red));
                displayInserted(insertedNumbers);
            }
        });

        BottomNavigationView bottomNav = findViewById(R.id.bottom_navigation);
        // The current item is selected before the listener is attached, so this call starts no
        // navigation.
        bottomNav.setSelectedItemId(R.id.action_convert);
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_convert:
                        // Already on the converter screen
                        return true;
                    case R.id.action_recents:
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        // Switching screens is shown with no animation, and this activity is
                        // finished so it does not stay underneath the new one.
                        ExchangeActivity.this.overridePendingTransition(0, 0);
                        ExchangeActivity.this.finish();
                        return true;
                    case R.id.action_archive:
                        startActivity(new Intent(getApplicationContext(), ArchiveActivity.class));
                        ExchangeActivity.this.overridePendingTransition(0, 0);
                        ExchangeActivity.this.finish();
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Chooses among four branches by whether each side equals the sum's text: sum to sum is
     * computed at once, one foreign side sends one request, and two foreign sides send one request
     * each; callbacks then redraw the symbols, flags and result.
     */
    private void getData() {

        // The rates of an earlier selection no longer hold, and its answers still on their way are
        // told apart by number and dropped.
        final int sent = ++requests;
        rate = null;
        rate2 = null;

        // Both are Uzbek sum
        if ((selectedCurrency.equals(getString(R.string.uzbek_sum)))
                & (selectedCurrency2.equals(getString(R.string.uzbek_sum)))) {
            // rate2 stays null here; the key handlers wait for rate2 only when both sides are
            // foreign, so this pair converts at once.
            rate = 1.0;

            resultAmount = rate * currencyQuantity;

            symbolAuto = getString(R.string.uzs_symbol);
            symbolView.setText(symbolAuto);
            symbolView2.setText(symbolAuto);

            currentExchangeName = "UZS";
            currentExchange.setText("1 " + currentExchangeName + " = 1 " + getString(R.string.uzs_symbol));

            flagImage.setImageResource(R.drawable.uzb_flag);
            flagImage2.setImageResource(R.drawable.uzb_flag);

            // new BigDecimal(double) keeps the exact binary value before rounding to two places
            // half-even, so 0.125 gives 0.12 and 92.3077 gives 92.31.
            BigDecimal formattedValue = new BigDecimal(resultAmount.doubleValue()).setScale(2, RoundingMode.HALF_EVEN);
            String result = formatDecimal(formattedValue);
            resultValue.setText(result + " ");
        } else if ((selectedCurrency.equals(getString(R.string.uzbek_sum)))
                & (!selectedCurrency2.equals(getString(R.string.uzbek_sum)))) {

            // Retrofit requires a base URL that ends in "/", hence the trailing slash after the
            // date. In this branch only the second side is fetched.
            Retrofit client = new Retrofit.Builder()
                    .baseUrl(selectedCurrency2 + currentDate + "/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            Api api = client.create(Api.class);
            Call<ArrayList<Currency>> call = api.getCurrency();
            call.enqueue(new Callback<ArrayList<Currency>>() {
                @Override
                public void onResponse(Call<ArrayList<Currency>> call, Response<ArrayList<Currency>> response) {
                    // An answer that arrives after a newer getData call is dropped, so it cannot
                    // overwrite the newer selection's rates.
                    if (sent != requests) {
                        return;
                    }
                    currencies = response.body();
                    if (currencies == null || currencies.isEmpty()) {
                        // A missing or empty body is reported through the same toast as a network
                        // failure; rate stays null, so key presses show no result until the next
                        // getData.
                        onFailure(call, new HttpException(response));
                        return;
                    }

                    rate = Double.parseDouble(currencies.get(0).getRate());

                    // Sum to foreign divides by the fetched rate: 130000 sum at a rate of 13000
                    // gives 10.00.
                    resultAmount = currencyQuantity / rate;

                    //Formatting symbols correctly
                    symbolAuto = currencies.get(0).getCcy().toLowerCase() + "_symbol";
                    // The first side's symbol is the fixed sum symbol; the second is looked up by
                    // a name built from the returned code, so a code "XYZ" looks for the string
                    // resource "xyz_symbol".
                    symbolView.setText(getString(R.string.uzs_symbol));
                    symbolView2.setText(getResources().getIdentifier(symbolAuto,"string",
                            getPackageName()));

                    //Formatting flags correctly
                    flagImage.setImageResource(R.drawable.uzb_flag);
                    // Built the same way: code "XYZ" looks for the drawable "xyz_flag", so each
                    // code the service returns needs a matching resource.
                    String image = currencies.get(0).getCcy().toLowerCase() + "_flag";
                    flagImage2.setImageResource(getResources().getIdentifier(image, "drawable",
                            getPackageName()));

                    BigDecimal formattedValue = new BigDecimal(resultAmount.doubleValue()).setScale(2, RoundingMode.HALF_EVEN);
                    String result = formatDecimal(formattedValue);
                    resultValue.setText(result + " ");
                }

                @Override
                public void onFailure(Call<ArrayList<Currency>> call, Throwable t) {
                    // A toast is the only reaction; nothing is retried and the previous result
                    // text stays on screen.
                    Toast.makeText(getApplicationContext(), getString(R.string.no_connection_in), Toast.LENGTH_LONG).show();
                }
            });
        } else if ((!selectedCurrency.equals(getString(R.string.uzbek_sum)))
                & (!selectedCurrency2.equals(getString(R.string.uzbek_sum)))) {

            // Two requests are sent here, one for each side. Both callbacks write the shared
            // currencies field, and whichever comes last computes the result.
            Retrofit client = new Retrofit.Builder()
                    .baseUrl(selectedCurrency + currentDate + "/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            Api api = client.create(Api.class);
            Call<ArrayList<Currency>> call = api.getCurrency();
            // Retrofit on Android runs these callbacks on the main thread, so this one and the
            // second side's never overlap while they read and write rate and rate2.
            call.enqueue(new Callback<ArrayList<Currency>>() {
                @Override
                public void onResponse(Call<ArrayList<Currency>> call, Response<ArrayList<Currency>> response) {
                    if (sent != requests) {
                        return;
                    }
                    currencies = response.body();
                    if (currencies == null || currencies.isEmpty()) {
                        onFailure(call, new HttpException(response));
                        return;
                    }

                    // Both rates are in the same units, the unit shown as "1 CCY = rate" with the
                    // sum symbol, so they can be combined below.
                    rate = Double.parseDouble(currencies.get(0).getRate());

                    //Formatting symbols correctly
                    symbolAuto = currencies.get(0).getCcy().toLowerCase() + "_symbol";
                    symbolView.setText(getResources().getIdentifier(symbolAuto,"string",
                            getPackageName()));

                    currentExchangeName = currencies.get(0).getCcy();
                    // The rate string is shown as received, not rounded or grouped.
                    currentExchange.setText("1 " + currentExchangeName + " = " + currencies.get(0).getRate() + " " + getString(R.string.uzs_symbol));

                    //Formatting flags correctly
                    String image = currencies.get(0).getCcy().toLowerCase() + "_flag";
                    flagImage.setImageResource(getResources().getIdentifier(image, "drawable",
                            getPackageName()));

                    // If the second side's answer has not come yet, that callback does the
                    // conversion when it arrives.
                    if (rate2 == null) {
                        return;
                    }
                    resultAmount = (currencyQuantity * rate) / rate2;
                    BigDecimal formattedValue = new BigDecimal(resultAmount.doubleValue()).setScale(2, RoundingMode.HALF_EVEN);
                    resultValue.setText(formatDecimal(formattedValue) + " ");
                }

                @Override
                public void onFailure(Call<ArrayList<Currency>> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_connection_in), Toast.LENGTH_LONG).show();
                }
            });

            Retrofit client2 = new Retrofit.Builder()
                    .baseUrl(selectedCurrency2 + currentDate + "/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            Api api2 = client2.create(Api.class);
            Call<ArrayList<Currency>> call2 = api2.getCurrency();
            // Counterpart of the first request for the second side; it sets rate2 and the second
            // symbol and flag.
            call2.enqueue(new Callback<ArrayList<Currency>>() {
                @Override
                public void onResponse(Call<ArrayList<Currency>> call2, Response<ArrayList<Currency>> response) {
                    if (sent != requests) {
                        return;
                    }
                    currencies = response.body();
                    if (currencies == null || currencies.isEmpty()) {
                        onFailure(call2, new HttpException(response));
                        return;
                    }

                    // Set before the rate check below, so if this answer comes first the first
                    // side's callback finds rate2 ready.
                    rate2 = Double.parseDouble(currencies.get(0).getRate());

                    //Formatting symbols correctly
                    symbolAuto = currencies.get(0).getCcy().toLowerCase() + "_symbol";
                    symbolView2.setText(getResources().getIdentifier(symbolAuto,"string",
                            getPackageName()));

                    //Formatting flags correctly
                    String image = currencies.get(0).getCcy().toLowerCase() + "_flag";
                    flagImage2.setImageResource(getResources().getIdentifier(image, "drawable",
                            getPackageName()));

                    // If the first side's answer is still pending, its callback computes the
                    // result.
                    if (rate == null) {
                        return;
                    }
                    // This line uses rate as set by the first request's callback. For example,
                    // 100 units at rate 12000 into a currency at 13000 gives 100*12000/13000 =
                    // 92.31.
                    resultAmount = (currencyQuantity * rate) / rate2;

                    BigDecimal formattedValue = new BigDecimal(resultAmount.doubleValue()).setScale(2, RoundingMode.HALF_EVEN);
                    String result = formatDecimal(formattedValue);
                    resultValue.setText(result + " ");
                }

                @Override
                public void onFailure(Call<ArrayList<Currency>> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_connection_in), Toast.LENGTH_LONG).show();
                }
            });
        } else if ((!selectedCurrency.equals(getString(R.string.uzbek_sum)))
                & (selectedCurrency2.equals(getString(R.string.uzbek_sum)))) {

            // Foreign to sum: one request for the first side, and the result is the amount times
            // its rate.
            Retrofit client = new Retrofit.Builder()
                    .baseUrl(selectedCurrency + currentDate + "/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            Api api = client.create(Api.class);
            Call<ArrayList<Currency>> call = api.getCurrency();
            call.enqueue(new Callback<ArrayList<Currency>>() {
                @Override
                public void onResponse(Call<ArrayList<Currency>> call, Response<ArrayList<Currency>> response) {
                    if (sent != requests) {
                        return;
                    }
                    currencies = response.body();
                    if (currencies == null || currencies.isEmpty()) {
                        onFailure(call, new HttpException(response));
                        return;
                    }

                    rate = Double.parseDouble(currencies.get(0).getRate());

                    // For example 10 units at a rate of 13000 gives 130000.00.
                    resultAmount = rate * currencyQuantity;

                    //Formatting symbols correctly
                    symbolAuto = currencies.get(0).getCcy().toLowerCase() + "_symbol";
                    symbolView.setText(getResources().getIdentifier(symbolAuto,"string",
                            getPackageName()));
                    symbolView2.setText(getString(R.string.uzs_symbol));

                    //Formatting flags correctly
                    flagImage2.setImageResource(R.drawable.uzb_flag);
                    currentExchangeName = currencies.get(0).getCcy();
                    // Unlike the sum-to-foreign branch, the first side here is foreign, so this
                    // branch writes the "1 CCY = rate" line.
                    currentExchange.setText("1 " + currentExchangeName + " = " + currencies.get(0).getRate() + " " + getString(R.string.uzs_symbol));
                    String image = currencies.get(0).getCcy().toLowerCase() + "_flag";
                    flagImage.setImageResource(getResources().getIdentifier(image, "drawable",
                            getPackageName()));

                    BigDecimal formattedValue = new BigDecimal(resultAmount.doubleValue()).setScale(2, RoundingMode.HALF_EVEN);
                    String result = formatDecimal(formattedValue);
                    resultValue.setText(result + " ");
                }

                @Override
                public void onFailure(Call<ArrayList<Currency>> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_connection_in), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Appends one key's text to countInserted, redraws the typed amount, and converts it at once
     * if the needed rates are in.
     */
    public void displayInserted(String value) {
        // A "." arriving when the amount already has one is ignored entirely, so nothing changes
        // and no result is redrawn.
        if (!(value.contains(".") & countInserted.contains("."))){

            // While the quantity is still zero and no "." is involved, drop the leading zero
            if ((currencyQuantity == 0) & !value.contains(".") & !countInserted.contains(".")) {
                countInserted = "";
            }

            // If input is "." and inputed quantity is 0, bring 0. to the screen
            if (value.contains(".") & (currencyQuantity == 0)) {
                countInserted = "0";
            }

            // After the resets above, "0" plus "7" gives "7", "0" plus "." gives "0.", and "12"
            // plus "00" gives "1200".
            countInserted += value;

            // The raw text is grouped for display while countInserted itself keeps no spaces, so
            // it can still be parsed.
            String result = formatInserted(countInserted);
            exchangeValue.setText(result);

            // Java parses a trailing point, so "5." gives 5.0 while the user is still typing the
            // fraction.
            currencyQuantity = Double.parseDouble(countInserted);

            // Until the rates of this selection have come there is no result to show; the answer
            // that brings them computes it.
            if (rate == null || rate2 == null && !selectedCurrency.equals(getString(R.string.uzbek_sum))
                    && !selectedCurrency2.equals(getString(R.string.uzbek_sum))) {
                // && binds tighter than ||, so this returns when rate is missing, or when rate2 is
                // missing and both sides are foreign; a pair with a sum side needs only rate.
                return;
            }

            // These are the same three formulas used in getData. The last branch covers sum to
            // sum, where rate is 1.0, and foreign to sum.
            if ((selectedCurrency.equals(getString(R.string.uzbek_sum)))
                    & (!selectedCurrency2.equals(getString(R.string.uzbek_sum)))) {
                // Sum to foreign: rate is the second side's rate here, so 130000 / 13000 gives
                // 10.00.
                resultAmount = currencyQuantity / rate;
            }
            else if ((!selectedCurrency.equals(getString(R.string.uzbek_sum)))
                    & (!selectedCurrency2.equals(getString(R.string.uzbek_sum)))) {
                // Both foreign: 100 units at 12000 into a currency at 13000 gives 100 * 12000 /
                // 13000 = 92.31.
                resultAmount = (currencyQuantity * rate) / rate2;
            } else {
                // Covers foreign to sum, such as 10 * 13000 = 130000, and sum to sum, where rate
                // is 1.0 and the amount passes through unchanged.
                resultAmount = rate * currencyQuantity;
            }

            // Same rounding and grouping as in getData, with a trailing space added after the
            // grouped text.
            BigDecimal formattedValue = new BigDecimal(resultAmount.doubleValue()).setScale(2, RoundingMode.HALF_EVEN);
            String result2 = formatDecimal(formattedValue);
            resultValue.setText(result2 + " ");
        }
    }

    /**
     * Redraws after the keypad has already shortened countInserted; the parameter shadows the
     * field but carries the same text, and nothing is appended here.
     */
    public void backspaceMethod(String countInserted) {
        String result = formatInserted(countInserted);
        exchangeValue.setText(result);

        // After "5.5" loses a character the text is "5.", which still parses to 5.0.
        currencyQuantity = Double.parseDouble(countInserted);

        // Until the rates of this selection have come there is no result to show; the answer
        // that brings them computes it.
        if (rate == null || rate2 == null && !selectedCurrency.equals(getString(R.string.uzbek_sum))
                && !selectedCurrency2.equals(getString(R.string.uzbek_sum))) {
            // The same check as in displayInserted: with rates still pending, only the typed
            // amount is redrawn.
            return;
        }

        // Same three formulas as displayInserted, applied to the shortened amount.
        if ((selectedCurrency.equals(getString(R.string.uzbek_sum)))
                & (!selectedCurrency2.equals(getString(R.string.uzbek_sum)))) {
            resultAmount = currencyQuantity / rate;
        }
        else if ((!selectedCurrency.equals(getString(R.string.uzbek_sum)))
                & (!selectedCurrency2.equals(getString(R.string.uzbek_sum)))) {
            resultAmount = (currencyQuantity * rate) / rate2;
        } else {
            resultAmount = rate * currencyQuantity;
        }

        BigDecimal formattedValue = new BigDecimal(resultAmount.doubleValue()).setScale(2, RoundingMode.HALF_EVEN);
        String result2 = formatDecimal(formattedValue);
        resultValue.setText(result2 + " ");
    }

    /**
     * Splits the text into groups of three from the right. With two decimal places, the point and
     * its two digits form the last group: 1234567.89 has length 10, giving groups ".89", "567" and
     * "234" and head "1", so the result is "1 234 567 .89 ".
     */
    public static String formatDecimal(BigDecimal decimal) {
        String text = String.valueOf(decimal);
        int length = text.length();
        String group; // Last 3 numbers
        String groups = ""; // Rest of the numbers
        String head = "";
        // Takes length/3 whole groups, each ending where the one before started; 92.31 has length
        // 5, so it yields one group, ".31".
        for (int i = 1; i <= length/3; i++) {
            group = text.substring(length - (3*i), length - (3*(i-1)));
            groups = group + " " + groups;
        }

        // The one or two leftover characters on the left become the head; 92.31 gets head "92 ",
        // giving "92 .31 ". An exact multiple of three leaves no head.
        if ( (length % 3) == 2 ) {
            head = text.substring(0,2) + " ";
        }
        if ( (length % 3) == 1 ) {
            head = text.substring(0,1) + " ";
        }

        // The result always ends with a space, and callers add one more.
        return head + groups;
    }

    /**
     * Groups the whole part of the raw typed text as formatDecimal does, then adds the typed
     * fraction from the "." on. "12345" gives "12 345 ", "12500.5" gives "12 500 .5 " and "12500."
     * gives "12 500 . ".
     */
    public static String formatInserted(String value) {
        String text = value;
        String fraction = "";
        // Only the first "." splits the text, and displayInserted never lets a second one in.
        if (text.contains(".")) {
            // The fraction keeps the point and any digits after it, so "0." keeps "." and its
            // trailing space.
            fraction = text.substring(text.indexOf(".")) + " ";
            text = text.substring(0, text.indexOf("."));
        }
        int length = text.length();
        String group; // Last 3 numbers
        String groups = ""; // Rest of the numbers
        String head = "";
        // Groups only the whole part, because a typed fraction can have any length and would break
        // the groups of three that formatDecimal gets from its fixed two decimal places.
        for (int i = 1; i <= length/3; i++) {
            group = text.substring(length - (3*i), length - (3*(i-1)));
            groups = group + " " + groups;
        }

        if ( (length % 3) == 2 ) {
            head = text.substring(0,2) + " ";
        }
        if ( (length % 3) == 1 ) {
            head = text.substring(0,1) + " ";
        }

        return head + groups + fraction;
    }
}
