/*
 * Turns each Currency into a list row with these parts: the code, the Uzbek name, the rate in
 * so'm, a coloured change value with an up or down image, and a flag and symbol found by resource
 * name. Both activities build a new adapter whenever their list or their filter changes.
 */
package uz.eskishahar.app.valyutalarkursi;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public class CurrencyAdapter extends ArrayAdapter<Currency> {
    ArrayList<Currency> currencies;
    Context context;
    int resource;

    public CurrencyAdapter(@NonNull Context context, int resource, ArrayList<Currency> currencies) {
        super(context, resource, currencies);
        this.currencies = currencies;
        this.context = context;
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Recycled rows are reused and only new ones are inflated. The layout used is list_item
        // whatever resource was passed to the constructor.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);
        }
        Currency currency = getItem(position);
        TextView foreignCurrency = convertView.findViewById(R.id.foreign_currency);
        foreignCurrency.setText("1 " + currency.getCcy());
        TextView uzbekName = convertView.findViewById(R.id.ccy_uz);
        uzbekName.setText("(" + currency.getCcyNm_UZ() + ")");
        TextView nationalCurrency = convertView.findViewById(R.id.national_currency);
        nationalCurrency.setText(currency.getRate() + "  so'm");
        TextView diff = convertView.findViewById(R.id.diff);
        // String.valueOf already gives negative values their minus sign, so only non-negative ones
        // get a plus. For example, 12.5 shows as +12.5, -3.2 as -3.2, and zero counts as a rise
        // and shows as +0.0.
        String diffStr = String.valueOf(currency.getDiff());
        if (currency.getDiff() >= 0) {
            diff.setTextColor(Color.parseColor("#43C06E"));
            diff.setText("+" + diffStr);
        } else {
            diff.setTextColor(context.getResources().getColor(R.color.red));
            diff.setText(diffStr);
        }
        ImageView diffImage = convertView.findViewById(R.id.diff_image);
        if (currency.getDiff() >= 0) {
            diffImage.setImageResource(R.drawable.oshish);
        } else {
            diffImage.setImageResource(R.drawable.tushish);
        }
        ImageView flag = convertView.findViewById(R.id.flag);
        // Flag and symbol resources are named after the lower-case currency code
        String image = currency.getCcy().toLowerCase() + "_flag";
        // getIdentifier looks up the drawable by name at run time, so a code such as USD needs
        // usd_flag and usd_symbol resources in this package.
        int imageResource = context.getResources().getIdentifier(image, "drawable", context.getPackageName());
        flag.setImageResource(imageResource);
        TextView symbol = convertView.findViewById(R.id.symbol);
        String symbolName = currency.getCcy().toLowerCase() + "_symbol";
        int symbolResource = context.getResources().getIdentifier(symbolName, "string", context.getPackageName());
        symbol.setText(symbolResource);
        return convertView;
    }
}
