// Stand-in for a payment provider's SDK: no money moves; every payment answers unpaid.
package payment;

public class PaymentProvider {
	/** The payment was not made (cancelled by the user). */
	public static final String RESULT_UNPAID = "6001";

	/** Never pays: only a test's own call to the server marks an order paid. */
	public static String pay(String paymentCode, String paySn, String amount) {
		return RESULT_UNPAID;
	}
}
