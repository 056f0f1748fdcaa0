package com.norrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norrenix.activities.ContactDetailActivty;
import com.norrenix.activities.InviteContactsActivity;
import com.norrenix.activities.LinphoneActivity;
import com.norrenix.fragments.ContactsListFragment;
import com.norrenix.messaging.GroupChatService;
import com.norrenix.models.CountryCode;
import com.norrenix.models.PhonebookContact;
import com.norrenix.models.ProfileItem;
import com.norrenix.network.Api;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import backend.BackendStandIn;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The Contacts tab, contact upload, invitations and the contact detail, over a phonebook put in by the host. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /** The host's phonebook: the contacts provider (phones, e-mails, number look-up, photo thumbnails). */
    public static class Phonebook extends ContentProvider {
        /**
         * Rows are answered in the order they were added, so any sorting the tests see comes from
         * the app, not from this provider.
         */
        final List<Object[]> rows = new ArrayList<>(); // contact id, name, number, photo file or null

        /**
         * No check for repeated ids: a repeated id yields a second row, and openFile serves the
         * first matching row that has a photo.
         */
        void add(long id, String name, String number, File photo) {
            rows.add(new Object[]{id, name, number, photo});
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The first path segment picks the answer: "data/emails" gets an empty cursor,
            // "phone_lookup/<number>" gets only the matching rows, and every other path gets all
            // rows.
            List<String> path = uri.getPathSegments();
            String[] all = {Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_THUMBNAIL_URI, Email.DATA4};
            // With a caller projection, RowBuilder.add(column, value) skips any column not in it,
            // and requested columns never set here (such as Email.DATA4) read as null.
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : all);
            if (path.get(0).equals("data") && path.get(1).equals("emails")) return cursor; // nobody has one
            for (Object[] row : rows) {
                // PhoneNumberUtils.compare is used instead of equals, so differently formatted
                // forms of the same number still match the looked-up one.
                if (path.get(0).equals("phone_lookup") && !PhoneNumberUtils.compare((String) row[2], path.get(1))) continue;
                String photo = row[3] == null ? null : ContactsContract.Contacts.CONTENT_URI + "/" + row[0] + "/photo";
                MatrixCursor.RowBuilder out = cursor.newRow();
                out.add(Phone._ID, row[0]).add(Phone.CONTACT_ID, row[0]).add(Phone.DISPLAY_NAME, row[1])
                        .add(Phone.NUMBER, row[2]).add(Phone.PHOTO_THUMBNAIL_URI, photo);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Only rows with a photo qualify. A request for contact 3 opens the PNG read-only,
            // while one for contact 5 falls through to FileNotFoundException.
            for (Object[] row : rows)
                if (row[3] != null && uri.getPathSegments().get(1).equals(row[0].toString()))
                    return ParcelFileDescriptor.open((File) row[3], ParcelFileDescriptor.MODE_READ_ONLY);
            throw new FileNotFoundException(uri.toString());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts through the resolver fail, so the detail test adds Marko's row straight into
            // the list instead.
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private BackendStandIn backend;
    private Phonebook phonebook;
    private String friendNumber;
    /**
     * Set by launch, or directly by the test that builds its own invite screen; the tests run and
     * query the current screen through it.
     */
    private AppHost host;

    /** A friend registered with the stand-in (e-mail and trial number); this device's user signed in (Serbia); the phonebook. */
    @Before
    public void logIn() throws Exception {
        backend = BackendStandIn.start(0);
        AppHost.logIn(backend, "me@example.com", "02:00:00:00:00:01", "Mira");
        assertNotNull(AppHost.register("friend@example.com", "02:00:00:00:00:02"));
        friendNumber = AppHost.trial("02:00:00:00:00:02");
        App app = App.getApp();
        Context context = RuntimeEnvironment.getApplication();
        // The country look-up answers through a callback into this array; after await, slot 0
        // holds the CountryCode that becomes the app's home country.
        Object[] country = new Object[2]; // the home country, as the first start stored it
        Api.getInstance().getCountryCodeByImsi(null, AppTest.<CountryCode>into(country));
        app.setMyCountyCode((CountryCode) AppTest.await(country)[0]);

        // A 64×64 PNG in the cache directory becomes Bojan's photo; it only has to decode as an
        // image.
        File photo = new File(context.getCacheDir(), "bojan.png");
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().setColor(Color.RED);
        image.getGraphics().fillRect(0, 0, 64, 64);
        ImageIO.write(image, "png", photo);
        // Registered under ContactsContract.AUTHORITY, so contacts URIs resolved through the app's
        // ContentResolver reach this provider.
        phonebook = Robolectric.buildContentProvider(Phonebook.class).create(ContactsContract.AUTHORITY).get();
        // The phonebook mixes a German number, the friend's number, another Serbian number and the
        // short service number 1985.
        phonebook.add(7, "Zoran Weber", "+49 151 2345678", null);
        phonebook.add(3, "Bojan Ilić", "0" + friendNumber.substring(3), photo); // national form of +381...
        phonebook.add(5, "Ana Marković", "+381 64 1234567", null);
        phonebook.add(9, "Servis", "1985", null);
        // Both permissions start granted; the permission test denies them again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    @After
    public void stop() {
        AppHost.stop(backend);
    }

    /**
     * Each call makes a fresh AppHost, switches the pager to the tab without smooth scrolling, and
     * runs the host for 1500 ms before the screen is checked.
     */
    private LinphoneActivity launch(int tab) throws InterruptedException {
        LinphoneActivity home = (host = new AppHost()).home();
        home.getPager().setCurrentItem(tab, false);
        host.run(1500);
        return home;
    }

    /** The view of the screen's fragment of this kind. */
    private static View view(Activity screen, Class<? extends Fragment> kind) {
        // The screen must be a FragmentActivity, and only the first fragment of the kind is used.
        for (Fragment f : ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager().getFragments())
            if (kind.isInstance(f)) return f.getView();
        throw new AssertionError("no " + kind.getSimpleName());
    }

    private static View contacts(Activity screen) {
        return view(screen, ContactsListFragment.class);
    }

    /** The list as the user scrolls through it: each header once, then the names under it. */
    private static List<String> shown(View root) {
        StickyListHeadersListView list = root.findViewById(R.id.list_view);
        StickyListHeadersAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        // A header is written whenever the header id changes from the previous item. So "Free
        // calls", "Bojan Ilić", "A" means Bojan sits in his own group ahead of the letter groups.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1))
                texts.add(((TextView) adapter.getHeaderView(i, null, list)).getText().toString());
            // A contact without a name shows up as a null entry, which the nameless-contacts test
            // counts on.
            texts.add(((PhonebookContact) adapter.getItem(i)).getDisplayName());
        }
        return texts;
    }

    /** The row of the contact with this name. */
    private static View row(View root, String name) {
        ArrayList<View> names = new ArrayList<>();
        // findViewsWithText also matches substrings in any case. The loop therefore keeps only
        // R.id.name views whose text equals the name exactly, and it climbs two parents to reach
        // the row.
        root.findViewById(R.id.list_view).findViewsWithText(names, name, View.FIND_VIEWS_WITH_TEXT);
        for (View view : names)
            if (view.getId() == R.id.name && name.equals(((TextView) view).getText().toString())) return (View) view.getParent().getParent();
        throw new AssertionError(name + " not shown");
    }

    private static boolean photoShown(View row) {
        Drawable drawable = ((ImageView) row.findViewById(R.id.contact_avatar)).getDrawable();
        // A photo loaded from a URI has no source resource id, so only a missing drawable or the
        // placeholder resource counts as no photo.
        return drawable != null && shadowOf(drawable).getCreatedFromResId() != R.drawable.empty_contact_avatar;
    }

    @Test
    public void uploadThroughTheJobMarksTheRegisteredUsers() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("ProtectedApps", Context.MODE_PRIVATE).edit()
                .putBoolean("sendContacts", true).putBoolean("showSendContacts", true).commit(); // "Upload contacts" allowed in Settings
        Context context = RuntimeEnvironment.getApplication();
        // The map is a private static field of JobIntentService, reachable only through
        // reflection; after clearing it, the next enqueue builds an enqueuer on this test's
        // JobScheduler.
        java.lang.reflect.Field enqueuers = androidx.core.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear(); // kept across tests, with an earlier test's JobScheduler
        GroupChatService.enqueueWork(context, new Intent(context, GroupChatService.class)); // a pending messages refresh
        LinphoneActivity home = launch(0);
        List<String> queued = new ArrayList<>();
        for (JobInfo job : RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getAllPendingJobs())
            queued.add(job.getService().getClassName());
        // The message lists the queued service class names, so a failure shows what was pending
        // instead.
        assertTrue(queued.toString(), queued.containsAll(Arrays.asList(UploadContactsJobService.class.getName(), GroupChatService.class.getName())));
        // Before any upload, contacts appear under their first letters only, with no "Free calls"
        // group.
        assertEquals(Arrays.asList("A", "Ana Marković", "B", "Bojan Ilić", "S", "Servis", "Z", "Zoran Weber"), shown(contacts(home)));

        // The job's work is run directly, without waiting for the scheduler to start it.
        Robolectric.buildService(UploadContactsJobService.class).create().get()
                .onHandleWork(new Intent(UploadContactsService.ACTION_UPLOAD_CONTACT));
        host.run(1500);

        assertTrue(App.getApp().getContactsUploaded() > 0);
        assertEquals(Arrays.asList("Free calls", "Bojan Ilić", "A", "Ana Marković", "S", "Servis", "Z", "Zoran Weber"), shown(contacts(home)));
        View bojan = row(contacts(home), "Bojan Ilić");
        assertEquals(View.VISIBLE, bojan.findViewById(R.id.free_call).getVisibility());
        assertEquals(View.GONE, row(contacts(home), "Ana Marković").findViewById(R.id.free_call).getVisibility());
        assertTrue(photoShown(bojan));
        assertFalse(photoShown(row(contacts(home), "Ana Marković")));
    }

    /** On a new install the tab asks for the contacts permission; granted, the phonebook is listed without a restart. */
    @Test
    public void phonebookIsListedOnceThePermissionIsGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        LinphoneActivity home = launch(0);
        assertEquals(Arrays.asList("A", "Ana Marković", "B", "Bojan Ilić", "S", "Servis", "Z", "Zoran Weber"), shown(contacts(home)));
    }

    /** A larger phonebook where some contacts have no name: listed in full, the nameless first. */
    @Test
    public void contactsWithoutANameAreListedFirst() throws Exception {
        // A fixed seed keeps the names identical on each run. About one contact in four has no
        // name, and the numbers run from +49 151 1000010 to +49 151 1000041.
        java.util.Random random = new java.util.Random(50);
        for (int i = 0; i < 32; i++)
            phonebook.add(20 + i, random.nextInt(4) == 0 ? null : "Contact " + (100 + random.nextInt(900)), "+49 151 10000" + (10 + i), null);
        List<String> shown = shown(contacts(launch(0)));
        // With seed 50 there are five nameless contacts; they come under "#" before "A".
        assertEquals(Arrays.asList("#", null, null, null, null, null, "A", "Ana Marković"), shown.subList(0, 8));
        assertEquals("Zoran Weber", shown.get(shown.size() - 1));
    }

    @Test
    public void searchFiltersByNameOrNumber() throws Exception {
        View list = contacts(launch(0));
        TextView search = list.findViewById(R.id.search_input);
        // "bo" is lower case yet matches "Bojan Ilić", so the name search ignores case.
        search.setText("bo");
        host.run(500);
        assertEquals(Arrays.asList("B", "Bojan Ilić"), shown(list));
        // Only Zoran's "+49 151 2345678" contains "151 234", so the number search matches a part
        // of the number including its space.
        search.setText("151 234");
        host.run(500);
        assertEquals(Arrays.asList("Z", "Zoran Weber"), shown(list));
        // Clearing the text brings the full list back; each change gets 500 ms to apply.
        search.setText("");
        host.run(500);
        assertEquals(Arrays.asList("A", "Ana Marković", "B", "Bojan Ilić", "S", "Servis", "Z", "Zoran Weber"), shown(list));
    }

    /** Profile -> Recommend: a try the stand-in refuses (a service number chosen), then one without it. */
    @Test
    public void inviteSendsExactlyTheChosenNumbersToTheSmsComposer() throws Exception {
        LinphoneActivity home = launch(0);
        host.openFromProfile(home, ProfileItem.POSITION_RECOMMEND);
        Activity invite = host.runUntil(InviteContactsActivity.class, 3000).current;
        // The first Next on the invite screen opens the contact picker used below.
        invite.findViewById(R.id.next_btn).performClick();
        host.run(1500);
        View list = contacts(invite);
        row(list, "Ana Marković").performClick();
        row(list, "Servis").performClick();
        list.findViewById(R.id.next_btn).performClick();
        // Polls up to 200 × 20 ms, about four seconds, for the refusal toast.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) host.run(20);
        assertEquals("This service is not available at the moment.", ShadowToast.getTextOfLatestToast());

        // A second click on Servis unchooses it, leaving only Ana.
        row(list, "Servis").performClick();
        list.findViewById(R.id.next_btn).performClick();
        // Idling the main looper between sleeps lets an answer posted from another thread run; the
        // loop gives up after about four seconds.
        for (int i = 0; i < 200 && !invite.isFinishing(); i++) { // the answer may come on the request's thread
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // The SMS URI holds Ana's number in its phonebook form, and no other number.
        assertEquals("sms:+381 64 1234567", sms.getDataString());
        // The invitation link carries the signed-in account as refId.
        assertEquals("Call and message me for free with this app: https://example.com/invite?refId=" + App.getApp().getAccount(),
                sms.getStringExtra("sms_body"));
        assertTrue(invite.isFinishing());
    }

    /** Next pressed, then the invite screen is left before the stand-in's answer: its message is still shown. */
    @Test
    public void inviteAnswerAfterTheScreenIsLeftIsShown() throws Exception {
        // Built without the home screen, so the screen can be torn down on its own; host.current
        // points the host helpers at it.
        org.robolectric.android.controller.ActivityController<InviteContactsActivity> invite = Robolectric.buildActivity(InviteContactsActivity.class).setup();
        (host = new AppHost()).current = invite.get();
        invite.get().findViewById(R.id.next_btn).performClick();
        host.run(1500);
        View list = contacts(invite.get());
        row(list, "Servis").performClick();
        list.findViewById(R.id.next_btn).performClick(); // the request goes out on its own thread
        // The screen is destroyed while the request is still outstanding.
        invite.pause().stop().destroy();
        // Waits up to 250 × 20 ms, about five seconds, for the late toast.
        for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) { // the answer comes after
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("This service is not available at the moment.", ShadowToast.getTextOfLatestToast());
    }

    /** The detail shows the photo and numbers; a chat member's number not in the phonebook is added, then the detail knows it. */
    @Test
    public void contactDetailShowsThePhotoAndRefreshesAfterAddToContacts() throws Exception {
        LinphoneActivity home = launch(0);
        row(contacts(home), "Bojan Ilić").performClick();
        Activity detail = host.runUntil(ContactDetailActivty.class, 3000).run(1500).current;
        // The detail shows the number as stored in the phonebook, in its national form.
        assertTrue(host.texts().containsAll(Arrays.asList("Bojan Ilić", "0" + friendNumber.substring(3))));
        assertFalse(host.texts().contains("Add to contacts"));
        // The whole window is searched, because the detail's avatar is not inside a list row.
        assertTrue(photoShown(detail.getWindow().getDecorView()));

        PhonebookContact member = new PhonebookContact(1, "Marko", null); // as GroupSettingsFragment opens a member
        member.addNumber("0611112222");
        // Id 1 and "0611112222" are in no phonebook row, so the detail offers "Add to contacts".
        detail = host.start(ContactDetailActivty.class, new Intent(home, ContactDetailActivty.class).putExtra("contact", member)).current;
        ArrayList<View> add = new ArrayList<>();
        detail.getWindow().getDecorView().findViewsWithText(add, "Add to contacts", View.FIND_VIEWS_WITH_TEXT);
        add.get(0).performClick();
        ShadowActivity.IntentForResult insert = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.intent.getAction());
        // The insert intent is prefilled with the member's number exactly as given.
        assertEquals("0611112222", insert.intent.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        phonebook.add(11, "Marko", "0611112222", null); // the contacts app saved it
        // After the OK result, the detail is expected to read the phonebook again; it then finds
        // the new row, shows the number and drops the add button.
        shadowOf(detail).receiveResult(insert.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.texts().contains("0611112222"));
        assertFalse(host.texts().contains("Add to contacts"));
    }
}
