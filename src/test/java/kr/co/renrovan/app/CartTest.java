/*
 * Drives the cart tab end to end. Helpers either write the cart file directly or go through the
 * home search, then read the cart list back as one flat list of row texts. Each row lookup scrolls
 * the row into view first, so a lookup by text also works on rows that start off screen. Tests
 * check prices, the 결제금액 total row and the dialog texts raised by the cart's buttons. The static
 * helpers are reused by the discount tests.
 */
package kr.co.renrovan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import kr.co.renrovan.app.CartTab.CartActivity;
import kr.co.renrovan.app.Class.FileManager;
import kr.co.renrovan.app.testing.AppTestRunner;
import kr.co.renrovan.app.testing.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class CartTest {

    /** Writes domains into cart_text.txt as the search result's cart button does (MyListAdapter). */
    static void addToCart(DotNameDemo4Activity main, boolean checked, int type, String... tags) throws Exception {
        // Each call opens the cartTag section and writes one entry per tag with a one-year period,
        // then commits and ends. Type 0 entries show as new registrations and type 1 as renewals,
        // as the price tests below show.
        FileManager pref = new FileManager(main, "cart_text.txt");
        pref.Ready("cartTag");
        for (String tag : tags) {
            pref.WriteTagAndPeriod("cartTag", tag, 1, checked, type);
        }
        pref.CommitWrite();
        pref.EndReady();
    }

    /** Searches from the home tab and returns the result list. */
    static ListView search(DotNameDemo4Activity main, String name) {
        // Fills the home tab's search box and presses its button. The results screen then becomes
        // the tab's current screen, and its listview is returned.
        ActivityGroup home = Screens.tab(main, "home");
        ((EditText) home.findViewById(R.id.home_search_edit)).setText(name);
        home.findViewById(R.id.home_search_btn).performClick();
        Screens.idle();
        return (ListView) Screens.current(home).findViewById(R.id.listview);
    }

    /**
     * Tests call this again after leaving the tab instead of keeping an old reference, so what
     * they read is the cart screen as it stands after the switch.
     */
    static ListView cartList(DotNameDemo4Activity main) {
        CartActivity cart = Screens.tab(main, "cart");
        return (ListView) cart.findViewById(R.id.cart_list);
    }

    /** The row view at pos, scrolled into view. */
    static View child(ListView list, int pos) {
        // ListView only holds views for the rows on screen, so a row outside the visible range is
        // selected first to bring it in. The child index is then the position minus the first
        // visible position: position 7 with rows 5 to 9 showing is child 2.
        if (pos < list.getFirstVisiblePosition() || pos > list.getLastVisiblePosition()) {
            list.setSelection(pos);
            Screens.idle();
        }
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    /**
     * Returns the first row, in order, whose texts include text as a whole entry, or -1 when none
     * does. Each row is read through child(), so the list scrolls as the scan goes.
     */
    static int pos(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (Screens.texts(child(list, i)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** Every text of every row. */
    static List<String> shown(ListView list) {
        // Row texts are joined row after row, so a row's fields sit at fixed offsets after its
        // domain: +1 is the period label and +3 is the price. The tests below index the list that
        // way.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            out.addAll(Screens.texts(child(list, i)));
        }
        return out;
    }

    /** Texts of the total row (결제금액). */
    static List<String> total(ListView list) {
        return Screens.texts(child(list, pos(list, "결제금액")));
    }

    /**
     * Depth-first search that returns the first view, in tree order, that is of type and, when
     * text is not null, whose text equals it. The text check casts to TextView, so text is only
     * passed together with a TextView type.
     */
    static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().equals(text))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the check box of the row showing text. */
    static void check(ListView list, String text) {
        // Takes the first CheckBox in the row, so the same helper works for cart rows and for the
        // coupon rows the discount tests pass in.
        find(child(list, pos(list, text)), CheckBox.class, null).performClick();
        Screens.idle();
    }

    /** Clicks the button of the list's button row (선택 삭제, 할인 적용). */
    static void button(ListView list, String text) {
        find(child(list, pos(list, text)), TextView.class, text).performClick();
        Screens.idle();
    }

    static void yes() {
        Screens.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    /**
     * Going through the real search adds the domain the way a user would. The item then shows a
     * one-year new-registration label and 16500원, and the empty-cart message is gone.
     */
    @Test
    public void itemAddedFromSearchShowsWithServerPrice() {
        DotNameDemo4Activity main = Screens.start().get();
        ListView results = search(main, "tcartsrch");
        child(results, pos(results, "com")).findViewById(R.id.cart_btn).performClick();
        yes();

        List<String> rows = shown(cartList(main));
        int at = rows.indexOf("tcartsrch.com");
        assertEquals(List.of("tcartsrch.com", "1년 신규등록"), rows.subList(at, at + 2));
        assertEquals("16500원", rows.get(at + 3));
        assertFalse(rows.contains("카트에 담긴 도메인이 없습니다."));
    }

    @Test
    public void eachTldAndKindGetsItsOwnPrice() throws Exception {
        DotNameDemo4Activity main = Screens.start().get();
        addToCart(main, false, 0, "tcartnew.online", "tcartnew.in", "tcartnew.company", "tkrcart.com");
        addToCart(main, false, 1, "tcartold.online");
        List<String> rows = shown(cartList(main));
        assertEquals("29700원", rows.get(rows.indexOf("tcartnew.online") + 3));
        assertEquals("33000원", rows.get(rows.indexOf("tcartnew.in") + 3));
        // the TLD after the first dot decides, not "com" inside "company" or "kr" inside the name
        assertEquals("29700원", rows.get(rows.indexOf("tcartnew.company") + 3));
        assertEquals("16500원", rows.get(rows.indexOf("tkrcart.com") + 3));
        assertEquals("1년 연장", rows.get(rows.indexOf("tcartold.online") + 1));
        assertEquals("33000원", rows.get(rows.indexOf("tcartold.online") + 3));
    }

    /**
     * Items are added unchecked, so the total starts at 0원. Checking .com brings it to 16500,
     * checking .co.kr adds 22000 for 38500, and unchecking .com leaves 22000.
     */
    @Test
    public void checkingAndUncheckingChangesTotalAndIsKept() throws Exception {
        DotNameDemo4Activity main = Screens.start().get();
        addToCart(main, false, 0, "tcartone.com", "tcarttwo.co.kr");
        ListView list = cartList(main);
        assertTrue(total(list).contains("0원"));
        check(list, "tcartone.com");
        assertTrue(total(list).contains("16500원"));
        check(list, "tcarttwo.co.kr");
        assertTrue(total(list).contains("38500원"));
        check(list, "tcartone.com");
        assertTrue(total(list).contains("22000원"));

        // Leaving for the home tab and fetching the cart list again shows that the checked flag
        // and the 22000원 total were kept, not just drawn on the old views.
        Screens.tab(main, "home");
        list = cartList(main);
        assertTrue(total(list).contains("22000원"));
        assertTrue(find(child(list, pos(list, "tcarttwo.co.kr")), CheckBox.class, null).isChecked());
    }

    @Test
    public void choosingAPeriodChangesThePrice() throws Exception {
        DotNameDemo4Activity main = Screens.start().get();
        addToCart(main, true, 0, "tcartperiod.com");
        ListView list = cartList(main);
        int at = pos(list, "tcartperiod.com");
        // A tap on the row opens the period chooser, and item 2 is picked. The row then reads 3년
        // 신규등록 at 47520원, which is also the total because the item was added checked.
        list.performItemClick(child(list, at), at, at);
        shadowOf(Screens.dialog()).clickOnItem(2);
        Screens.idle();

        list = cartList(main);
        List<String> row = Screens.texts(child(list, pos(list, "tcartperiod.com")));
        assertEquals("3년 신규등록", row.get(1));
        assertEquals("47520원", row.get(3));
        assertTrue(total(list).contains("47520원"));
    }

    @Test
    public void removingAnItemTakesItOffTheListAndTheFile() throws Exception {
        DotNameDemo4Activity main = Screens.start().get();
        addToCart(main, false, 0, "tcartkeep.com", "tcartgone.net");
        ListView list = cartList(main);
        int at = pos(list, "tcartgone.net");
        // Calls the long-click listener directly with the row and its position. It asks for
        // confirmation, naming the domain.
        list.getOnItemLongClickListener().onItemLongClick(list, child(list, at), at, at);
        assertEquals("tcartgone.net 도메인을 카트에서 삭제하시겠습니까?", Screens.dialogMessage());
        yes();

        List<String> rows = shown(cartList(main));
        assertTrue(rows.contains("tcartkeep.com"));
        assertFalse(rows.contains("tcartgone.net"));
        FileManager pref = new FileManager(main, "cart_text.txt");
        pref.Ready("cartTag");
        String file = pref.ReadJson().toString();
        assertTrue(file.contains("tcartkeep.com"));
        assertFalse(file.contains("tcartgone.net"));
    }

    /**
     * Order matters here. With nothing checked, 선택 삭제 reports that nothing is selected, while 할인
     * 적용 first asks for login; after login it asks for a checked domain instead. Deleting the only
     * checked item brings back the empty-cart message.
     */
    @Test
    public void buttonsNeedACheckedItemAndDiscountNeedsLogin() throws Exception {
        DotNameDemo4Activity main = Screens.start().get();
        addToCart(main, false, 0, "tcartgate.com");
        ListView list = cartList(main);
        button(list, "선택 삭제");
        assertEquals("선택된 도메인이 없습니다.", Screens.dialogMessage());
        button(list, "할인 적용");
        assertEquals("로그인이 필요합니다.", Screens.dialogMessage());

        Screens.login(main, "park0001", "green777");
        list = cartList(main);
        button(list, "할인 적용");
        assertEquals("할인을 적용할 도메인을 선택해 주세요.", Screens.dialogMessage());
        check(list, "tcartgate.com");
        button(list, "선택 삭제");
        assertFalse(shown(cartList(main)).contains("tcartgate.com"));
        assertTrue(shown(cartList(main)).contains("카트에 담긴 도메인이 없습니다."));
    }
}
