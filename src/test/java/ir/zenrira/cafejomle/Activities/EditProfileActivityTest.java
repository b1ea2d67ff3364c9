/*
 * Drives the profile editor end to end under Robolectric against the test server. Each test logs
 * in through the support App helper and reaches the editor from Main's my-page menu. It then types
 * into the fields, answers permission, cropper and picker requests by hand, and checks toasts,
 * Prefs and what the server stored. Permission dialogs, the cropper and the photo picker are all
 * started for result, so the helpers pop the last started intent, build or fake the screen it
 * names, and hand its result back with receiveResult. Test images are written into the app's cache
 * directory, and gallery ones into the MediaStore too, before the editor reads them.
 */
package ir.zenrira.cafejomle.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import app.util.Prefs;
import ir.zenrira.cafejomle.R;
import me.iwf.photopicker.PhotoPickerActivity;
import support.App;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    // J87, J90: open from my page's menu, change the details, save; Main restarts with them and the server keeps them.
    @Test
    public void savesTheDetailsAndRestartsMain() throws Exception {
        // As the later uses show, account holds the e-mail at index 0, the password at 1 and the
        // user id at 2; appending the id keeps the typed username distinct for each account.
        String[] account = App.logIn("Sara");
        EditProfileActivity edit = openFromMyPage(App.startMain().get());
        // The editor opens filled with the title given at sign-up and the account's e-mail.
        assertEquals("Sara", text(edit, R.id.etUserTitle));
        assertEquals(account[0], text(edit, R.id.etMail));

        type(edit, R.id.etUserTitle, "Sara K");
        type(edit, R.id.etName, "سارا");
        type(edit, R.id.etUserName, "sara_k" + account[2]);
        type(edit, R.id.etPassword, "newpass1");
        // The padded bio is saved as "hello", so the surrounding spaces are trimmed before it is
        // stored.
        type(edit, R.id.etBio, "  hello  ");
        ((Spinner) edit.findViewById(R.id.simpleSpinner)).setSelection(2);
        ((SwitchCompat) edit.findViewById(R.id.switchAllowZoom)).setChecked(false);
        // The save is answered asynchronously, so the test waits for the editor to finish instead
        // of checking at once.
        shadowOf(edit).clickMenuItem(R.id.action_done);
        App.waitUntil(edit::isFinishing);

        assertEquals("تغییرات با موفقیت انجام شد.", ShadowToast.getTextOfLatestToast());
        // On success the editor starts Main again, and App.next checks that Main is the next
        // screen started.
        App.next(MainActivity.class);
        assertEquals("Sara K", Prefs.userTitle);
        assertEquals("sara_k" + account[2], Prefs.userName);
        assertEquals("hello", Prefs.bio);
        // Spinner position 2 is stored as cover id 3, so each position maps to the id one higher.
        assertEquals(3, Prefs.coverId);
        assertFalse(Prefs.allowZoom);

        // Logging in again with the new password reloads the profile from the server, so these
        // checks show the server kept the changes, not only the local Prefs.
        App.logIn(new String[]{account[0], "newpass1", account[2]});
        assertEquals("Sara K", Prefs.userTitle);
        assertEquals("سارا", Prefs.name);
        assertEquals("hello", Prefs.bio);
        assertEquals(3, Prefs.coverId);
        assertFalse(Prefs.allowZoom);
    }

    // J89, J90: the cropper makes a 1:1 crop of the chosen photo, it is shrunk into the cache's Compressor folder,
    // uploaded first, and my page shows it.
    @Test
    public void cropsUploadsAndShowsANewAvatar() throws Exception {
        App.logIn("Reza");
        EditProfileActivity edit = openFromMyPage(App.startMain().get());
        edit.findViewById(R.id.select_image).performClick();
        // Tapping select_image asks for write storage with request code 1, and granting it starts
        // the cropper.
        answer(edit, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, true);

        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The cropper is built from the very intent the editor sent, so it carries the editor's
        // crop settings.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        File photo = jpeg("photo.jpg", 1200, 900);
        // The cropper first starts its own picker, and that picker's answer is faked here with the
        // 1200x900 photo.
        shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // Tapping the cropper's OK sets its crop result, which is then handed back to the editor
        // as the answer to its request.
        button(cropper, android.R.string.ok).performClick();
        shadowOf(edit).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the size. A 1:1 crop of a 1200x900 photo is at most
        // 900x900, so a 512x512 file shows that the crop was also scaled down.
        BitmapFactory.decodeFile(edit.avatarFile.getPath(), size);
        assertEquals(512, size.outWidth);
        assertEquals(512, size.outHeight);
        assertEquals(new File(edit.getCacheDir(), "Compressor"), edit.avatarFile.getParentFile());
        assertTrue(((ImageView) edit.findViewById(R.id.avatarImage)).getDrawable() instanceof BitmapDrawable);

        // Saving uploads the avatar first; a profile image id other than "0" shows that the server
        // gave it an id.
        shadowOf(edit).clickMenuItem(R.id.action_done);
        App.waitUntil(edit::isFinishing);
        assertNotEquals("0", Prefs.profileImageId);

        MainActivity main = App.next(MainActivity.class).get();
        shadowOf(main).clickMenuItem(R.id.menu_mypage);
        MyPageActivity page = App.next(MyPageActivity.class).get();
        ImageView avatar = page.findViewById(R.id.userProfileImage);
        // My page loads the avatar from the server asynchronously, so the test polls until the
        // ImageView holds a bitmap.
        App.waitUntil(() -> {
            // Picasso batches its answers on a delayed message: let the clock run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return avatar.getDrawable() instanceof BitmapDrawable;
        });
    }

    // J89: with the gallery setting on, both storage permissions, then the picker lists the device's images.
    @Test
    public void picksAnAvatarFromTheGalleryWhenTheSettingIsOn() throws Exception {
        App.logIn("Mina");
        MainActivity main = App.startMain().get();
        // The gallery setting is reached through the more menu, then the settings entry found by
        // its label text, and it is kept by tapping done.
        shadowOf(main).clickMenuItem(R.id.action_more);
        MoreActivity more = App.next(MoreActivity.class).get();
        find(more.getWindow().getDecorView(), TextView.class, more.getString(R.string.mnu_setting)).performClick();
        SettingActivity settings = App.next(SettingActivity.class).get();
        ((SwitchCompat) settings.findViewById(R.id.switchGallery)).setChecked(true);
        shadowOf(settings).clickMenuItem(R.id.action_done);

        String photo = addToMediaStore("photo.jpg", "image/jpeg", jpeg("photo.jpg", 150, 150));
        // The GIF entry holds JPEG bytes, so only its name and MIME type mark it as a GIF.
        String gif = addToMediaStore("funny.gif", "image/gif", jpeg("funny.jpg", 100, 100));

        EditProfileActivity edit = openFromMyPage(App.next(MainActivity.class).get());
        edit.findViewById(R.id.select_image).performClick();
        // With the setting on, the editor asks for both permissions in turn, write with code 1 and
        // then read with code 2, before it starts the picker.
        answer(edit, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, true);
        answer(edit, Manifest.permission.READ_EXTERNAL_STORAGE, 2, true);

        // A rejected pick shows a toast and leaves avatarFile null, and select_image must be
        // tapped again to get a fresh picker request.
        pick(edit, gif);
        assertEquals("فرمت تصویر معتبر نیست.", ShadowToast.getTextOfLatestToast());
        assertNull(edit.avatarFile);
        edit.findViewById(R.id.select_image).performClick();
        pick(edit, photo);
        // The gallery file is used at the store's own path, with no crop or copy into the cache.
        assertEquals(photo, edit.avatarFile.getPath());
        assertTrue(((ImageView) edit.findViewById(R.id.avatarImage)).getDrawable() instanceof BitmapDrawable);
    }

    // J89: a refused storage permission, and a chosen file the cropper cannot read.
    @Test
    public void refusesADeniedPermissionAndAFileItCannotRead() throws Exception {
        App.logIn("Ali");
        EditProfileActivity edit = openFromMyPage(App.startMain().get());
        edit.findViewById(R.id.select_image).performClick();
        // Denying write storage ends the flow with a toast, so no cropper is started.
        answer(edit, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, false);
        assertEquals("دسترسی به حافظه رد شد!", ShadowToast.getTextOfLatestToast());
        // the last screen started is still this one: no cropper
        assertEquals(EditProfileActivity.class.getName(),
                shadowOf(edit).getNextStartedActivityForResult().intent.getComponent().getClassName());

        edit.findViewById(R.id.select_image).performClick();
        answer(edit, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, true);
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // This file is never created, so the cropper has nothing it can read.
        File gone = new File(edit.getCacheDir(), "deleted.jpg");
        shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(gone)));
        // The result the cropper set after failing on the missing file is passed on unchanged; the
        // editor answers with a toast and keeps imageChanged false.
        shadowOf(edit).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertEquals("فایل انتخاب شده معتبر نیست.", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.imageChanged);
    }

    // J90: the checks before sending: nothing is sent while a field is wrong.
    @Test
    public void checksTheFieldsBeforeSending() throws Exception {
        App.logIn("Hadi");
        EditProfileActivity edit = openFromMyPage(App.startMain().get());
        // The toast count is taken first so the end of the test can show that nothing answered,
        // i.e. no request went out.
        int toasts = ShadowToast.shownToastCount();
        type(edit, R.id.etUserTitle, "");
        type(edit, R.id.etMail, "hadi@example.org");
        // "ab " is three characters counting the space, under the minimum of four.
        type(edit, R.id.etPassword, "ab ");
        shadowOf(edit).clickMenuItem(R.id.action_done);
        assertEquals("عنوان پروفایلتو وارد نکردی", error(edit, R.id.etUserTitle));
        assertEquals("ایمیل معتبر نیست یا درست واردش نکردی", error(edit, R.id.etMail));
        assertEquals("کلمه عبور باید حداقل 4 کاراکتر باشه", error(edit, R.id.etPassword));

        type(edit, R.id.etUserTitle, "Hadi");
        type(edit, R.id.etMail, "");
        // Thirty-one characters is one over the limit of 30.
        type(edit, R.id.etPassword, "p".repeat(31));
        shadowOf(edit).clickMenuItem(R.id.action_done);
        assertEquals("ایمیل رو وارد نکردی", error(edit, R.id.etMail));
        assertEquals("کلمه عبور نمی تونه از 30 کاراکتر بیشتر باشه", error(edit, R.id.etPassword));
        // settle lets pending work run, so a request sent by mistake would have shown its toast by
        // now.
        App.settle();
        assertFalse(edit.isFinishing());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    // J90: the answers the screen handles: a taken username, a taken e-mail (server error), no network.
    @Test
    public void showsWhyTheServerDidNotSave() throws Exception {
        // newAccount makes a second account without logging in; as the test's own comment says,
        // "user" plus its id is a name that is already taken.
        String[] other = App.newAccount("Other");
        App.logIn("Nima");
        EditProfileActivity edit = openFromMyPage(App.startMain().get());
        type(edit, R.id.etUserName, "user" + other[2]);
        assertEquals(edit.getString(R.string.err_invalid_username), save(edit));

        // The username is cleared, so this time only the other account's e-mail can clash.
        type(edit, R.id.etUserName, "");
        type(edit, R.id.etMail, other[0]);
        assertEquals(edit.getString(R.string.serv_err), save(edit));

        // With no active network, the screen answers with its no-network toast and stays open.
        shadowOf((ConnectivityManager) edit.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("\u0644\u0637\u0641\u0627 \u0627\u064a\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u064a\u062f.", save(edit));
        assertFalse(edit.isFinishing());
    }

    // J91: leaving by the up arrow keeps the old details.
    @Test
    public void leavesWithoutSaving() throws Exception {
        App.logIn("Leila");
        EditProfileActivity edit = openFromMyPage(App.startMain().get());
        int toasts = ShadowToast.shownToastCount();
        type(edit, R.id.etUserTitle, "Someone else");
        // The up arrow finishes the editor without sending, so the typed title never reaches Prefs
        // and no toast appears.
        shadowOf(edit).clickMenuItem(android.R.id.home);
        assertTrue(edit.isFinishing());
        App.settle();
        assertEquals("Leila", Prefs.userTitle);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /** Adds an image to the device's MediaStore and writes it at the path the store gives; gives that path. */
    private static String addToMediaStore(String name, String mime, File image) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, mime);
        // Inserting into the store returns a content URI, and the DATA column of that row gives
        // the file path the store chose.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            File file = new File(c.getString(0));
            // Nothing exists at that path yet, so the folders are made and the test image is
            // copied there for the picker to list.
            file.getParentFile().mkdirs();
            Files.copy(image.toPath(), file.toPath());
            return file.getPath();
        }
    }

    /** Taps "done" and gives the toast that answers it. */
    private static String save(EditProfileActivity edit) {
        int toasts = ShadowToast.shownToastCount();
        shadowOf(edit).clickMenuItem(R.id.action_done);
        // Waiting for the count to grow makes sure the latest toast answers this tap and not an
        // earlier one.
        App.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the picker the screen started, taps the image with that path and hands back its answer. */
    private static void pick(EditProfileActivity edit, String path) {
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), started.intent.getComponent().getClassName());
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, started.intent).setup().get();
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
        int position = 0;
        while (!path.equals(grid.getItemAtPosition(position))) position++;
        // The position is passed both as the position and as the row id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        shadowOf(edit).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * From a started Main, opens my page through its menu and then the editor through my page's
     * menu; each App.next checks that the expected screen was the next one started.
     */
    private static EditProfileActivity openFromMyPage(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.menu_mypage);
        MyPageActivity page = App.next(MyPageActivity.class).get();
        shadowOf(page).clickMenuItem(R.id.action_editprofile);
        return App.next(EditProfileActivity.class).get();
    }

    /** Answers the permission request the screen made, as the system's permission dialog does. */
    private static void answer(Activity activity, String permission, int code, boolean granted) {
        // Robolectric records a permission request as an activity started for result, carrying the
        // request code and the permission names.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(code, request.requestCode);
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(permission, names[0]);
        // Granting in the shadow application makes the editor's later permission checks pass as
        // well.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        int result = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // The names and results arrays answer the request the same way the system dialog's result
        // does.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    /** A photo of random pixels (so it stays large as a JPEG). */
    private static File jpeg(String name, int width, int height) throws Exception {
        // The fixed seed gives the same pixels on every run.
        Random random = new Random(1);
        int[] pixels = new int[width * height];
        // OR-ing in 0xFF000000 makes every pixel opaque, and the random value fills the 24 colour
        // bits.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Finds a Button by the text of a string resource, such as the platform's OK.
     */
    private static Button button(Activity activity, int text) {
        return find(activity.getWindow().getDecorView(), Button.class, activity.getString(text));
    }

    /** The first view of that type under a view (with that text, if one is given). */
    private static <T extends View> T find(View view, Class<T> type, String... text) {
        // Checks the view itself before its children, so the first match in depth-first order
        // wins. When a text is given, the type must be a TextView kind for the cast.
        if (type.isInstance(view) && (text.length == 0 || text[0].equals(((TextView) view).getText().toString())))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        // Null when no view under this one matches.
        return null;
    }

    private static String error(Activity activity, int id) {
        // getError is null when the field shows no error, and the helper keeps that null.
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
