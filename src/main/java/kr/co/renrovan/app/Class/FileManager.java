/*
 * Keeps one app-private text file as a JSON-like string and edits it by searching for literal text
 * fragments instead of parsing. Callers run Ready to load the file into the buffer mBuf, seeding a
 * starting skeleton when the file is empty. The Write, Change, Delete and Read methods then act on
 * mBuf. CommitWrite overwrites the file and drops the buffer, while EndReady drops it without
 * saving, so editing after either one finds mBuf null. Records store every value, booleans and
 * numbers included, inside quotes, and the search patterns depend on that exact layout and key
 * order.
 */
package kr.co.renrovan.app.Class;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileManager {
	private static final String TAG = "File_Manager";
	String fileName;
	Context context;
	/**
	 * Non-null only between a successful Ready and the next CommitWrite or EndReady.
	 */
	StringBuilder mBuf;

	/*
	 * 파일 입출력 클래스 생성
	 * 파일이 없으면 빈 파일을 만든다.
	 */
	public FileManager(Context context, String fileName) throws Exception {
		this.fileName = fileName;
		this.context = context;
		
		try {
			Log.d(TAG, "File open");
			// MODE_APPEND creates the file if it is absent without truncating existing content.
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_APPEND);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	
	/* 
	 * 기기 안의 파일 리셋
	 */
	public void Reset(){
		Log.d(TAG, "File reset");
		// After deletion, Ready fails and returns false until a new FileManager recreates the
		// empty file.
		context.deleteFile(fileName);  
	}
	
	/* 
	 * 파일 입출력 준비
	 * 기기 안 파일에서 데이터 및 정보 읽어옴
	 * param) 데이터 항목 이름 (파일이 비어 있으면 이 이름으로 초기 내용을 만든다)
	 * return) 성공 여부
	 */
	public boolean Ready(String requirement){		
		Log.d(TAG, "File ready");
		try {
			FileInputStream fis = context.openFileInput(fileName);
			
			Log.d(TAG, fileName);
			// available() is taken as the file size, and the whole content is read in a single
			// read call.
			int size = fis.available();
			byte[] buf = new byte[size]; 	
			if ( size != 0 ){
				fis.read(buf);
			}
			fis.close();
			mBuf = new StringBuilder();
			mBuf.append(new String(buf));
			// An empty file is seeded in memory only: "loginInfo" gives
			// [{"_lastLogin":""},{"_loginInfo":[]}], "excecute_count" gives 0, and "cartTag" gives
			// [{"_cartTag":[]}]. The seed reaches disk only through CommitWrite.
			if(mBuf.length() == 0){
				if(requirement.equals("loginInfo")){
					mBuf.append("[{\"_lastLogin\":\"\"},{"+"\"_"+requirement+"\":"+"[]"+"}]");
				}
				else
				{
					Log.d("Text",requirement);
					if(requirement.equals("excecute_count"))
					{
						mBuf.append("0");
					}else
					mBuf.append("[{"+"\"_"+requirement+"\":"+"[]"+"}]");
				}
			}
			Log.d(TAG, "In file length " + mBuf.length());
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/* 
	 * 파일에 작업 끝난 마지막 정보 쓰기
	 * return) 성공 여부
	 */
	public boolean CommitWrite(){
		Log.d(TAG, "Commit Write");
		try {
			// MODE_PRIVATE truncates, so the buffer replaces the whole file.
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fos.write(mBuf.toString().getBytes());
			Log.d(TAG, "Written length " + mBuf.length());
			fos.close();
		} catch (Exception e) {
			return false;
		}
		// The buffer is cleared only on success; after a failed write it still holds the edits.
		mBuf = null;
		return true;
	}
	
	/* 임시 정보 제거*/
	public void EndReady(){
		Log.d(TAG, "File_Manager end");
		mBuf = null;
	}
	
	/* 버퍼 안에서 str 바로 뒤의 위치 찾기 */
	int FindIdx(String str){
		int idx;
		// Returns the index just past the first match, e.g. searching "ab" in "xxab" gives 4. It
		// returns -1 when there is no match.
		if((idx = mBuf.indexOf(str)) != -1){
			return idx + str.length();
		}
		else
			return -1;
	}
	
	/* 
	 * 자동 로그인 정보에 따른 정보 변경 
	 */
	public void LoginAutoLoginChange(String userId, boolean isAuto){ 
		Log.d(TAG, "Auto Login Chage : "+userId+" IsAuto : "+isAuto);
		// idx lands on the first letter of the quoted flag: 't' means four characters ("true") are
		// replaced and 'f' means five ("false"). If the user is absent, idx is -1 and charAt
		// throws StringIndexOutOfBoundsException.
		int idx = FindIdx("{\"_UserId\":"+JSONObject.quote(userId)+","+"\"_IsAuto\":"+"\"");
		if(mBuf.charAt(idx) == 't')mBuf.replace(idx, idx+4,String.valueOf(isAuto));
		else if (mBuf.charAt(idx) == 'f')mBuf.replace(idx, idx+5,String.valueOf(isAuto));
	}
	
	/* 
	 * 파일 정보 변경
	 * 로그인 정보에 따른 정보 변경 
	 */
	public void LoginSavePwdChange(String userId, boolean isAuto, boolean isSavePwd){
		Log.d(TAG, "Save Password Chage : "+userId+" IsAuto : "+isAuto+" isSavePwd"+isSavePwd);
		int idx = FindIdx("{\"_UserId\":"+JSONObject.quote(userId)+","+"\"_IsAuto\":"+"\"");
		if(mBuf.charAt(idx) == 't')mBuf.replace(idx, idx+4,String.valueOf(isAuto));
		else if (mBuf.charAt(idx) == 'f')mBuf.replace(idx, idx+5,String.valueOf(isAuto));
		
		// This pattern already contains the new isAuto text, so it matches only after the
		// replacement above.
		idx = FindIdx("{\"_UserId\":"+JSONObject.quote(userId)+","+"\"_IsAuto\":"+"\"" +isAuto +"\""+","+"\"_IsSavePwd\":"+"\"");
		if(mBuf.charAt(idx) == 't')mBuf.replace(idx, idx+4,String.valueOf(isSavePwd));
		else if (mBuf.charAt(idx) == 'f')mBuf.replace(idx, idx+5,String.valueOf(isSavePwd));
		
		// 비밀번호 저장을 끄면 저장된 비밀번호를 지운다
		if(!isSavePwd){
			// Finds the first password field after the flag, then scans to its closing quote,
			// stepping two characters over each backslash escape.
			idx = mBuf.indexOf("\"_UserPwd\":\"", idx) + "\"_UserPwd\":\"".length();
			int end = idx;
			while(mBuf.charAt(end) != '"') end += (mBuf.charAt(end) == '\\') ? 2 : 1;
			// Only the characters between the quotes are removed, leaving "".
			mBuf.delete(idx, end);
		}
	}
	
	/* 
	 * 파일 정보 변경
	 * 장바구니 기간 변경
	 */
	public void CartPeriodChange(String Tag, int period){
		Log.d(TAG, "Cart Period Chage Domain : "+Tag+" Period : " + period);
		int idx = FindIdx("{\"_Tag\":"+"\""+Tag+"\""+","+"\"_Period\":"+"\"");

		// The period is stored quoted. If the character after the first digit is a quote, the old
		// value has one digit ("3", one character replaced); otherwise two digits ("10") are
		// replaced.
		if(mBuf.charAt(idx+1) == '\"')mBuf.replace(idx, idx+1,Integer.toString(period));
		else mBuf.replace(idx,idx+2, Integer.toString(period));
	}
	
	/* 
	 * 파일 정보 변경
	 * 장바구니 체크 리스트 변경 
	 */
	public void CartCheckedChange(String Tag, int period, boolean checked){
		Log.d(TAG, "Cart Checked Change Domain : "+Tag+" Period : " + period + " Check : " + checked);
		// The match needs the same raw Tag, period and old checked text in the key order written
		// by WriteTagAndPeriod.
		int idx = FindIdx("{\"_Tag\":"+"\""+Tag+"\""+","+"\"_Period\":"+"\""+period+"\""+","+"\"_Checked\":"+"\"");
		Log.e(TAG, "  " + idx+" "+mBuf+" "+mBuf.length());
		Log.e(TAG, " " + mBuf.charAt(idx));
		if(mBuf.charAt(idx) == 't')mBuf.replace(idx,idx+4,String.valueOf(checked));
		else if(mBuf.charAt(idx) == 'f') mBuf.replace(idx,idx+5,String.valueOf(checked));
	}
	/* 
	 * 파일 정보 변경
	 * stamp 창 리스트 체크 변경
	 */
	public void StampCheckedChange(String Tag, String Date, String Price, boolean Checked){
		Log.d(TAG, "Stamp Checked Change Domain : "+Tag+" Period : " + Date + " Price" + Price + " Check : " + Checked);
		int idx = FindIdx("{\"_Tag\":"+"\""+Tag+"\""+","+"\"_Date\":"+"\""+Date+"\""+","+"\"_Price\":"+"\""+Price+"\""+","+"\"_Checked\":"+"\"");
		
		if(mBuf.charAt(idx) == 't')mBuf.replace(idx,idx+4,String.valueOf(Checked));
		else if(mBuf.charAt(idx) == 'f') mBuf.replace(idx,idx+5,String.valueOf(Checked));
	}
	
	/*변경 마지막 로그인한 사용자 */
	public void ChangeLastUser(String userId){
		int idx = FindIdx("\"_lastLogin\":"+"\"");
		int tmp = idx;
		while(mBuf.charAt(tmp) != '"') tmp += (mBuf.charAt(tmp) == '\\') ? 2 : 1;
		// The span runs from the opening quote to past the closing quote, because JSONObject.quote
		// adds its own quotes.
		mBuf.replace(idx - 1, tmp + 1, JSONObject.quote(userId));
	}
	
	/* 회원 정보 저장*/
	public void WriteUserInfo(String requirement, String userId, boolean isAuto, boolean isSavePwd, String userPwd, String deviceToken, String appVersion){
		// Walks past each existing {...} in the array, inserting a comma after the last one if
		// needed. [] leaves idx on ']', and [{A}] becomes [{A},] before insertion. The walk stops
		// at the first '}', so stored values must not contain '}'.
		int idx = FindIdx("\"_"+requirement+"\":[");
		Log.d("idx",""+idx);
		while(mBuf.charAt(idx) == '{'){
			while(mBuf.charAt(idx) != '}') idx++;
			idx++;
			if(mBuf.charAt(idx) != ','){
				mBuf.insert(idx, ',');
				idx++;
			}
			else idx++;
		}
		// The password is stored only when isSavePwd is true; otherwise an empty string is
		// written.
		String tmp = "{\"_UserId\":"+JSONObject.quote(userId)+","+"\"_IsAuto\":"+"\""+isAuto+"\""+","+"\"_IsSavePwd\":"+"\""+isSavePwd+"\""+","+
				"\"_UserPwd\":"+JSONObject.quote(isSavePwd ? userPwd : "")+","+"\"_DeviceToken\":"+"\""+deviceToken+"\""+","+"\"_AppVersion\":"+"\""+appVersion+"\""+
				"}";
		Log.d(TAG, "UserInfo : "+userId);
		mBuf.insert(idx, tmp);
	}
	
	/* 
	 * 장바구니 정보 저장 
	 */
	public void WriteTagAndPeriod(String requirement, String Tag, int Period, boolean Checked, int Type){
		// Same array walk as WriteUserInfo, giving [{A},{new}].
		int idx = FindIdx("\"_"+requirement+"\":[");
		Log.d("idx",""+idx);
		while(mBuf.charAt(idx) == '{'){
			while(mBuf.charAt(idx) != '}') idx++;
			idx++;
			if(mBuf.charAt(idx) != ','){
				mBuf.insert(idx, ',');
				idx++;
			}
			else idx++;
		}
		String tmp = "{\"_Tag\":"+"\""+Tag+"\""+","+"\"_Period\":"+"\""+Period+"\""+","+"\"_Checked\":"+"\""+Checked+"\""+","+"\"_Type\":"+"\""+Type+"\""+"}";
		Log.d(TAG, "Cart : "+tmp);
		mBuf.insert(idx, tmp);
	}
	
	/* 
	 *  Stamp 식 기간 내 할일 저장
	 */
	public void WriteTagAndDate(String requirement, String Tag, String Date, String Price, boolean Checked){
		int idx = FindIdx("\"_"+requirement+"\":[");
		Log.d("idx",""+idx);
		while(mBuf.charAt(idx) == '{'){
			while(mBuf.charAt(idx) != '}') idx++;
			idx++;
			if(mBuf.charAt(idx) != ','){
				mBuf.insert(idx, ',');
				idx++;
			}
			else idx++;
		}
		String tmp = "{\"_Tag\":"+"\""+Tag+"\""+","+"\"_Date\":"+"\""+Date+"\""+","+"\"_Price\":"+"\""+Price+"\""+","+"\"_Checked\":"+"\""+Checked+"\""+"}";
		Log.d(TAG, "Stamp : "+tmp);
		mBuf.insert(idx, tmp);
	}
	
	/*
	 *  횟수 검사 
	 */
	public boolean CheckExcecuteCount() {
		Ready("excecute_count");
		// The counter file holds a bare integer, which is replaced by count + 1 and written back
		// at once.
		int count = Integer.parseInt(mBuf.toString());
		mBuf = null;
		mBuf = new StringBuilder();
		mBuf.append(count+1);
		CommitWrite();
		EndReady();
				
		// The first call reads 0, so true is returned from the seventh call onward.
		if( count >= 6 )
			return true;
		else
			return false;
	}
	
	/*
	 * 마지막 사용자 아이디 읽기 
	 * return) 마지막 로그인한 사용자 아이디
	 */
	public String ReadLastUserId() {
		String lastUser = null;
		try {
			Log.d("ReadJson",""+mBuf.length());
			// Element 0 holds _lastLogin in the loginInfo layout; a parse error or missing key
			// leaves null.
			JSONArray jsonArr = new JSONArray(mBuf.toString());
			JSONObject jsonObj = jsonArr.getJSONObject(0);
			lastUser = jsonObj.getString("_lastLogin");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lastUser;
	}
	
	/*
	 * json 형식을 이용하여 전체 정보 읽기 
	 * return) JSONObject 읽어온 정보 형식
	 */
	public JSONObject ReadJson(){
		JSONObject jsonObj = null;
		try {
			Log.d("ReadJson",""+mBuf.length());
			JSONArray jsonArr = new JSONArray(mBuf.toString());
			Log.d("ReadJson",""+jsonArr.length());
			// The login file keeps its record array in element 1, after the _lastLogin object;
			// other files use element 0.
			if(fileName.equals("login_info.txt")){
				jsonObj = jsonArr.getJSONObject(1);
			}
			else{
				jsonObj = jsonArr.getJSONObject(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}
	
	/*
	 * Tag 제거
	 */
	public boolean DeleteTag(String Tag){
		int idx = FindIdx("_Tag\":\""+Tag+"\"");
		// The offset counts back over {"_Tag":", the tag and its closing quote, which lands
		// exactly on the record's '{'.
		int startIdx = idx-("{\"_Tag\":\"".length()+Tag.length()+1);
		int endIdx = idx;
		// Exactly one separator goes with the record: the preceding comma if present, otherwise
		// the following one. In [{A},{B}], deleting A removes "{A}," and deleting B removes
		// ",{B}".
		if(mBuf.charAt(startIdx-1) == ','){
			startIdx --;
		}
		while(mBuf.charAt(endIdx) != '}') endIdx++;
		if(mBuf.charAt(endIdx+1) == ',' && mBuf.charAt(startIdx) != ','){
			endIdx++;
		}
		Log.d(TAG, "Delete Domain : "+Tag);
			mBuf.delete(startIdx, endIdx + 1);
		// Returns false in every case.
		return false;
	}
	
	/*
	 * 사용자 정보 삭제
	 */
	public boolean DeleteUserInfo(String userId){
		int idx = FindIdx("_UserId\":"+JSONObject.quote(userId));
		// Same back-count as DeleteTag, using the quoted id length.
		int startIdx = idx-("{\"_UserId\":".length()+JSONObject.quote(userId).length());
		int endIdx = idx;
		if(mBuf.charAt(startIdx-1) == ','){
			startIdx --;
		}
		while(mBuf.charAt(endIdx) != '}') endIdx++;
		if(mBuf.charAt(endIdx+1) == ',' && mBuf.charAt(startIdx) != ','){
			endIdx++;
		}
		Log.d(TAG, "Delete Domain : "+userId);
			mBuf.delete(startIdx, endIdx + 1);
		return false;
	}
}
