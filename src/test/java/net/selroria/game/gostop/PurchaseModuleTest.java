/*
 * Tests MainActivity's purchase module against StandInBillingService, which is bound where Google
 * Play's billing service would be. beforeLaunch gives each test a fresh store with two catalogue
 * entries. The helpers then drive the module the way the game and the store would: init sets the
 * verification key and starts billing for both SKUs, buy requests a purchase and hands back the
 * store's answer as an activity result, and own makes the store hold signed purchases and pulls
 * them in. Each test checks the JSON the module sends back (onListen… or onError), read through
 * GameHost's await, last and sent.
 */
package net.selroria.game.gostop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.android.vending.billing.StandInBillingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseModuleTest extends GameHost {
	/**
	 * One RSA pair for the whole class. Purchases signed with its private key verify once init()
	 * hands the module the matching public key, while a fresh keyPair() gives signatures that
	 * fail.
	 */
	static final KeyPair KEYS = keyPair();
	/**
	 * SKU details in the form the store sends them. price_amount_micros is the price times one
	 * million (1,100 × 1,000,000 = 1100000000), and the tests expect it back as the string
	 * "1100000000".
	 */
	static final String GEM_100 = "{\"productId\":\"gem_100\",\"price\":\"₩1,100\",\"price_currency_code\":\"KRW\",\"price_amount_micros\":1100000000}";
	static final String GEM_500 = "{\"productId\":\"gem_500\",\"price\":\"₩5,500\",\"price_currency_code\":\"KRW\",\"price_amount_micros\":5500000000}";

	StandInBillingService store;

	/**
	 * Turns the checked exception into an AssertionError so that it can initialise the static KEYS
	 * field.
	 */
	static KeyPair keyPair() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			return generator.generateKeyPair();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Produces a Base64 SHA1withRSA signature over the UTF-8 bytes, the same form the store puts
	 * in INAPP_DATA_SIGNATURE.
	 */
	static String sign(String data, KeyPair keys) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(keys.getPrivate());
		signature.update(data.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(signature.sign());
	}

	/**
	 * Uses the payload for orderId, developerPayload and purchaseToken. For example,
	 * purchase("gem_100", "tx-1") has token "token-tx-1", and the tests rely on that token when
	 * they consume at the store directly. The payload is not escaped.
	 */
	static String purchase(String sku, String payload) {
		return "{\"orderId\":\"o-" + payload + "\",\"productId\":\"" + sku + "\",\"purchaseState\":0,\"developerPayload\":\""
				+ payload + "\",\"purchaseToken\":\"token-" + payload + "\"}";
	}

	/** Puts the billing stand-in on the device, as Google Play would be. */
	static StandInBillingService installStore() {
		// Registers the BIND intent with the package manager so billing resolves to the Play
		// package, then makes bindService to that component return this store. Without the resolve
		// info, init fails (see initWithoutBillingOnTheDeviceFails).
		Application application = RuntimeEnvironment.getApplication();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "StandInBillingService";
		shadowOf(application.getPackageManager()).addResolveInfoForIntent(bind, info);
		StandInBillingService store = new StandInBillingService(application);
		// The catalogue is filled before binding, so every getSkuDetails call sees both SKUs.
		store.catalogue.put("gem_100", GEM_100);
		store.catalogue.put("gem_500", GEM_500);
		shadowOf(application).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "StandInBillingService"), store);
		return store;
	}

	@Override
	protected void beforeLaunch() {
		// A fresh store per test, so owned purchases never carry over.
		store = installStore();
	}

	/**
	 * An empty key is passed by purchaseWithoutStoreKeyIsRefused. The first initPurchase returns
	 * true, and success arrives as onListenPurchaseInitOK with an empty string.
	 */
	void init(String publicKey) {
		activity.mPurchase.setEncodedPublicKey(publicKey);
		assertTrue(activity.mPurchase.initPurchase("[\"gem_100\",\"gem_500\"]"));
		assertEquals("", await("onListenPurchaseInitOK"));
	}

	void init() {
		// getEncoded gives the X.509 form of the RSA public key, which is then sent as Base64.
		init(Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded()));
	}

	/** Buys through the store's screen; its result comes back as MainActivity's activity result. */
	void buy(String payload, int resultCode, String data, String signature) {
		// Remembers the last IntentSender request, so the wait ends only on the new one when a
		// test buys more than once.
		Object before = shadowOf(activity).getLastIntentSenderRequest();
		activity.mPurchase.purchaseInApp("gem_100", payload, 1100f);
		await(() -> shadowOf(activity).getLastIntentSenderRequest() != before);
		// 10001 is the request code the module uses for the store's screen; the same code is
		// passed back to onActivityResult.
		assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		// RESPONSE_CODE 0 is the store's RESULT_OK. The activity resultCode is separate, and data
		// and signature may be null, as in the cancelled case.
		Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
		activity.onActivityResult(10001, resultCode, result);
	}

	/** Owns those purchases in the store and brings them into the pending list. */
	void own(String... skus) throws Exception {
		for (String sku : skus) {
			// The payload "tx-" + sku makes the transactionId "tx-gem_100" and the token
			// "token-tx-gem_100".
			String data = purchase(sku, "tx-" + sku);
			store.addOwnedPurchase(data, sign(data, KEYS));
		}
		activity.mPurchase.checkRemainTransaction(true);
		await("onListenRemainTransaction");
	}

	/**
	 * Re-reads the latest onError on each call, so after several failures it reflects the most
	 * recent one.
	 */
	static JSONObject error() throws Exception {
		return new JSONObject(last("onError"));
	}

	@Test
	public void initBindsBillingOnce() {
		init();
		// A second initPurchase is refused with false.
		assertFalse(activity.mPurchase.initPurchase("[]"));
	}

	@Test
	public void initWithoutBillingOnTheDeviceFails() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeResolveInfosForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				"com.android.vending");
		activity.mPurchase.initPurchase("[]");
		// errorCode 4 comes with responseCode "3", the store's RESULT_BILLING_UNAVAILABLE value,
		// given as a string.
		assertEquals(4, error().getInt("errorCode"));
		assertEquals("3", error().getString("responseCode"));
		assertNull(last("onListenPurchaseInitOK"));
	}

	@Test
	public void verifiedPurchaseReachesTheGame() throws Exception {
		init();
		String data = purchase("gem_100", "tx-1");
		buy("tx-1", Activity.RESULT_OK, data, sign(data, KEYS));
		JSONObject bought = new JSONObject(last("onListenPurchaseFinished"));
		// The transactionId is the developerPayload "tx-1", not the orderId "o-tx-1". marketTID
		// matches getStoreID, and skudetails is the catalogue entry as is.
		assertEquals("tx-1", bought.getString("transactionId"));
		assertEquals(sign(data, KEYS), bought.getString("signature"));
		assertEquals(data, bought.getString("receiptData"));
		assertEquals("pstore", bought.getString("marketTID"));
		assertEquals("gem_100", bought.getString("itemId"));
		assertEquals(GEM_100, bought.getString("skudetails"));
	}

	@Test
	public void cancelledOrBadlySignedPurchaseFails() throws Exception {
		init();
		String data = purchase("gem_100", "tx-1");
		buy("tx-1", Activity.RESULT_CANCELED, null, null);
		// A cancelled screen gives errorCode 1. A signature from another key, or no signature at
		// all, also gives errorCode 1 but with responseCode "-1003".
		assertEquals(1, error().getInt("errorCode"));

		buy("tx-1", Activity.RESULT_OK, data, sign(data, keyPair()));
		assertEquals(1, error().getInt("errorCode"));
		assertEquals("-1003", error().getString("responseCode"));
		buy("tx-1", Activity.RESULT_OK, data, null);
		assertEquals("-1003", error().getString("responseCode"));
		assertNull(last("onListenPurchaseFinished"));
	}

	@Test
	public void purchaseWithoutStoreKeyIsRefused() throws Exception {
		init("");
		String data = purchase("gem_100", "tx-1");
		// A correctly signed purchase is still refused when the module holds an empty key.
		buy("tx-1", Activity.RESULT_OK, data, sign(data, KEYS));
		assertEquals(1, error().getInt("errorCode"));
		assertNull(last("onListenPurchaseFinished"));
	}

	@Test
	public void remainTransactionSendsDetailsAndOwnedPurchases() throws Exception {
		init();
		own("gem_100");
		// Sent during own's query, with both catalogue entries in catalogue order. sku, price,
		// currency and amount come from productId, price, price_currency_code and
		// price_amount_micros.
		JSONArray details = new JSONArray(last("onListenSkuDetails"));
		assertEquals(2, details.length());
		JSONObject gem = details.getJSONObject(0);
		assertEquals("gem_100", gem.getString("sku"));
		assertEquals("₩1,100", gem.getString("price"));
		assertEquals("KRW", gem.getString("currency"));
		assertEquals("1100000000", gem.getString("amount"));
		JSONArray purchases = new JSONObject(last("onListenRemainTransaction")).getJSONArray("purchases");
		assertEquals(1, purchases.length());
		assertEquals("tx-gem_100", purchases.getJSONObject(0).getString("transactionId"));
	}

	@Test
	public void ownedPurchaseWithBadSignatureFailsTheQuery() throws Exception {
		init();
		String data = purchase("gem_100", "tx-1");
		// Signed with a fresh pair, so verification fails and the whole query reports errorCode 3
		// instead of a remain-transaction message.
		store.addOwnedPurchase(data, sign(data, keyPair()));
		activity.mPurchase.checkRemainTransaction(true);
		await("onError");
		assertEquals(3, error().getInt("errorCode"));
		assertNull(last("onListenRemainTransaction"));
	}

	@Test
	public void consumeItemConsumesThePendingPurchase() throws Exception {
		init();
		own("gem_100");
		// The purchase is consumed by its transactionId; afterwards the store owns nothing.
		activity.mPurchase.consumeItem("tx-gem_100");
		assertEquals("tx-gem_100", await("onListenConsumeFinished"));
		assertEquals(0, store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());
	}

	@Test
	public void failedConsumeKeepsThePendingPurchase() throws Exception {
		init();
		String data = purchase("gem_100", "tx-1");
		buy("tx-1", Activity.RESULT_OK, data, sign(data, KEYS));
		activity.mPurchase.consumeItem("tx-1");
		assertEquals(2, new JSONObject(await("onError")).getInt("errorCode"));
		assertEquals("8", error().getString("responseCode"));

		store.addOwnedPurchase(data, sign(data, KEYS));
		activity.mPurchase.consumeItem("tx-1");
		assertEquals("tx-1", await("onListenConsumeFinished"));
	}

	@Test
	public void consumeAllConsumesEveryPendingPurchase() throws Exception {
		init();
		own("gem_100", "gem_500");
		activity.mPurchase.consumeAllItem();
		// The finish message, with an empty string, is expected only when every consume succeeds.
		assertEquals("", await("onListenConsumeAllFinished"));
		assertEquals(0, store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());
	}

	@Test
	public void consumeAllReportsEachFailure() throws Exception {
		init();
		own("gem_100", "gem_500");
		// Consuming both at the store first makes each of the module's consumes fail with 8. That
		// gives one onError per purchase and no finish message.
		store.consumePurchase(3, "", "token-tx-gem_100");
		store.consumePurchase(3, "", "token-tx-gem_500");
		activity.mPurchase.consumeAllItem();
		await(() -> sent("GlobalScriptManager", "onError").size() == 2);
		assertNull(last("onListenConsumeAllFinished"));
	}

	@Test
	public void skuDetailFillsThePriceCache() {
		init();
		// init alone leaves gem_500's price empty; unknown SKUs and null give "" rather than null.
		assertEquals("", activity.mPurchase.getSKU_PriceString("gem_500"));
		activity.mPurchase.getSkuDetail(Arrays.asList("gem_500"));
		// getSkuDetail fills the cache asynchronously, so the test waits for it before reading.
		await(() -> !activity.mPurchase.getSKU_PriceString("gem_500").isEmpty());
		assertEquals("₩5,500", activity.mPurchase.getSKU_PriceString("gem_500"));
		assertEquals("KRW", activity.mPurchase.getSKU_CurrencyCode("gem_500"));
		assertEquals("5500000000", activity.mPurchase.getSKU_AmountMicros("gem_500"));
		assertEquals("", activity.mPurchase.getSKU_PriceString("gem_999"));
		assertEquals("", activity.mPurchase.getSKU_CurrencyCode(null));
		assertEquals("", activity.mPurchase.getSKU_AmountMicros("gem_999"));
	}

	@Test
	public void destroyReleasesBilling() {
		init();
		assertEquals("pstore", activity.mPurchase.getStoreID());
		activity.mPurchase.destroy();
		// After destroy the helper is null and activity results are not handled. The later calls
		// open no purchase screen, and the billing connection has been unbound once.
		assertNull(activity.mPurchase.mHelper);
		assertFalse(activity.mPurchase.handleActivityResult(10001, Activity.RESULT_OK, new Intent()));
		activity.mPurchase.checkRemainTransaction(true);
		activity.mPurchase.purchaseInApp("gem_100", "tx-1", 1100f);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size() == 1);
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
	}
}
