/*
 * Opens the discount screen from the cart and wish lists and checks what it shows and what it
 * writes back to the list's total row. Each test logs a member in, puts a checked item in a list
 * and presses 할인 적용. It then works the coupon list or the point tab, presses apply or cancel, and
 * reads the total row again. The list helpers come from CartTest.
 */
package kr.co.renrovan.app;

import static kr.co.renrovan.app.CartTest.addToCart;
import static kr.co.renrovan.app.CartTest.button;
import static kr.co.renrovan.app.CartTest.cartList;
import static kr.co.renrovan.app.CartTest.check;
import static kr.co.renrovan.app.CartTest.total;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import java.util.List;
import kr.co.renrovan.app.PayPoint.Coupon_pointLayout;
import kr.co.renrovan.app.PayPoint.Point_CustomDialog;
import kr.co.renrovan.app.testing.AppTestRunner;
import kr.co.renrovan.app.testing.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class DiscountTest {

    /** Logs hong1234 in with one checked cart item and returns the cart list. */
    static ListView cartWithCheckedItem(String tag) throws Exception {
        // Logs in before the item is written, and checked=true is passed, so 할인 적용 does not stop
        // at the login or no-selection message that CartTest shows.
        DotNameDemo4Activity main = Screens.start().get();
        Screens.login(main, "hong1234", "pass1234");
        addToCart(main, true, 0, tag);
        return cartList(main);
    }

    /** Presses 할인 적용 under the list and returns the discount screen shown in the tab. */
    static Activity discount(ListView list) {
        button(list, "할인 적용");
        // The list's context is the tab's ActivityGroup, and the discount screen is read back as
        // that group's current screen.
        return Screens.current((ActivityGroup) list.getContext());
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Shows the point tab, types the amount into the point (or cash) field and presses a button. */
    static void points(Activity screen, boolean cash, String amount, int button) {
        ((TabHost) screen.findViewById(R.id.select_tab_host)).setCurrentTab(1);
        // Tab 1 holds the point fields. When cash is set, cash_button is pressed first and the
        // amount goes into cash_edit instead of point_edit.
        if (cash) {
            screen.findViewById(R.id.cash_button).performClick();
        }
        ((EditText) screen.findViewById(cash ? R.id.cash_edit : R.id.point_edit)).setText(amount);
        screen.findViewById(button).performClick();
        Screens.idle();
    }

    /**
     * hong1234 holds 7000 non-cash and 15000 cash points. Non-cash use is capped at 20% of the
     * 16500원 order, which is 3300원, so typing 5000 is refused with a toast and the field is
     * cleared.
     */
    @Test
    public void cartDiscountShowsServerCouponsAndBalancesAndAppliesPoints() throws Exception {
        ListView list = cartWithCheckedItem("tcartdcp.com");
        Activity screen = discount(list);
        assertTrue(screen instanceof Coupon_pointLayout);
        List<String> coupons = Screens.texts(screen.findViewById(R.id.coupon_select_list));
        assertTrue(coupons.containsAll(List.of("신규 등록 할인 쿠폰", "연장 할인 쿠폰", "com 도메인 할인 쿠폰")));
        assertEquals("쿠폰 (보유쿠폰 : " + coupons.size() + "장)", text(screen, R.id.coupon_count));
        assertEquals("(보유 포인트 : 7000원)", text(screen, R.id.point_total_text));
        assertEquals("가용 포인트 : 3300원", text(screen, R.id.point_use_text));
        assertEquals("(보유 포인트 : 15000원)", text(screen, R.id.cash_total_text));
        // 폭이 0인 (가중치) 탭도 탭 이미지 높이를 받는다
        assertEquals(48, ((TabHost) screen.findViewById(R.id.select_tab_host)).getTabWidget().getChildAt(0).getLayoutParams().height);

        // 가용 포인트(결제금액의 20%)를 넘는 금액은 입력되지 않는다
        ((EditText) screen.findViewById(R.id.point_edit)).setText("5000");
        assertEquals("", text(screen, R.id.point_edit));
        assertEquals("사용할수 있는 가용 포인트를 확인해주십시요", Screens.toast());

        screen.findViewById(R.id.point_alram).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof Point_CustomDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.point_check_btn).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Applying 3000 keeps the order at 16500원 and adds the point line to the total row.
        // Reopening the screen and cancelling leaves that line as it was and returns to the list.
        points(screen, false, "3000", R.id.point_result);
        assertTrue(total(list).containsAll(List.of("16500원", "비현금성 포인트 : 3000원")));

        // 취소하면 합계 행은 그대로
        points(discount(list), false, "1000", R.id.point_cancle);
        assertTrue(total(list).contains("비현금성 포인트 : 3000원"));
        assertTrue(list.isShown());
    }

    @Test
    public void cartDiscountAppliesACoupon() throws Exception {
        ListView list = cartWithCheckedItem("tcartdcc.com");
        assertTrue(total(list).contains("할인 없음"));
        Activity screen = discount(list);
        ListView coupons = (ListView) screen.findViewById(R.id.coupon_select_list);
        check(coupons, "com 도메인 할인 쿠폰");
        assertEquals("적용된 쿠폰 : com 도메인 할인 쿠폰외 0개", text(screen, R.id.use_coupon));
        screen.findViewById(R.id.coupon_result).performClick();
        Screens.idle();
        assertTrue(total(list).contains("com 도메인 할인 쿠폰외 0개"));
    }

    /**
     * Checking the com coupon twice turns it on and then off. The label and the stored coupon_id
     * then keep only the new-registration coupon.
     */
    @Test
    public void uncheckingACouponKeepsTheOtherCheckedOne() throws Exception {
        DotNameDemo4Activity main = Screens.start().get();
        Screens.login(main, "park0001", "green777");
        addToCart(main, true, 0, "tcartdcu.com");
        ListView list = cartList(main);
        Activity screen = discount(list);
        ListView coupons = (ListView) screen.findViewById(R.id.coupon_select_list);
        // 쿠폰 번호 1203, 203: 203을 해제해도 1203은 남는다
        check(coupons, "신규 등록 할인 쿠폰");
        check(coupons, "com 도메인 할인 쿠폰");
        check(coupons, "com 도메인 할인 쿠폰");
        assertEquals("적용된 쿠폰 : 신규 등록 할인 쿠폰외 0개", text(screen, R.id.use_coupon));
        assertEquals("1203.", PreferenceManager.getDefaultSharedPreferences(main).getString("coupon_id", null));
        screen.findViewById(R.id.coupon_result).performClick();
        Screens.idle();
        assertTrue(total(list).contains("신규 등록 할인 쿠폰외 0개"));
    }

    /**
     * The same screen opened from the wish list takes the cash path. Cash may be used up to the
     * full 15000원 balance, and applying 5000 returns to the wish list with the cash line in its
     * 22000원 total.
     */
    @Test
    public void wishDiscountReturnsToTheWishTab() {
        DotNameDemo4Activity main = Screens.start().get();
        Screens.login(main, "hong1234", "pass1234");
        WishTest.addWish(main, "tcartwdc", "co.kr");
        ListView list = WishTest.wishList(main);
        check(list, "tcartwdc.co.kr");
        Activity screen = discount(list);
        assertEquals("(보유 포인트 : 15000원)", text(screen, R.id.cash_total_text));
        assertEquals("가용 포인트 : 15000원", text(screen, R.id.cash_use_text));
        points(screen, true, "5000", R.id.point_result);
        assertTrue(list.isShown());
        assertTrue(total(list).containsAll(List.of("22000원", "현금성 포인트 : 5000원")));
    }

    /**
     * Balances are read per member. After hong1234 cancels and logs out and park0001 logs in, the
     * same list's discount screen shows 0원 for both kinds of points.
     */
    @Test
    public void aMemberWithoutPointsOrCashSeesZeroAfterAMemberWithBoth() throws Exception {
        DotNameDemo4Activity main = Screens.start().get();
        Screens.login(main, "hong1234", "pass1234");
        addToCart(main, true, 0, "tcartdcz.com");
        ListView list = cartList(main);
        Activity screen = discount(list);
        assertEquals("(보유 포인트 : 15000원)", text(screen, R.id.cash_total_text));
        points(screen, false, "", R.id.point_cancle);

        main.findViewById(R.id.logout_btn).performClick();
        Screens.idle();
        Screens.login(main, "park0001", "green777");
        screen = discount(list);
        assertEquals("(보유 포인트 : 0원)", text(screen, R.id.point_total_text));
        assertEquals("(보유 포인트 : 0원)", text(screen, R.id.cash_total_text));
    }
}
