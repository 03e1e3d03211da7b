/*
 * Lists icon packs as one-time Google Play products, lets the user buy them, and records owned
 * packs both in shared preferences and on the in-memory models that the adapter draws. onCreate
 * builds the list and adapter, then opens a billing connection whose success runs the product
 * query that fills listProducts. A click on an unowned row stores its position, shows a progress
 * dialog and launches the Play purchase sheet for that id. Play reports back through
 * onPurchasesUpdated, which branches on the response code to acknowledge and save, cancel,
 * restore, or show an error. The position field links the click to the later thanks dialog, and
 * isServiceConnected decides whether requests run now or wait for a reconnect.
 */
package mic.app.gastosdiarios.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterStore;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.models.ModelIconStore;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Implements both listeners so that Play purchase results and adapter row clicks arrive at this
 * activity.
 */
public class ActivityStore extends AppCompatActivity implements PurchasesUpdatedListener,
        AdapterStore.OnPurchaseListener {
    private static final String TAG = "BILLING_LIBRARY";

    /**
     * Replaced with a fresh client each time startGooglePlayConnection runs.
     */
    private BillingClient billingClient;
    private SharedPreferences preferences;
    private AdapterStore adapter;
    private CustomDialog customDialog;
    /**
     * Starts empty so startGooglePlayPurchase can test isEmpty before any query has answered; a
     * successful query replaces it with Play's list.
     */
    private List<ProductDetails> listProducts = new ArrayList<>();
    /**
     * Passed to the adapter in onCreate, so setPurchased on these models shows up once the adapter
     * is notified.
     */
    private List<ModelIconStore> listIconPack;
    private ProgressDialog dlgProgress;
    /**
     * Set true only when setup reports OK and false on disconnect; executeServiceRequest reads it
     * to choose between running now and reconnecting.
     */
    private boolean isServiceConnected = false;
    /**
     * Adapter index of the last clicked row; null means the thanks dialog has no row to refresh.
     */
    private Integer position = null;

    /**
     * Looks up the cached ProductDetails by id; if the query never returned that id, it shows a
     * toast and dismisses the progress dialog. Otherwise the Play sheet opens and the outcome
     * arrives asynchronously in onPurchasesUpdated, which dismisses the progress dialog there.
     */
    private void billingGooglePlayFlow(String sku) {
        Log.i(TAG, "billingGooglePlayFlow()");

        ProductDetails productDetails = getProductDetails(sku);

        if (productDetails == null) {
            Toast.makeText(this, "productDetails is null.", Toast.LENGTH_LONG).show();
            Log.e(TAG, "productDetails is null.");
            dlgProgressDismiss();
            return;
        }

        // A single ProductDetailsParams entry, so each flow buys exactly one pack.
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build()
                );

        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

        // Launch the billing flow
        billingClient.launchBillingFlow(this, billingFlowParams);
    }

    private void dlgProgressDismiss() {
        if (dlgProgress != null)
            dlgProgress.dismiss();
    }

    /**
     * When not connected, the runnable is handed to a new connection and runs only if setup
     * returns OK; on any other setup result it never runs.
     */
    private void executeServiceRequest(Runnable runnable) {
        Log.i(TAG, "executeServiceRequest()");
        if (isServiceConnected) {
            runnable.run();
        } else {
            startGooglePlayConnection(runnable);
        }
    }

    /**
     * Linear search by product id; returns null when Play returned fewer products than
     * listIconPack holds or the id is unknown.
     */
    private ProductDetails getProductDetails(String id) {
        for (ProductDetails product : listProducts) {
            if (product.getProductId().equals(id))
                return product;
        }

        return null;
    }

    @NonNull
    private QueryProductDetailsParams getQueryParams() {
        Log.i(TAG, "getQueryParams()");

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // Each icon pack id becomes an INAPP (one-time) product; an empty listIconPack gives an
        // empty product list.
        for (ModelIconStore model : listIconPack) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(model.getId())
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
            );
        }

        return QueryProductDetailsParams.newBuilder().setProductList(productList).build();
    }

    /**
     * Purchases not in the PURCHASED state are skipped here, and pending purchases are possible
     * because the client enables them. Acknowledgement is asynchronous; only on OK are the
     * purchase's product ids saved and the thanks dialog shown. For example, a purchase with
     * products [p1] and order id o1 leads to savePurchase("p1", "o1").
     */
    private void handleGooglePlayPurchases(List<Purchase> purchases) {
        Log.i(TAG, "handleGooglePlayPurchases()");

        if (purchases != null) {
            for (Purchase purchase : purchases) {
                // check for "completed" state
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }

                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                // The callback captures the loop's purchase, so each acknowledgement logs and
                // saves its own product ids.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.i(TAG, "getOriginalJson(): " + purchase.getOriginalJson());
                        Log.i(TAG, "getPurchaseTime(): " + purchase.getPurchaseTime());

                        List<String> listIdSku = purchase.getProducts();
                        for (String productId : listIdSku) {
                            Log.i(TAG, "handleGooglePlayPurchase: " + productId);
                            savePurchase(productId, purchase.getOrderId());
                        }

                        // Called once per acknowledged purchase; only the first call finds
                        // position set.
                        showDialogThanks();
                    } else {
                        Log.i(TAG, "handleGooglePlayPurchase: code " + billingResult.getResponseCode());
                        // A failed acknowledgement shows the error dialog with the numeric code
                        // and saves nothing.
                        showMessage("responseCode: " + billingResult.getResponseCode());
                    }
                });
            }
        } else {
            Log.e(TAG, "purchases is null.");
        }
    }

    /**
     * Logging only: prints each product's formatted one-time price, skipping products without
     * one-time offer details.
     */
    private void logProducts() {
        Log.i(TAG, "logProducts()");
        for (ProductDetails product : listProducts) {
            String id = product.getProductId();
            ProductDetails.OneTimePurchaseOfferDetails offers = product.getOneTimePurchaseOfferDetails();

            if (offers == null) {
                Log.i(TAG, "OfferDetails is null.");
                continue;
            }

            String price = offers.getFormattedPrice();
            Log.i(TAG, id + " => " + price);
        }
    }

    /**
     * Runs through executeServiceRequest, so it waits for a connection when needed; on a non-OK
     * result listProducts keeps its previous contents.
     */
    private void queryGooglePlayProducts() {
        Log.i(TAG, "queryGooglePlayProducts()");

        executeServiceRequest(() -> billingClient.queryProductDetailsAsync(getQueryParams(),
                (billingResult, productDetails) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Play's order may differ from listIconPack, which is why purchases look
                        // products up by id.
                        listProducts = productDetails;
                        if (!listProducts.isEmpty()) {
                            logProducts();
                        } else {
                            Log.e(TAG, "queryGooglePlayProducts: skuDetailsList is empty!");
                        }
                    } else {
                        Log.i(TAG, "Failed to access inventory: " + billingResult);
                    }
                }));
    }

    /**
     * Handles the ITEM_ALREADY_OWNED case: every product id in every returned purchase is marked
     * owned with an empty order id. A null list does nothing, not even the toast.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void restoreGooglePurchases(@Nullable List<Purchase> purchases) {
        Log.i(TAG, "restoreGooglePurchases()");

        if (purchases != null) {
            for (Purchase purchase : purchases) {
                List<String> ids = purchase.getProducts();
                for (String id : ids) {
                    savePurchase(id, "");
                }
            }

            // Posted to the main looper with a 500 ms delay, then redraws the whole list because
            // any number of rows may have changed.
            new Handler(getMainLooper()).postDelayed(() -> {
                Toast.makeText(this, R.string.message_purchase_02, Toast.LENGTH_SHORT).show();
                adapter.notifyDataSetChanged();
            }, 500);
        }
    }

    /**
     * Ownership is stored as a boolean keyed by the product id, so it persists across launches;
     * then only the first model with that id is flagged. An id with no matching model still writes
     * the preference but changes no row.
     */
    private void savePurchase(String id, String orderId) {
        Log.i(TAG, "savePurchase() " + id + " -> " + orderId);

        // apply() writes asynchronously; the in-memory model update below is what the adapter
        // reads immediately.
        preferences.edit().putBoolean(id, true).apply();

        for (ModelIconStore model : listIconPack) {
            if (id.equals(model.getId())) {
                model.setPurchased(true);
                break;
            }
        }
    }

    private void showDialogInformation() {
        // Shown instead of a purchase when the clicked pack is already owned; the OK button only
        // dismisses it.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_icon_store_help, true);
        customDialog.setTextDialog(R.id.textTitle1);
        customDialog.setTextDialog(R.id.textTitle2);
        customDialog.setTextDialog(R.id.textCategory1);
        customDialog.setTextDialog(R.id.textCategory2);
        customDialog.setTextDialog(R.id.textCategory3);
        customDialog.setTextDialog(R.id.textCategory4);
        customDialog.setTextDialog(R.id.textCategory5);
        customDialog.setTextDialog(R.id.textAccount1);
        customDialog.setTextDialog(R.id.textAccount2);
        customDialog.setTextDialog(R.id.textAccount3);
        customDialog.setTextDialog(R.id.textAccount4);
        customDialog.setButtonDialog(R.id.buttonOk).setOnClickListener(v -> dialog.dismiss());
    }

    private void showDialogThanks() {
        Log.i(TAG, "showDialogThanks()");

        // After 500 ms, builds the thanks dialog; when a row was clicked, it shows that pack's
        // image and refreshes only that row.
        new Handler(getMainLooper()).postDelayed(() -> {
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_thanks, false);

            // The flip animation runs on the same image view that receives the pack image just
            // below.
            YoYo.with(Techniques.FlipInX).duration(1000L).playOn(dialog.findViewById(R.id.imageIconPack));

            ImageView imageIconPack = dialog.findViewById(R.id.imageIconPack);

            customDialog.setTextDialog(R.id.text1);
            customDialog.setButtonDialog(R.id.buttonClose).setOnClickListener(v -> dialog.dismiss());

            if (position != null) {
                imageIconPack.setImageResource(listIconPack.get(position).getImage());
                adapter.notifyItemChanged(position);
                // Clearing position stops a later thanks dialog in the same batch from refreshing
                // the row again.
                position = null;
            }
        }, 500);
    }

    private void showMessage(String message) {
        // Error path: shows the attention dialog with the given detail text and closes any
        // progress dialog.
        customDialog.showDialog(R.string.message_error_try_again,
                message, R.layout.dialog_attention);
        dlgProgressDismiss();
    }

    private void startGooglePlayConnection(Runnable runnable) {
        Log.i(TAG, "startGooglePlayConnection()");

        // The activity is the purchases listener, so purchase results from this client reach
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next executeServiceRequest build a new client and
                // reconnect.
                isServiceConnected = false;
                Log.i(TAG, "Try to restart the connection on the next request to"
                        + " Google Play by calling the startConnection() method.");
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true;
                    Log.i(TAG, "BillingClient is ready.");

                    // A null runnable is allowed for a plain reconnect.
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }
        });
    }

    private void startGooglePlayPurchase(String sku) {
        Log.i(TAG, "startGooglePlayPurchase()");
        // If the product query has not returned yet or returned nothing, the progress dialog
        // closes with only a log entry and no message to the user.
        if (!listProducts.isEmpty()) {
            billingGooglePlayFlow(sku);
        } else {
            Log.i(TAG, "listProducts is empty.");
            dlgProgressDismiss();
        }
    }

    /**
     * Method implementation of interface OnPurchaseListener.
     *
     * @param position int value of the select item.
     * @param model    ModelIconStore with the ModelIconStore values.
     */
    @Override
    public void OnPurchaseClick(int position, ModelIconStore model) {
        Log.i(TAG, "OnPurchaseClick(): " + model.getId());

        // Stored before either branch so that a later thanks dialog refreshes the clicked row.
        this.position = position;

        if (model.isPurchased()) {
            showDialogInformation();
        } else {
            dlgProgress = ProgressDialog.show(this,
                    getString(R.string.message_progress_07),
                    getString(R.string.message_progress_05));
            startGooglePlayPurchase(model.getId());
        }
    }

    /**
     * Method Override.
     * To use animations in onBackPressed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out animation after the default back handling.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Method Override.
     * <p>
     * Implementation of:
     * - Toolbar.
     * - Theme and layout settings.
     * - RecycleView and its adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        // Preferences, dialogs and listIconPack must exist before the adapter is built and before
        // any billing callback can use them.
        preferences = new Functions(this).getSharedPreferences();
        customDialog = new CustomDialog(this);

        IconFactory iconFactory = new IconFactory(this);
        listIconPack = iconFactory.getListIconPack();

        Theme theme = new Theme(this, findViewById(android.R.id.content));

        theme.setConstraintLayoutMain(R.id.layoutMain);

        Toolbar toolbar = theme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(theme.getNavigationDrawable());
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        adapter = new AdapterStore(this, listIconPack);
        RecyclerView recyclerView = theme.setRecyclerView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // The product query is deferred until the billing connection reports OK.
        startGooglePlayConnection(this::queryGooglePlayProducts);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the back key through onBackPressed so the slide animation plays; false is
        // returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        // Only logs; capture changes have no effect here.
        Log.i(TAG, "onPointerCaptureChanged()");
    }

    /**
     * Method implementation of interface PurchasesUpdatedListener.
     *
     * @param billingResult BillingResult
     * @param purchases     List<Purchase>
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        Log.i(TAG, "Google Play: onPurchasesUpdated()");

        // The progress dialog closes first, whatever the response code.
        dlgProgressDismiss();

        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                handleGooglePlayPurchases(purchases);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "User cancelled the purchase flow.");
                Toast.makeText(this, R.string.message_purchase_01, Toast.LENGTH_SHORT).show();
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // The purchases Play returns with ITEM_ALREADY_OWNED are passed to
                // restoreGooglePurchases to mark them owned.
                restoreGooglePurchases(purchases);
                break;
            default:
                Log.w(TAG, "responseCode: " + billingResult.getResponseCode());
                // Any other code, including service errors, shows the generic error dialog with
                // the numeric code.
                showMessage("responseCode: " + billingResult.getResponseCode());
        }
    }

    /**
     * Method Override.
     * <p>
     * To inform Google Analytics of the activity on the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Created on every resume, so each return to this screen is reported.
        new SetAnalytics(this);
    }
}
