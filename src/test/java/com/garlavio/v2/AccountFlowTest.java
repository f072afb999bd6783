/*
 * Drives the account screens under Robolectric against the ApiServer from Ui.server(): first-run
 * theme choice and tutorial, registration and its checks, login, the legal links and the hub
 * buttons. The register helper fills and submits the form, and other tests build on it; the login
 * test signs in with the secret1 password it sets. Login state lives in MyApp's stored isLoginApp
 * flag and authToken string, which tests set or clear to put HomeActivityNew on the logged-in or
 * first-run path.
 */
package com.garlavio.v2;

import static com.garlavio.v2.Ui.click;
import static com.garlavio.v2.Ui.next;
import static com.garlavio.v2.Ui.start;
import static com.garlavio.v2.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.garlavio.v2.application.MyApp;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = Ui.server();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Fills the register form (the yes/no prompt answered) and submits it. */
    private static RegisterActivity register(String name, String email, String phone) {
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        // The spinner is set to position 2 because position 1 is the one the form refuses with
        // Select studying for.
        type(register, R.id.edt_name, name);
        ((Spinner) register.findViewById(R.id.spinner_study_for)).setSelection(2);
        type(register, R.id.edt_city, "Pune");
        type(register, R.id.edt_phone, phone);
        type(register, R.id.edt_mail, email);
        // The login test later signs in with this password, so the two must change together.
        type(register, R.id.edt_password, "secret1");
        type(register, R.id.edt_confirm_password, "secret1");
        click(register, R.id.btn_yes);
        click(register, R.id.btn_register);
        return register;
    }

    @Test
    public void firstRunGoesThroughThemeAndTutorialToLoginInTheChosenTheme() {
        HomeActivityNew home = start(HomeActivityNew.class, new Intent());
        // Without a login, the hub finishes at once and hands over to the theme screen.
        assertTrue(home.isFinishing());
        ChangeThemeActivity theme = next(home, ChangeThemeActivity.class);
        assertTrue(((CheckBox) theme.findViewById(R.id.check_app)).isChecked());

        ((CheckBox) theme.findViewById(R.id.check_dark)).setChecked(true);
        // Checking dark unchecks the app-theme box, so the two choices exclude each other.
        assertFalse(((CheckBox) theme.findViewById(R.id.check_app)).isChecked());
        click(theme, R.id.btn_submit);
        TutorialActivity tutorial = next(theme, TutorialActivity.class);
        TypedValue light = new TypedValue();
        tutorial.getTheme().resolveAttribute(R.attr.isLightTheme, light, true);
        // isLightTheme resolving to 0 means false, so the tutorial was created with the dark theme
        // picked above.
        assertEquals(0, light.data);

        ViewPager pager = tutorial.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        WormDotsIndicator dots = tutorial.findViewById(R.id.worm_dots_indicator);
        ViewGroup dotRow = (ViewGroup) dots.getChildAt(0);
        View worm = dots.getChildAt(1);
        assertEquals(4, dotRow.getChildCount());
        // Jumps to the last page without animation; the idle loop lets the indicator's worm finish
        // moving before its position is read.
        pager.setCurrentItem(3, false);
        for (int i = 0; i < 20; i++) Ui.idle();
        // The worm must sit on the fourth dot, whose x is the dot row's offset plus the dot's own
        // x, within 1 px.
        assertEquals(dotRow.getX() + dotRow.getChildAt(3).getX(), worm.getX(), 1f);

        click(tutorial, R.id.btn_begin);
        next(tutorial, LoginActivity.class);
    }

    @Test
    public void registeringWelcomesTheUserAndOpensTheHub() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.btn_register);
        RegisterActivity form = next(login, RegisterActivity.class);
        click(form, R.id.btn_yes);
        click(form, R.id.btn_register);
        assertEquals("Enter Name", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edt_name, "Asha");
        Spinner studyFor = form.findViewById(R.id.spinner_study_for);
        studyFor.setSelection(1);
        click(form, R.id.btn_register);
        // With an empty form the name fails first; position 1 is then refused while position 0
        // passes on to the city check, so the checks run name, study-for, city.
        assertEquals("Select studying for", ShadowToast.getTextOfLatestToast());
        studyFor.setSelection(0);
        click(form, R.id.btn_register);
        assertEquals("Enter city", ShadowToast.getTextOfLatestToast());

        RegisterActivity register = register("Asha", "asha@example.com", "9876543210");
        WelcomeActivity welcome = next(register, WelcomeActivity.class);
        assertEquals("Welcome, Asha!", ((TextView) welcome.findViewById(R.id.txt_title)).getText().toString());
        // A successful registration also logs in: the flag is set, a token is stored and the saved
        // user's email matches.
        assertTrue(MyApp.getStatus("isLoginApp"));
        assertFalse(MyApp.getSharedPrefString("authToken").isEmpty());
        assertEquals("asha@example.com", MyApp.getApplication().readUser().getEmail());
        click(welcome, R.id.btn_continue);
        HomeActivityNew home = next(welcome, HomeActivityNew.class);
        // Now logged in, the hub stays open instead of finishing as it did on a first run.
        assertFalse(home.isFinishing());

        register("Asha Two", "asha@example.com", "9876500000");
        // A second account with the same email is refused, and the message is shown in a popup.
        assertEquals("This email is already registered.", Ui.popupMessage());

        HomeActivityNew again = start(HomeActivityNew.class, new Intent());
        assertFalse(again.isFinishing());
        assertTrue(again.findViewById(R.id.btn_theme).isShown());
    }

    @Test
    public void loginOnAFreshInstallReachesTheHubAndAWrongPasswordIsRefused() {
        RegisterActivity register = register("Ravi", "ravi@example.com", "9123456780");
        // The flag may be set after register returns, so the test waits for it before resetting
        // it.
        Ui.until(() -> MyApp.getStatus("isLoginApp"));
        // the welcome screen that registering opened is not the one the login should open
        shadowOf(register).getNextStartedActivity();
        // Clearing the flag and the token makes the app look like a fresh install before logging
        // in.
        MyApp.setStatus("isLoginApp", false);
        MyApp.setSharedPrefString("authToken", "");

        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.edt_login, "ravi@example.com");
        type(login, R.id.edt_password, "wrong");
        click(login, R.id.btn_login);
        assertEquals("Wrong email, phone number or password.", Ui.popupMessage());
        assertFalse(MyApp.getStatus("isLoginApp"));

        type(login, R.id.edt_password, "secret1");
        click(login, R.id.btn_login);
        next(login, HomeActivityNew.class);
        assertTrue(MyApp.getStatus("isLoginApp"));
        // Only the correct password sets the flag and stores a non-empty token; the refused
        // attempt left the flag unset.
        assertNotEquals("", MyApp.getSharedPrefString("authToken"));
    }

    @Test
    public void privacyAndTermsLinksOpenTheirPages() {
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        TextView links = register.findViewById(R.id.txt_privacy_policy);
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        // The policy text carries exactly two links, privacy first and terms second, matching the
        // titles array.
        assertEquals(2, spans.length);
        String[] titles = {"Privacy Policy", "Terms of Service"};
        for (int i = 0; i < 2; i++) {
            spans[i].onClick(links);
            PrivacyPolicyActivity page = next(register, PrivacyPolicyActivity.class);
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.txt_title)).getText().toString());
            // Both links open the same activity; the title and body tell which page it shows.
            assertEquals(page.getString(i == 0 ? R.string.privacy_policy_text : R.string.terms_of_service_text),
                    ((TextView) page.findViewById(R.id.txt_content)).getText().toString());
        }
    }

    @Test
    public void hubButtonsOpenTheScreensNothingElseStarts() {
        // Setting the flag keeps the hub open rather than sending it to the first-run theme
        // screen.
        MyApp.setStatus("isLoginApp", true);
        HomeActivityNew home = start(HomeActivityNew.class, new Intent());
        // Both course buttons open AllCoursesActivity; only the isMyCourses extra tells them
        // apart.
        Object[][] buttons = {{R.id.btn_all_courses, AllCoursesActivity.class}, {R.id.btn_my_courses, AllCoursesActivity.class},
                {R.id.btn_calendar, CalendarActivityNew.class}, {R.id.btn_daily_tasks, DailyTaskActivity.class},
                {R.id.btn_tracking_chart, TrackingChartActivity.class}, {R.id.btn_audio_club, AudioBookClubActivity.class},
                {R.id.btn_donate, MissionMeraHaqActivity.class}, {R.id.btn_profile, ProfileActivity.class},
                {R.id.btn_settings, SettingsActivity.class}, {R.id.btn_theme, ChangeThemeActivity.class},
                {R.id.btn_faq, FAQActivity.class}, {R.id.btn_contact_us, ContactUsActivity.class}};
        for (Object[] button : buttons) {
            click(home, (Integer) button[0]);
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own intent.
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) button[1]).getName(), intent.getComponent().getClassName());
            assertEquals(button[0].equals(R.id.btn_my_courses), intent.getBooleanExtra("isMyCourses", false));
            // No hub button marks its screen as a first run.
            assertFalse(intent.getBooleanExtra("firstTime", false));
        }
    }
}
