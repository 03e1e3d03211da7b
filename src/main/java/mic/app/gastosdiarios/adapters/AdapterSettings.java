/*
 * Three parallel arrays describe the rows: position p shows TITLES[p] with ICONS[p] and maps to
 * option INDEXES[p]. getItemCount uses INDEXES alone, so all three arrays must keep the same
 * length and order. The option numbers skip 5, 9 and 15, so they are not row positions, and
 * callers translate a position through getIndex.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Theme;

/**
 * The option rows of the settings screen. getIndex gives the option number that
 * FragmentSettings.select() handles; titles are read from the resources at each bind, so
 * notifyDataSetChanged after a language change retitles the rows.
 */
public class AdapterSettings extends RecyclerView.Adapter<AdapterSettings.HolderSettings> {

    /**
     * 19 option numbers, each paired with the title and icon at the same position; 5, 9 and 15 do
     * not appear.
     */
    private static final int[] INDEXES = {
            1, 2, 3, 4,
            6, 7, 8,
            10, 11, 12, 13, 14,
            16, 17, 18, 19, 20, 21, 22
    };

    private static final int[] TITLES = {
            R.string.settings_option_categories,
            R.string.settings_option_currency_format,
            R.string.settings_option_date_format,
            R.string.settings_option_transfers,
            R.string.settings_option_colors,
            R.string.settings_option_floating_button,
            R.string.settings_option_language,
            R.string.settings_option_database,
            R.string.settings_option_password,
            R.string.settings_option_dropbox,
            R.string.settings_option_notifications,
            R.string.settings_option_server,
            R.string.settings_option_development,
            R.string.settings_option_pro,
            R.string.settings_option_rate,
            R.string.settings_option_about,
            R.string.settings_option_help,
            R.string.settings_option_privacy,
            R.string.settings_option_terms
    };

    /**
     * Icons follow the number blocks: 1 to 4 general, 6 to 8 appearance, 10 to 14 data, 16 to 22
     * about.
     */
    private static final int[] ICONS = {
            R.drawable.settings_general,
            R.drawable.settings_general,
            R.drawable.settings_general,
            R.drawable.settings_general,
            R.drawable.settings_appearance,
            R.drawable.settings_appearance,
            R.drawable.settings_appearance,
            R.drawable.settings_data,
            R.drawable.settings_data,
            R.drawable.settings_data,
            R.drawable.settings_data,
            R.drawable.settings_data,
            R.drawable.settings_about,
            R.drawable.settings_about,
            R.drawable.settings_about,
            R.drawable.settings_about,
            R.drawable.settings_about,
            R.drawable.settings_about,
            R.drawable.settings_about
    };

    private final Context context;

    /**
     * Keeps no view references; onBindViewHolder looks the views up on every bind.
     */
    public static class HolderSettings extends RecyclerView.ViewHolder {

        HolderSettings(View view) {
            super(view);
        }

    }

    public AdapterSettings(Context context) {
        this.context = context;
    }

    /**
     * The option number of the row at this position.
     */
    public int getIndex(int position) {
        // For example, position 4 gives option 6, the colours row; a position outside 0 to 18
        // throws ArrayIndexOutOfBoundsException.
        return INDEXES[position];
    } /* getIndex */

    @NonNull
    @Override
    public HolderSettings onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_settings, parent, false);
        return new HolderSettings(view);
    } /* onCreateViewHolder */

    @Override
    public void onBindViewHolder(@NonNull HolderSettings holder, int position) {
        // The theme is applied on every bind, so a colour change shows up once the rows are
        // rebound.
        Theme theme = new Theme(context, holder.itemView);
        theme.setRowLayout(R.id.layoutRow);
        TextView textOption = theme.setRowText(R.id.textOption);
        ImageView imageOption = holder.itemView.findViewById(R.id.imageOption);
        textOption.setText(context.getString(TITLES[position]));
        imageOption.setImageResource(ICONS[position]);
    } /* onBindViewHolder */

    @Override
    public int getItemCount() {
        return INDEXES.length;
    } /* getItemCount */

} /* Class */
