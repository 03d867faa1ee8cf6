package uz.eskishahar.app.valyutalarkursi;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;

public interface Api {
    String BASE_URL = "https://cbu.uz/oz/arkhiv-kursov-valyut/";
    String GET_USD_URL = "https://cbu.uz/oz/arkhiv-kursov-valyut/json/USD/";
    String GET_EUR_URL = "https://cbu.uz/oz/arkhiv-kursov-valyut/json/EUR/";
    String GET_RUB_URL = "https://cbu.uz/oz/arkhiv-kursov-valyut/json/RUB/";
    String GET_GBP_URL = "https://cbu.uz/oz/arkhiv-kursov-valyut/json/GBP/";
    String GET_CHF_URL = "https://cbu.uz/oz/arkhiv-kursov-valyut/json/CHF/";
    String GET_JPY_URL = "https://cbu.uz/oz/arkhiv-kursov-valyut/json/JPY/";
    String GET_CNY_URL = "https://cbu.uz/oz/arkhiv-kursov-valyut/json/CNY/";
    String GET_TRY_URL = "https://cbu.uz/oz/arkhiv-kursov-valyut/json/TRY/";
    String GET_KZT_URL = "https://cbu.uz/oz/arkhiv-kursov-valyut/json/KZT/";
    String ARCHIVE_URL = "https://cbu.uz/oz/arkhiv-kursov-valyut/json/all/";

    /**
     * The path is relative to each caller's base URL, so this one method serves today's rates from
     * BASE_URL and one day's archive when the date is appended to ARCHIVE_URL.
     */
    @GET("json")
    Call<ArrayList<Currency>> getCurrency();

}
