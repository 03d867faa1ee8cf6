package uz.eskishahar.app.valyutalarkursi;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;

public interface Api {
    // A setting, so that runs and tests can point the app at the rates stand-in in stubs/.
    String BASE_URL = System.getProperty("api.base.url", "https://cbu.uz/oz/arkhiv-kursov-valyut/");
    String GET_USD_URL = BASE_URL + "json/USD/";
    String GET_EUR_URL = BASE_URL + "json/EUR/";
    String GET_RUB_URL = BASE_URL + "json/RUB/";
    String GET_GBP_URL = BASE_URL + "json/GBP/";
    String GET_CHF_URL = BASE_URL + "json/CHF/";
    String GET_JPY_URL = BASE_URL + "json/JPY/";
    String GET_CNY_URL = BASE_URL + "json/CNY/";
    String GET_TRY_URL = BASE_URL + "json/TRY/";
    String GET_KZT_URL = BASE_URL + "json/KZT/";
    String ARCHIVE_URL = BASE_URL + "json/all/";

    /**
     * The path is relative to each caller's base URL, so this one method serves today's rates from
     * BASE_URL and one day's archive when the date is appended to ARCHIVE_URL.
     */
    @GET("json")
    Call<ArrayList<Currency>> getCurrency();

}
