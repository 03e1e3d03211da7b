/*
 * Lists ModelCurrency items as rows with the ISO code, the symbol and a radio image that shows
 * whether the currency is selected. getView reuses or inflates a row_currency view, styles the row
 * and its two texts through Theme, and fills them from the item at that position.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Objects;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelCurrency;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterCurrencies extends ArrayAdapter<ModelCurrency> {

    private final Context context;
    private static final int LAYOUT_RESOURCE = R.layout.row_currency;

    public AdapterCurrencies(Context context, List<ModelCurrency> list) {

        super(context, R.layout.row_currency, list);

        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        View view;
        ModelCurrency modelCurrency;
        TextView textIsoCode, textSymbol;
        ImageView imageSelected;

        if (null == convertView) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = Objects.requireNonNull(layoutInflater).inflate(R.layout.row_currency, null);
        } else {
            view = convertView;
        }

        Theme theme = new Theme(context, view);
        theme.setRowLayout(R.id.layoutRow);
        textIsoCode = theme.setRowText(R.id.textIsoCode);
        textSymbol = theme.setRowText(R.id.textSymbol);
        imageSelected = view.findViewById(R.id.imageSelected);

        modelCurrency = getItem(position);

        if (null != modelCurrency) {
            textIsoCode.setText(modelCurrency.getIsoCode());
            textSymbol.setText(modelCurrency.getSymbol());
            // radio_on marks a selected currency and radio_off any other, so for a non-null item
            // the image of a reused row is replaced in either case.
            imageSelected.setImageResource(modelCurrency.isSelected() ? R.drawable.radio_on : R.drawable.radio_off);
            // The radio image is tinted with the row text color after its resource is set, so it
            // matches the themed text.
            theme.changeDrawableColor(imageSelected, theme.getRowTextColor());
        }

        return view;
    }
}
