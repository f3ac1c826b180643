package net.selroria.game.purchase;

/**
 * Codes start at 1 and are passed as nPurchaseErrorCode to onError. They are not final, so any
 * code can reassign them.
 */
public class PurchaseErrorCode 
{
	// Purchase Process 중 발생할 수 있는 에러 코드
	public static int ERROR_PURCHASE_PURCHASE_FAIL = 1; 				// 결제진행실패
	public static int ERROR_PURCHASE_CONSUME_FAIL = 2;				// 소비(삭제) 실패 
	public static int ERROR_PURCHASE_GETREMAINTRANSACTION_FAIL = 3;	// 결제완료 거래목록 조회 실패
	public static int ERROR_PURCHASE_INITIALIZE_FAIL = 4;				// 결제 초기화 실패
	public static int ERROR_PURCHASE_QUERY_SKU_FAIL = 5; 				// sku정보 조회 실패 
}
