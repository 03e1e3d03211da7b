/*
 * Gives a RecyclerView one shared click handler: every child view that attaches to the window gets
 * the same View.OnClickListener, which finds the child's ViewHolder and passes its adapter
 * position to the current OnItemClickListener. The instance is stored in the RecyclerView's tag
 * under R.id.utils_item_click_support, so later addTo calls reuse it instead of registering
 * another attach listener. The item listener can be set or replaced at any time, because the click
 * handler reads the field on each tap.
 */
package mic.app.gastosdiarios.adapters.recyclerview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import mic.app.gastosdiarios.R;

/**
 * Item clicks for a RecyclerView: ItemClickSupport.addTo(recyclerView).setOnItemClickListener(...)
 * tells the listener the adapter position of each tapped item.
 */
public class ItemClickSupport {

    public interface OnItemClickListener {

        void onItemClicked(RecyclerView recyclerView, int position, View v);

    }

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps that happen before a listener is set, or after it is set to null, are dropped.
            if (onItemClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                int position = holder.getAdapterPosition();
                // NO_POSITION comes back while the item is being removed or the data changed
                // before layout, and such taps are ignored.
                if (position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClicked(recyclerView, position, v);
                }
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setTag(R.id.utils_item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(
                new RecyclerView.OnChildAttachStateChangeListener() {
                    @Override
                    public void onChildViewAttachedToWindow(@NonNull View view) {
                        // This replaces any click listener already set on the row's root view.
                        view.setOnClickListener(onClickListener);
                    }

                    @Override
                    public void onChildViewDetachedFromWindow(@NonNull View view) {
                    }
                });
    } /* ItemClickSupport */

    /**
     * The click support of the RecyclerView, made on the first call.
     */
    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        ItemClickSupport support =
                (ItemClickSupport) recyclerView.getTag(R.id.utils_item_click_support);
        if (support == null) {
            support = new ItemClickSupport(recyclerView);
        }
        return support;
    } /* addTo */

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    } /* setOnItemClickListener */

} /* Class */
