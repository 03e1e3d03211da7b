package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelIcon;
import mic.app.gastosdiarios.models.ModelIconStore;
import mic.app.gastosdiarios.models.ModelSection;

/**
 * Maps icon names to drawables ("food" -> R.drawable.cat_food, "wallet" -> R.drawable.acc_wallet)
 * and lists the free category icons and the icon packs of the store. A pack is purchased when
 * the preference named by its id is true.
 */
public class IconFactory {

    private static final String[] FREE_ICONS = {
            "food", "home", "transport", "health", "shopping", "education", "leisure", "bills", "salary", "gift"
    };

    /**
     * PACK_IDS, PACK_TITLES and PACK_ICONS run in parallel: index n of each describes the same
     * pack, so they must keep the same length and order. The ids are also the preference keys of
     * the purchase flags.
     */
    private static final String[] PACK_IDS = {"icon_pack_01", "icon_pack_02", "icon_pack_03"};
    private static final int[] PACK_TITLES = {R.string.data_pack_travel, R.string.data_pack_sports, R.string.data_pack_technology};
    private static final String[][] PACK_ICONS = {
            {"plane", "hotel", "beach"},
            {"ball", "bike", "gym"},
            {"phone", "computer", "games"}
    };

    private final Context context;
    private final SharedPreferences preferences;

    public IconFactory(Context context) {
        this.context = context;
        this.preferences = new Functions(context).getSharedPreferences();
    }

    public int getAccountResource(String name) {
        // Unknown account names give R.drawable.acc_wallet.
        return getResource("acc_" + name, R.drawable.acc_wallet);
    } /* getAccountResource */

    /**
     * Unknown names, "empty_image" among them, give R.drawable.category_empty.
     */
    public int getCategoryResource(String name) {
        return getResource("cat_" + name, R.drawable.category_empty);
    } /* getCategoryResource */

    private int getResource(String drawableName, int defaultResource) {

        int resource = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());

        // getIdentifier gives 0 when no drawable has that name.
        return resource == 0 ? defaultResource : resource;

    } /* getResource */

    /**
     * The free category icons.
     */
    public List<ModelIcon> getListCategoryModel() {
        return getListIcons(FREE_ICONS);
    } /* getListCategoryModel */

    /**
     * One section of icons for each purchased pack.
     */
    public List<ModelSection> getSectionsFromPurchasedPacks() {

        List<ModelSection> list = new ArrayList<>();

        for (int n = 0; n < PACK_IDS.length; n++) {
            // A pack with no stored flag counts as not purchased.
            if (preferences.getBoolean(PACK_IDS[n], false)) {
                list.add(new ModelSection(context.getString(PACK_TITLES[n]), getListIcons(PACK_ICONS[n])));
            }
        }

        return list;

    } /* getSectionsFromPurchasedPacks */

    /**
     * The packs of the store, each shown with its first icon.
     */
    public List<ModelIconStore> getListIconPack() {

        List<ModelIconStore> list = new ArrayList<>();

        for (int n = 0; n < PACK_IDS.length; n++) {
            list.add(new ModelIconStore(PACK_IDS[n],
                    context.getString(PACK_TITLES[n]),
                    getCategoryResource(PACK_ICONS[n][0]),
                    preferences.getBoolean(PACK_IDS[n], false)));
        }

        return list;

    } /* getListIconPack */

    private List<ModelIcon> getListIcons(String[] names) {

        List<ModelIcon> list = new ArrayList<>();

        for (String name : names) list.add(new ModelIcon(name, getCategoryResource(name)));

        return list;

    } /* getListIcons */

} /* Class */
