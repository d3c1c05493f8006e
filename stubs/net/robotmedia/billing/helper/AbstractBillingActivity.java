// Stand-in for the billing library's activity: there is no store in this build, so billing is
// reported unsupported, no transaction is ever restored, and every purchase request is answered
// unpaid (RESULT_BILLING_UNAVAILABLE). Nothing here can make a purchase succeed.
package net.robotmedia.billing.helper;

import android.app.Activity;
import android.os.Bundle;

import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.model.Transaction;

public abstract class AbstractBillingActivity extends Activity {

    public abstract byte[] getObfuscationSalt();

    public abstract String getPublicKey();

    public abstract void onBillingChecked(boolean supported);

    public abstract void onSubscriptionChecked(boolean supported);

    public abstract void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state);

    public abstract void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onBillingChecked(false);
        onSubscriptionChecked(false);
    }

    public void restoreTransactions() {
        // no store: there is nothing to restore
    }

    public void requestPurchase(String itemId) {
        onRequestPurchaseResponse(itemId, BillingRequest.ResponseCode.RESULT_BILLING_UNAVAILABLE);
    }
}
