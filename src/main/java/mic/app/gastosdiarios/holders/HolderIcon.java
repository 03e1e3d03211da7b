package mic.app.gastosdiarios.holders;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import mic.app.gastosdiarios.R;

/**
 * A cell of the icon gallery (layout row_gallery_icon, image imageIcon).
 */
public class HolderIcon extends RecyclerView.ViewHolder {

    public final ImageView imageView;

    public HolderIcon(@NonNull View itemView) {
        super(itemView);
        // Looked up once here, so binding a cell reuses the view instead of searching the layout
        // again.
        imageView = itemView.findViewById(R.id.imageIcon);
    } /* HolderIcon */

} /* Class */
