/*
 * Exercises the converter screen. Setup starts the local rates server, opens the screen and waits
 * until its rate is set; tests then tap keypad buttons, change the two currency spinners and read
 * the amount and result fields. The field activity is shared by root, press and select, so a test
 * that reopens the screen must reassign it. Amounts show spaces between groups of three digits and
 * a spaced decimal point, and the result field carries one more trailing space than the amount.
 */
package uz.eskishahar.app.valyutalarkursi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static uz.eskishahar.app.valyutalarkursi.MainActivityTest.drawable;
import static uz.eskishahar.app.valyutalarkursi.MainActivityTest.failed;
import static uz.eskishahar.app.valyutalarkursi.MainActivityTest.text;

import android.widget.Spinner;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExchangeActivityTest {
    private ExchangeActivity activity;

    @Before
    public void openUsdToSum() throws Exception {
        RatesStandIn.start();
        activity = Robolectric.setupActivity(ExchangeActivity.class);
        // The spinners' first selections send the same request twice more, and only the last
        // answer is kept: its rate is what the keys below convert with
        RatesStandIn.await(() -> activity.rate != null);
        // USD to sum is the starting pair, so the rate line shows one dollar's price in so'm.
        assertEquals("1 USD = 12045.20 so'm", text(root(), R.id.result));
    }

    private android.view.View root() {
        return activity.getWindow().getDecorView();
    }

    /**
     * Clicks each key id in the order given, one at a time, on the current screen.
     */
    private void press(int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
    }

    /**
     * Waits until the flag view shows the new currency's drawable, matched by resource id, which
     * marks that selection's answer as applied.
     */
    private void select(int spinner, int position, int flagView, int flag) throws Exception {
        // As a tap on the list does, this selects once; setSelection(position) would select twice,
        // and the first answer's flag could show while the second request has cleared the rates
        ((Spinner) activity.findViewById(spinner)).setSelection(position, false);
        RatesStandIn.await(() -> drawable(root(), flagView) == flag);
    }

    @Test
    public void convertsOnAllFourPaths() throws Exception {
        assertEquals("$", text(root(), R.id.symbol_view));
        assertEquals("so'm", text(root(), R.id.symbol_view2));
        // Worked: 10 * 12045.20 = 120452.00, shown as 120 452 .00.
        press(R.id.button_1, R.id.button_0);
        assertEquals("10 ", text(root(), R.id.exchange_value));
        assertEquals("120 452 .00  ", text(root(), R.id.result_value));

        // USD to EUR: 100 * 12045.20 / 14010.35, once both answers are in
        press(R.id.button_0);
        select(R.id.second_spin, 1, R.id.exchange_flag_2, R.drawable.eur_flag);
        RatesStandIn.await(() -> text(root(), R.id.result_value).equals("85 .97  "));
        // The second symbol follows the chosen currency to the euro sign.
        assertEquals("€", text(root(), R.id.symbol_view2));

        // Sum to EUR: 14010.35 / 14010.35
        select(R.id.first_spin, 9, R.id.exchange_flag, R.drawable.uzb_flag);
        // The comma key is the decimal point: after CA clears the 100 left from before, these keys
        // enter 14010,35.
        press(R.id.ca_button, R.id.button_1, R.id.button_4, R.id.button_0, R.id.button_1, R.id.button_0,
                R.id.button_comma, R.id.button_3, R.id.button_5);
        assertEquals("14 010 .35 ", text(root(), R.id.exchange_value));
        assertEquals("1 .00  ", text(root(), R.id.result_value));

        // Sum to sum
        select(R.id.second_spin, 9, R.id.exchange_flag_2, R.drawable.uzb_flag);
        // The same currency on both sides gives a rate of exactly 1, so the result equals the
        // amount.
        assertEquals("1 UZS = 1 so'm", text(root(), R.id.result));
        assertEquals("14 010 .35  ", text(root(), R.id.result_value));
    }

    @Test
    public void keypadRules() {
        // A lone 0 shows without the trailing space that later amounts carry.
        press(R.id.button_0);
        assertEquals("0", text(root(), R.id.exchange_value));
        // Leading zeros are dropped: 0, 00, then 1, 2, 5, 00 leaves 12500.
        press(R.id.button_00, R.id.button_1, R.id.button_2, R.id.button_5, R.id.button_00);
        assertEquals("12 500 ", text(root(), R.id.exchange_value));
        // A second comma is ignored once the amount already has one.
        press(R.id.button_comma, R.id.button_comma, R.id.button_5);
        assertEquals("12 500 .5 ", text(root(), R.id.exchange_value));
        press(R.id.back_space_button);
        assertEquals("12 500 . ", text(root(), R.id.exchange_value));
        // The trailing point still counts as 12500, and 12500 * 12045.20 = 150565000.00.
        assertEquals("150 565 000 .00  ", text(root(), R.id.result_value));
        // 12500. has six characters, so seven presses clear it and press once more; the amount
        // falls back to 0 and stays there.
        for (int i = 0; i < 7; i++) {
            press(R.id.back_space_button);
        }
        assertEquals("0 ", text(root(), R.id.exchange_value));
        // CA resets a typed amount to 0.
        press(R.id.button_7, R.id.ca_button);
        assertEquals("0 ", text(root(), R.id.exchange_value));
        // A comma typed first keeps the leading 0, giving 0.05.
        press(R.id.button_comma, R.id.button_0, R.id.button_5);
        assertEquals("0 .05 ", text(root(), R.id.exchange_value));
    }

    @Test
    public void errorStatusShowsToastAndTheAmountStillTakesKeys() throws Exception {
        RatesStandIn.answerErrors();
        // Reopening after the switch to errors replaces the screen opened in setup, so the helpers
        // read the failing one.
        activity = failed(ExchangeActivity.class);
        // Without a rate the keypad still edits the amount: 5, delete, 7 ends on 7.
        press(R.id.button_5, R.id.back_space_button, R.id.button_7);
        assertEquals("7 ", text(root(), R.id.exchange_value));
    }

    @Test
    public void tabsOpenTodayAndArchive() {
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        tabs.setSelectedItemId(R.id.action_archive);
        assertEquals(ArchiveActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
