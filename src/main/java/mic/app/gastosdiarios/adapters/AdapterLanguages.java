/*
 * Lists languages as themed text rows and marks the selected one with a check drawable at the end
 * of the text, reusing recycled rows when given.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Objects;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelLanguage;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterLanguages extends ArrayAdapter<ModelLanguage> {

    private static final int LAYOUT_RESOURCE = R.layout.row_simple_text;
    private final Context context;

    public AdapterLanguages(Context context, List<ModelLanguage> list) {
        super(context, LAYOUT_RESOURCE, list);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {

        // Inflates a new row only when no recycled one is passed in.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = Objects.requireNonNull(layoutInflater).inflate(R.layout.row_simple_text, null);
        }

        ModelLanguage modelLanguage = getItem(position);
        Theme theme = new Theme(context, view);
        theme.setRowLayout(R.id.layoutRow);
        // The language label uses the dialog title style rather than ordinary row text.
        TextView textLanguage = theme.setTitleDialog(R.id.textSimple);
        textLanguage.setText(modelLanguage.getValue());

        // Both branches set the drawable, so a recycled row never keeps a stale check mark.
        if (modelLanguage.isSelected()) {
            textLanguage.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.small_ok, 0);
        } else {
            textLanguage.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    0, 0);
        }

        return view;
    }

}
