package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import java.util.List;

import mic.app.gastosdiarios.R;

/**
 * The photos of a record, one per row, read from their file paths.
 */
public class AdapterPhotos extends ArrayAdapter<String> {

    public AdapterPhotos(Context context, List<String> list) {
        super(context, R.layout.row_photo, list);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        // Reuses the recycled row. The image is set on every call, so a reused row never keeps the
        // previous photo.
        View view = (convertView == null)
                ? LayoutInflater.from(getContext()).inflate(R.layout.row_photo, parent, false)
                : convertView;

        ImageView imagePhoto = view.findViewById(R.id.imagePhoto);
        // A missing or unreadable file leaves the row empty.
        imagePhoto.setImageBitmap(BitmapFactory.decodeFile(getItem(position)));

        return view;
    }

} /* Class */
