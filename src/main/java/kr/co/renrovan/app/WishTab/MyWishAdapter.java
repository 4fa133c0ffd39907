/*
 * Feeds a ListView with wish-list rows of five kinds, inflating a layout for each row type and
 * caching its child views in a ViewHolder tag. Ticking an item row adds its cost to, or subtracts
 * it from, the static WishActivity.totalCost. It then writes the new checked state to the
 * wish_text.txt store through FileManager and rewrites the total row's text before redrawing. The
 * total row reads discount and point settings from the default SharedPreferences on every bind. It
 * uses the static login flag of DotNameDemo4Activity to show or hide the member section.
 */
package kr.co.renrovan.app.WishTab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.renrovan.app.Class.FileManager;
import kr.co.renrovan.app.DotNameDemo4Activity;
import kr.co.renrovan.app.Modify.MemberUpdate;
import kr.co.renrovan.app.R;

public class MyWishAdapter extends BaseAdapter{
    /**
     * The list passed in by the caller is kept as is, so changes made here, such as checked flags
     * and the total text, are visible to the caller's list and the reverse.
     */
    private ArrayList<MyWishData> mDataArr = null;
 
    private LayoutInflater Inflater = null;
    private Context mContext = null;
 
    /**
     * Stays null if the FileManager constructor throws, since the exception is only printed and
     * the adapter is still built.
     */
    private FileManager mPref;
 
    SharedPreferences sh;
    SharedPreferences.Editor editor;
 
    /**
     * These fields are filled from preferences each time a total row is bound and are read only in
     * that same branch.
     */
    String cart_wish;
    int Coupon_point_id;
    String total_point;
    String coupon_id;
    int coupon_value;
    String coupon_type;
    String coupon_name;
 
    public MyWishAdapter(Context c, ArrayList<MyWishData> dataArr)
    {
        mContext = c;
        mDataArr = dataArr; //어댑터에서 mDataArr 값 설정
        Inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 
        // 파일 초기화
        try{mPref = new FileManager(mContext, "wish_text.txt");}
        catch (Exception e) { e.printStackTrace(); }
    }
 
    /**
     * Returns the backing list itself rather than a copy, so edits through it change what the
     * adapter shows.
     */
    public ArrayList<MyWishData> getItem(){
        return mDataArr;
    }
 
 
    @Override
    public int getCount() {
        return mDataArr.size(); //count 값 가져오기
    }
 
    @Override
    public MyWishData getItem(int position) {
        return mDataArr.get(position); //item 값 가져오기
    }
 
    /**
     * Only removes from the backing list; callers must call notifyDataSetChanged for the ListView
     * to redraw.
     */
    public void removeItem(int pos) {
        mDataArr.remove(pos);
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
 
    @Override
    public int getViewTypeCount() {
        // Must exceed every mType in the list, so types must stay within 0 to 4.
        return 5;
    }
 
 
    @Override
    public int getItemViewType(int position) {
        // Returning the row's type lets the ListView hand back only recycled views of the same
        // type, so a reused holder always has the fields that type needs.
        return mDataArr.get(position).mType;
    }
 
 
    @Override
    public View getView(final int pos, View convertView, ViewGroup parent)
    {
        // Re-read on every bind so the total row reflects the latest saved discount values.
        sh = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = sh.edit();
 
        final ViewHolder holder;
 
        if(convertView == null) {
            int res = 0;
            holder = new ViewHolder();
 
            // 0: 제목, 1: 목록, 2: 합계, 3: 버튼, 4: 데이터 없음
            switch(mDataArr.get(pos).mType) {
                case 0: res = R.layout.tag_layout; break;
                case 1: res = R.layout.stamp_domain_layout; break;
                case 2: res = R.layout.total_cost_layout; break;
                case 3: res = R.layout.charge_btn; break;
                case 4: res = R.layout.nodata_wish_layout; break;
            }
            // Types 3 and 4 get a layout but no holder fields, so their views are not touched when
            // bound.
            convertView = Inflater.inflate(res, parent, false);
 
            switch (mDataArr.get(pos).mType)
            {
                case 0:
                    holder.mTextView = (TextView)convertView.findViewById(R.id.tag_text);
                    break;
 
                case 1:
                    holder.mTextView = (TextView)convertView.findViewById(R.id.stamp_domain_tag);
                    holder.mDateView = (TextView)convertView.findViewById(R.id.stamp_date);
                    holder.mCostView = (TextView)convertView.findViewById(R.id.stamp_cost);
                    holder.mCheckBox = (CheckBox)convertView.findViewById(R.id.stamp_checkbtn);
                    break;
 
                case 2:
                    holder.mCostView = (TextView)convertView.findViewById(R.id.total_cost);
                    holder.mCoupon_pointView = (TextView)convertView.findViewById(R.id.coupon_point_detail);
                    holder.ll_cart_member = (LinearLayout) convertView.findViewById(R.id.cost_member_update);
                    holder.mButton1 = (Button) convertView.findViewById(R.id.member_update_activity);
                    break;
            }
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder)convertView.getTag();
        }
 
        switch (mDataArr.get(pos).mType)
        {
            case 0:
                holder.mTextView.setText(mDataArr.get(pos).mText);
                break;
 
            case 1:
                holder.mTextView.setText(mDataArr.get(pos).mText); //사이트 이름
                holder.mDateView.setText(mDataArr.get(pos).mDate); //날짜
                holder.mCostView.setText(mDataArr.get(pos).mCost);// 비용
                holder.mCheckBox.setChecked(mDataArr.get(pos).mChecked); //체크박스의 체크 여부
 
                if(holder.mCheckBox.isChecked()){
                    holder.mTextView.setTextColor(Color.GRAY);
                    holder.mDateView.setTextColor(Color.BLUE);
                    holder.mCostView.setTextColor(Color.RED);
                }
                else{
                    holder.mTextView.setTextColor(Color.LTGRAY);
                    holder.mDateView.setTextColor(Color.LTGRAY);
                    holder.mCostView.setTextColor(Color.LTGRAY);
                }
 
                // A new listener is set on every bind and captures the current pos, so a recycled
                // checkbox acts on the row it now shows.
                holder.mCheckBox.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // The cost text carries a currency suffix that is stripped before parsing;
                        // for example, "1500원" becomes 1500, and checking it raises a total of
                        // 3000 to 4500.
                        int mCost = Integer.parseInt(mDataArr.get(pos).mCost.replace("원",""));
                        // By the time onClick runs, isChecked already reports the state after the
                        // click.
                        if(holder.mCheckBox.isChecked()){
                            //총 비용 증가
                            WishActivity.totalCost+=mCost;
                            mDataArr.get(pos).mChecked = true; //체크 했으니 리스트 인식값 변경
                        }
                        else{
                            //총 비용 감소
                            WishActivity.totalCost-=mCost;
                            mDataArr.get(pos).mChecked = false;//체크 풀었으니 리스트 인식값 변경
                        }
 
                        //wishTag에 저장된 해당 항목의 체크 상태를 변경
                        mPref.Ready("wishTag");
                        // The store is used in a fixed order of Ready on the wishTag section, the
                        // change, CommitWrite and then EndReady; the item is matched by its text,
                        // date and cost.
                        mPref.StampCheckedChange(mDataArr.get(pos).mText, mDataArr.get(pos).mDate, mDataArr.get(pos).mCost, mDataArr.get(pos).mChecked);
                        mPref.CommitWrite();
                        mPref.EndReady();

                        //합계 항목에 totalcost를 실시간으로 적용
                        mDataArr.get(mDataArr.size()- 2).mCost = WishActivity.totalCost + "원";

                        // Before this redraw, the total row, which must stay second from the end
                        // of the list, gets the new total as text, such as "4500원", which case 2
                        // then displays.
                        notifyDataSetChanged();
                    }
                });
                break;
 
            case 2:
 
                cart_wish = sh.getString("cart_wish", "nodata");
                Coupon_point_id = sh.getInt("Coupon_point_id", 0);
                total_point = sh.getString("total_point","");
                coupon_id = sh.getString("coupon_id","nodata");
                coupon_name = sh.getString("coupon_name", "");
                coupon_value = sh.getInt("coupon_value", 0);
                coupon_type = sh.getString("coupon_type", "");
 
                // The member-update section of the total row is hidden whenever the user is not
                // logged in.
                if (DotNameDemo4Activity.isLogin == false){
                    holder.ll_cart_member.setVisibility(View.GONE);
                }
                else {
                    holder.ll_cart_member.setVisibility(View.VISIBLE);
                }

                holder.mButton1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The login flag is checked again at click time; if the user is logged
                        // out, a non-cancelable alert with only a cancel button is shown instead
                        // of opening MemberUpdate.
                        if (DotNameDemo4Activity.isLogin == false) {
                            new AlertDialog.Builder(mContext)
                                    .setTitle("알림")
                                    .setMessage("로그인이 필요합니다.")
                                    .setPositiveButton(android.R.string.cancel, null)
                                    .setCancelable(false)
                                    .create()
                                    .show();
                        } else {
                            Intent mIntent = new Intent(mContext, MemberUpdate.class);
                            mContext.startActivity(mIntent);
                        }
                    }
                });
 
 
                // A discount line is shown only when cart_wish is "wish". Id 1 shows non-cash
                // points, id 2 shows cash points and id 3 shows the coupon name. An empty value or
                // any other id shows "no discount".
                if (cart_wish.equals("wish")) {
                    if (Coupon_point_id == 1) {
                        if (total_point.equals("")) {
                            holder.mCoupon_pointView.setText("할인 없음");
 
                        } else {
                            holder.mCoupon_pointView.setText("비현금성 포인트 : " + total_point + "원");
                        }
                    } else if (Coupon_point_id == 2) {
                        if (total_point.equals("")) {
                            holder.mCoupon_pointView.setText("할인 없음");
 
                        } else {
                            holder.mCoupon_pointView.setText("현금성 포인트 : " + total_point + "원");
                        }
                    } else if (Coupon_point_id == 3) {
                        if (coupon_name.equals("")) {
                            holder.mCoupon_pointView.setText("할인 없음");
 
                        } else {
                            holder.mCoupon_pointView.setText("쿠폰 : " + coupon_name);
                        }
                    } else {
                        holder.mCoupon_pointView.setText("할인 없음");
                    }
                }else{
                    holder.mCoupon_pointView.setText("할인 없음");
                }
 
 
                // The total text comes from the row's own data, which the checkbox handler keeps
                // updated.
                holder.mCostView.setText(mDataArr.get(pos).mCost);
                break;
        }
 
 
        return convertView; //리스트에 보여지게 될 리턴값. 이 View가 개별 아이템을 화면에 보여지게 도와줌
    }
}
