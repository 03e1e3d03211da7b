/*
 * Binds each ModelIconStore of the given list to a row_store row, showing its image resource, its
 * name and a "purchased" or "buy" label styled through Theme. A tap on a row calls the activity's
 * OnPurchaseClick with the row's current adapter position and the model bound to that row. The
 * adapter keeps the list reference it receives, so later changes to that list appear only after
 * the adapter is notified.
 */
package mic.app.gastosdiarios.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityStore;
import mic.app.gastosdiarios.models.ModelIconStore;
import mic.app.gastosdiarios.utils.Theme;

/**
 * The icon packs of the store: image, name and whether it is bought. A tap hands the pack to the
 * store through OnPurchaseListener.
 */
public class AdapterStore extends RecyclerView.Adapter<AdapterStore.HolderStore> {

    /**
     * Callback for a tap on a pack row; position is read at tap time, so it can be
     * RecyclerView.NO_POSITION while the row is being removed.
     */
    public interface OnPurchaseListener {

        void OnPurchaseClick(int position, ModelIconStore model);

    }

    private final ActivityStore activity;
    private final List<ModelIconStore> list;

    public AdapterStore(ActivityStore activity, List<ModelIconStore> list) {
        this.activity = activity;
        this.list = list;
    }

    @NonNull
    @Override
    public HolderStore onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row takes its layout params from parent but is not attached (false), because the
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.row_store, parent, false);
        return new HolderStore(view);
    } /* onCreateViewHolder */

    @Override
    public void onBindViewHolder(@NonNull HolderStore holder, int position) {

        ModelIconStore model = list.get(position);

        // A new Theme on each bind styles this row's views, and setRowText hands back the view so
        // its text is set in the same statement.
        Theme theme = new Theme(activity, holder.itemView);
        theme.setRowLayout(R.id.layoutRow);
        theme.setRowText(R.id.textName).setText(model.getName());
        theme.setRowText(R.id.textPurchased).setText(model.isPurchased() ? R.string.store_purchased : R.string.store_buy);

        holder.imageIconPack.setImageResource(model.getImage());

        // The position is looked up when the row is tapped rather than captured at bind, so it
        // stays correct after items move.
        holder.itemView.setOnClickListener(v -> activity.OnPurchaseClick(holder.getAdapterPosition(), model));

    } /* onBindViewHolder */

    @Override
    public int getItemCount() {
        return list.size();
    } /* getItemCount */

    static class HolderStore extends RecyclerView.ViewHolder {

        final ImageView imageIconPack;

        HolderStore(@NonNull View itemView) {
            super(itemView);
            imageIconPack = itemView.findViewById(R.id.imageIconPack);
        }

    }

} /* Class */
