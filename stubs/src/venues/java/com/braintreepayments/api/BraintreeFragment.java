/* Stand-in for the older Braintree SDK's BraintreeFragment, as the venues app calls it (the gateway can't be reached
   here; this never charges): it keeps the client token and the listeners, and answers them on the main thread. */
package com.braintreepayments.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.BraintreeListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BraintreeFragment {
    private final Activity activity;
    private final String clientToken;
    private final List<BraintreeListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private BraintreeFragment(Activity activity, String clientToken) {
        this.activity = activity;
        this.clientToken = clientToken;
    }

    /** Refuses a missing client token, as the SDK refuses one it can't read. */
    public static BraintreeFragment newInstance(Activity activity, String clientToken) throws InvalidArgumentException {
        if (clientToken == null || clientToken.trim().isEmpty()) {
            throw new InvalidArgumentException("Client token is missing");
        }
        return new BraintreeFragment(activity, clientToken);
    }

    public void addListener(BraintreeListener listener) { listeners.add(listener); }

    public void removeListener(BraintreeListener listener) { listeners.remove(listener); }

    String getClientToken() { return clientToken; }

    void post(Runnable r) { main.post(r); }

    void postNonce(final PaymentMethodNonce nonce) {
        post(new Runnable() {
            @Override
            public void run() {
                for (BraintreeListener l : listeners) if (l instanceof PaymentMethodNonceCreatedListener) ((PaymentMethodNonceCreatedListener) l).onPaymentMethodNonceCreated(nonce);
            }
        });
    }

    void postError(final Exception error) {
        post(new Runnable() {
            @Override
            public void run() {
                for (BraintreeListener l : listeners) if (l instanceof BraintreeErrorListener) ((BraintreeErrorListener) l).onError(error);
            }
        });
    }
}
