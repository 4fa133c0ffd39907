/*
 * Holds a domain, its type code and a list of ten integer prices, one for each period, read from a
 * JSON array.
 */
package kr.co.renrovan.app.CartTab;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/*
 * From. Data Base를 대신하여 잠시동안 데이터를 정리, 관리 하기 위한 클래스.
 * 
 *
 */
public class MyCost {
	protected String mTld;
	protected int mType;
	protected ArrayList<Integer>costArr;
	
	public MyCost(String tld, int classify, JSONArray costArr){
		mTld = tld;
		mType = classify;
		
		this.costArr = new ArrayList<Integer>();
		// JSON indices 1 to 10 are read, so getCost(0) returns the price at JSON index 1. A failed
		// parse skips that entry and shifts the later ones down.
		for(int i = 1; i <= 10; ++i){
			try {
				this.costArr.add(Integer.parseInt(costArr.get(i).toString()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public String getTld(){
		return mTld;
	}
	
	public int getType(){
		return mType;
	}
	
	public ArrayList<Integer> getCost(){
		return costArr;
	}
	
	public int getCost(int period){
		return costArr.get(period);
	}
	
}
