/*
 * Opens member information from the settings tab. It checks that a personal member's form loads,
 * validates, saves and reloads, and that a company member sees only the company part. The form
 * helpers are shared with SignUpTest.
 */
package kr.co.renrovan.app;

import static kr.co.renrovan.app.SignUpTest.checkMail;
import static kr.co.renrovan.app.SignUpTest.click;
import static kr.co.renrovan.app.SignUpTest.next;
import static kr.co.renrovan.app.SignUpTest.text;
import static kr.co.renrovan.app.SignUpTest.type;
import static org.junit.Assert.assertEquals;

import android.view.View;
import kr.co.renrovan.app.AsyncTasks.AsyncMemberModifiy;
import kr.co.renrovan.app.Modify.MemberUpdate;
import kr.co.renrovan.app.SettingTab.SettingActivity;
import kr.co.renrovan.app.testing.AppTestRunner;
import kr.co.renrovan.app.testing.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class MemberUpdateTest {

    /** Opens member information from the settings tab's button. */
    static MemberUpdate open(DotNameDemo4Activity main) {
        SettingActivity setting = Screens.tab(main, "setting");
        click(setting, R.id.member_update_activity);
        return next(setting, MemberUpdate.class);
    }

    @Test
    public void memberInfoLoadsChangesAndLoadsAgain() throws Exception {
        DotNameDemo4Activity main = Screens.start().get();
        // an account of this test's own, made by the app's sign-up task
        new AsyncMemberModifiy("tupdate1", "tupd1234", "최수정", "Sujeong Choi", "tupdate1@mail.example", "02", "333",
                "4444", "", "04524", "서울특별시 중구 세종대로 110", "1층", "110, Sejong-daero, Jung-gu, Seoul", "1F", "1", "0",
                main).execute();
        // Makes a test-only account first with the app's own task, so the password change below
        // does not touch the members that other tests log in as.
        Screens.idle();
        Screens.login(main, "tupdate1", "tupd1234");
        MemberUpdate form = open(main);
        assertEquals(View.VISIBLE, form.findViewById(R.id.member_info).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.company_info).getVisibility());
        assertEquals("tupdate1", text(form, R.id.member_id));
        assertEquals("Sujeong Choi", text(form, R.id.member_eng_name));
        assertEquals("1층", text(form, R.id.member_kraddr2));

        type(form, R.id.member_eng_name, "Sue Choi");
        type(form, R.id.member_kraddr2, "7층");
        type(form, R.id.member_modify_mobile, "010");
        type(form, R.id.member_modify_mobile2, "5555");
        type(form, R.id.member_modify_mobile3, "6666");
        type(form, R.id.old_pw, "tupd1234");
        type(form, R.id.new_pw, "tupd5678");
        click(form, R.id.member_join_modify);
        // The checks run in this order: the new password must match its confirmation, then the
        // e-mail must be verified.
        assertEquals("비밀번호가 일치하지 않습니다.", Screens.toast());
        type(form, R.id.new_pwcheck, "tupd5678");
        click(form, R.id.member_join_modify);
        assertEquals("이메일주소 인증을 하여주십시요", Screens.toast());
        checkMail(form, R.id.member_modify_email, R.id.member_modify_email_check, "tupdate1@mail.example");
        // Editing the address after verifying it brings back the verification message. Restoring
        // the verified address is accepted again without another check.
        type(form, R.id.member_modify_email, "tupdate9@mail.example");
        click(form, R.id.member_join_modify);
        assertEquals("이메일주소 인증을 하여주십시요", Screens.toast());
        type(form, R.id.member_modify_email, "tupdate1@mail.example");
        click(form, R.id.member_join_modify);
        assertEquals("회원정보가 수정되었습니다.", Screens.dialogMessage());

        // Reopening the form shows the saved English name, second address line and middle mobile
        // part.
        MemberUpdate again = open(main);
        assertEquals("Sue Choi", text(again, R.id.member_eng_name));
        assertEquals("7층", text(again, R.id.member_kraddr2));
        assertEquals("5555", text(again, R.id.member_modify_mobile2));

        // After saving, login works with the new password, and the drawer then shows the user.
        click(main, R.id.logout_btn);
        Screens.login(main, "tupdate1", "tupd5678");
        assertEquals("로그인 사용자 tupdate1", text(main, R.id.logout_text));
    }

    /**
     * A company member's form shows the registration number and English company name in the
     * company part while the member part stays hidden.
     */
    @Test
    public void companyMemberSeesOnlyCompanyPart() {
        DotNameDemo4Activity main = Screens.start().get();
        Screens.login(main, "hanbit01", "corp2024");
        MemberUpdate form = open(main);
        assertEquals(View.GONE, form.findViewById(R.id.member_info).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.company_info).getVisibility());
        assertEquals("123-45-67890", text(form, R.id.crop_num));
        assertEquals("Hanbit Trading Co., Ltd.", text(form, R.id.eng_corp));
    }
}
