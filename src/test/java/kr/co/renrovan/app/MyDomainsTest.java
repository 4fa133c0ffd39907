/*
 * Covers the my-page screens for a member's domains: name servers, forwarding, parking, renewal,
 * lock, records and the login gate. Most tests log hong1234 in, press a menu button to open the
 * domain list, tap a domain to open its screen inside the my-page tab, change values and apply.
 * They then open the domain again to see that the values were kept. Each screen is found as the
 * current screen of the tab held in my.
 */
package kr.co.renrovan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.util.List;
import kr.co.renrovan.app.Class.FileManager;
import kr.co.renrovan.app.MypageTab.MyPageActivity;
import kr.co.renrovan.app.MypageTab.MyPossDomainListActivity;
import kr.co.renrovan.app.MypageTab.NewsActivity;
import kr.co.renrovan.app.testing.AppTestRunner;
import kr.co.renrovan.app.testing.Screens;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** My page, owned domains: each screen is reached from the my-page menu and the domain list. */
@RunWith(AppTestRunner.class)
public class MyDomainsTest {
    /**
     * Set by login(), or by the test itself, before menu() and pick() are used, since both read
     * the tab's current screen through it.
     */
    private MyPageActivity my;

    private void login() {
        DotNameDemo4Activity main = Screens.start().get();
        Screens.login(main, "hong1234", "pass1234");
        my = Screens.tab(main, "mypage");
    }

    /** Presses a my-page menu button and returns the screen it opens. */
    private <T extends Activity> T menu(int button) {
        // Buttons are pressed on the first screen in MyPageActivity.history, and the screen then
        // current in the tab is returned. For a gated button pressed while logged out this is
        // null, as the last test expects.
        MyPageActivity.history.get(0).findViewById(button).performClick();
        Screens.idle();
        return Screens.current(my);
    }

    /** Taps the domain's row in the domain list and returns the screen it opens. */
    private <T extends Activity> T pick(MyPossDomainListActivity list, String domain) {
        // Each row view is built from the adapter for its position, so rows that are not laid out
        // on screen are searched too. The item click passes a null view, with the position as id.
        ListView view = list.findViewById(R.id.my_poss_domain_list);
        for (int i = 0; i < view.getCount(); i++) {
            if (Screens.texts(row(view, i)).contains(domain)) {
                view.performItemClick(null, i, i);
                Screens.idle();
                return Screens.current(my);
            }
        }
        // A missing domain fails with the texts the list does show.
        throw new AssertionError(domain + " not in " + Screens.texts(view));
    }

    private static View row(ListView view, int i) {
        return view.getAdapter().getView(i, null, view);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static boolean checked(Activity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Screens.idle();
    }

    private static void press(int button) {
        Screens.dialog().getButton(button).performClick();
        Screens.idle();
    }

    /**
     * Sets the third name server and its IP and applies them. Picking the domain again from the
     * same list shows both values read back.
     */
    @Test
    public void nameServersAreReadAndApplied() {
        login();
        MyPossDomainListActivity list = menu(R.id.nameserver_btn);
        Activity ns = pick(list, "myblog.kr");
        assertFalse(list.isDestroyed());   // the list stays alive under the domain's screen, for back
        assertEquals("ns1.dnshost.example", text(ns, R.id.ns_addr1));
        type(ns, R.id.ns_addr3, "ns3.tmypage.example");
        type(ns, R.id.ns_ip3, "198.51.100.53");
        click(ns, R.id.ns_apply_btn);
        assertEquals("myblog.kr의 네임서버가 변경되었습니다.", Screens.dialogMessage());

        ns = pick(list, "myblog.kr");
        assertEquals("ns3.tmypage.example", text(ns, R.id.ns_addr3));
        assertEquals("198.51.100.53", text(ns, R.id.ns_ip3));
    }

    /**
     * Turning forwarding on shows the notice. Title, address and flow mode are then applied and
     * read back.
     */
    @Test
    public void forwardingIsReadAndChanged() {
        login();
        MyPossDomainListActivity list = menu(R.id.forwording_btn);
        Activity fd = pick(list, "myblog.kr");
        assertFalse(checked(fd, R.id.fd_use_domain_chk));
        click(fd, R.id.fd_use_domain_chk);
        assertEquals(fd.getString(R.string.fd_alert_msg_chk), Screens.dialogMessage());
        type(fd, R.id.fd_title, "tmypage 블로그");
        type(fd, R.id.fd_addr, "http://blog.tmypage.example/");
        click(fd, R.id.fd_flow_btn);
        click(fd, R.id.fd_apply_btn);
        assertEquals("myblog.kr 포워딩이 설정되었습니다.", Screens.dialogMessage());

        fd = pick(list, "myblog.kr");
        assertTrue(checked(fd, R.id.fd_use_domain_chk));
        assertTrue(checked(fd, R.id.fd_flow_chk));
        assertEquals("tmypage 블로그", text(fd, R.id.fd_title));
        assertEquals("http://blog.tmypage.example/", text(fd, R.id.fd_addr));

        // off and on again: the fixed mode alone is chosen
        click(fd, R.id.fd_use_domain_chk);
        // Turning forwarding off asks for confirmation. Once confirmed, turning it on again resets
        // the mode to fixed even though flow had been saved.
        press(AlertDialog.BUTTON_POSITIVE);
        click(fd, R.id.fd_use_domain_chk);
        assertTrue(checked(fd, R.id.fd_fixed_chk));
        assertFalse(checked(fd, R.id.fd_flow_chk));

        // off again: confirmed, then the next read shows it off
        click(fd, R.id.fd_use_domain_chk);
        press(AlertDialog.BUTTON_POSITIVE);
        // Off is kept without pressing apply: after confirming and going back, the next read shows
        // it off.
        fd.onBackPressed();
        assertFalse(checked(pick(list, "myblog.kr"), R.id.fd_use_domain_chk));
    }

    @Test
    public void parkingIsReadAndChanged() {
        login();
        MyPossDomainListActivity list = menu(R.id.parking_btn);
        Activity pk = pick(list, "myblog.kr");
        assertFalse(checked(pk, R.id.pk_use_parking_chk));
        click(pk, R.id.pk_use_parking_chk);
        assertEquals(pk.getString(R.string.pk_alert_msg_chk), Screens.dialogMessage());
        // sale chosen, parking off and on again: construction alone is chosen
        click(pk, R.id.pk_sale_chk);
        click(pk, R.id.pk_use_parking_chk);
        press(AlertDialog.BUTTON_POSITIVE);
        click(pk, R.id.pk_use_parking_chk);
        assertTrue(checked(pk, R.id.pk_construct_chk));
        assertFalse(checked(pk, R.id.pk_sale_chk));
        type(pk, R.id.pk_title, "공사 중");
        // The content holds an ampersand and comes back unchanged, so it survives being sent and
        // stored.
        type(pk, R.id.pk_content, "곧 열립니다 & 기다려 주세요");
        click(pk, R.id.pk_apply_btn);
        assertEquals("myblog.kr 파킹이 설정되었습니다.", Screens.dialogMessage());

        pk = pick(list, "myblog.kr");
        assertTrue(checked(pk, R.id.pk_use_parking_chk));
        assertTrue(checked(pk, R.id.pk_construct_chk));
        assertEquals("공사 중", text(pk, R.id.pk_title));
        assertEquals("곧 열립니다 & 기다려 주세요", text(pk, R.id.pk_content));

        // As with forwarding, a confirmed off is saved without apply.
        click(pk, R.id.pk_use_parking_chk);
        press(AlertDialog.BUTTON_POSITIVE);
        pk.onBackPressed();
        assertFalse(checked(pick(list, "myblog.kr"), R.id.pk_use_parking_chk));
    }

    @Test
    public void renewAddsTheDomainToTheCart() throws Exception {
        login();
        MyPossDomainListActivity list = menu(R.id.renew_btn);
        ListView view = list.findViewById(R.id.my_poss_domain_list);
        // The renewal list shows each domain's expiry date as the second text in its row.
        assertTrue(Screens.texts(row(view, 0)).get(1).startsWith("만료일:"));
        pick(list, "gildong.com");
        assertEquals("gildong.com 도메인을 카트에 담으시겠습니까?", Screens.dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);

        FileManager cart = new FileManager(list, "cart_text.txt");
        cart.Ready("cartTag");
        // The cart file holds its items under _cartTag. The domain is the single entry, stored
        // with _Type 1, the type CartTest passes for a renewal.
        JSONArray items = cart.ReadJson().getJSONArray("_cartTag");
        cart.EndReady();
        assertEquals(1, items.length());
        JSONObject item = items.getJSONObject(0);
        assertEquals("gildong.com", item.getString("_Tag"));
        assertEquals("1", item.getString("_Type"));

        // Asking to renew the same domain again gets the already-in-cart message.
        pick(list, "gildong.com");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(list.getString(R.string.alert_cart_exist), Screens.dialogMessage());
    }

    @Test
    public void lockAndUnlockReachTheServer() {
        login();
        CheckBox box = lockBox("myblog.kr");
        assertFalse(box.isChecked());
        box.performClick();
        Screens.idle();
        // Going back closes the lock list, so lockBox opens it fresh and the box shows the state
        // read again rather than the last click.
        my.onBackPressed();
        box = lockBox("myblog.kr");
        assertTrue(box.isChecked());
        box.performClick();
        Screens.idle();
        my.onBackPressed();
        assertFalse(lockBox("myblog.kr").isChecked());
    }

    /** The domain's check box in the lock list, on a new visit of the list from the menu. */
    private CheckBox lockBox(String domain) {
        MyPossDomainListActivity list = menu(R.id.lock_btn);
        ListView view = list.findViewById(R.id.my_poss_domain_list);
        // Unlike pick(), this only searches rows laid out on screen, so the domain must be among
        // the visible rows.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (Screens.texts(view.getChildAt(i)).contains(domain)) {
                return view.getChildAt(i).findViewById(R.id.domain_lock_chk);
            }
        }
        throw new AssertionError(domain + " not in " + Screens.texts(view));
    }

    @Test
    public void recordsAreListedAddedChangedAndDeleted() {
        login();
        MyPossDomainListActivity list = menu(R.id.record_btn);
        Activity rc = pick(list, "hong-shop.co.kr");
        LinearLayout rows = rc.findViewById(R.id.record_layout);
        // Record rows are numbered from 1. The first has an empty host and the second www, and
        // both point at the same address.
        assertEquals(List.of("레코드 1", "", "203.0.113.20"), fields(rows.getChildAt(0)));
        assertEquals(List.of("레코드 2", "www", "203.0.113.20"), fields(rows.getChildAt(1)));
        int seeded = rows.getChildCount();

        // The new row goes after the seeded ones. Its first apply saves it, and the second apply,
        // after the data is changed, updates it in place, so reopening shows one extra row with
        // the later address.
        click(rc, R.id.rc_add_btn);
        View added = rows.getChildAt(seeded);
        ((EditText) added.findViewById(R.id.rc_host_edit)).setText("tmypage");
        ((EditText) added.findViewById(R.id.rc_data_edit)).setText("198.51.100.7");
        added.findViewById(R.id.rc_apply_btn).performClick();
        Screens.idle();
        ((EditText) added.findViewById(R.id.rc_data_edit)).setText("198.51.100.8");
        added.findViewById(R.id.rc_apply_btn).performClick();
        Screens.idle();

        rc.onBackPressed();
        rc = pick(list, "hong-shop.co.kr");
        rows = rc.findViewById(R.id.record_layout);
        assertEquals(seeded + 1, rows.getChildCount());
        View saved = rows.getChildAt(seeded);
        assertEquals(List.of("레코드 " + (seeded + 1), "tmypage", "198.51.100.8"), fields(saved));
        // Deleting removes the row from the screen at once and, on the next read, from the stored
        // records too.
        saved.findViewById(R.id.rc_delete_btn).performClick();
        Screens.idle();
        assertEquals(seeded, rows.getChildCount());

        rc.onBackPressed();
        rows = pick(list, "hong-shop.co.kr").findViewById(R.id.record_layout);
        assertEquals(seeded, rows.getChildCount());
    }

    /**
     * Returns the title, host and data of one record row, in that order.
     */
    private static List<String> fields(View row) {
        return List.of(((TextView) row.findViewById(R.id.rc_sub_title)).getText().toString(),
                ((TextView) row.findViewById(R.id.rc_host_edit)).getText().toString(),
                ((TextView) row.findViewById(R.id.rc_data_edit)).getText().toString());
    }

    /**
     * When logged out, every gated menu button shows the login-needed dialog instead of opening a
     * screen. Each press must raise a new dialog, so a dialog left over from the previous button
     * cannot pass the check. News opens without login.
     */
    @Test
    public void loggedOutUserMustLogInExceptForNews() {
        DotNameDemo4Activity main = Screens.start().get();
        my = Screens.tab(main, "mypage");
        int[] gated = {R.id.nameserver_btn, R.id.forwording_btn, R.id.parking_btn, R.id.renew_btn, R.id.lock_btn,
                R.id.record_btn, R.id.Caldoid_btn, R.id.point_btn, R.id.question_btn};
        for (int button : gated) {
            AlertDialog before = Screens.dialog();
            assertEquals(null, menu(button));
            assertTrue(Screens.dialog() != before);
            assertEquals(my.getString(R.string.alert_login_need), Screens.dialogMessage());
        }
        assertTrue(menu(R.id.news_btn) instanceof NewsActivity);
    }
}
