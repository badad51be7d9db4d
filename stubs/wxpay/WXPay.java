// Plain stand-in for WeChat payment (a billing service, not rebuilt): it takes no money, and every payment it is
// asked for answers unpaid, on the main thread after the request returns.
package wxpay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class WXPay {

    /** Hears how a payment ended. */
    public interface Callback {
        void onResult(boolean paid);
    }

    private WXPay() {
    }

    /** Asks WeChat to pay the order that the server registered under prepayId. */
    public static void pay(Context context, String prepayId, final Callback callback) {
        Log.i("WXPay", "asked to pay " + prepayId + "; answering unpaid");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(false);
            }
        });
    }
}
