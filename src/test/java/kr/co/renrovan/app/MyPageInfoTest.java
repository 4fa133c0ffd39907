/*
 * These tests drive the my-page screens the way a user would. Each test starts the app, logs in if
 * asked, and switches to the my-page tab, whose activity is kept in `my`. Each menu step then
 * clicks a button on the first screen in `MyPageActivity.history` and takes whatever screen is now
 * in front of that tab. The tests cover the attendance calendar's stamps, the point totals and
 * lists, and the inquiry flow: writing, listing, paging past a failed load, opening, deleting and
 * refusing empty fields. A last test shows that the news list and articles open without a login.
 * `start` must run before `menu`, because `menu` reads `my`.
 */
package kr.co.renrovan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import kr.co.renrovan.app.MypageTab.MyPageActivity;
import kr.co.renrovan.app.MypageTab.NewsShowContent;
import kr.co.renrovan.app.MypageTab.QuestionListActivity;
import kr.co.renrovan.app.testing.AppTestRunner;
import kr.co.renrovan.app.testing.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;

/** My page: attendance calendar, points, inquiries, news, from the my-page menu. */
@RunWith(AppTestRunner.class)
public class MyPageInfoTest {
    /**
     * The tab activity set by `start`. `menu` and each `Screens.current` call find the front
     * screen through it, so it must not be read before `start` has run.
     */
    private MyPageActivity my;

    /**
     * With `login` true, the drawer login runs before the tab switch, so every my-page screen
     * opened afterwards sees the session.
     */
    private void start(boolean login) {
        DotNameDemo4Activity main = Screens.start().get();
        if (login) {
            Screens.login(main, "hong1234", "pass1234");
        }
        my = Screens.tab(main, "mypage");
    }

    /**
     * Clicks the button on `history.get(0)`, the menu page, even when another screen is on top, so
     * it can reopen a menu entry after going back. The caller's declared type picks `T` for the
     * returned front screen.
     */
    private <T extends Activity> T menu(int button) {
        MyPageActivity.history.get(0).findViewById(button).performClick();
        Screens.idle();
        return Screens.current(my);
    }

    private static List<String> texts(Activity a, int id) {
        return Screens.texts(a.findViewById(id));
    }

    /**
     * `button` is an `AlertDialog` button constant such as `BUTTON_POSITIVE`, pressed on whichever
     * dialog `Screens.dialog` returns.
     */
    private static void press(int button) {
        Screens.dialog().getButton(button).performClick();
        Screens.idle();
    }

    @Test
    public void calendarStampsTheServersDatesOfTheMonth() {
        start(true);
        GridView grid = menu(R.id.Caldoid_btn).findViewById(R.id.calendar);
        // hong1234's seeded days (today is stamped by the login as well)
        List<LocalDate> attended = new ArrayList<>();
        // Offsets in days back from today. Any offset whose date lands in a shown cell, including
        // leading cells from the previous month, must show a stamp, and every other cell must not.
        for (int back : new int[] {0, 1, 2, 4, 7, 33}) {
            attended.add(LocalDate.now().minusDays(back));
        }
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        // `getValue()` runs from 1 for Monday to 7 for Sunday, so `% 7` maps Sunday to 0 and steps
        // back to the Sunday on or before the first. For example, if the first is a Wednesday (3),
        // the walk begins three days earlier.
        LocalDate cell = first.minusDays(first.getDayOfWeek().getValue() % 7);
        // At least four weeks of cells, so the loop below checks a whole month rather than passing
        // on an empty grid.
        assertTrue(grid.getChildCount() >= 28);
        // `cell` advances one day per child, so child `i` is expected to show the date `i` days
        // after the starting Sunday.
        for (int i = 0; i < grid.getChildCount(); i++, cell = cell.plusDays(1)) {
            View day = grid.getChildAt(i);
            assertEquals(String.valueOf(cell.getDayOfMonth()),
                    ((TextView) day.findViewById(R.id.calendar_day_gridcell)).getText().toString());
            // The ISO date is the failure message, so a wrong stamp names its day.
            assertEquals(cell.toString(), attended.contains(cell),
                    day.findViewById(R.id.stamp_img).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void pointsScreenShowsEachListAndItsTotal() {
        start(true);
        Activity points = menu(R.id.point_btn);
        assertEquals("고객님의 비현금성 포인트는 7000원,", ((TextView) points.findViewById(R.id.point_total)).getText().toString());
        assertEquals("현금성 포인트는 15000원 보유하고 있습니다.", ((TextView) points.findViewById(R.id.cash_total)).getText().toString());
        assertTrue(texts(points, R.id.point_list).contains("출석 이벤트 적립"));
        assertTrue(texts(points, R.id.cash_list).contains("gildong.com 연장 결제"));
        assertTrue(texts(points, R.id.coupon_list).contains("신규 등록 할인 쿠폰"));
    }

    @Test
    public void inquiryIsWrittenListedPagedAndDeleted() {
        start(true);
        Activity qs = menu(R.id.question_btn);
        ((EditText) qs.findViewById(R.id.qs_title)).setText("tmypage 문의");
        ((EditText) qs.findViewById(R.id.qs_content)).setText("문의 내용입니다.");
        // Title and content are both filled, so the send passes the checks that
        // `emptyInquiryFieldsAreRefused` covers.
        qs.findViewById(R.id.qs_send).performClick();
        Screens.idle();
        assertEquals("문의가 등록되었습니다.", Screens.dialogMessage());

        qs.findViewById(R.id.qs_show_all).performClick();
        Screens.idle();
        QuestionListActivity all = Screens.current(my);
        ListView list = all.findViewById(R.id.question_list);
        int firstPage = list.getAdapter().getCount() - 1;
        // The first child holds the inquiry just sent.
        assertTrue(Screens.texts(list.getChildAt(0)).contains("tmypage 문의"));
        // a load-more that fails (the server's session has ended) leaves the next scroll asking for that page
        CookieManager cookies = CookieManager.getInstance();
        // The current session cookie is saved so it can be put back after the failed load.
        String host = all.getString(R.string.domain), session = cookies.getCookie(host);
        // With the session replaced, the first drag's load-more fails. After the cookie is
        // restored, the second drag must still add rows, which shows the failure did not skip that
        // page.
        cookies.setCookie(host, "SESSID=ended");
        drag(list);
        cookies.setCookie(host, session);
        drag(list);
        assertTrue(list.getAdapter().getCount() - 1 > firstPage);
        // Opens the top inquiry. The list must survive under it so that back returns to it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Screens.idle();
        assertFalse(all.isDestroyed());   // the list stays alive under the inquiry, for back
        all.onBackPressed();

        // Reopening the menu entry gives a question screen whose first detail row is the newest
        // inquiry.
        qs = menu(R.id.question_btn);
        assertEquals("tmypage 문의", ((TextView) qs.findViewById(R.id.qs_detail1)).getText().toString());
        longPress(qs.findViewById(R.id.qs_detail_layout1));
        // The first positive press confirms the delete prompt. The second closes the result
        // message.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("문의가 삭제되었습니다.", Screens.dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        // Reference equality: the front screen is still the same question screen.
        assertTrue(Screens.current(my) == qs);   // the long press opened no detail screen
        assertFalse(texts(qs, R.id.qs_detail_layout1).contains("tmypage 문의"));
    }

    /** Holds a finger on the view past the long-press time, then lifts it. */
    private static void longPress(View view) {
        // Both events share `t` as their down time, so the view reads them as one gesture lasting
        // 1000 ms. That is longer than Android's default 500 ms long-press timeout.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Runs the queued work for a second of clock time, so the view's pending long-press check
        // fires before the finger lifts.
        Screens.idleFor(1000);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        Screens.idle();
    }

    /** Drags the list upward with a finger, as a user scrolls to its end. */
    private static void drag(ListView list) {
        long t = SystemClock.uptimeMillis();
        // Starts horizontally centred, 5 px above the list's bottom edge.
        float x = list.getWidth() / 2f, y = list.getHeight() - 5;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 30 px each, 10 ms apart, carry the finger 300 px upward, which scrolls the
        // content toward its last row.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 300, 0));
        Screens.idle();
    }

    @Test
    public void emptyInquiryFieldsAreRefused() {
        start(true);
        Activity qs = menu(R.id.question_btn);
        // With both fields empty, the title message comes first, so the title is checked before
        // the content.
        qs.findViewById(R.id.qs_send).performClick();
        assertEquals(qs.getString(R.string.qs_dialog_title), Screens.dialogMessage());
        ((EditText) qs.findViewById(R.id.qs_title)).setText("제목만");
        qs.findViewById(R.id.qs_send).performClick();
        assertEquals(qs.getString(R.string.qs_dialog_content), Screens.dialogMessage());
    }

    @Test
    public void newsListAndArticleAreOpenToAll() {
        // No login, so the news list and article must load for anyone.
        start(false);
        Activity news = menu(R.id.news_btn);
        ListView list = news.findViewById(R.id.my_poss_domain_list);
        assertEquals("앱 업데이트", Screens.texts(list.getChildAt(0)).get(0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Screens.idle();
        NewsShowContent article = Screens.current(my);
        // The news list stays alive under the article.
        assertFalse(news.isDestroyed());
        assertEquals("앱 업데이트", ((TextView) article.findViewById(R.id.news_content_title)).getText().toString());
        assertTrue(((TextView) article.findViewById(R.id.news_content_content)).getText().toString()
                .contains("새 버전에서 관심 도메인을 관리할 수 있습니다."));
    }
}
