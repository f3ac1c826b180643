package net.selroria.game.purchase;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

/**
 * Default store: every operation is a no-op, and queries return false, "n/a" or an empty string
 * until a subclass overrides them.
 */
public class PurchaseBase  {
    protected Activity mPurchaseActivity = null;
    /**
     * Boxed Boolean, but init only assigns it from a primitive, so after init it is never null.
     */
    protected Boolean mDebugMode = false;
    protected String mEncodedPublicKey = "";


/**
 * Store-specific setup happens in initPurchase, which must be called after this.
 */
public void init(Activity purchaseActivity, String base64EncodedPublicKey, boolean bDebug){
	this.mPurchaseActivity = purchaseActivity;
	this.mDebugMode = bDebug;
	this.mEncodedPublicKey = base64EncodedPublicKey;
}

public void setEncodedPublicKey(String strKey)
{
	this.mEncodedPublicKey = strKey;
}
//onListen 함수들.. 결제 각 상황별로 호출 되는 일종의 이벤트 함수 (하위 클래스에서 구현)
protected void onListenPurchaseInitOK(){};
protected void onListenRemainTransaction(String strPurchases){};
protected void onListenSkuDetails(String strSkuDetails){};
protected void onListenPurchaseFinished(String strPurchase){};
protected void onListenConsumeAllFinished(){};
protected void onListenConsumeFinished(String strTransactionID){};
/**
 * Public, unlike the other listeners, so code outside the purchase classes can report a payment
 * sequence.
 */
public void onListenPaymentSeq(String strTransactionID, String strPaymentSeq) {};
protected void onError(int nPurchaseErrorCode, String strResponseCode, String strErrorMsg){};
 
public String getStoreID(){	return "n/a"; };
/**
 * 결제처리를 위한 초기화 함수
 * @param   strSkusJsonArray		SKU 목록을 담은 json array 문자열
 * @return	Boolean		기본 구현은 false
 */
public Boolean initPurchase(String strSkusJsonArray)
{
	return false;
}

/**
 * 결제진행함수
 */
public void purchaseInApp(String strSKU, String developerPayload, float fTransactionAmount) { }

/**
 * 결제완료 거래목록 전체 소비(삭제) 함수
 */
public void consumeAllItem() { }
/**
 * 결제완료 거래목록 소비(삭제) 선택함수
 * @param   strTransactionID		선택된 결제목록 아이템의 주문번호
 */
public void consumeItem(String strTransactionID) { }
	

/**
* 결제진행결과 처리 함수
* @param   requestCode		onActivityResult 에서 받은 requestCode
* @param	resultCode		onActivityResult 에서 받은 resultCode
* @param	data		onActivityResult 에서 받은 data
* @return	boolean		기본 구현은 false
 */
public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
	return false;
}

/**
 * 결제완료 거래목록 조회함수
 */
public void checkRemainTransaction(boolean bQuerySKU) { };

public void getSkuDetail(List<String> lstSKU) { };

public void destroy() {	};
	
/**
 * 결제완료영수증 조회함수
 * @param   strPaymentSeq		결제일련번호
 */
public void checkReceipt(String strPaymentSeq) {};

/**
 * Empty string means no price is known for this SKU, not a price of zero.
 */
public String getSKU_PriceString(String strSku)
{
	return "";
}
public String getSKU_CurrencyCode(String strSku)
{
	return "";
}
public String getSKU_AmountMicros(String strSku)
{
	return "";
}

}
