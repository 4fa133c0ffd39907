/*
 * Downloads a domain price table, keeps each TLD's first-registration and renewal prices in
 * CartActivity.myCost, then rebuilds the cart list from the saved cart file with a price per entry
 * and a total. onPreExecute shows a spinner, doInBackground fetches and parses the JSON off the UI
 * thread, and onPostExecute reads the cart entries, picks each entry's TLD, looks up its price and
 * writes rows into the adapter. The task shares state through CartActivity's static myCost,
 * totalCost and isAsyncEnd fields, and it touches the adapter only on the UI thread. The first
 * argument must be "domain_cost"; any other value fetches nothing and only refreshes the list as
 * it stands.
 */
package kr.co.renrovan.app.AsyncTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;

import kr.co.renrovan.app.CartTab.CartActivity;
import kr.co.renrovan.app.CartTab.MyCartAdapter;
import kr.co.renrovan.app.CartTab.MyCartData;
import kr.co.renrovan.app.CartTab.MyCost;
import kr.co.renrovan.app.Class.FileManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncCartCost extends AsyncTask<String, Integer, Void> {
	
	private Context curContext;
	private ProgressDialog prgDialog;
	private FileManager mPref;
	private MyCartAdapter mAdapter;
	/**
	 * Set only after both price tables have been parsed in full; onPostExecute rebuilds the cart
	 * only when it is true.
	 */
	private boolean isCostLoaded;
	/**
	 * Serves both as the keys read from the price JSON and as the candidates for TLD matching.
	 * Index 0 is skipped by every loop that walks the list, because they start at 1, but it still
	 * counts in the Arrays.asList check in onPostExecute.
	 */
	private String[] tld_list = {"", "com", "net", "co.kr", "kr", "org", "info", "me", "tv", "eu", "or.kr", "pe.kr", "seoul.kr", "asia", "in", "in.net", "space", "host", "biz", "ws", "pw", "ulsan.kr", "busan.kr", "jeju.kr", "desi", "pro", "fm", "cc", "cn", "jp", "cab", "company", "center", "email", "camp", "us", "country", "xyz", "webcam", "trade", "party", "science", "website", "site", "zone", "land", "cricket", "mobi", "today", "agency", "kim", "holdings", "best", "link", "wiki", "coffee", "bio", "ph", "gift", "systems", "photo", "ventures", "guru", "tips", "uno", "academy", "technology", "shiksha", "blue", "pink", "bid", "red", "press", "faith", "lol", "download", "date", "top", "review", "club", "garden", "vodka", "horse", "cooking", "co", "beer", "cn.com", "gb.net", "rodeo", "online", "tech", "irish", "br.com", "uk.com", "sc", "ngo"};
	
	// 생성자
	public AsyncCartCost(MyCartAdapter mAdapter, Context context){
		this.mAdapter = mAdapter;
		this.curContext = context;
	}
		
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// 프로그레스 대화상자의 스타일과 메시지 설정
		prgDialog = new ProgressDialog(curContext);
		prgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 동그란스타일
		prgDialog.setMessage("Loading, Please wait...");
		prgDialog.show();
		
	}

	@Override
	protected Void doInBackground(String... which) {
		try{
			// 만약 도메인 가격 구하기라면
			if(which[0].equals("domain_cost") == true){
				URL json = new URL("http://app.example/app-data-price.json");
	
				// 연결 클래스중 HttpURLConnection 연결객체 얻어오기
				HttpURLConnection tc = (HttpURLConnection)json.openConnection();
	
				// 반환값이 올바른지 검사
				if(tc != null){
	
					// WebPage 전송시간 제한을 둔다.
					tc.setConnectTimeout(100000);
					// WebPage 접근시 캐쉬를 허용할것인지 체크한다.
					tc.setUseCaches(false);
	
					// 응답코드 : http연결의 HTTP코드값
					if(tc.getResponseCode() == HttpURLConnection.HTTP_OK){
						// 코드값이 올바른 경우
						// 접속 스트림을 얻어온다.
						BufferedReader in = new BufferedReader(new InputStreamReader(
								tc.getInputStream(), "UTF-8")); // 입력스트림을 생성
	
						String line = null;
						StringBuilder sb = new StringBuilder();
	
						// 데이터 읽기
						while((line = in.readLine()) != null){
							sb.append(line + "\n");
						}
						
						// domain_cost
						if(which[0].equals("domain_cost") == true){
							// 조회 결과를 JSON parsing
							JSONObject jo = new JSONObject(sb.toString()).getJSONObject("data").getJSONObject("data").getJSONObject("origin");
							
							// CartActivity에 myCost에 cost 추가
							for(int i = 1 ; i < tld_list.length ; i++)
								CartActivity.myCost.add(new MyCost(tld_list[i], 0, jo.getJSONArray(tld_list[i])));
							

							// 조회 결과를 JSON parsing
							jo = new JSONObject(sb.toString()).getJSONObject("data").getJSONObject("data").getJSONObject("renew");
							
							// CartActivity에 myCost에 cost 추가
							for(int i = 1 ; i < tld_list.length ; i++)
								CartActivity.myCost.add(new MyCost(tld_list[i], 1, jo.getJSONArray(tld_list[i])));

							isCostLoaded = true;
						}
						
					} // if(tc.getResponseCode() == HttpURLConnection.HTTP_OK)
					
				} // if(tc != null)
			}
		}
		catch(MalformedURLException e){
		} catch(IOException e){

		} catch(JSONException e){

		} catch(Exception e){

		}

		// The result reaches onPostExecute only through myCost and isCostLoaded; the return value
		// carries nothing.
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		// Dismissed first, so the spinner closes whether or not prices loaded.
		prgDialog.dismiss();
		
		// 장바구니 목록과 합계는 UI 스레드에서 채운다 (가격을 받지 못했으면 그대로 둔다)
		if(isCostLoaded){
			try {
				// FileManager를 cart_text.txt의 파일명으로 설정
				mPref = new FileManager(curContext, "cart_text.txt"); 
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// cartTag 항목을 사용하겠다라고 선언함
			mPref.Ready("cartTag"); 

			// cartObj에 데이터를 읽어옴
			JSONObject cartObj = mPref.ReadJson();
			// The code calls Ready, ReadJson and EndReady in that order. cartObj must hold a
			// _cartTag array whose entries carry _Tag, _Period and _Checked, with an optional
			// _Type.
			mPref.EndReady();

			try {
				// 총합 금액을 초기화 시킴
				CartActivity.totalCost = 0;
				// 장바구니에 저장되어있는 데이터 크기만큼 size로 저장
				int size = cartObj.getJSONArray("_cartTag").length();

				// When the cart is empty the placeholder row is kept and no entry rows are added.
				if(size > 0){
					// 두 번째 항목(자리 표시용)을 삭제
					mAdapter.removeItem(1);
				}
				// size만큼 for문 실행
				for(int i = 0 ; i < size ; i++){
					String tag = cartObj.getJSONArray("_cartTag").getJSONObject(i).getString("_Tag");
					int period = cartObj.getJSONArray("_cartTag").getJSONObject(i).getInt("_Period");
					boolean checked = cartObj.getJSONArray("_cartTag").getJSONObject(i).getBoolean("_Checked");
					// optInt gives 0 when _Type is absent, so such entries are priced from the
					// origin (type 0) table.
					int type = cartObj.getJSONArray("_cartTag").getJSONObject(i).optInt("_Type");
					
					// Stays empty when no branch matches. When a tag has no '.', indexOf returns
					// -1 after the loop and the whole tag is compared with the list instead.
					String tld = "";
					// tld 추출 (목록 중 마지막으로 일치하는 tld 사용)
					for(int j = 1; j < tld_list.length ; j++){
						// Checks run in priority order kr, co, com, net, tech. Each of those
						// branches breaks on the first pass, so only tags containing none of them
						// reach the last branch, which scans the whole list and keeps the last
						// entry found inside the tag. For example, "ab.tv" ends with "tv".
						if(tag.contains("kr")){
							if(tag.contains("co.kr")){
								tld = "co.kr";
							}
							else if(tag.contains("or.kr")){
								tld = "or.kr";
							}
							else if(tag.contains("pe.kr")){
								tld = "pe.kr";
							}
							else if(tag.contains("seoul.kr")){
								tld = "seoul.kr";
							}
							else if(tag.contains("ulsan.kr")){
								tld = "ulsan.kr";
							}
							else if(tag.contains("busan.kr")){
								tld = "busan.kr";
							}
							else if(tag.contains("jeju.kr")){
								tld = "jeju.kr";
							}
							else
								tld = "kr";
							
							break;
						}
						else if(tag.contains("co")){
							if(tag.contains("co.kr")){
								tld = "co.kr";
							}
							else if(tag.contains("com")){
								tld = "com";
							}
							else if(tag.contains("company")){
								tld = "company";
							}
							else if(tag.contains("country")){
								tld = "country";
							}
							else if(tag.contains("coffee")){
								tld = "coffee";
							}
							else if(tag.contains("co.kr")){
								tld = "co.kr";
							}
							else if(tag.contains("cooking")){
								tld = "cooking";
							}
							else
								tld = "co";
							
							break;
						}
						else if(tag.contains("com")){
							if(tag.contains("company")){
								tld = "company";
							}
							else if(tag.contains("cn.com")){
								tld = "cn.com";
							}
							else if(tag.contains("br.com")){
								tld = "br.com";
							}
							else if(tag.contains("uk.com")){
								tld = "uk.com";
							}
							else
								tld = "com";
							
							break;
						}
						else if(tag.contains("net")){
							if(tag.contains("in.net")){
								tld = "in.net";
							}
							else if(tag.contains("gb.net")){
								tld = "gb.net";
							}
							else
								tld = "net";
							
							break;
						}
						else if(tag.contains("tech")){
							if(tag.contains("technology")){
								tld = "technology";
							}
							else
								tld = "tech";
							
							break;
						}
						else{
							if(tag.contains(tld_list[j])){
								tld = tld_list[j];
							}
						}

					}
					// 첫 '.' 뒤의 문자열이 목록에 있으면 그 tld를 씀 (예: mycompany.net -> net)
					if(Arrays.asList(tld_list).contains(tag.substring(tag.indexOf(".") + 1)))
						tld = tag.substring(tag.indexOf(".") + 1);
					
					// tld와 type을 통해 cost 값 설정 (마지막으로 일치하는 값 사용)
					int cost = 0;
					int originCost = 0;
					// The scan never stops early, so with duplicate entries the last match on tld
					// and type wins. cost asks MyCost for index period - 1 and originCost for
					// index 0, so a period of 1 gives both the same value. Only rows whose checked
					// flag is true are added to totalCost.
					Iterator<MyCost> it =  CartActivity.myCost.iterator();
					while(it.hasNext()){
						MyCost temp = it.next();
						if(tld.equals(temp.getTld())){
							// type 일치
							if(type == temp.getType()){
								cost = temp.getCost(period - 1);
								originCost = temp.getCost(0);
								Log.d("RESULT", cost + ":");
							}
						}
					}

					// 도메인 태그 + 도메인 기간
					mAdapter.getItem().add(
							i+1,
							new MyCartData(1,
									tag, period,
									cost + "원", checked, originCost,type));

					// 총 금액 계산
					if(mAdapter.getItem().get(i+1).mChecked == true)
						CartActivity.totalCost += cost;
				}

				// 가격 저장
				mAdapter.getItem().set(mAdapter.getItem().size() - 2, // 결제 금액
						new MyCartData(2, "결제금액", 0, CartActivity.totalCost + "원", false, 0, 0));

				// Entry rows were inserted at positions 1 to size, and the total row overwrites
				// the row second from the end. isAsyncEnd is set only when all of that succeeded;
				// any exception above skips it.
				CartActivity.isAsyncEnd = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Runs in every case, so the list redraws even when prices failed to load.
		mAdapter.notifyDataSetChanged();

	}

}
