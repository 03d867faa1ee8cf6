/*
 * Drives the archive screen under Robolectric against the local rates server that RatesStandIn
 * starts before each test. Each test opens the screen, steps the main looper until the first
 * answer or failure arrives, then acts through the views. It checks rows, dialogs, the loading
 * spinner and the next started activity. Opening a screen, reading row text and finding the search
 * box come from the static helpers in MainActivityTest.
 */
package uz.eskishahar.app.valyutalarkursi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static uz.eskishahar.app.valyutalarkursi.MainActivityTest.failed;
import static uz.eskishahar.app.valyutalarkursi.MainActivityTest.loaded;
import static uz.eskishahar.app.valyutalarkursi.MainActivityTest.row;
import static uz.eskishahar.app.valyutalarkursi.MainActivityTest.text;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SearchView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ArchiveActivityTest {

    /**
     * Runs before each test, so after a test that stopped the server or switched it to errors, the
     * working server is back for the next one.
     */
    @Before
    public void startStandIn() throws Exception {
        RatesStandIn.start();
    }

    @Test
    public void startsOnTodayThenLoadsAPickedDay() throws Exception {
        ArchiveActivity activity = loaded(ArchiveActivity.class);
        // The date field starts on the device's current day in zero-padded yyyy-MM-dd form, and
        // the first row already holds that day's USD rate.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()),
                activity.editText.getText().toString());
        assertEquals("12045.20  so'm", text(row(activity.listView, 0), R.id.national_currency));

        activity.calendarImage.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so (2020, 2, 5) is 5 March 2020; the field then
        // shows it unpadded as 2020-3-5, not 2020-03-05.
        picker.updateDate(2020, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work still queued on the main looper so the picked date has reached the field
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2020-3-5", activity.editText.getText().toString());

        // Keeping the current adapter lets the wait below tell a freshly loaded day from the one
        // already shown, since the check compares identity.
        ListAdapter today = activity.listView.getAdapter();
        activity.refreshImage.performClick();
        // The answer arrives through a callback on the main looper, so this steps the looper until
        // a new adapter object replaces the old one.
        RatesStandIn.await(() -> activity.listView.getAdapter() != today);
        assertEquals("9520.51  so'm", text(row(activity.listView, 0), R.id.national_currency));
        assertEquals(View.GONE, activity.findViewById(R.id.loading_spinner).getVisibility());
    }

    @Test
    public void dayBefore2016ShowsAlertAndLoadsNothing() throws Exception {
        ArchiveActivity activity = loaded(ArchiveActivity.class);
        ListAdapter today = activity.listView.getAdapter();
        // 31 December 2015 is the last day before 2016, the edge of the rule the alert enforces.
        activity.editText.setText("2015-12-31");
        activity.refreshImage.performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.alert), shadowOf(alert).getTitle().toString());
        assertEquals(activity.getString(R.string.before_2016), shadowOf(alert).getMessage().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_spinner).getVisibility());
        // The same adapter object proves the shown day's rows were left in place rather than
        // replaced.
        assertSame(today, activity.listView.getAdapter());
    }

    @Test
    public void serverDownShowsToast() throws Exception {
        // Destroying the server process makes the first request fail to connect.
        RatesStandIn.stop();
        ArchiveActivity activity = failed(ArchiveActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_spinner).getVisibility());
    }

    @Test
    public void errorStatusShowsToastAndSearchFindsNothing() throws Exception {
        // Every request now gets an HTTP 500, which the screen must report with the same toast as
        // a lost connection.
        RatesStandIn.answerErrors();
        ArchiveActivity activity = failed(ArchiveActivity.class);
        MainActivityTest.searchView(activity.getWindow().getDecorView()).setQuery("usd", false);
        // With nothing loaded, a search over the empty list yields zero rows rather than failing.
        assertEquals(0, activity.listView.getAdapter().getCount());
    }

    @Test
    public void searchFiltersTheDay() throws Exception {
        ArchiveActivity activity = loaded(ArchiveActivity.class);
        SearchView search = MainActivityTest.searchView(activity.getWindow().getDecorView());
        // Mixed case still matches the USD row, and only that one.
        search.setQuery("Usd", false);
        assertEquals(1, activity.listView.getAdapter().getCount());
        assertEquals("1 USD", text(row(activity.listView, 0), R.id.foreign_currency));
    }

    @Test
    public void tabsOpenTodayAndConverter() throws Exception {
        // setupActivity returns without waiting for rates, since only the tab's started intent is
        // checked here.
        ArchiveActivity activity = Robolectric.setupActivity(ArchiveActivity.class);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_convert);
        assertEquals(ExchangeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ArchiveActivity second = Robolectric.setupActivity(ArchiveActivity.class);
        ((BottomNavigationView) second.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_recents);
        assertEquals(MainActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }
}
