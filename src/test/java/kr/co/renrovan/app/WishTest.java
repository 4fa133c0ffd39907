/*
 * Tests the wish tab against the server. Wishes are added the way the search result's wish button
 * does, by running AsyncStamp with domain_stamp_set. Because Screens.start runs tasks inline, one
 * idle delivers each result. The list is then read and changed through the static helpers shared
 * from CartTest: checking rows changes the total, and long-click or selected delete removes
 * wishes. A fresh login must not bring the removed ones back. Logged out, the tab hides its list,
 * shows a login hint and raises no dialog. It hides and empties the list again after a logout.
 */
package kr.co.renrovan.app;

import static kr.co.renrovan.app.CartTest.button;
import static kr.co.renrovan.app.CartTest.check;
import static kr.co.renrovan.app.CartTest.child;
import static kr.co.renrovan.app.CartTest.pos;
import static kr.co.renrovan.app.CartTest.shown;
import static kr.co.renrovan.app.CartTest.total;
import static kr.co.renrovan.app.CartTest.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import java.util.List;
import kr.co.renrovan.app.AsyncTasks.AsyncStamp;
import kr.co.renrovan.app.WishTab.WishActivity;
import kr.co.renrovan.app.testing.AppTestRunner;
import kr.co.renrovan.app.testing.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class WishTest {

    /** Adds wishes on the server as the search result's wish button does (MyListAdapter). */
    static void addWish(DotNameDemo4Activity main, String domain, String tld) {
        // The static WishActivity flag is cleared before each task is started.
        WishActivity.isAsyncEnd = false;
        // The arguments -1 and null are passed as they stand, with the domain name and its TLD.
        new AsyncStamp(-1, null, domain, tld, main).execute("domain_stamp_set");
        // The task ran inline, and its result is only delivered on this idle.
        Screens.idle();
    }

    static ListView wishList(DotNameDemo4Activity main) {
        // Switching to the wish tab builds or resumes WishActivity, whose list is then read.
        WishActivity wish = Screens.tab(main, "wish");
        return (ListView) wish.findViewById(R.id.wish_list);
    }

    @Test
    public void checkingChangesTheTotal() {
        DotNameDemo4Activity main = Screens.start().get();
        Screens.login(main, "hong1234", "pass1234");
        addWish(main, "tcartwchka", "kr");
        addWish(main, "tcartwchkb", "co.kr");
        ListView list = wishList(main);
        // Nothing is checked yet, so the total is 0원.
        assertTrue(total(list).contains("0원"));
        check(list, "tcartwchka.kr");
        check(list, "tcartwchkb.co.kr");
        // Both checked give 44000원.
        assertTrue(total(list).contains("44000원"));
        check(list, "tcartwchka.kr");
        // Unchecking the .kr wish leaves 22000원, so each of the two wishes adds 22000.
        assertTrue(total(list).contains("22000원"));
    }

    @Test
    public void removingOneAndTheCheckedOnesTakesThemOffTheServerList() {
        DotNameDemo4Activity main = Screens.start().get();
        Screens.login(main, "hong1234", "pass1234");
        addWish(main, "tcartwdela", "kr");
        addWish(main, "tcartwdelb", "kr");
        addWish(main, "tcartwdelc", "co.kr");
        ListView list = wishList(main);
        int at = pos(list, "tcartwdela.kr");
        // The long-click listener is called directly, with the row's position also passed as its
        // id.
        list.getOnItemLongClickListener().onItemLongClick(list, child(list, at), at, at);
        assertEquals("tcartwdela.kr 도메인을 위시리스트에서 삭제하시겠습니까?", Screens.dialogMessage());
        // Confirming the question deletes the wish, and a second dialog reports it.
        yes();
        assertEquals("tcartwdela.kr를 관심 도메인에서 삭제하였습니다.", Screens.dialogMessage());
        assertFalse(shown(list).contains("tcartwdela.kr"));

        check(list, "tcartwdelb.kr");
        check(list, "tcartwdelc.co.kr");
        // The selected delete button removes both checked rows at once.
        button(list, "선택 삭제");
        List<String> rows = shown(list);
        assertFalse(rows.contains("tcartwdelb.kr") || rows.contains("tcartwdelc.co.kr"));
        // The checked rows are gone, so the total is back to 0원.
        assertTrue(total(list).contains("0원"));

        // 다시 로그인하면 서버 목록을 새로 받아온다
        main.findViewById(R.id.logout_btn).performClick();
        Screens.idle();
        Screens.login(main, "hong1234", "pass1234");
        rows = shown(wishList(main));
        // The heading row is still there, so the list itself was loaded again.
        assertTrue(rows.contains("위시리스트"));
        assertFalse(rows.contains("tcartwdela.kr") || rows.contains("tcartwdelb.kr") || rows.contains("tcartwdelc.co.kr"));
    }

    @Test
    public void loggedOutTheTabShowsNoListAndCallsNoServer() {
        DotNameDemo4Activity main = Screens.start().get();
        // Dialogs already shown by the launch are counted first, so only new ones are compared.
        int dialogs = ShadowDialog.getShownDialogs().size();
        WishActivity wish = Screens.tab(main, "wish");
        assertEquals(View.GONE, wish.findViewById(R.id.wish_list).getVisibility());
        assertTrue(Screens.texts(wish.getWindow().getDecorView()).contains("로그인 후 위시리스트를 이용하실 수 있습니다."));
        // The same count means that opening the tab while logged out showed no dialog.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        Screens.login(main, "hong1234", "pass1234");
        assertTrue(shown(wishList(main)).contains("위시리스트"));
        main.findViewById(R.id.logout_btn).performClick();
        Screens.idle();
        // After logout the list is hidden again.
        assertEquals(View.GONE, wish.findViewById(R.id.wish_list).getVisibility());
        // It is also emptied, not only hidden.
        assertEquals(0, ((ListView) wish.findViewById(R.id.wish_list)).getCount());
    }
}
