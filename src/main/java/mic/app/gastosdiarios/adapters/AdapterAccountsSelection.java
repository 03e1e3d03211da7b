/*
 * Shows ModelAccounts items as selectable rows with the account name, its icon and a check mark
 * image. getView reuses the row view when one is passed in, restyles it through Theme, and then
 * fills it from the item at that position. A selected item gets ok_medium on tablets and small_ok
 * otherwise, while an unselected one gets small_empty on either size, so a reused row's check mark
 * is replaced whenever the item is non-null.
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
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterAccountsSelection extends ArrayAdapter<ModelAccounts> {

    private final Context context;
    private final boolean isTablet;
    private static final int LAYOUT_RESOURCE = R.layout.row_item_account;

    public AdapterAccountsSelection(Context context, boolean isTablet, List<ModelAccounts> list) {
        super(context, R.layout.row_item_account, list);

        this.context = context;
        this.isTablet = isTablet;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        View view;
        ModelAccounts modelAccounts;
        ImageView imageSelected;

        // A new row is inflated only when the list has no view to reuse; otherwise the passed view
        // is restyled and refilled with this position's item.
        if (null == convertView) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = Objects.requireNonNull(layoutInflater).inflate(R.layout.row_item_account, null);
        } else {
            view = convertView;
        }

        Theme theme = new Theme(context, view);
        theme.setRowRelativeLayout(R.id.relativeLayout);
        ImageView imageAccount = view.findViewById(R.id.imageAccount);
        TextView textAccount = theme.setRowText(R.id.textAccount);
        imageSelected = view.findViewById(R.id.imageSelected);

        modelAccounts = getItem(position);

        // A null item leaves the row's text and images as a reused view last showed them.
        if (null != modelAccounts) {
            textAccount.setText(modelAccounts.getAccount());
            imageAccount.setImageResource(modelAccounts.getResource());

            if (modelAccounts.isSelected()) {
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
