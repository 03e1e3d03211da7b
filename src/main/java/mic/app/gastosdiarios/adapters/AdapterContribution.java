/*
 * Shows ModelContribution items as rows with an icon, a header and a name line. getView reuses or
 * inflates a row_contribution view, gives it the theme's normal cell background, and colors the
 * icon and header green, with a lighter shade under the dark theme, while the name uses the
 * theme's row text color. The item at the position then supplies the image, the header text and
 * the name.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Objects;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelContribution;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterContribution extends ArrayAdapter<ModelContribution> {

    private final Context context;
    private static final int LAYOUT_RESOURCE = R.layout.row_contribution;

    public AdapterContribution(@NonNull Context context, List<ModelContribution> list) {

        super(context, R.layout.row_contribution, list);

        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        View view;
        ModelContribution modelContribution;
        TextView textHeader, textRow;
        ImageView imageView;
        int textColor;

        if (null == convertView) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = Objects.requireNonNull(layoutInflater).inflate(R.layout.row_contribution, null);
        } else {
            view = convertView;
        }

        Theme theme = new Theme(context, view);
        LinearLayout layout = view.findViewById(R.id.layoutRow);
        layout.setBackgroundResource(theme.getCellNormalResource());

        // The color starts as green_900 and is replaced by green_500 when the theme is dark, so
        // one value drives both the icon tint and the header text.
        textColor = context.getResources().getColor(R.color.green_900);

        if (theme.isDark()) {
            textColor = context.getResources().getColor(R.color.green_500);
        }

        imageView = view.findViewById(R.id.imageView);
        textHeader = view.findViewById(R.id.textHeader);
        textRow = view.findViewById(R.id.textRow);
        theme.changeDrawableColor(imageView, textColor);
        textHeader.setTextColor(textColor);
        textRow.setTextColor(theme.getRowTextColor());

        modelContribution = getItem(position);

        // A null item keeps the colors just applied but leaves the texts and image from whatever
        // the reused view showed before.
        if (null != modelContribution) {
            imageView.setImageResource(modelContribution.getImageResource());
            textHeader.setText(modelContribution.getContribution());
            textRow.setText(modelContribution.getName());
        }

        return view;
    }
}
