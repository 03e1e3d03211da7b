/*
 * Lists ModelCategoryIcon items as rows with the category icon and name, marking checked items
 * with a small_ok image at the end of the text. getView reuses or inflates a
 * row_checked_categories view, styles it through Theme, and then fills it from the item at that
 * position.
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
import mic.app.gastosdiarios.models.ModelCategoryIcon;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterChosenCategories extends ArrayAdapter<ModelCategoryIcon> {

    private final Context context;
    private static final int LAYOUT_RESOURCE = R.layout.row_checked_categories;

    public AdapterChosenCategories(Context context, List<ModelCategoryIcon> list) {

        super(context, R.layout.row_checked_categories, list);

        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        View view;
        ModelCategoryIcon modelCategoryIcon;
        TextView textCategory;
        ImageView imageCategory;

        if (null == convertView) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = Objects.requireNonNull(layoutInflater).inflate(R.layout.row_checked_categories, null);
        } else {
            view = convertView;
        }

        Theme theme = new Theme(context, view);
        theme.setRowLayout(R.id.layoutRow);
        imageCategory = view.findViewById(R.id.imageCategory);
        textCategory = theme.setRowText(R.id.textCategory);

        modelCategoryIcon = getItem(position);

        // A null item leaves the reused row's text and images unchanged.
        if (null != modelCategoryIcon) {
            textCategory.setText(modelCategoryIcon.getCategory());

            // The end drawable is set for both states; passing 0 for every side clears it, so a
            // reused row that showed a checked category loses the mark when the new item is
            // unchecked.
            if (modelCategoryIcon.isChecked()) {
                textCategory.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.small_ok, 0);
            } else {
                textCategory.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, 0);
            }

            imageCategory.setImageResource(modelCategoryIcon.getImageResource());
        }

        return view;
    }
}
