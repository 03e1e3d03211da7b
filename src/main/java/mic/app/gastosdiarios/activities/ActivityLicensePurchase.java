/*
 * Sells the PRO licence in-app. onCreate connects the billing client, whose setup callback queries
 * the product details into productPro. The buy button launches the billing flow with those
 * details, and the client reports the outcome to onPurchasesUpdated. That method acknowledges each
 * purchased PRO item, and only a successful acknowledgement stores the licence through
 * PurchaseManager and closes the screen. A second button opens the licence app's store page
 * instead.
 */
package mic.app.gastosdiarios.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;

/**
 * Offers the PRO licence: bought through billing, or through the companion licence app's market
 * page. Only a completed and acknowledged purchase sets the licence.
 */
public class ActivityLicensePurchase extends AppCompatActivity implements PurchasesUpdatedListener {

    private static final String TAG = "LICENSE_PURCHASE";
    /**
     * Used both to query the product and to pick the matching purchases in onPurchasesUpdated.
     */
    static final String PRODUCT_PRO = "license_pro";

    private BillingClient billingClient;
    /**
     * Null until the product query succeeds; startPurchase refuses to run while it is null.
     */
    private ProductDetails productPro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_license_purchase);

        findViewById(R.id.buttonBuy).setOnClickListener(v -> startPurchase());
        findViewById(R.id.buttonLicenseApp).setOnClickListener(v -> openLicenseMarket());

        // Pending payments can be reported here, but they arrive in a state other than PURCHASED
        // and are skipped in onPurchasesUpdated, so they never set the licence.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        // The connection is asynchronous, and a disconnect is only logged; nothing reconnects, so
        // productPro keeps whatever value it had.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                Log.i(TAG, "Billing service disconnected.");
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // A setup result other than OK leaves productPro null, so the buy button only
                // shows the retry message.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) queryProduct();
            }
        });
    }

    private void queryProduct() {

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(ImmutableList.of(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(PRODUCT_PRO)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()))
                .build();

        billingClient.queryProductDetailsAsync(params, (billingResult, productDetails) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetails.isEmpty()) {
                // Only the first returned product is kept; an error or an empty list leaves
                // productPro null.
                productPro = productDetails.get(0);
            }
        });
    } /* queryProduct */

    private void startPurchase() {

        // Tapping buy before the query has finished, or after it has failed, shows a retry message
        // instead of starting billing.
        if (productPro == null) {
            Toast.makeText(this, R.string.message_error_try_again, Toast.LENGTH_SHORT).show();
            return;
        }

        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productPro)
                        .build()))
                .build();

        // The outcome is not returned here; the client delivers it to onPurchasesUpdated,
        // registered through setListener(this).
        billingClient.launchBillingFlow(this, params);
    } /* startPurchase */

    private void openLicenseMarket() {

        String packageLicense = new Functions(this).getPackageLicense();

        try {
            // Tries a store app first; if no activity handles the market scheme, the same path is
            // opened on the web store.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + packageLicense)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + packageLicense)));
        }
    } /* openLicenseMarket */

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {

        int code = billingResult.getResponseCode();

        // Cancelling gets its own message and is not reported as an error.
        if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(this, R.string.message_purchase_01, Toast.LENGTH_SHORT).show();
            return;
        }

        // ITEM_ALREADY_OWNED continues into the loop like OK, so a purchase list delivered with it
        // can still set the licence. Any other code, or a null list, ends with the retry message.
        if ((code != BillingClient.BillingResponseCode.OK && code != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
                || purchases == null) {
            Toast.makeText(this, R.string.message_error_try_again, Toast.LENGTH_SHORT).show();
            return;
        }

        for (Purchase purchase : purchases) {

            // Skips pending purchases and purchases that do not include the PRO product.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED
                    || !purchase.getProducts().contains(PRODUCT_PRO)) continue;

            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            // The licence is stored and the screen closed only inside this callback; a failed
            // acknowledgement shows nothing and sets no licence.
            billingClient.acknowledgePurchase(params, result -> {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    new PurchaseManager(this).setLicense(true);
                    Toast.makeText(this, R.string.license_purchase_done, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
    } /* onPurchasesUpdated */

} /* Class */
