/*
 * Wraps the Play billing service for one app. startSetup binds the service and checks v3 support,
 * and only after it succeeds can the purchase flow, its result and the async queries and consumes
 * run. A purchase flow ends only when the host activity passes its results to
 * handleActivityResult. Queries and consumes make their service calls on a new thread through
 * startAsync and post the listener back through a Handler. A single busy flag, changed only in the
 * synchronized flag methods, is shared by the purchase flow and every async operation, and dispose
 * unbinds the service and blocks further use.
 */
package net.selroria.game.purchase.googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing, version 3, for "inapp" items. One async operation runs at a time;
 * starting another throws IllegalStateException. Async work runs on a worker thread and its
 * listener on the thread that asked. Every purchase, bought or owned, must be signed by the key
 * that was given, or it is refused with IABHELPER_VERIFICATION_FAILED.
 */
public class IabHelper {
	/**
	 * Codes returned by the billing service; any other code it returns is passed on to the
	 * listener as it is.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/**
	 * Negative codes made by the helper itself, kept apart from the service's non-negative codes
	 * so that IabResult can carry either.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;

	/**
	 * Every service call below asks for API 3 and the inapp item type.
	 */
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnQuerySkuDetailsFinishedListener {
		void onQuerySkuDetailFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	/** Runs on the worker thread; the Runnable it returns calls the listener on the asking thread. */
	interface AsyncWork {
		Runnable run();
	}

	Context mContext;
	/**
	 * The base64 X.509 public key used by verifyPurchase; while it is empty, every purchase fails
	 * verification.
	 */
	String mSignatureBase64;
	boolean mDebugLog = false;
	String mDebugTag = "IabHelper";
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Becomes true only after the bound service reports v3 inapp support; checkSetupDone gates the
	 * purchase flow, its result and startAsync on it.
	 */
	boolean mSetupDone = false;
	boolean mDisposed = false;
	/**
	 * The busy flag and the name of the running operation, changed only in the synchronized flag
	 * methods; the name is quoted in the error when a second operation starts.
	 */
	boolean mAsyncInProgress = false;
	String mAsyncOperation = "";
	/**
	 * The request code of the last purchase flow launched; handleActivityResult ignores any result
	 * whose code differs.
	 */
	int mRequestCode;
	/**
	 * The listener of the pending purchase flow, which handleActivityResult reports to.
	 */
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// Only the application context is kept, so the helper does not hold on to an activity that
		// is destroyed.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable, String tag) {
		mDebugLog = enable;
		mDebugTag = tag;
	}

	/**
	 * Binds Google Play's billing service and checks that it supports v3 "inapp"; the listener is
	 * told BILLING_UNAVAILABLE when the device has no such service.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		checkNotDisposed();
		// Setup runs once per helper; a second call throws instead of binding the service twice.
		if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");

		// setPackage makes the intent explicit, which bindService requires on Android 5.0 and
		// later, and it keeps other apps from answering the bind.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When nothing answers the intent, the listener is told at once and nothing is bound, so
		// mServiceConn stays null and dispose has nothing to unbind.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
			return;
		}

		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// A connection that arrives after dispose is ignored, and its listener is never
				// called.
				if (mDisposed) return;
				mService = IInAppBillingService.Stub.asInterface(service);
				// Starts as unavailable, so a null stub reports the device as unsupported.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					if (mService != null)
						response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
					return;
				}
				// Any code other than OK, such as 3, goes to the listener unchanged, and
				// mSetupDone stays false.
				if (response != BILLING_RESPONSE_RESULT_OK) {
					listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
					return;
				}
				mSetupDone = true;
				logDebug("In-app billing v3 supported for " + mContext.getPackageName());
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		};
		// The bind completes later: the listener runs from onServiceConnected on the main thread,
		// after this method has returned.
		mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	/** Unbinds the service; the helper cannot be used afterwards. */
	public void dispose() {
		mSetupDone = false;
		if (mServiceConn != null && mContext != null) mContext.unbindService(mServiceConn);
		// A worker thread that finishes after this sees mDisposed and drops its listener call.
		mDisposed = true;
		mContext = null;
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * Asks the store for a buy intent and starts its purchase screen; the result arrives through
	 * handleActivityResult with the same request code.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String developerPayload) {
		checkNotDisposed();
		checkSetupDone("launchPurchaseFlow");
		// The flag is taken before the service call. On success it stays held until
		// handleActivityResult; every failure path releases it below.
		flagStartAsync("launchPurchaseFlow");
		IabResult result;
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP,
					developerPayload);
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				result = new IabResult(response, "Unable to buy item");
			} else {
				// BUY_INTENT carries the PendingIntent of the store's purchase screen.
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// Saved before launching, so handleActivityResult can match the code and reach the
				// listener.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				// With an empty fill-in intent and zero flags, the pending intent is sent exactly
				// as the store built it.
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
		} catch (IntentSender.SendIntentException e) {
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		} catch (RemoteException e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		// Reached only on failure: the flag is released and the listener gets a null purchase.
		flagEndAsync();
		if (listener != null) listener.onIabPurchaseFinished(result, null);
	}

	/**
	 * Takes the purchase screen's result: false for another request code, otherwise the purchase
	 * listener is told the outcome and true is returned.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Checked before anything else, so results for other request codes pass through even after
		// dispose.
		if (requestCode != mRequestCode) return false;
		checkNotDisposed();
		checkSetupDone("handleActivityResult");
		// The flow is over whatever the outcome, so the busy flag is released before the result is
		// judged.
		flagEndAsync();

		IabResult result;
		Purchase purchase = null;
		if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
		} else {
			int response = getResponseCode(data.getExtras());
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			// Cases: OK with data is verified; OK with a nonzero response passes that response on;
			// RESULT_CANCELED becomes USER_CANCELLED; any other resultCode is unknown. For
			// example, RESULT_OK with RESPONSE_CODE 7 gives an IabResult of 7 with "Problem
			// purchasing item.". A missing RESPONSE_CODE counts as OK.
			if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK && purchaseData == null) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchase data.");
			} else if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
				try {
					// Parsed before verification so that a refused purchase can still name its SKU
					// in the message; the purchase is then dropped.
					purchase = new Purchase(purchaseData, dataSignature);
					if (verifyPurchase(purchaseData, dataSignature)) {
						result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
					} else {
						result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
						purchase = null;
					}
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			} else if (resultCode == Activity.RESULT_OK) {
				result = new IabResult(response, "Problem purchasing item.");
			} else if (resultCode == Activity.RESULT_CANCELED) {
				result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
			} else {
				result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
			}
		}
		logDebug("Purchase result: " + result);
		if (mPurchaseListener != null) mPurchaseListener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * The owned purchases, and when querySkuDetails is set the details of the owned SKUs and of
	 * moreSkus.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		// The worker builds the Inventory and the result; the listener receives both on the asking
		// thread.
		startAsync("refresh inventory", () -> {
			Inventory inv = new Inventory();
			IabResult result = queryInventory(inv, true, querySkuDetails, moreSkus);
			return () -> listener.onQueryInventoryFinished(result, inv);
		});
	}

	/** The details of those SKUs alone. */
	public void querySkuDetailAsync(final List<String> skus, final OnQuerySkuDetailsFinishedListener listener) {
		startAsync("query sku details", () -> {
			Inventory inv = new Inventory();
			// With queryOwned false, no owned purchases are read, so only the listed SKUs' details
			// are requested.
			IabResult result = queryInventory(inv, false, true, skus);
			return () -> listener.onQuerySkuDetailFinished(result, inv);
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		startAsync("consume", () -> {
			IabResult result = consume(purchase);
			return () -> listener.onConsumeFinished(purchase, result);
		});
	}

	public void consumeAsync(List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		// Copied at call time, so the caller may change its own list while the consumes run; this
		// same copy is handed back to the listener.
		final List<Purchase> toConsume = new ArrayList<Purchase>(purchases);
		startAsync("consume", () -> {
			List<IabResult> results = new ArrayList<IabResult>();
			// Consumed one at a time. A failure is recorded and the rest still run, so results
			// matches toConsume index by index.
			for (Purchase purchase : toConsume) results.add(consume(purchase));
			return () -> listener.onConsumeMultiFinished(toConsume, results);
		});
	}

	void startAsync(String operation, final AsyncWork work) {
		checkNotDisposed();
		checkSetupDone(operation);
		flagStartAsync(operation);
		// Created on the calling thread, so it is bound to that thread's Looper; calling from a
		// thread that has no Looper throws.
		final Handler handler = new Handler();
		new Thread(() -> {
			Runnable answer = work.run();
			// Released before posting, so the listener may start the next operation.
			flagEndAsync();
			// After dispose the answer is dropped, and the listener never runs.
			if (!mDisposed) handler.post(answer);
		}).start();
	}

	/** Fills inv with the owned purchases when asked, and with the details of the owned SKUs and of moreSkus. */
	IabResult queryInventory(Inventory inv, boolean queryOwned, boolean querySkuDetails, List<String> moreSkus) {
		try {
			// With queryOwned false, the owned step is skipped and counted as OK.
			int response = queryOwned ? queryPurchases(inv) : BILLING_RESPONSE_RESULT_OK;
			if (response != BILLING_RESPONSE_RESULT_OK)
				return new IabResult(response, "Error refreshing inventory (querying owned items).");
			if (querySkuDetails) {
				List<String> skus = new ArrayList<String>();
				// The owned SKUs come first, then any moreSkus not already present; for example,
				// owned [a] and moreSkus [a, b] give [a, b].
				for (Purchase purchase : inv.getAllPurchases()) skus.add(purchase.getSku());
				if (moreSkus != null) {
					for (String sku : moreSkus) if (!skus.contains(sku)) skus.add(sku);
				}
				response = querySkuDetails(inv, skus);
				if (response != BILLING_RESPONSE_RESULT_OK)
					return new IabResult(response, "Error refreshing inventory (querying prices of items).");
			}
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/** Adds the owned purchases, page after page, to inv; any one with a bad signature fails the query. */
	int queryPurchases(Inventory inv) throws RemoteException, JSONException {
		// null asks for the first page. Each later request passes the token the previous page
		// returned, until that token is empty or absent.
		String continueToken = null;
		do {
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCode(owned);
			if (response != BILLING_RESPONSE_RESULT_OK) return response;
			ArrayList<String> purchaseDataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// Both lists must be present; an empty page is accepted and adds nothing.
			if (purchaseDataList == null || signatureList == null) return IABHELPER_BAD_RESPONSE;
			for (int i = 0; i < purchaseDataList.size(); i++) {
				String purchaseData = purchaseDataList.get(i);
				// If the signature list is shorter, the extra purchases get no signature, and
				// verification below fails for them.
				String signature = i < signatureList.size() ? signatureList.get(i) : null;
				// One unverified purchase stops the whole query with -1003; purchases added from
				// earlier entries stay in inv.
				if (!verifyPurchase(purchaseData, signature)) return IABHELPER_VERIFICATION_FAILED;
				inv.addPurchase(new Purchase(purchaseData, signature));
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continueToken));
		return BILLING_RESPONSE_RESULT_OK;
	}

	int querySkuDetails(Inventory inv, List<String> skus) throws RemoteException, JSONException {
		// No SKUs means no service call, and the result is OK.
		if (skus.isEmpty()) return BILLING_RESPONSE_RESULT_OK;
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
		ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
		// Without DETAILS_LIST the response code decides: an error code is returned as it is, and
		// OK with no list becomes BAD_RESPONSE.
		if (detailsList == null) {
			int response = getResponseCode(details);
			return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
		}
		// A detail JSON that fails to parse throws JSONException, which queryInventory turns into
		// BAD_RESPONSE.
		for (String json : detailsList) inv.addSkuDetails(new SkuDetails(json));
		return BILLING_RESPONSE_RESULT_OK;
	}

	IabResult consume(Purchase purchase) {
		String token = purchase.getToken();
		// Without a token there is no service call, and the purchase cannot be consumed.
		if (TextUtils.isEmpty(token))
			return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
		try {
			int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
			if (response != BILLING_RESPONSE_RESULT_OK)
				return new IabResult(response, "Error consuming sku " + purchase.getSku());
			return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku());
		}
	}

	/** SHA1withRSA over the purchase JSON, checked with the base64 X.509 public key; no key or signature fails. */
	boolean verifyPurchase(String purchaseData, String signature) {
		if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(signature)) {
			Log.w(mDebugTag, "Purchase verification failed: missing data, signature or key.");
			return false;
		}
		try {
			// The key is rebuilt from the base64 X.509 bytes for each purchase; a malformed key is
			// caught below and fails the check.
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signature covers the exact UTF-8 bytes of the JSON as received, so the text must
			// be checked exactly as it arrived, not re-serialized.
			sig.update(purchaseData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.w(mDebugTag, "Purchase verification failed: " + e);
			return false;
		}
	}

	/** A missing RESPONSE_CODE means OK, as in the v3 API. */
	static int getResponseCode(Bundle bundle) {
		Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
		if (code == null) return BILLING_RESPONSE_RESULT_OK;
		// The code may arrive as an Integer or a Long. A Long such as 6L is narrowed to 6, and any
		// other type gives BAD_RESPONSE.
		if (code instanceof Integer) return (Integer) code;
		if (code instanceof Long) return (int) ((Long) code).longValue();
		return IABHELPER_BAD_RESPONSE;
	}

	void checkNotDisposed() {
		if (mDisposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
	}

	void checkSetupDone(String operation) {
		if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
	}

	/**
	 * Synchronized because the worker thread releases the flag while the asking thread may be
	 * trying to take it.
	 */
	synchronized void flagStartAsync(String operation) {
		if (mAsyncInProgress)
			throw new IllegalStateException("Can't start async operation (" + operation
					+ ") because another async operation (" + mAsyncOperation + ") is in progress.");
		mAsyncOperation = operation;
		mAsyncInProgress = true;
	}

	synchronized void flagEndAsync() {
		mAsyncInProgress = false;
		mAsyncOperation = "";
	}

	void logDebug(String msg) {
		if (mDebugLog) Log.d(mDebugTag, msg);
	}
}
