/*
 * Parses the detail JSON in the constructor and keeps the raw text for toJsonString. Missing
 * fields read as empty strings, and price_amount_micros is kept as a string, not a number. Text
 * that is not a JSON object throws JSONException.
 */
package net.selroria.game.purchase.googleplay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One SKU's details as getSkuDetails returns them.
 */
public class SkuDetails {
	String mJson;
	String mSku;
	String mPrice;
	String mPriceCurrencyCode;
	String mPriceAmountMicros;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		mJson = jsonSkuDetails;
		JSONObject o = new JSONObject(jsonSkuDetails);
		mSku = o.optString("productId");
		mPrice = o.optString("price");
		mPriceCurrencyCode = o.optString("price_currency_code");
		mPriceAmountMicros = o.optString("price_amount_micros");
	}

	public String getSku() { return mSku; }
	public String getPrice() { return mPrice; }
	public String getPriceCurrencyCode() { return mPriceCurrencyCode; }
	public String getPriceAmountMicros() { return mPriceAmountMicros; }
	public String toJsonString() { return mJson; }
}
