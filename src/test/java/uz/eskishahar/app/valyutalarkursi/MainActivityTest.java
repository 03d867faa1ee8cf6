/*
 * Tests the today-rates list screen and holds the static helpers the other screen tests import.
 * The helpers open a screen and wait for its first list or its failure toast, read a row's text or
 * image, and find the SearchView. Every wait goes through RatesStandIn.await, which steps the main
 * looper where answer callbacks arrive. The tests check row content and colours, the error path,
 * pull-to-refresh, search filtering and the bottom tabs.
 */
package uz.eskishahar.app.valyutalarkursi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void startStandIn() throws Exception {
        RatesStandIn.start();
    }

    /** Opens a list screen and waits until its first answer is listed. */
    static <T extends Activity> T loaded(Class<T> screen) throws Exception {
        // Creating the activity sends its first request, and the list has no adapter until that
        // answer is handled.
        T activity = Robolectric.setupActivity(screen);
        RatesStandIn.await(() -> ((ListView) activity.findViewById(R.id.listView)).getAdapter() != null);
        return activity;
    }

    /** Opens a screen whose first load fails and checks that it says so. */
    static <T extends Activity> T failed(Class<T> screen) throws Exception {
        T activity = Robolectric.setupActivity(screen);
        // Waits for any toast, then checks it is the connection message; both a dead server and an
        // error status end here.
        RatesStandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.no_connection_in), ShadowToast.getTextOfLatestToast());
        return activity;
    }

    static View row(ListView listView, int position) {
        // Asks the adapter to build the row with no recycled view, so the returned view shows that
        // position's data.
        return listView.getAdapter().getView(position, null, listView);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int drawable(View view, int id) {
        // Gives the resource id the image's drawable was created from, which tests compare with
        // R.drawable ids.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Searches depth-first over the view tree, children in index order, and returns the first
     * SearchView met, or null if the tree has none.
     */
    static SearchView searchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = searchView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void listsTodaysRates() throws Exception {
        MainActivity activity = loaded(MainActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_spinner).getVisibility());
        // The answer lists nine currencies, with USD first.
        assertEquals(9, activity.listView.getAdapter().getCount());

        View usd = row(activity.listView, 0);
        assertEquals("1 USD", text(usd, R.id.foreign_currency));
        assertEquals("(AQSH dollari)", text(usd, R.id.ccy_uz));
        assertEquals("12045.20  so'm", text(usd, R.id.national_currency));
        // A negative diff gets a minus sign, the colour #AD3E3A and the tushish image.
        assertEquals("-560.13", text(usd, R.id.diff));
        assertEquals(Color.parseColor("#AD3E3A"), ((TextView) usd.findViewById(R.id.diff)).getCurrentTextColor());
        assertEquals(R.drawable.tushish, drawable(usd, R.id.diff_image));
        assertEquals(R.drawable.usd_flag, drawable(usd, R.id.flag));
        assertEquals("$", text(usd, R.id.symbol));

        View eur = row(activity.listView, 1);
        // A positive diff gets an explicit plus sign, #43C06E and the oshish image.
        assertEquals("+412.16", text(eur, R.id.diff));
        assertEquals(Color.parseColor("#43C06E"), ((TextView) eur.findViewById(R.id.diff)).getCurrentTextColor());
        assertEquals(R.drawable.oshish, drawable(eur, R.id.diff_image));

        // Row 6 is the CNY row, whose diff is zero.
        View unchanged = row(activity.listView, 6);
        assertEquals("1 CNY", text(unchanged, R.id.foreign_currency));
        // A zero diff prints as +0.0 and takes the same oshish image as a rise.
        assertEquals("+0.0", text(unchanged, R.id.diff));
        assertEquals(R.drawable.oshish, drawable(unchanged, R.id.diff_image));
    }

    @Test
    public void serverDownShowsToastAndHidesSpinner() throws Exception {
        RatesStandIn.stop();
        MainActivity activity = failed(MainActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_spinner).getVisibility());
    }

    @Test
    public void errorStatusShowsToastAndSearchFindsNothing() throws Exception {
        RatesStandIn.answerErrors();
        MainActivity activity = failed(MainActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_spinner).getVisibility());
        searchView(activity.getWindow().getDecorView()).setQuery("usd", false);
        // Search after a failed load filters an empty list and leaves zero rows.
        assertEquals(0, activity.listView.getAdapter().getCount());
    }

    @Test
    public void pullToRefreshLoadsAgain() throws Exception {
        MainActivity activity = loaded(MainActivity.class);
        ListAdapter first = activity.listView.getAdapter();
        // No swipe gesture is simulated: the layout's private mListener field is read by
        // reflection and its onRefresh called directly, as a completed pull would.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(activity.swipeRefreshLayout, "mListener");
        listener.onRefresh();
        // A new adapter object, not a changed count, marks the second load.
        RatesStandIn.await(() -> activity.listView.getAdapter() != first);
        assertEquals(9, activity.listView.getAdapter().getCount());
    }

    @Test
    public void searchFiltersByNameOrCodeIgnoringCase() throws Exception {
        MainActivity activity = loaded(MainActivity.class);
        SearchView search = searchView(activity.getWindow().getDecorView());
        // An upper-case query finds the RUB row by its name.
        search.setQuery("ROSSIYA", false);
        assertEquals(1, activity.listView.getAdapter().getCount());
        assertEquals("1 RUB", text(row(activity.listView, 0), R.id.foreign_currency));
        // A lower-case code finds the KZT row.
        search.setQuery("kzt", false);
        assertEquals("1 KZT", text(row(activity.listView, 0), R.id.foreign_currency));
        // Clearing the query restores all nine rows.
        search.setQuery("", false);
        assertEquals(9, activity.listView.getAdapter().getCount());
    }

    @Test
    public void tabsOpenArchiveAndConverterAfterTheAd() throws Exception {
        // There is no wait for rates, because only the started intent and finishing state are
        // checked.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        tabs.setSelectedItemId(R.id.action_archive);
        assertEquals(ArchiveActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Switching tabs also finishes this screen; the convert tab is tried on a new one.
        assertTrue(activity.isFinishing());

        MainActivity second = Robolectric.setupActivity(MainActivity.class);
        // The ad class shown here reports loaded once loadAd is called, and its show() clears that
        // and calls onAdClosed at once; this confirms the ad is ready before the tab is chosen.
        assertTrue(second.interstitialAd.isLoaded());
        ((BottomNavigationView) second.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_convert);
        assertEquals(ExchangeActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }
}
