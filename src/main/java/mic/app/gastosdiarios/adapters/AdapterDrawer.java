/*
 * Feeds the navigation drawer list from ModelDrawer entries, each flagged as a header image, a
 * divider line or a menu item. The license state is read once from PurchaseManager when the
 * adapter is built and then used in every getView. getView reuses or inflates a row_drawer view
 * and applies the three flag checks in turn, so when an entry sets more than one flag the later
 * check decides whether the divider and the item row are visible.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Objects;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelDrawer;
import mic.app.gastosdiarios.utils.PurchaseManager;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterDrawer extends BaseAdapter {

    private final Context context;
    private final ArrayList<ModelDrawer> list;
    private final boolean isLicensed;
    private static final int LAYOUT_RESOURCE = R.layout.row_drawer;

    public AdapterDrawer(Context context, ArrayList<ModelDrawer> list) {
        this.context = context;
        this.list = list;

        PurchaseManager purchaseManager = new PurchaseManager(context);
        // Because the license is read only here, this adapter keeps its hide-or-show decision for
        // PRO items until a new adapter is created.
        this.isLicensed = purchaseManager.isLicensed();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        RelativeLayout rowItem;
        View viewLine;
        ModelDrawer modelDrawer;
        TextView textItem;
        ImageView imageDrawer;

        if (null == convertView) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = Objects.requireNonNull(layoutInflater).inflate(R.layout.row_drawer, null);
        } else {
            view = convertView;
        }

        Theme theme = new Theme(context, view);
        modelDrawer = list.get(position);
        viewLine = view.findViewById(R.id.viewLine);
        rowItem = view.findViewById(R.id.layoutItem);

        if (modelDrawer.isHeaderImage()) {
            viewLine.setVisibility(View.GONE);
            rowItem.setVisibility(View.GONE);
        }

        if (modelDrawer.isLine()) {
            viewLine.setVisibility(View.VISIBLE);
            rowItem.setVisibility(View.GONE);
            viewLine.setBackgroundColor(theme.getDrawerDividerColor());
            view.setBackgroundResource(theme.getDrawerBackgroundResource());
        }

        if (modelDrawer.isItem()) {

            // PRO items collapse their row when the app is not licensed; licensed apps and non-PRO
            // items show it.
            if ((! isLicensed) && modelDrawer.isPRO()) {
                rowItem.setVisibility(View.GONE);
            } else {
                rowItem.setVisibility(View.VISIBLE);
            }

            viewLine.setVisibility(View.GONE);
            imageDrawer = theme.setIconDrawer(R.id.imageItem);
            textItem = theme.setTextDrawer(R.id.textItem);
            textItem.setText(modelDrawer.getItem());
            imageDrawer.setImageResource(modelDrawer.getResource());

            // The background is set in both branches so a reused view drops the highlight of a
            // previously checked entry.
            if (modelDrawer.isChecked()) {
                view.setBackgroundResource(theme.getDrawerSelectedItem());
            } else {
                view.setBackgroundResource(theme.getDrawerBackgroundResource());
            }

            theme.changeDrawableColor(imageDrawer, theme.getDrawerTextColor());
        }

        return view;
    }
}
