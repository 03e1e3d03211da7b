/*
 * Shows ModelCategories items as selectable rows with the category name, its icon and a check mark
 * image. getView reuses a passed row view or inflates row_item_category, restyles it through
 * Theme, and fills it from the item at that position. The check mark follows isSelected: ok_medium
 * on tablets or small_ok otherwise for a selected item, and small_empty for an unselected one on
 * either size.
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
import mic.app.gastosdiarios.models.ModelCategories;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterCategoriesSelection extends ArrayAdapter<ModelCategories> {

    private final Context context;
    private final boolean isTablet;
    private static final int LAYOUT_RESOURCE = R.layout.row_item_category;

    public AdapterCategoriesSelection(Context context, boolean isTablet, List<ModelCategories> list) {
        super(context, R.layout.row_item_category, list);

        this.context = context;
        this.isTablet = isTablet;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        View view;
        ModelCategories modelCategories;
        ImageView imageSelected;

        // Inflation happens only when the list has no view to reuse; a reused view is restyled and
        // refilled with the new position's item.
        if (null == convertView) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = Objects.requireNonNull(layoutInflater).inflate(R.layout.row_item_category, null);
        } else {
            view = convertView;
        }

        Theme theme = new Theme(context, view);
        theme.setRowRelativeLayout(R.id.relativeLayout);
        ImageView imageCategory = view.findViewById(R.id.imageCategory);
        TextView textCategory = theme.setRowText(R.id.textCategory);
        imageSelected = view.findViewById(R.id.imageSelected);

        modelCategories = getItem(position);

        if (null != modelCategories) {
            textCategory.setText(modelCategories.getCategory());
            imageCategory.setImageResource(modelCategories.getResource());

            // The image is set in both branches, so a reused row drops the mark of the category it
            // showed before.
            if (modelCategories.isSelected()) {
                if (isTablet) {
                    imageSelected.setImageResource(R.drawable.ok_medium);
                } else {
                    imageSelected.setImageResource(R.drawable.small_ok);
                }
            } else {
                imageSelected.setImageResource(R.drawable.small_empty);
            }
        }

        return view;
    }
}
