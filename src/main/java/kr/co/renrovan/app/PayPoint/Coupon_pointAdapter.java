/*
 * Fills a list of coupon checkbox rows and, on every row render, also refreshes the shared point
 * and cash panels of Coupon_pointLayout with usable amounts and input limits. A row is enabled
 * only when its name matches, through isContain, the ';'-separated string in the host Activity's
 * intent extra "Value". Clicking a checkbox updates a running coupon value and id list held in the
 * adapter and writes them to the default SharedPreferences. The checked count is static and so
 * shared by all instances. start_activity must be set before rendering, since it decides whose
 * totalCost is read.
 */
package kr.co.renrovan.app.PayPoint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Pattern;

import kr.co.renrovan.app.CartTab.CartActivity;
import kr.co.renrovan.app.R;
import kr.co.renrovan.app.WishTab.WishActivity;

public class Coupon_pointAdapter extends BaseAdapter {

    Context mContext = null;

    LayoutInflater Inflater = null;

    ArrayList<Coupon_pointData> mDataArr;

    /**
     * Must be non-null before getView runs; "CartActivity" reads CartActivity.totalCost, and any
     * other value reads WishActivity.totalCost.
     */
    public static String start_activity;

    Integer count;
    /**
     * Static, so the number of checked coupons carries over between adapter instances, unlike
     * coupon_val and coupon_id.
     */
    public static Integer coupon_chk_cnt = 0;

    /**
     * Sum of the checked coupon values, paired with coupon_id, which holds their ids as
     * "id1.id2."; checkbox clicks are the only thing that changes either.
     */
    Integer coupon_val = 0;
    String coupon_id = "";
    SharedPreferences sh;
    SharedPreferences.Editor editor;
    String tld;

    public Coupon_pointAdapter(Context context, ArrayList<Coupon_pointData> arr) {
        super();
        mContext = context;
        mDataArr = arr;

        Inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mDataArr.size();
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public ArrayList<Coupon_pointData> getItem() {
        return mDataArr;
    }

    @Override
    public Coupon_pointData getItem(int position) {
        return mDataArr.get(position);
    }
    /**
     * Does not call notifyDataSetChanged, so the list view is not told of the removal.
     */
    public void removeItem(int position){
        mDataArr.remove(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int pos = position;
        // A new editor is stored in the field on each render, and click listeners write through
        // whichever editor was stored last.
        sh = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = sh.edit();

        final ViewHolder holder;
        int point,cash;

        // A null or unparsable total falls back to 0, which sets that panel's input limit to 0.
        try {
            point = Integer.parseInt(Coupon_pointData.point_total);
        }catch (Exception e){
            point = 0;
        }

        try {
            cash = Integer.parseInt(Coupon_pointData.cash_total);
        }catch (Exception e) {
            cash = 0;
        }
        // Requires the context to be an Activity whose intent has extras containing a "Value"
        // string.
        Intent intent = ((Activity) mContext).getIntent();
        tld = intent.getExtras().getString("Value");


            if (convertView == null) {
                LayoutInflater Inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = Inflater.inflate(R.layout.point_item_layout, parent,
                        false);

                holder = new ViewHolder();
                holder.mTextView = (TextView) convertView.findViewById(R.id.coupon_text);
                holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.coupon_checkbtn);
                // Set only when the view is inflated, so a recycled view keeps the position it was
                // first built for.
                holder.mCheckBox.setId(position);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            int totalCost;
            if(start_activity.equals("CartActivity")) {
                totalCost = CartActivity.totalCost;
            }else{
                totalCost = WishActivity.totalCost;
            }

        String use_temp,total_temp;
        Log.e("point",String.valueOf(point));
        // Points become usable only from 5000 held; integer arithmetic truncates, e.g. totalCost
        // 12345 gives 246900 / 100 = 2469.
        if(point >= 5000) {
            // up to 20% of the total cost, truncated to whole won
            double temp = ((totalCost * 20) / 100);
            int temp3 = (int)temp;
            use_temp = "가용 포인트 : " + temp3 + "원";
            total_temp = "(보유 포인트 : " + point + "원)";
            Coupon_pointLayout.point_total.setText(total_temp);
            Coupon_pointLayout.point_use.setText(use_temp);
            Coupon_pointLayout.point_edit.setFilters(new InputFilter[]{new InputFilterMinMax("0",String.valueOf(temp3))});
        }else{
            use_temp = "가용 포인트 : 0원";
            total_temp = "(보유 포인트 : " + point + "원)";
            Coupon_pointLayout.point_total.setText(total_temp);
            Coupon_pointLayout.point_use.setText(use_temp);
            Coupon_pointLayout.point_edit.setFilters(new InputFilter[]{new InputFilterMinMax("0","0")});
        }
        Log.e("cash",String.valueOf(cash));
        // Usable cash is the smaller of total cost and held cash, e.g. cost 30000 with cash 10000
        // caps the input at 10000.
        if(totalCost <= cash) {
            use_temp = "가용 포인트 : " + totalCost + "원";
            total_temp = "(보유 포인트 : " + cash + "원)";
            Coupon_pointLayout.cash_total.setText(total_temp);
            Coupon_pointLayout.cash_use.setText(use_temp);
            Coupon_pointLayout.cash_edit.setFilters(new InputFilter[]{new InputFilterMinMax("0",String.valueOf(totalCost))});

        }else{
            use_temp = "가용 포인트 : " + cash + "원";
            total_temp = "(보유 포인트 : " + cash + "원)";
            Coupon_pointLayout.cash_total.setText(total_temp);
            Coupon_pointLayout.cash_use.setText(use_temp);
            Coupon_pointLayout.cash_edit.setFilters(new InputFilter[]{new InputFilterMinMax("0",String.valueOf(cash))});
        }


            // In both branches, rows that pass isContain get an enabled checkbox and red text, and
            // all others are disabled and gray.
            if(mDataArr.get(pos).mName.contains(".")) {

                String temp_name = mDataArr.get(pos).mName;

                if (isContain(tld, temp_name)) {

                    holder.mCheckBox.setEnabled(true);
                    holder.mTextView.setTextColor(Color.RED);
                } else {

                    holder.mCheckBox.setEnabled(false);
                    holder.mTextView.setTextColor(Color.GRAY);

                }
            }else {

                String temp_name = mDataArr.get(pos).mName;

                if (isContain(tld, temp_name)) {
                    holder.mCheckBox.setEnabled(true);
                    holder.mTextView.setTextColor(Color.RED);

                } else {
                    holder.mCheckBox.setEnabled(false);

                    holder.mTextView.setTextColor(Color.GRAY);

                }

            }
            holder.mTextView.setText(mDataArr.get(pos).mName);
            // Checked state is taken from the data item, so a recycled view does not keep a stale
            // check.
            holder.mCheckBox.setChecked(mDataArr.get(pos).mChecked);
            holder.mCheckBox.setTag(mDataArr.get(pos));

            holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(holder.mCheckBox.isChecked()) {

                        // Running sum and '.'-joined id list over all checked coupons; unchecking
                        // subtracts the value and removes the first whole "id." entry.
                        coupon_val+=mDataArr.get(pos).mValue;
                        coupon_id+=mDataArr.get(pos).mId+".";
                        mDataArr.get(pos).mChecked = true;
                        editor.putInt("coupon_value",coupon_val);
                        coupon_chk_cnt++;
                    }else {
                        coupon_val-=mDataArr.get(pos).mValue;
                        // The leading '.' lets the pattern match the first id as well: unchecking
                        // B in "A.B." goes ".A.B." → ".A." → "A.", while an id "AB" is left alone
                        // when removing "B".
                        coupon_id=("."+coupon_id).replaceFirst("\\."+Pattern.quote(mDataArr.get(pos).mId)+"\\.",".").substring(1);
                        mDataArr.get(pos).mChecked = false;
                        editor.putInt("coupon_value",coupon_val);
                        coupon_chk_cnt--;
                    }
                    // With nothing checked, all stored coupon keys are cleared; otherwise the name
                    // shows the clicked coupon (after an uncheck, one still checked) plus the count
                    // of the others.
                    if(coupon_chk_cnt == 0){
                        editor.remove("coupon_id");
                        editor.remove("coupon_name");
                        editor.remove("coupon_value");
                        editor.remove("coupon_type");
                        editor.commit();
                        Coupon_pointLayout.use_coupon.setText("적용된 쿠폰 : ");
                    }else {
                        Coupon_pointData named = mDataArr.get(pos);
                        for (Coupon_pointData data : mDataArr) {
                            // Keeps the clicked row if it is still checked; otherwise takes the
                            // first checked row in list order.
                            if (!named.mChecked && data.mChecked) named = data;
                        }
                        // With three coupons checked, the text is the chosen name followed by "외
                        // 2개".
                        String temp2 = named.mName+"외 "+String.valueOf(coupon_chk_cnt-1)+"개";
                        Coupon_pointLayout.use_coupon.setText("적용된 쿠폰 : " + temp2);
                        editor.putString("coupon_name",temp2);
                        editor.putString("coupon_id",coupon_id);
                        editor.commit();
                    }
                    // Redrawing reruns getView, which rereads the totals and refreshes the point
                    // and cash panels.
                    notifyDataSetChanged();
                }
            });
        // This placeholder name stands for an empty coupon list: the count area is shown, the
        // first list item is removed and the count is set to 0.
        if(mDataArr.get(pos).mName.equals("등록된 쿠폰이 없습니다.")){
            Coupon_pointLayout.ll_count_coupon.setVisibility(View.VISIBLE);
            count = getCount();
            mDataArr.remove(0);
            notifyDataSetChanged();
            Coupon_pointLayout.coupon_count.setText("쿠폰 (보유쿠폰 : 0장)");
            holder.mCheckBox.setEnabled(false);
        }
        else{

            count = getCount();
            try {
                Coupon_pointLayout.coupon_count.setText("쿠폰 (보유쿠폰 : " + count + "장)");

            } catch (Exception e) {

                e.printStackTrace();

            }

        }

        return convertView;
    }
    /**
     * Replacing "co.kr" with "temp" before the remaining "kr" becomes "dot" keeps the two apart.
     * The tests are substring checks tried in order, and the first hit wins. Example:
     * "reg;x;co.kr" with a name containing "신규" matches the second test. Only words[0] and
     * words[2] are read, so once the first two tests fail, the string needs at least three parts.
     */
    private boolean isContain(String url,String name){
        boolean flag = false;

        String url_temp;
        String name_temp;

        url_temp = url.replace("co.kr","temp").replace("kr","dot");
        name_temp = name.replace("co.kr","temp").replace("kr","dot");

        String[] words=url_temp.split(";");

        if((words[0].contains("renew"))&&((name_temp.contains("연장")))){
            flag = true;
        }
        else if((words[0].contains("reg"))&&((name_temp.contains("신규")))){
            flag = true;
        }
        else if((words[2].contains("com"))&&((name_temp.contains("com")))){

            flag = true;
        }
        else if((words[2].contains("net"))&&(name_temp.contains("net"))){
            flag = true;
        }
        else if((words[2].contains("org"))&&(name_temp.contains("org"))){
            flag = true;
        }
        else if((words[2].contains("info"))&&(name_temp.contains("info"))){
            flag = true;
        }
        else if((words[2].contains("me"))&&(name_temp.contains("me"))){
            flag = true;
        }
        else if((words[2].contains("in"))&&(name_temp.contains("in"))){
            flag = true;
        }
        else if((words[2].contains("temp"))&&(name_temp.contains("temp"))){
            flag = true;
        }
        else if((words[2].contains("dot"))&&(name_temp.contains("dot"))){
            flag = true;
        }
        else if((words[2].contains("in"))&&(name_temp.contains("in"))){
            flag = true;
        }
        return flag;
    }
    /**
     * Rejects a keystroke when the resulting number would fall outside the range min to max.
     */
    public class InputFilterMinMax implements InputFilter {

        private int min, max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // Checks the input as if it were appended at the end, whatever the cursor
                // position; e.g. "12" followed by a typed "3" is tested as 123.
                int input = Integer.parseInt(dest.toString() + source.toString());
                // A typed 0 that leaves the value at 0 is refused, so the field cannot start with
                // a zero.
                if(Integer.parseInt(String.valueOf(source))==0&&input==0){
                    return "";
                }
                // An over-max value shows a toast, and the range check below then refuses it.
                if( max < input){
                    Toast.makeText(mContext, "사용할수 있는 가용 포인트를 확인해주십시요", Toast.LENGTH_SHORT).show();
                }
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) { }
            // Returning "" drops the input, which also covers text that does not parse as a
            // number; the null return above keeps it.
            return "";
        }

        private boolean isInRange(int a, int b, int c) {
            // Accepts the two bounds in either order.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }

    }
}
