/*
 * Connects an in-app billing helper to the PurchaseBase interface and reports every billing
 * outcome to Unity as a string, mostly JSON, through the onListen callbacks or onError.
 * initPurchase must run first, because it creates the helper that every request method needs.
 * Inventory queries and finished purchases fill mListConsumeCheck with copies of unconsumed
 * purchases, which consumeItem and consumeAllItem later pass to the helper. mListSkuDetails caches
 * product details that convertToJSON and the price getters read. All asynchronous results come
 * back through the listener fields.
 */
package net.selroria.game.gostop;

import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.selroria.game.purchase.PurchaseBase;
import net.selroria.game.purchase.PurchaseErrorCode;
import net.selroria.game.purchase.googleplay.IabHelper;
import net.selroria.game.purchase.googleplay.IabResult;
import net.selroria.game.purchase.googleplay.Inventory;
import net.selroria.game.purchase.googleplay.Purchase;
import net.selroria.game.purchase.googleplay.SkuDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseModule extends PurchaseBase {
	final static String TAG = "GOSTOP";		
	
	/**
	 * Stays null until initPurchase runs, and is set back to null when setup fails or destroy
	 * runs. initPurchase does nothing while it is non-null.
	 */
	public IabHelper			mHelper = null;
	
	/**
	 * Holds the purchases still waiting to be consumed, matched by developer payload. An inventory
	 * query rebuilds it and a successful purchase replaces it with one entry. Single consumes
	 * remove entries, and a fully successful multi-consume clears it.
	 */
	List<Purchase>				mListConsumeCheck = new ArrayList<Purchase> ();	
	/**
	 * Each successful query replaces this list as a whole, never merging with the old one. Lookups
	 * here return null or an empty string when a SKU is missing.
	 */
	List<SkuDetails>            mListSkuDetails = new ArrayList<SkuDetails> ();
	/**
	 * Holds the SKU ids parsed from initPurchase, which checkRemainTransaction uses for its detail
	 * query.
	 */
	List<String>				mSkuList = new ArrayList<String> ();
	
	/**
	 * On success this sends SKU details only if some came back. It then rebuilds the consume cache
	 * and sends owned purchases only if at least one exists, so an empty inventory sends nothing.
	 */
	IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			
			if (result.isFailure()) {
				onError(PurchaseErrorCode.ERROR_PURCHASE_GETREMAINTRANSACTION_FAIL,Integer.toString(result.getResponse()),result.getMessage());
			} else {						
				List<SkuDetails> lstSkuDetails = inventory.getAllSkuDetails();
				if (lstSkuDetails != null && lstSkuDetails.size() > 0) {
					Log.d(TAG, "lstSkuDetails size=  " + lstSkuDetails.size());
					
					// Saving the details before the purchases are converted below lets
					// convertToJSON(Purchase) attach each item's cached details.
					mListSkuDetails = lstSkuDetails;
					
					JSONArray arrSku = new JSONArray ();
					for (int i=0;i<lstSkuDetails.size();i++) {
						SkuDetails skuDetail = lstSkuDetails.get(i);
						arrSku.put(convertToJSON (skuDetail));
					}
					
					Log.d(TAG, "SKUDetail " + arrSku.toString());
					onListenSkuDetails (arrSku.toString());
				}
						
				try {						
					// Each purchase is copied by parsing its original JSON and signature again. If
					// one copy throws, the loop stops, and only the purchases copied before it
					// stay in the cache.
					mListConsumeCheck.clear ();
					
					for (Purchase item : inventory.getAllPurchases ()) {
						mListConsumeCheck.add(new Purchase (item.getOriginalJson(), item.getSignature()));
					}
				} catch (JSONException e) {
					e.printStackTrace ();
				}
				
				List<Purchase> lstPurchases = inventory.getAllPurchases(); 
				int nSizeRemainPurchases = lstPurchases.size ();
				if (nSizeRemainPurchases > 0) {
					JSONArray arrPurchase = new JSONArray ();								
					
					for (int i=0;i<nSizeRemainPurchases;i++) {
						Purchase purchaseItem = lstPurchases.get(i);
						arrPurchase.put (convertToJSON (purchaseItem));
						
						Log.d(TAG, "onQueryInventoryFinished::RemainPurchases Item : " + purchaseItem.getOriginalJson() + " Signature : " + purchaseItem.getSignature());
					}
					
					// Wraps the array as {"purchases":[...]}, where each element has the shape
					// built by convertToJSON(Purchase).
					JSONObject purchaseinfo = new JSONObject();		
					try {
						purchaseinfo.put("purchases", arrPurchase);		
					} catch (JSONException e) {
						e.printStackTrace ();
					}	
					
					onListenRemainTransaction (purchaseinfo.toString());
				}
			}
		}		
	};
	
	/**
	 * On success this only refreshes the cached details; Unity gets no message.
	 */
	IabHelper.OnQuerySkuDetailsFinishedListener mQuerySkuFinishedListener = new IabHelper.OnQuerySkuDetailsFinishedListener() {
		
		@Override
		public void onQuerySkuDetailFinished(IabResult result, Inventory inventory) {
			if (!result.isSuccess())
				onError(PurchaseErrorCode.ERROR_PURCHASE_QUERY_SKU_FAIL,Integer.toString(result.getResponse()),result.getMessage());
			else
				saveSkuDetails(inventory.getAllSkuDetails());
		}		
	};
	
	/**
	 * Each failed result sends its own onError. The cache is cleared and
	 * onListenConsumeAllFinished sent only when every result succeeded, so one failure leaves the
	 * whole list unchanged.
	 */
	IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
		
		@Override
		public void onConsumeMultiFinished(List<Purchase> purchases,
				List<IabResult> results) {
			Log.d(TAG, "multi Consumption finished. Purchase: " + purchases + ", result: " + results);
		
			Boolean bSuccessAll = true;
			for (int i=0;i<results.size();i++) {
				IabResult result = results.get (i);
				
				if (!result.isSuccess()) {
					bSuccessAll = false;
					onError(PurchaseErrorCode.ERROR_PURCHASE_CONSUME_FAIL,Integer.toString(result.getResponse()),result.getMessage());
				}
			}
			
			if (bSuccessAll == true) {
				mListConsumeCheck.clear ();
				onListenConsumeAllFinished ();
			}
		}
	};
	
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
			
			// Removes only the first cached entry whose payload matches, then reports that payload
			// to Unity as the transaction id.
			if (result.isSuccess()) {
				for (int i=0;i<mListConsumeCheck.size();i++) {
					// chache에 잡혀있는 아이템은 소비가 완료되지 않았은 아이템들. 소비가 완료된 아이템은 제거					
					String strPayload = mListConsumeCheck.get(i).getDeveloperPayload();
					if (strPayload.equals (purchase.getDeveloperPayload())) {
						mListConsumeCheck.remove (i);
						break;
					}
				}
				onListenConsumeFinished (purchase.getDeveloperPayload());
			}
			else {
				// handle error
				onError(PurchaseErrorCode.ERROR_PURCHASE_CONSUME_FAIL,Integer.toString(result.getResponse()),result.getMessage());
			}			
		}
	};
	
	/**
	 * A successful purchase replaces the cache with a copy of just this purchase, so a later
	 * consumeItem call with its payload can find it.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
            	Log.d(TAG, "PurchaseModule::onIabPurchaseFinished  Error purchasing: " + result);
            	onError(PurchaseErrorCode.ERROR_PURCHASE_PURCHASE_FAIL,Integer.toString(result.getResponse()),result.getMessage());
            	return;
            }         
            	
            Log.d(TAG,  "PurchaseModule::onIabPurchaseFinished : " + purchase);
            
			try {
				mListConsumeCheck.clear ();
				
				mListConsumeCheck.add(new Purchase (purchase.getOriginalJson(), purchase.getSignature()));
			} catch (JSONException e) {
				e.printStackTrace ();
			}
			
            JSONObject purchaseJSON = convertToJSON (purchase);	            
            onListenPurchaseFinished (purchaseJSON.toString());
		}
	};
	
	// 결제 이벤트는 모두 Unity 의 GlobalScriptManager 로 전달
	@Override
	protected void onListenPurchaseInitOK () { Xapi.sendToUnity("onListenPurchaseInitOK", ""); }
	@Override
	protected void onListenRemainTransaction (String strPurchases) { Xapi.sendToUnity("onListenRemainTransaction", strPurchases); }
	@Override
	protected void onListenSkuDetails (String strSkuDetails) { Xapi.sendToUnity("onListenSkuDetails", strSkuDetails); }
	@Override
	protected void onListenPurchaseFinished (String strPurchase) { Xapi.sendToUnity("onListenPurchaseFinished", strPurchase); }
	@Override
	protected void onListenConsumeAllFinished () { Xapi.sendToUnity("onListenConsumeAllFinished", ""); }
	@Override
	protected void onListenConsumeFinished (String strTransactionID) { Xapi.sendToUnity("onListenConsumeFinished", strTransactionID); }
	
	/**
	 * Builds the error message for Unity. For example, a failed consume with response 7 gives
	 * errorCode ERROR_PURCHASE_CONSUME_FAIL, responseCode "7" as a string, and the helper's
	 * message.
	 */
	@Override
	protected void onError (int nPurchaseErrorCode, String strResponseCode, String strErrorMsg) {
		JSONObject errorinfo = new JSONObject();
		try {
			errorinfo.put("errorCode", nPurchaseErrorCode);
			errorinfo.put("responseCode", strResponseCode);
			errorinfo.put("message", strErrorMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Xapi.sendToUnity("onError", errorinfo.toString());
	}
	
	/**
	 * Returns false if a helper already exists. Otherwise it returns true once setup has started,
	 * before setup finishes; the setup outcome arrives later as onListenPurchaseInitOK or onError.
	 * The SKU list is parsed whatever that outcome turns out to be.
	 */
	@Override
	public Boolean initPurchase (String strSkusJsonArray) {
		if (mHelper != null) return false;
		
		mHelper = new IabHelper (mPurchaseActivity, mEncodedPublicKey);
		mHelper.enableDebugLogging(mDebugMode, "GOSTOP_IabHelper");		
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {			
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");							
				
				if (!result.isSuccess()) {					
					// Oh noes, there was a problem.
					Log.d(TAG, "PURCHASE_PURCHASE_INIT_ERROR.");
					// Clearing the helper here lets initPurchase be called again after a failed
					// setup.
					mHelper = null;
					onError(PurchaseErrorCode.ERROR_PURCHASE_INITIALIZE_FAIL, Integer.toString(result.getResponse()),result.getMessage());	
					return;
				} else {						
					Log.d(TAG, "Billing Setup successful..");	
					onListenPurchaseInitOK ();
				}	
			}
		});
		
		// An empty string keeps the previous SKU list. Input such as ["gold_100","gold_500"]
		// becomes two entries. If the JSON is malformed, the list keeps only the elements read
		// before the error.
		if (!strSkusJsonArray.equals("")) {
			mSkuList.clear();
			
			try {
				JSONArray ja = new JSONArray(strSkusJsonArray);
				for (int i=0;i< ja.length();i++) {
					mSkuList.add(ja.getString (i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		
		Log.d(TAG, "initPurchase complete");
		return true;
	}
	
	/**
	 * Refreshes the details for this one SKU, then starts the purchase flow inside the callback
	 * even when the query failed, in which case the old cache stays. The purchase result arrives
	 * in mPurchaseFinishedListener. Without a helper, the method only logs and returns.
	 */
	@Override
	public void purchaseInApp (final String strSKU, final String developerPayload, float fPrice) {
		Log.d(TAG, "PurchaseModule::purchaseInApp : " + strSKU);
		if (mHelper == null) {
			Log.d(TAG, "PurchaseModule::purchaseInApp (mHelper is null.)");
			return;
		}
		
		try {
		final List<String> lstSku = new ArrayList<String> ();
		lstSku.add(strSKU);
		
		// Refresh the SKU details first, then start the purchase flow
		mHelper.queryInventoryAsync(true, lstSku,
                new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				if (result.isSuccess()) {
					mListSkuDetails = inv.getAllSkuDetails ();
					
					Log.d(TAG, "PurchaseModule::purchaseInApp queryInventoryAsync finished : " + "mListSkuDetails.size()=" + mListSkuDetails.size());
				}	
				
				Log.d(TAG, "PurchaseModule::purchaseInApp launchPurchaseFlow : " + strSKU);
				mHelper.launchPurchaseFlow(mPurchaseActivity,								
						strSKU, 10001, 
						mPurchaseFinishedListener, developerPayload);
			}
		});		
		
		} catch (IllegalStateException ex) {
			Log.d(TAG, "PurchaseModule::Exception : " + ex);
		}
				
	}
	
	@Override
	public void destroy () {
		if (mHelper != null) {
			Log.d(TAG, "PurchaseModule::destroy mHelper is null");	            
			
			mHelper.dispose();
			mHelper = null;
		}
	}
	
	/**
	 * The hosting activity must pass its results here so the helper can finish the purchase flow.
	 * Returns false when no helper exists.
	 */
	@Override
	public boolean handleActivityResult (int requestCode, int resultCode, Intent data) {
		if (mHelper == null)
			return false;
		else
			return mHelper.handleActivityResult (requestCode, resultCode, data);			
	}
	
	/**
	 * With bQuerySKU set and a non-empty mSkuList, the query also asks for details of those SKUs;
	 * otherwise null is passed in place of the list. IllegalStateException from the helper is
	 * swallowed without a log.
	 */
	@Override
	public void checkRemainTransaction (boolean bQuerySKU) {
		if (mHelper != null) {
			Log.d(TAG, "PurchaseModule::checkRemainTransaction starting consumeAsync..");
			
			
			try {
				if (bQuerySKU ==true && mSkuList.size () > 0) {
					mHelper.queryInventoryAsync(true, mSkuList, mQueryFinishedListener);
				} else {
					mHelper.queryInventoryAsync(true, null, mQueryFinishedListener);	
				}				
			} catch (IllegalStateException ex) {
				
			}			
		}
	}
	
	/**
	 * Does nothing when the cache is empty. Results arrive in mConsumeMultiFinishedListener.
	 */
	@Override
	public void consumeAllItem () {
		if (mListConsumeCheck.size () > 0) {
			 Log.d(TAG, "PurchaseModule::consumeAllItem starting consumeAsync..");
			 try {
					mHelper.consumeAsync(mListConsumeCheck, mConsumeMultiFinishedListener);
			 }  catch (IllegalStateException ex) {					
					Log.d(TAG, "PurchaseModule::consumeAllItem Exception : " + ex.toString());
				}
		}
	}
	
	/**
	 * The transaction id is compared with each cached purchase's developer payload, the same value
	 * sent to Unity as transactionId. Every matching entry is passed to consumeAsync, and no match
	 * does nothing.
	 */
	@Override
	public void consumeItem (String strTransactionID) {
		Purchase pd;
		for (int i=0;i<mListConsumeCheck.size();i++) {
			pd = mListConsumeCheck.get(i);
			String strPayload = pd.getDeveloperPayload();					
			
			Log.d(TAG, "PurchaseModule::consumeItem strPayload : " + strPayload + " strTransactionID:" + strTransactionID);
			
			if (strPayload.equals(strTransactionID)) {
				try {
					Log.d(TAG, "PurchaseModule::consumeItem::consumeAsync strTransactionID : " + strTransactionID);					
					mHelper.consumeAsync(pd, mConsumeFinishedListener);
				} catch (IllegalStateException ex) {					
					Log.d(TAG, "PurchaseModule::consumeItem Exception : " + ex.toString());
				}				
			}
		}								
	}
	
	/**
	 * This id is written into the marketTID field of each purchase JSON.
	 */
	@Override
	public String getStoreID () {
		return "pstore";
	}
	
	/**
	 * An empty list sends no request. Successful results are only cached through saveSkuDetails.
	 */
	@Override
	public void getSkuDetail (List<String> lstSKU) {
		if (lstSKU.size () > 0) {
			Log.d(TAG, "starting querySkuDetailAsync..");		
			
			try {			
			mHelper.querySkuDetailAsync (lstSKU, mQuerySkuFinishedListener);
			} catch (IllegalStateException ex) {
				
			}
		}
	}
	
	void saveSkuDetails (List<SkuDetails> lstSkuDetails) {
		mListSkuDetails = lstSkuDetails;
	}
	
	/**
	 * A linear search that returns the first cached entry with an equal SKU, or null when none
	 * matches.
	 */
	SkuDetails getSkuDetails (String sku) {
		SkuDetails details = null;
		
		for (int i=0;i<mListSkuDetails.size();i++) {
			if (mListSkuDetails.get(i).getSku().equals(sku)) {				
				details = mListSkuDetails.get(i);				
				break;
			}
		}
		
		return details;
	}
	
	/**
	 * Fields map as follows: transactionId is the developer payload, receiptData is the original
	 * JSON, and itemId is the SKU. skudetails holds the cached details as a nested JSON string, or
	 * an empty string when the SKU is not cached.
	 */
	protected JSONObject convertToJSON (Purchase purchase) {
		JSONObject purchaseinfo = new JSONObject();		
		try {			
			purchaseinfo.put("transactionId", purchase.getDeveloperPayload());
			purchaseinfo.put("signature", purchase.getSignature());
			purchaseinfo.put("receiptData", purchase.getOriginalJson());
			purchaseinfo.put("marketTID", getStoreID());	
			purchaseinfo.put("itemId", purchase.getSku());
			
			String strSkuDetails = "";
			SkuDetails skuDetails = getSkuDetails (purchase.getSku());
			if (skuDetails != null)
				strSkuDetails = skuDetails.toJsonString ();					
			
			purchaseinfo.put("skudetails", strSkuDetails);
		}
		catch (JSONException e) {
			Log.d(TAG, "JSONException " + e.getMessage());
			e.printStackTrace();
		}
		
		return purchaseinfo;
	}
	
	/**
	 * amount is the price in micros as the details report it. For example, a price of 1.99 gives
	 * 1990000.
	 */
	protected JSONObject convertToJSON (SkuDetails skuDetails) {
		JSONObject purchaseinfo = new JSONObject();		
		try {			
			purchaseinfo.put("sku", skuDetails.getSku());
			purchaseinfo.put("price", skuDetails.getPrice());	
			purchaseinfo.put("currency", skuDetails.getPriceCurrencyCode());
			purchaseinfo.put("amount", skuDetails.getPriceAmountMicros());			
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		return purchaseinfo;
	}
	
	/**
	 * Returns an empty string when strSku is null or not cached. The two getters below use the
	 * same lookup for other fields.
	 */
	@Override
	public String getSKU_PriceString (String strSku) {
		String strDetails = "";							
		
		for (int i=0;i<mListSkuDetails.size();i++) {
			if (strSku != null && strSku.equals(mListSkuDetails.get(i).getSku())) {				
				strDetails = mListSkuDetails.get(i).getPrice();
				break;
			}			
		}
		
		return strDetails;
	}
	
	@Override
	public String getSKU_CurrencyCode (String strSku) {
		String strDetails = "";							
		
		for (int i=0;i<mListSkuDetails.size();i++) {
			if (strSku != null && strSku.equals(mListSkuDetails.get(i).getSku())) {				
				strDetails = mListSkuDetails.get(i).getPriceCurrencyCode();
				break;
			}			
		}
		
		return strDetails;
	}
	
	/**
	 * The value is the price times one million, as a string; for example, 1.99 gives "1990000".
	 */
	@Override
	public String getSKU_AmountMicros (String strSku) {
		String strDetails = "";							
		
		for (int i=0;i<mListSkuDetails.size();i++) {
			if (strSku != null && strSku.equals(mListSkuDetails.get(i).getSku())) {				
				strDetails = mListSkuDetails.get(i).getPriceAmountMicros();
				break;
			}			
		}
		
		return strDetails;
	}
}
