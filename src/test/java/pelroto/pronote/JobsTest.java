package pelroto.pronote;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import bullyfox.sangeeth.testube.managers.AppSettings;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The jobs of ../shared/JOBS.md, started as their user starts them, against the notes server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    static final String TODAY = new SimpleDateFormat("d E, MMMM yy").format(new Date());
    ActivityController<MainActivity> controller;
    MainActivity main;

    @BeforeClass
    public static void startNotesServer() throws Exception {
        ClassLoader.getSystemClassLoader().loadClass("NotesServer").getMethod("main", String[].class)
                .invoke(null, (Object) new String[]{"8080"});
    }

    void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /** Taps sign_in_button and answers the account chooser; null email: the chooser was cancelled. */
    void signIn(String name, String email) {
        main.findViewById(R.id.sign_in_button).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        Intent answer = email == null ? null : new Intent().putExtra("displayName", name).putExtra("email", email);
        shadowOf(main).receiveResult(chooser, email == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
    }

    void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; !done.call(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
        }
    }

    int icon(int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    void waitForIcon(int drawable) throws Exception {
        waitFor(() -> icon(R.id.hashtags) == drawable);
    }

    void idleFor(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    void write(String title, String note) {
        main.heading.setText(title);
        main.body.setText(note);
    }

    void tapCloud(String title, String note) {
        write(title, note);
        main.findViewById(R.id.hashtags).performClick();
    }

    void upload(String title, String note, int outcome) throws Exception {
        tapCloud(title, note);
        waitForIcon(outcome);
    }

    /** Taps notes, starts what it asks for and waits for CloudNotes' list. */
    CloudNotes openNotes() throws Exception {
        main.findViewById(R.id.notes).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CloudNotes.class.getName(), started.getComponent().getClassName());
        CloudNotes cloud = Robolectric.buildActivity(CloudNotes.class, started).setup().get();
        assertEquals("Refreshing Notes", shadowOf(cloud.progress).getTitle());
        waitFor(() -> cloud.notelist.getAdapter() != null);
        return cloud;
    }

    String listed(CloudNotes cloud) {
        ListAdapter rows = cloud.notelist.getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, cloud.notelist);
            out.append(((TextView) row.findViewById(R.id.heading)).getText()).append(':')
                    .append(((TextView) row.findViewById(R.id.body)).getText()).append(' ');
        }
        return out.toString().trim();
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    String pressAndFollow(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity().getDataString();
    }

    @Test
    public void job1_openShowsSignInSheetAndIngorePrompts() {
        launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.signinsheet).getVisibility());
        assertEquals("Sign in", text(R.id.sign_in_button));
        assertEquals("market://details?id=pelroto.pronote", pressAndFollow(latestDialog()));
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        launch(); // second start: 2 is prime, so the rate prompt follows the update prompt
        assertEquals(3, ShadowAlertDialog.getShownDialogs().size());
        assertTrue(shadowOf(latestDialog()).getMessage().toString().startsWith("If you found"));
    }

    @Test
    public void job2_signInHidesSheetPostsUserAndShowsToday() throws Exception {
        launch();
        signIn("Ann", "ann@example.com");
        assertEquals(View.GONE, main.findViewById(R.id.signinsheet).getVisibility());
        assertEquals("Ann succesfully signed in to ProNote", ShadowToast.getTextOfLatestToast());
        assertEquals(TODAY, text(R.id.date));
        assertEquals("ann@example.com", new AppSettings(main).retriveSettings("EMAIL"));
        waitForIcon(R.drawable.sync);
        idleFor(2);
        assertEquals(R.drawable.cloud_beginupload, icon(R.id.hashtags));
    }

    @Test
    public void job3_staysSignedInAtNextStart() {
        launch();
        signIn("Ann", "ann@example.com");
        launch();
        assertEquals(View.GONE, main.findViewById(R.id.signinsheet).getVisibility());
        assertEquals(TODAY, text(R.id.date));
    }

    @Test
    public void job4_uploadStoresNote() throws Exception {
        launch();
        signIn("Bo", "bo@example.com");
        tapCloud("Groceries", "milk");
        assertEquals(R.drawable.cloud_onupload, icon(R.id.hashtags));
        waitForIcon(R.drawable.cloud_succesupload);
        idleFor(3);
        assertEquals(R.drawable.cloud_beginupload, icon(R.id.hashtags));
        assertEquals("Groceries:milk", listed(openNotes()));
    }

    @Test
    public void job5to7_newFileClearAndLock() {
        launch();
        signIn("Cy", "cy@example.com");
        main.date.setText("old");
        write("Title", "Text");
        main.findViewById(R.id.clear).performClick();
        assertEquals("Title", text(R.id.heading));
        assertEquals("", text(R.id.body));
        main.findViewById(R.id.new_file).performClick();
        assertEquals(TODAY, text(R.id.date));
        assertEquals("", text(R.id.heading));
        main.findViewById(R.id.secure).performClick();
        assertEquals("Feature on development. Will be available on next update", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job8_menuShowsRateSuggestAndWhatsAppPrompts() {
        launch();
        signIn("Di", "di@example.com");
        main.findViewById(R.id.sort).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener pick = shadowOf(menu).getOnMenuItemClickListener();
        pick.onMenuItemClick(menu.getMenu().findItem(R.id.rate));
        assertTrue(shadowOf(latestDialog()).getMessage().toString().startsWith("Thanks for your rating"));
        assertEquals("market://details?id=pelroto.pronote", pressAndFollow(latestDialog()));
        pick.onMenuItemClick(menu.getMenu().findItem(R.id.suggest));
        ((android.widget.EditText) shadowOf(latestDialog()).getView()).setText("dark mode");
        assertEquals("https://wa.me/915550100000?text=dark%20mode", pressAndFollow(latestDialog()));
        pick.onMenuItemClick(menu.getMenu().findItem(R.id.whatsapp));
        assertEquals("https://wa.me/915550100000", pressAndFollow(latestDialog()));
    }

    @Test
    public void job9_listsOnlyOwnCloudNotes() throws Exception {
        launch();
        signIn("Other", "other@example.com");
        upload("Not Eve's", "x", R.drawable.cloud_succesupload);
        signIn("Eve", "eve@example.com");
        upload("One", "first", R.drawable.cloud_succesupload);
        upload("Two", "second", R.drawable.cloud_succesupload);
        CloudNotes cloud = openNotes();
        assertEquals("One:first Two:second", listed(cloud));
        cloud.BASE_URL = "http://localhost:8080/deleteNote.php?"; // answers "failed", not a list
        cloud.refreshNotes();
        waitFor(() -> !cloud.progress.isShowing());
        assertEquals("Something went wrong", shadowOf(latestDialog()).getTitle());
    }

    @Test
    public void job10_deleteRemovesNoteAndRefreshes() throws Exception {
        launch();
        signIn("Fay", "fay@example.com");
        upload("Keep", "a", R.drawable.cloud_succesupload);
        upload("Drop", "b", R.drawable.cloud_succesupload);
        CloudNotes cloud = openNotes();
        ListAdapter before = cloud.notelist.getAdapter();
        before.getView(1, null, cloud.notelist).findViewById(R.id.delete).performClick();
        waitFor(() -> cloud.notelist.getAdapter() != before);
        assertEquals("Keep:a", listed(cloud));
    }

    @Test
    public void job11_openCloudNoteShowsItsDateTitleAndText() throws Exception {
        launch();
        signIn("Gus", "gus@example.com");
        upload("Trip", "pack", R.drawable.cloud_succesupload);
        main.findViewById(R.id.new_file).performClick();
        main.date.setText("");
        CloudNotes cloud = openNotes();
        cloud.notelist.getAdapter().getView(0, null, cloud.notelist).findViewById(R.id.note_sheet).performClick();
        assertTrue(cloud.isFinishing());
        controller.pause().resume();
        assertEquals(TODAY, text(R.id.date)); // stored as "yyyy-MM-dd HH:mm:ss"
        assertEquals("Trip", text(R.id.heading));
        assertEquals("pack", text(R.id.body));
    }

    @Test
    public void uploadRefusesEmptyTitleOrNoteAndSendsNothing() throws Exception {
        launch();
        signIn("Hal", "hal@example.com");
        waitForIcon(R.drawable.sync);
        tapCloud("", "text");
        assertEquals("Provide A Title For Your Note", ShadowToast.getTextOfLatestToast());
        tapCloud("Title", "");
        assertEquals("Write Some Note To Solve", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.sync, icon(R.id.hashtags));
        assertEquals("", listed(openNotes()));
    }

    @Test
    public void unreachableServerShowsFailedUpload() throws Exception {
        launch();
        main.BASE_URL = "http://localhost:9/";
        signIn("Ida", "ida@example.com");
        waitForIcon(R.drawable.cloud_failedupload);
        idleFor(2);
        upload("Title", "text", R.drawable.cloud_failedupload);
    }

    @Test
    public void cancelledSignInLeavesSheetShowing() {
        launch();
        signIn(null, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.signinsheet).getVisibility());
        assertEquals("NULL", new AppSettings(main).retriveSettings("EMAIL"));
    }
}
