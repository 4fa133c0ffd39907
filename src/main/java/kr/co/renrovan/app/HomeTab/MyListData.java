/*
 * Holds one adapter row: layout type, search tag, TLD, and a check result with its finished flag.
 */
package kr.co.renrovan.app.HomeTab;

public class MyListData {
    protected int mType;
    protected String mSearchTag;
    protected String mTld;
    public int result;
    public boolean isEnd;

    MyListData(int type, String searchTag, String tld) {
        mType = type;
        mSearchTag = searchTag;
        mTld = tld;
        result = -1;
        isEnd = false;
    }
}
