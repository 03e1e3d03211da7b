/*
 * Lists backup options as rows of one image and one text taken from ModelImageText items. getView
 * inflates row_backup_option only when no reusable view is passed, applies the theme's row
 * background and text color, and then sets the item's image resource and text.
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
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterBackupOption extends ArrayAdapter<ModelImageText> {

    private final Context context;
    private static final int LAYOUT_RESOURCE = R.layout.row_backup_option;

    public AdapterBackupOption(Context context, List<ModelImageText> list) {
        super(context, R.layout.row_backup_option, list);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        View view;
        ModelImageText modelImageText;
        TextView textBackup;
        ImageView imageBackup;

        if (null == convertView) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = Objects.requireNonNull(layoutInflater).inflate(R.layout.row_backup_option, null);
        } else {
            view = convertView;
        }

        Theme theme = new Theme(context, view);
        theme.setRowRelativeLayout(R.id.relativeLayout);
        imageBackup = view.findViewById(R.id.imageBackup);
        textBackup = view.findViewById(R.id.textBackup);
        // The label's color comes from getRowTextColor and is applied on every bind, so reused
        // rows follow the current theme.
        textBackup.setTextColor(theme.getRowTextColor());

        modelImageText = getItem(position);

        // With a null item the image and text keep whatever a reused view last showed.
        if (null != modelImageText) {
            imageBackup.setImageResource(modelImageText.getResource());
            textBackup.setText(modelImageText.getText());
        }

        return view;
    }
}
