/*
 * Binds a list of MyListData rows to two layouts: header rows showing the search tag, and result
 * rows showing one TLD with its check state. While a result row's isEnd is false, it shows a
 * progress spinner. Once isEnd is true, result 0 shows the impossible icon, and result 1 shows the
 * possible icon with a cart button. For kr and co.kr, result 1 also shows a stamp button. The cart
 * button confirms, reads the cart JSON through FileManager and adds the domain unless it is
 * already there or the cart is full; the stamp button confirms and, when logged in, runs
 * AsyncStamp.
 */
package kr.co.renrovan.app.HomeTab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import kr.co.renrovan.app.AsyncTasks.AsyncStamp;
import kr.co.renrovan.app.Class.FileManager;
import kr.co.renrovan.app.DotNameDemo4Activity;
import kr.co.renrovan.app.R;
import kr.co.renrovan.app.WishTab.WishActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class MyListAdapter extends BaseAdapter {
    /**
     * mParent owns every AlertDialog and is handed to AsyncStamp, while mContext inflates layouts,
     * opens the cart file and shows the toast.
     */
    private Activity mParent;
    private Context mContext;
    /**
     * The constructor keeps the caller's list reference rather than copying it, so the caller and
     * this adapter share the same rows.
     */
    private ArrayList<MyListData> mDataArr;
    
    MyListAdapter(Activity parent, Context context, ArrayList<MyListData> dataArr) {
        mParent = parent;
        mContext = context;
        mDataArr = dataArr;
    }

    @Override
    public int getCount() {
        return mDataArr.size();
    }

    @Override
    public MyListData getItem(int position) {
        return mDataArr.get(position);
    }

    /**
     * Two layouts mean the ListView keeps two recycle pools, so getItemViewType must return 0 or
     * 1, which matches the mType values handled in getView.
     */
    @Override
    public int getViewTypeCount(){
        return 2;
    }
    
    @Override
    public int getItemViewType(int position){
        return mDataArr.get(position).mType;
    }
    
    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int pos = position;
        ViewHolder vh;
        // Views are inflated only when there is nothing to recycle; the ViewHolder stored in the
        // view's tag keeps the child lookups so recycled views skip findViewById.
        if (convertView == null) {
            LayoutInflater Inflater = 
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vh = new ViewHolder();
            // type 0: search tag header, type 1: tld result row
            if (mDataArr.get(pos).mType == 0) {
                convertView = Inflater.inflate(R.layout.tag_layout, parent, false);
                vh.tldView = (TextView)convertView.findViewById(R.id.tag_text);
                // The header text is the search tag followed by a fixed search-results suffix.
                vh.tldView.setText(mDataArr.get(pos).mSearchTag + "검색결과");
            } else
            if (mDataArr.get(pos).mType == 1) {
                // Result rows cache six child views; header rows cache only tldView, so the other
                // holder fields stay null for them.
                convertView = Inflater.inflate(R.layout.single_search_list_content, parent, false);
                vh.tldView    = (TextView)convertView.findViewById(R.id.tld);
                vh.imposView  = (TextView)convertView.findViewById(R.id.impos_text);
                vh.posImgView = (ImageView)convertView.findViewById(R.id.pos_img);
                vh.cartImgBtn = (ImageButton)convertView.findViewById(R.id.cart_btn);
                vh.stampImgBtn = (ImageButton)convertView.findViewById(R.id.stamp_btn);
                vh.prgBar     = (ProgressBar)convertView.findViewById(R.id.prog_circle);
            }
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder)convertView.getTag();
        }

        // Binding runs for new and recycled views alike, because a recycled view still carries the
        // previous row's text, visibility and listeners.
        if (mDataArr.get(pos).mType == 0) {
            vh.tldView.setText(mDataArr.get(pos).mSearchTag + "검색결과");
        } else 
        if (mDataArr.get(pos).mType == 1) {
            vh.tldView.setText(mDataArr.get(pos).mTld);
            // isEnd marks that this TLD's check has finished; until then the else branch at the
            // end shows only the spinner.
            if (mDataArr.get(pos).isEnd) {
                switch (mDataArr.get(pos).result) {
                    // Result 0 means the domain cannot be taken, so the impossible label appears
                    // and both action buttons are hidden.
                    case 0:
                        vh.prgBar.setVisibility(View.GONE);
                        vh.imposView.setVisibility(View.VISIBLE);
                        vh.posImgView.setImageResource(R.drawable.icon_impossible);
                        vh.cartImgBtn.setVisibility(View.GONE);
                        vh.stampImgBtn.setVisibility(View.GONE);
                        break;
                    // Result 1 means the domain is available, so the cart button appears and gets
                    // a confirmation handler.
                    case 1:
                        vh.prgBar.setVisibility(View.GONE);
                        vh.imposView.setVisibility(View.GONE);
                        vh.posImgView.setImageResource(R.drawable.icon_possible);
                        vh.cartImgBtn.setVisibility(View.VISIBLE);
                        vh.cartImgBtn.setTag(mDataArr.get(pos));
                        vh.cartImgBtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                AlertDialog.Builder alertDlg = new AlertDialog.Builder(mParent);
                                // The message fills the format string with the full domain, e.g.
                                // tag example and tld kr give example.kr.
                                alertDlg.setMessage(
                                        String.format(
                                                mParent.getString(R.string.alert_msg_to_cart),
                                                mDataArr.get(pos).mSearchTag + "." + mDataArr.get(pos).mTld
                                                )
                                        );
                                alertDlg.setPositiveButton(R.string.button_yes,
                                        new DialogInterface.OnClickListener() {

                                            public void onClick(
                                                    DialogInterface dialog, int which) {
                                                boolean isAleadyExist = false;
                                                JSONArray cartArr = null;
                                                FileManager mPref = null;

                                                // The confirmation dialog closes first, and the
                                                // outcome is then shown in a second dialog or as a
                                                // toast.
                                                dialog.dismiss();
                                                try {
                                                    mPref = new FileManager(mContext, "cart_text.txt");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                Log.i("asdfasdf", mDataArr.get(pos).mSearchTag + mDataArr.get(pos).mTld);
                                                Log.i("asdfasdf", mDataArr.get(pos).mSearchTag + "." + mDataArr.get(pos).mTld);
                                                String tag = mDataArr.get(pos).mSearchTag + "." + mDataArr.get(pos).mTld;
                                                // Ready("cartTag") comes before reading and writing
                                                // the cart; EndReady is called only in the branch
                                                // that writes.
                                                mPref.Ready("cartTag");
                                                try {
                                                    // The cart is read as the JSON array stored under
                                                    // the key _cartTag.
                                                    cartArr = mPref.ReadJson().getJSONArray("_cartTag");
                                                } catch (JSONException e1) {
                                                    e1.printStackTrace();
                                                }
                                                // Every entry's _Tag is compared with the domain;
                                                // any match sets the flag, and the loop does not
                                                // stop early.
                                                for (int i = 0; i < cartArr.length(); i++) {
                                                    try {
                                                        if ( tag.equals(cartArr.getJSONObject(i).getString("_Tag").toString()) ) {
                                                            isAleadyExist = true;
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                AlertDialog.Builder alertDlg = new AlertDialog.Builder(mParent);
                                                if (isAleadyExist) {
                                                    alertDlg.setMessage(R.string.alert_cart_exist);
                                                    alertDlg.setPositiveButton(R.string.button_ok, null);
                                                    alertDlg.show();
                                                } else 
                                                if (cartArr.length() == 10) {
                                                    alertDlg.setMessage(R.string.alert_cart_full);
                                                    alertDlg.setPositiveButton(R.string.button_ok,
                                                            null);
                                                    alertDlg.show();
                                                } else {
                                                    Toast.makeText(
                                                            mContext,
                                                            "카트로 이동이 완료되었습니다.",
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                    // The domain is written under cartTag with the fixed
                                                    // arguments 1, false and 0, then CommitWrite and
                                                    // EndReady follow in that order.
                                                    mPref.WriteTagAndPeriod("cartTag", tag,
                                                            1, false, 0);
                                                    mPref.CommitWrite();
                                                    mPref.EndReady();
                                                }
                                            }
                                        });
                                alertDlg.setNegativeButton(R.string.button_no, null);
                                alertDlg.show();
                            }
                        });
                        // The stamp button is offered only for kr and co.kr: the shown text must
                        // equal this row's mTld and be one of those two, so tld co.kr shows it and
                        // com hides it.
                        if (vh.tldView.getText().toString().equals(mDataArr.get(pos).mTld)
                            && ("co.kr".equals(vh.tldView.getText().toString()) || "kr".equals(vh.tldView.getText().toString()))) {
                            vh.stampImgBtn.setVisibility(View.VISIBLE);
                            vh.stampImgBtn.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    AlertDialog.Builder alertDlg = new AlertDialog.Builder(mParent);
                                    alertDlg.setMessage(
                                            String.format(
                                                    mParent.getString(R.string.alert_msg_to_stamp), 
                                                    mDataArr.get(pos).mSearchTag + "." + mDataArr.get(pos).mTld
                                                    )
                                            );
                                    alertDlg.setPositiveButton(R.string.button_yes,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                            int which) {
                                                        dialog.dismiss();
                                                        // Login is read from a static flag on
                                                        // DotNameDemo4Activity; without it, only a notice
                                                        // dialog appears.
                                                        if (DotNameDemo4Activity.isLogin) {
                                                            // WishActivity.isAsyncEnd is cleared before the task
                                                            // starts; AsyncStamp gets -1 and null first, then
                                                            // the tag, the TLD and the activity.
                                                            WishActivity.isAsyncEnd = false;
                                                            AsyncStamp setStamp = new AsyncStamp(-1, null, mDataArr.get(pos).mSearchTag, mDataArr.get(pos).mTld, mParent);
                                                            // domain_stamp_set is the single argument passed to
                                                            // execute.
                                                            setStamp.execute("domain_stamp_set");
                                                        } else {
                                                            new AlertDialog.Builder(mParent)
                                                            .setTitle(R.string.alert_title_notice)
                                                            .setMessage(R.string.alert_login_need)
                                                            .setPositiveButton(R.string.button_ok, null)
                                                            .show();
                                                        }
                                                    }
                                                });
                                            
                                    alertDlg.setNegativeButton(R.string.button_no, null);
                                    alertDlg.show();
                                }
                                
                            });
                            
                        } else {
                            // Hiding is needed here because a recycled view may still show the
                            // stamp button from a kr row.
                            vh.stampImgBtn.setVisibility(View.GONE);
                        }
                        break;
                    // Any result other than 0 or 1 leaves the view exactly as the last binding
                    // left it.
                    default:
                        break;
                }
            } else {
                // A check still in progress shows the spinner and hides the label and both
                // buttons.
                vh.prgBar.setVisibility(View.VISIBLE);
                vh.imposView.setVisibility(View.GONE);
                vh.posImgView.setVisibility(View.VISIBLE);
                vh.cartImgBtn.setVisibility(View.GONE);
                vh.stampImgBtn.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
}
