// Stand-in for the billing service (a billing service is not rebuilt here): it answers unpaid; only a
// test's own call sets it paid.
package billing;

import android.app.Activity;

public class Billing {
    private static boolean paid;

    /** For tests only. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static boolean purchase(Activity activity) {
        return paid;
    }
}
