package kr.co.renrovan.app.CartTab;

/*
 * From. 장바구니 리스트 뷰를 구성하는 데이터 구조를 담는 클래스이다.
 * From.	ListAdapter에서 사용됨.
 * 
 */
public class MyCartData {
	/**
	 * The adapter also handles 3 (charge button) and 4 (empty cart). Other values have no layout.
	 */
	int mType;				//구분선, 할일. 총합의 리스트를 구분하기 위한 타입
								// ( 0 : 구분선, 1 : 할일 , 2: 합계 )
	String mText;				//Tag
	int mPeriod;			//연장 기간
	String mCost;			//가격
	int mOriginPrice;		//할인전 가격
	/**
	 * 1 shows the period as 연장 (extension). Any other value shows 신규등록 (new registration).
	 */
	int dType;
	public boolean mChecked;		//결제 버튼 체크 여부
	public MyCartData(int type, String text, int period, String cost, boolean checked, int originPrice, int dtype){
		mType = type;
		mText = text;
		mPeriod = period;
		mCost = cost;
		mChecked = checked;
		mOriginPrice = originPrice;
		dType = dtype;
	}
}
