/*
 * These tests cover home-tab domain search. `search` types a name into the home box and returns
 * the screen that opens in the home tab's group. `row` builds each result row through the list
 * adapter and finds the row whose `R.id.tld` text matches. The tests check single search with
 * taken and free TLDs, the footer loading ten more rows, a fresh search from the keyboard, toasts
 * for empty input, and multi-search rejecting bad lines. They also cover the cart button, which
 * writes JSON to `cart_text.txt` in the app's files directory and refuses a duplicate or an
 * eleventh entry, and the wish button, which needs a login and lands the domain on the wish tab.
 */
package kr.co.renrovan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import kr.co.renrovan.app.HomeTab.HomeActivity;
import kr.co.renrovan.app.testing.AppTestRunner;
import kr.co.renrovan.app.testing.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Single and multi search from the home tab, and a result's cart and wish buttons. */
@RunWith(AppTestRunner.class)
public class SearchTest {
    /**
     * The same toast is expected from the home, single and multi search buttons.
     */
    private static final String EMPTY = "검색하실 도메인을 입력해주십시오";

    @Test
    public void singleSearchShowsEachTldAndTheFooterLoadsMore() {
        Activity search = search(Screens.start().get(), "google");
        ListView list = search.findViewById(R.id.listview);
        // Adapter position 0 is a heading `TextView` that joins the query with 검색결과.
        assertEquals("google검색결과", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        View taken = row(search, R.id.listview, "com");      // google.com is registered
        assertEquals(View.VISIBLE, taken.findViewById(R.id.impos_text).getVisibility());
        assertEquals(View.GONE, taken.findViewById(R.id.cart_btn).getVisibility());
        View free = row(search, R.id.listview, "net");
        assertEquals(View.GONE, free.findViewById(R.id.impos_text).getVisibility());
        assertEquals(View.VISIBLE, free.findViewById(R.id.cart_btn).getVisibility());

        // Loading once more must add exactly ten rows.
        int before = list.getAdapter().getCount();
        // A raw down/up pair goes through `dispatchTouchEvent`, so the footer receives real touch
        // events.
        tap(search.findViewById(R.id.list_add));
        Screens.idle();
        assertEquals(before + 10, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, row(search, R.id.listview, "or.kr").findViewById(R.id.cart_btn).getVisibility());

        EditText edit = search.findViewById(R.id.single_search_edit);   // a new search from the keyboard
        edit.setText("thomekey");
        // The keyboard's search action starts a new search from the box's text.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.idle();
        tap(search.findViewById(R.id.list_add));
        Screens.idle();
        // The count again equals `before + 10`, so the new search replaced the rows and started
        // paging over instead of appending.
        assertEquals(before + 10, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, row(search, R.id.listview, "or.kr").findViewById(R.id.cart_btn).getVisibility());
    }

    @Test
    public void emptyInputGivesItsToast() {
        DotNameDemo4Activity main = Screens.start().get();
        HomeActivity home = Screens.tab(main, "home");
        ShadowToast.reset();
        home.findViewById(R.id.home_search_btn).performClick();
        assertEquals(EMPTY, Screens.toast());

        Activity search = search(main, "thome");
        ShadowToast.reset();
        search.findViewById(R.id.single_search_btn).performClick();
        assertEquals(EMPTY, Screens.toast());
        ShadowToast.reset();
        search.findViewById(R.id.multy_search_btn).performClick();
        assertEquals(EMPTY, Screens.toast());
    }

    @Test
    public void multiSearchRejectsBadLinesAndShowsRowsForEachGoodOne() {
        DotNameDemo4Activity main = Screens.start().get();
        Activity search = search(main, "thome");
        // A line with no dot is named in the toast even after a good line.
        assertEquals("nodot TLD를 확인하여주십시오", multi(search, "thome.com\nnodot"));
        // An unrecognised ending is rejected the same way, and the results screen does not open.
        assertEquals("thome.zzz TLD를 확인하여주십시오", multi(search, "thome.com\nthome.zzz"));

        multi(search, "google.com\nthome.co.kr");
        // The multi results open as the new front screen of the home group.
        Activity result = Screens.current(HomeActivity.group);
        ListView list = result.findViewById(R.id.multy_list);
        assertEquals("google.com검색결과", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals(View.VISIBLE, row(result, R.id.multy_list, "com").findViewById(R.id.impos_text).getVisibility());
        assertEquals(View.VISIBLE, row(result, R.id.multy_list, "co.kr").findViewById(R.id.cart_btn).getVisibility());
    }

    @Test
    public void cartButtonWritesTheDomainAndASecondAddIsRefused() throws Exception {
        Activity search = search(Screens.start().get(), "thomecart");
        row(search, R.id.listview, "net").findViewById(R.id.cart_btn).performClick();
        assertEquals("thomecart.net 도메인을 카트에 담으시겠습니까?", Screens.dialogMessage());
        // Confirms the add-to-cart prompt.
        yes();
        assertEquals("카트로 이동이 완료되었습니다.", Screens.toast());
        // The cart file holds the entry under `_Tag`.
        assertTrue(cartFile().contains("\"_Tag\":\"thomecart.net\""));

        // A second add of the same domain must be refused with `alert_cart_exist`.
        row(search, R.id.listview, "net").findViewById(R.id.cart_btn).performClick();
        yes();
        assertEquals(search.getString(R.string.alert_cart_exist), Screens.dialogMessage());
    }

    @Test
    public void cartHoldsAtMostTen() throws Exception {
        // Builds a cart of ten entries in the file's shape: an array holding one object whose
        // `_cartTag` lists `full0.com` through `full9.com`.
        StringBuilder ten = new StringBuilder("[{\"_cartTag\":[");
        for (int i = 0; i < 10; i++) {
            ten.append(i == 0 ? "" : ",").append("{\"_Tag\":\"full").append(i)
                    .append(".com\",\"_Period\":\"1\",\"_Checked\":\"false\",\"_Type\":\"0\"}");
        }
        // Written before the app starts, so the app finds a full cart.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "cart_text.txt").toPath(),
                ten.append("]}]").toString().getBytes(StandardCharsets.UTF_8));
        Activity search = search(Screens.start().get(), "thomefull");
        row(search, R.id.listview, "net").findViewById(R.id.cart_btn).performClick();
        yes();
        assertEquals(search.getString(R.string.alert_cart_full), Screens.dialogMessage());
        // The file has no new entry after the refusal.
        assertFalse(cartFile().contains("thomefull"));
    }

    @Test
    public void wishButtonLandsTheDomainInTheServersWishList() {
        DotNameDemo4Activity main = Screens.start().get();
        // The server's wish list needs a session.
        Screens.login(main, "hanbit01", "corp2024");
        Activity search = search(main, "thomewish");
        row(search, R.id.listview, "kr").findViewById(R.id.stamp_btn).performClick();
        assertEquals("thomewish.kr 도메인을 위시리스트(찜)에 추가하시겠습니까?", Screens.dialogMessage());
        yes();
        assertEquals("thomewish.kr를 관심 도메인으로 등록하였습니다.", Screens.dialogMessage());

        Activity wish = Screens.tab(main, "wish");
        // Every text on the wish tab, in screen order. The domain is followed by its status and
        // price.
        List<String> rows = Screens.texts(wish.getWindow().getDecorView());
        int at = rows.indexOf("thomewish.kr");
        assertEquals(List.of("thomewish.kr", "등록 가능", "22000원"), rows.subList(at, at + 3));
    }

    @Test
    public void wishButtonLoggedOutAsksForLogin() {
        Activity search = search(Screens.start().get(), "thomewish");
        // With no login, the confirm leads to `alert_login_need`.
        row(search, R.id.listview, "co.kr").findViewById(R.id.stamp_btn).performClick();
        yes();
        assertEquals(search.getString(R.string.alert_login_need), Screens.dialogMessage());
    }

    /** Types the name into the home box, presses search and returns the search screen. */
    private static Activity search(DotNameDemo4Activity main, String name) {
        HomeActivity home = Screens.tab(main, "home");
        ((EditText) home.findViewById(R.id.home_search_edit)).setText(name);
        home.findViewById(R.id.home_search_btn).performClick();
        Screens.idle();
        // Returns whatever is now in front of the home tab's group after the search.
        return Screens.current(home);
    }

    /** Types the lines into the multi search box, presses its button and returns the latest toast. */
    private static String multi(Activity search, String lines) {
        // The toast is reset first, so the returned toast comes from this press and not an earlier
        // one.
        ShadowToast.reset();
        ((EditText) search.findViewById(R.id.multy_search_edit)).setText(lines);
        search.findViewById(R.id.multy_search_btn).performClick();
        Screens.idle();
        return Screens.toast();
    }

    /** The result row the list shows for the TLD. */
    private static View row(Activity screen, int listId, String tld) {
        ListView list = screen.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView text = row.findViewById(R.id.tld);
            if (text != null && tld.equals(text.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row for " + tld);
    }

    private static void yes() {
        Screens.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    private static void tap(View view) {
        // Down and up at (5, 5), 50 ms apart, well inside the long-press time, so the view sees a
        // plain tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * Reads the whole cart file as UTF-8. It throws if the app has not written the file.
     */
    private static String cartFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cart_text.txt");
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
