/*
 * Stand-in for the app store's billing service, which is not rebuilt here. It takes no payment:
 * every purchase answers unpaid, unless a test's own call to setPaid makes it answer paid.
 */
package billing;

import android.app.Activity;
import android.content.Context;

public class Billing {
	public interface OnPurchaseListener {
		void onPurchase(boolean paid);
	}

	private static boolean paid = false;
	private boolean connected;

	/** For tests only. */
	public static void setPaid(boolean answer) {
		paid = answer;
	}

	public Billing(Context context) {
		connected = true;
	}

	public void purchase(Activity activity, String sku, OnPurchaseListener listener) {
		listener.onPurchase(connected && paid);
	}

	public void dispose() {
		connected = false;
	}
}
