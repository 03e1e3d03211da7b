package mic.app.gastosdiarios.holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import mic.app.gastosdiarios.R;

/**
 * The title row of a section of the icon gallery (layout header_section, text textHeader).
 */
public class HolderSection extends RecyclerView.ViewHolder {

    public final TextView textHeader;

    public HolderSection(@NonNull View itemView) {
        super(itemView);
        // Looked up once here, so binding a section title reuses the view instead of searching the
        // layout again.
        textHeader = itemView.findViewById(R.id.textHeader);
    } /* HolderSection */

} /* Class */
