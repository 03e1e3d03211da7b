/*
 * Shows each ModelIcon of the list as one image cell by giving the holder's imageView the icon's
 * drawable resource. The list supplies the item count and each cell's content.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.holders.HolderIcon;
import mic.app.gastosdiarios.models.ModelIcon;

/**
 * The flat icon grid that AdapterGallerySectioned interleaves with its section headers.
 */
public class AdapterGalleryIcon extends RecyclerView.Adapter<HolderIcon> {

    private final Context context;
    private final List<ModelIcon> listIcons;

    public AdapterGalleryIcon(Context context, List<ModelIcon> listIcons) {
        this.context = context;
        // The list is kept by reference, so changes the caller makes show up after a notify call.
        this.listIcons = listIcons;
    }

    @NonNull
    @Override
    public HolderIcon onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_gallery_icon, parent, false);
        return new HolderIcon(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderIcon holder, int position) {
        // The position indexes listIcons directly, so it must match the list that getItemCount
        // reported.
        holder.imageView.setImageResource(listIcons.get(position).getResource());
    }

    @Override
    public int getItemCount() {
        return listIcons.size();
    }

} /* Class */
