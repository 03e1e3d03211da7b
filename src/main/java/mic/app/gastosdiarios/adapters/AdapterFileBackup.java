/*
 * Lists backup files as rows with an icon, a name line and a date line. The origin passed to the
 * constructor is fixed for the adapter and selects both the icon of every row and how each row is
 * filled. Origin 1 puts the creation date and creating app in the name line and keeps the date
 * line hidden; any other origin shows the file name and a date line built from the file date and,
 * when present, the file time on a second line.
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
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterFileBackup extends ArrayAdapter<ModelFileBackup> {

    private final Context context;
    private final int origin;
    private static final int LAYOUT_RESOURCE = R.layout.row_file;

    public AdapterFileBackup(Context context, List<ModelFileBackup> list, int origin) {
        super(context, R.layout.row_file, list);

        this.context = context;
        this.origin = origin;
    }

    /**
     * Maps origin 1, 2 and 3 to the file_database_ok, file_database_drive and
     * file_database_dropbox drawables; any other value, such as 0, falls back to
     * file_database_device.
     */
    private int getResource() {

        int resource;

        switch (origin) {
            case 1:
                resource = R.drawable.file_database_ok;
                break;
            case 2:
                resource = R.drawable.file_database_drive;
                break;
            case 3:
                resource = R.drawable.file_database_dropbox;
                break;
            default:
                resource = R.drawable.file_database_device;
                break;
        }

        return resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        View view;
        ModelFileBackup modelFileBackup;
        TextView textBackup, textDate;
        ImageView imageBackup;

        if (null == convertView) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = Objects.requireNonNull(layoutInflater).inflate(R.layout.row_file, null);
        } else {
            view = convertView;
        }

        Theme theme = new Theme(context, view);
        theme.setRowRelativeLayout(R.id.layoutRow);
        imageBackup = view.findViewById(R.id.imageBackup);
        textBackup = view.findViewById(R.id.textBackup);
        textDate = view.findViewById(R.id.textDate);
        // The date is hidden on every bind and shown again below for origins other than 1.
        textDate.setVisibility(View.GONE);
        imageBackup.setImageResource(getResource());

        textBackup.setTextColor(theme.getRowTextColor());
        textDate.setTextColor(theme.getRowTextColor());

        modelFileBackup = getItem(position);

        if (null != modelFileBackup) {

            if (origin == 1) {
                textBackup.setText(modelFileBackup.getDateCreated() + " -> " +
                        modelFileBackup.getAppCreated());
            } else {
                String fileTime = modelFileBackup.getFileTime();
                textDate.setVisibility(View.VISIBLE);

                // An empty file time leaves the date on its own; otherwise the time follows on a
                // new line, so a file time of "10:30" appears below the date.
                if (fileTime.isEmpty()) {
                    textDate.setText(modelFileBackup.getFileDate());
                } else {
                    textDate.setText(modelFileBackup.getFileDate() + "\n" + fileTime);
                }

                textBackup.setText(modelFileBackup.getFileName());
            }
        }

        return view;
    }
}
