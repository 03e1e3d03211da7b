/*
 * Interleaves section header rows with a grid of icons whose cells are produced by
 * AdapterGalleryIcon. setSections flattens the icons of all sections into listItems and records
 * the adapter position of each section's header as a key in a SparseArray. Every adapter position
 * is then either a header key or maps to a flat item index by subtracting the headers at or before
 * it. The span lookup makes headers fill a whole grid row. Item view types are shifted by one so
 * that 0 stays reserved for headers.
 */
package mic.app.gastosdiarios.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.holders.HolderIcon;
import mic.app.gastosdiarios.holders.HolderSection;
import mic.app.gastosdiarios.models.ModelIcon;
import mic.app.gastosdiarios.models.ModelSection;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterGallerySectioned extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of header rows. The base adapter's types are shifted by +1 so they never equal
     * this value.
     */
    private static final int HEADER_SECTION = 0;

    private final Context context;
    private final List<ModelIcon> listItems;
    /**
     * Keyed by the header's adapter position, so a lookup by position tells whether that row is a
     * header.
     */
    private final SparseArray<ModelSection> listSections;
    /**
     * Created in setSections over the flattened icon list. It supplies the item count, ids, view
     * types and item holders.
     */
    private RecyclerView.Adapter baseAdapter;

    public AdapterGallerySectioned(Context context, List<ModelSection> listSections, RecyclerView recyclerView) {

        this.listItems = new ArrayList<>();
        this.listSections = new SparseArray<>();
        this.context = context;
        // Runs before anything asks for a count, because it creates baseAdapter, which
        // getItemCount relies on.
        setSections(listSections);

        // The RecyclerView must already have a GridLayoutManager. The cast fails for another
        // manager, and requireNonNull throws when none is set.
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        Objects.requireNonNull(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header takes every column, so it always starts and fills its own row.
                return (isSectionHeaderPosition(position)) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    /**
     * Converts an adapter position to a flat item index by subtracting one for each header at or
     * before it. SparseArray keeps its keys ascending, so the loop can stop at the first later
     * header. Example: sections of 3 and 2 icons put headers at 0 and 4, and position 5 passes
     * both headers, giving index 3, the first icon of the second section.
     */
    private int getPositionInSection(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return RecyclerView.NO_POSITION;
        }

        int offset = 0;
        for (int i = 0; i < listSections.size(); i++) {
            if (listSections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    private boolean isSectionHeaderPosition(int position) {
        return listSections.get(position) != null;
    }

    @SuppressLint("NotifyDataSetChanged")
    private void setSections(List<ModelSection> sections) {
        listSections.clear();

        int offset = 0;
        int sectionedPosition = 0;
        for (ModelSection section : sections) {
            section.firstPosition = offset;
            section.lastPosition = section.list.size();
            section.sectionedPosition = section.firstPosition + sectionedPosition;

            listSections.append(section.sectionedPosition, section);

            offset += section.list.size();
            sectionedPosition++;
            // Icons are appended in section order, so flat indexes line up with the offsets
            // computed above.
            listItems.addAll(section.list);
        }

        baseAdapter = new AdapterGalleryIcon(context, listItems);
        notifyDataSetChanged();
    }

    /**
     * For a header, getPositionInSection returns NO_POSITION (-1), so the method falls through to
     * a placeholder icon.
     */
    public ModelIcon getItem(int position) {
        int itemPosition = getPositionInSection(position);
        if (itemPosition>=0 && itemPosition<=listItems.size()) {
            return listItems.get(itemPosition);
        }
        else {
            return new ModelIcon("header", R.drawable.cat_zzz);
        }
    }

    @Override
    public int getItemCount() {
        // Headers plus icons. For example, 2 sections with 5 icons give 7 rows.
        return (listSections.size() + baseAdapter.getItemCount());
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by the header's index: the first header
        // gets MAX_VALUE, the second MAX_VALUE - 1.
        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - listSections.indexOfKey(position)
                : baseAdapter.getItemId(getPositionInSection(position));
    }

    @Override
    public int getItemViewType(int position) {
        return (isSectionHeaderPosition(position))
                ? HEADER_SECTION
                : baseAdapter.getItemViewType(getPositionInSection(position)) + 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (isSectionHeaderPosition(position)) {
            HolderSection sectionHolder = (HolderSection) holder;
            Theme theme = new Theme(context, sectionHolder.itemView);
            sectionHolder.textHeader.setText(listSections.get(position).title);
            sectionHolder.textHeader.setTextColor(theme.getRowTextColor());
        } else {
            ModelIcon icon = getItem(position);
            HolderIcon iconHolder = (HolderIcon) holder;
            iconHolder.imageView.setImageResource(icon.getResource());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == HEADER_SECTION) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.header_section, parent, false);
            return new HolderSection(view);
        }
        // Undoes the +1 shift from getItemViewType before delegating.
        return baseAdapter.onCreateViewHolder(parent, viewType - 1);
    }
}
