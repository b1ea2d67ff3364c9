/*
 * Lets the signed-in user edit their profile text fields, avatar, cover choice and zoom setting,
 * then sends them to the server. onCreate fills the form from Prefs and wires the image button.
 * Picking goes through ensureStoragePermission and launchImagePicker, and the picture comes back
 * in onActivityResult, which shrinks it, shows it and keeps it in avatarFile with imageChanged
 * set. The done menu item copies the form into the activity's fields and validates them. If the
 * avatar changed it starts UploadImageTask, which chains into SaveProfileTask on success;
 * otherwise SaveProfileTask runs alone, posts the fields and, on success, writes them to Prefs and
 * restarts MainActivity.
 */
package ir.zenrira.cafejomle.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.adapter.CoverSpinnerAdapter;
import app.util.ActionBarStyle;
import app.util.AppUtils;
import app.util.ImageCompressor;
import app.util.JsonHttpClient;
import app.util.Prefs;

import androidx.appcompat.app.AppCompatActivity;

import app.theme.Theme;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageOptions;

import com.google.android.material.textfield.TextInputLayout;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import okhttp3.OkHttpClient;

import ir.zenrira.cafejomle.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPickerActivity;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends AppCompatActivity {
    public EditText userTitleInput;
    public EditText nameInput;
    public EditText mailInput;
    public EditText passwordInput;
    public ImageView avatarImage;
    public Spinner spinner;
    public EditText bioInput;
    public EditText userNameInput;
    public SwitchCompat allowZoomSwitch;
    /**
     * Set only by onActivityResult once an image passes the size limits; the done handler uses it
     * to decide whether an upload must run before the profile save.
     */
    public boolean imageChanged = false;
    /**
     * The picked image file, or the compressed copy that ImageCompressor returned; UploadImageTask
     * sends this file.
     */
    public File avatarFile;
    /**
     * These fields snapshot the form when done is pressed, so SaveProfileTask reads plain strings
     * from its background thread rather than the views.
     */
    public String displayName = "";
    public String userTitle = "";
    public String mail = "";
    public String password = "";
    public int coverId;
    public String bio = "";
    public String username = "";
    public boolean allowZoom;

    /**
     * Each static getter returns one snapshot field of the given activity; SaveProfileTask builds
     * its request and its Prefs update from them.
     */
    public static boolean getAllowZoom(EditProfileActivity activity) {
        return activity.allowZoom;
    }

    public static String getDisplayName(EditProfileActivity activity) {
        return activity.displayName;
    }

    public static String getUserTitle(EditProfileActivity activity) {
        return activity.userTitle;
    }

    public static String getPassword(EditProfileActivity activity) {
        return activity.password;
    }

    public static String getMail(EditProfileActivity activity) {
        return activity.mail;
    }

    public static int getCoverId(EditProfileActivity activity) {
        return activity.coverId;
    }

    public static String getBio(EditProfileActivity activity) {
        return activity.bio;
    }

    /**
     * Receives results from both pickers that launchImagePicker can start: request code 203 for
     * the crop screen and PhotoPicker.REQUEST_CODE for the gallery picker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (requestCode == 203) {
            CropImage.ActivityResult cropResult = null;
            if (result != null) {
                cropResult = (CropImage.ActivityResult) result.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
            }
            if (resultCode == Activity.RESULT_OK) {
                Uri imageUri = cropResult.getUri();

                File imgFile = new File(imageUri.getPath());
                // Files over 60,000 bytes are compressed first, and a result still over 250,000
                // bytes is rejected. For example, a 400,000-byte photo that compresses to 180,000
                // is accepted, but one that compresses to 300,000 shows a toast and leaves the
                // previous avatar and imageChanged as they were.
                if (imgFile.length() > 60 * 1000) {
                    ImageCompressor imageCompressor = ImageCompressor.getInstance(getBaseContext());
                    imgFile = imageCompressor.compressToFile(imgFile);
                }

                if (imgFile.length() > 250 * 1000) {
                    AppUtils.showShortToast(getBaseContext(), "حجم تصویر خیلی زیاد است.");
                    return;
                }

                try {
                    Bitmap selectedImage = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    avatarImage.setImageBitmap(selectedImage);

                    // Here the file is recorded only after the bitmap has been set on the view.
                    avatarFile = imgFile;
                    imageChanged = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                AppUtils.showLongToast(getBaseContext(), "فایل انتخاب شده معتبر نیست.");
            }
        } else if (requestCode == PhotoPicker.REQUEST_CODE && resultCode == RESULT_OK) {
            if (result != null) {
                // The picker is launched with MAX_COUNT 1, so only the first path is read.
                ArrayList<String> photos = result.getStringArrayListExtra("SELECTED_PHOTOS");
                String imageAddress = photos.get(0);
                // The extension check is case-insensitive, so "IMG.JPG" passes while a ".gif" path
                // gets the format toast.
                if (imageAddress.toLowerCase().endsWith(".jpg") || imageAddress.toLowerCase().endsWith(".jpeg") ||
                        imageAddress.toLowerCase().endsWith(".png") || imageAddress.toLowerCase().endsWith(".bmp")){
                    File imgFile = new File(imageAddress);
                    if (imgFile.length() > 60 * 1000) {
                        ImageCompressor imageCompressor = ImageCompressor.getInstance(getBaseContext());
                        imgFile = imageCompressor.compressToFile(imgFile);
                    }

                    if (imgFile.length() > 250 * 1000) {
                        AppUtils.showShortToast(getBaseContext(), "حجم تصویر خیلی زیاد است.");
                        return;
                    }

                    avatarFile = imgFile;
                    imageChanged = true;

                    try {
                        Bitmap selectedImage = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        avatarImage.setImageBitmap(selectedImage);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showShortToast(getBaseContext(), "فرمت تصویر معتبر نیست.");
                }
            }

        }
    }

    /**
     * Builds the form, fills it from the cached Prefs values and sets up the image button and the
     * cover spinner.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RTL layout and the theme are applied before setContentView, so the inflated layout is
        // created with them.
        AppUtils.setRtlLayout(getWindow());
        Theme.apply(this, ActionBarStyle.Actionbar);

        setContentView(R.layout.activity_edit_profile);

        // On API 21 and up, setStatusBarColor only takes effect with the translucent flag cleared
        // and system bar background drawing enabled.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(Theme.statusBarColor);
        }

        setTitle(AppUtils.applyFont(getTitle()));

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        userTitleInput = findViewById(R.id.etUserTitle);
        nameInput = findViewById(R.id.etName);
        mailInput = findViewById(R.id.etMail);
        passwordInput = findViewById(R.id.etPassword);
        bioInput = findViewById(R.id.etBio);
        userNameInput = findViewById(R.id.etUserName);

        avatarImage = findViewById(R.id.avatarImage);
        spinner = findViewById(R.id.simpleSpinner);
        allowZoomSwitch = findViewById(R.id.switchAllowZoom);

        // The username row is made visible here only when Prefs.canChangeUsername is true; the
        // done handler also ignores the field in the other case.
        if (Prefs.canChangeUsername) {
            findViewById(R.id.cUsername).setVisibility(View.VISIBLE);
        }

        ((TextInputLayout) findViewById(R.id.lUserTitle)).setTypeface(AppUtils.font);
        ((TextInputLayout) findViewById(R.id.lUsername)).setTypeface(AppUtils.font);
        ((TextInputLayout) findViewById(R.id.lName)).setTypeface(AppUtils.font);
        ((TextInputLayout) findViewById(R.id.l2)).setTypeface(AppUtils.font);
        ((TextInputLayout) findViewById(R.id.l3)).setTypeface(AppUtils.font);
        ((TextInputLayout) findViewById(R.id.l8)).setTypeface(AppUtils.font);

        userTitleInput.setTypeface(AppUtils.font);
        userNameInput.setTypeface(AppUtils.font);
        nameInput.setTypeface(AppUtils.font);
        bioInput.setTypeface(AppUtils.font);

        nameInput.setText(Prefs.name);
        userTitleInput.setText(Prefs.userTitle);
        // A username equal to the default "user" + id shows as blank. For id 57, "user57" displays
        // empty, and saving it empty stores "user57" again.
        userNameInput.setText((Prefs.userName.equals("user" + Prefs.userId)) ? "" : Prefs.userName);
        mailInput.setText(Prefs.email);
        passwordInput.setText(Prefs.password);
        allowZoomSwitch.setChecked(Prefs.allowZoom);
        bioInput.setText(Prefs.bio);

        // While the bio has focus, the parent is told not to intercept touches so the bio can
        // scroll its own text; returning false still lets the EditText handle the touch.
        bioInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                if (bioInput.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // A scroll action hands interception back to the parent and consumes the
                    // event.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_SCROLL:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            return true;
                    }
                }
                return false;
            }
        });

        // A profileImageId of "0" shows the bundled placeholder; any other value loads avatarUrl
        // through Picasso, fitted and center-cropped into the view.
        if (!Prefs.profileImageId.equals("0")) {
            RequestCreator imageRequest = Picasso.get().load(Prefs.avatarUrl);
            imageRequest.fit();
            imageRequest.centerCrop();
            imageRequest.noFade();
            imageRequest.into(avatarImage, null);
        } else {
            avatarImage.setImageResource(R.drawable.ic_user_48);
        }

        findViewById(R.id.select_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If permission is missing, ensureStoragePermission asks for it and returns false,
                // and onRequestPermissionsResult opens the picker once it is granted.
                if (ensureStoragePermission()) {
                    launchImagePicker();
                }
            }
        });


        // Spinner positions start at 0 while cover ids start at 1, so coverId 1 selects position
        // 0; the done handler adds 1 back.
        CoverSpinnerAdapter customAdapter = new CoverSpinnerAdapter(EditProfileActivity.this);
        spinner.setAdapter(customAdapter);
        spinner.setSelection(Prefs.coverId - 1);
    }

    /**
     * Home closes the screen. Done validates the form and starts the save chain; it returns true
     * even when validation fails, so the event is consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_done) {
            displayName = nameInput.getText().toString();
            userTitle = userTitleInput.getText().toString();
            // When usernames can't be changed, an empty value is kept, and on success the default
            // "user" + id is stored.
            username = Prefs.canChangeUsername ? userNameInput.getText().toString() : "";
            mail = mailInput.getText().toString();
            password = passwordInput.getText().toString();
            // Only bio is trimmed. The password minimum is tested on the trimmed text but the
            // maximum on the raw text: "  ab  " fails the 4-character minimum, and any
            // 31-character password fails the 30 limit.
            bio = bioInput.getText().toString().trim();
            coverId = spinner.getSelectedItemPosition() + 1;
            allowZoom = allowZoomSwitch.isChecked();

            // Every check runs before returning, so all invalid fields show their errors at once.
            boolean check = true;

            if (userTitle.isEmpty()) {
                check = false;
                userTitleInput.setError("عنوان پروفایلتو وارد نکردی");
            }

            if (mail.isEmpty()) {
                check = false;
                mailInput.setError("ایمیل رو وارد نکردی");
            } else if (!AppUtils.isSupportedEmail(mail)) {
                check = false;
                mailInput.setError("ایمیل معتبر نیست یا درست واردش نکردی");
            }

            if (password.isEmpty()) {
                check = false;
                passwordInput.setError("کلمه عبور رو وارد نکردی");
            } else if (password.trim().length() < 4) {
                check = false;
                passwordInput.setError("کلمه عبور باید حداقل 4 کاراکتر باشه");
            } else if (password.length() > 30) {
                check = false;
                passwordInput.setError("کلمه عبور نمی تونه از 30 کاراکتر بیشتر باشه");
            }

            if (!check) {
                return true;
            }

            // Connectivity is checked before any task starts, so an offline tap only shows a
            // toast.
            if (!AppUtils.isNetworkConnected(getBaseContext())) {
                AppUtils.showShortToast(getBaseContext(), "\u0644\u0637\u0641\u0627 \u0627\u064a\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u064a\u062f.");
                return true;
            }

            // Only one task is started here; UploadImageTask starts SaveProfileTask itself after a
            // successful upload.
            if (imageChanged) {
                new UploadImageTask().execute();
            } else {
                new SaveProfileTask().execute();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Prefs.galleryEnabled chooses the picker: the gallery picker limited to one photo, with no
     * camera or preview, or the crop screen.
     */
    public void launchImagePicker() {
        if (Prefs.galleryEnabled) {
            Bundle b = new Bundle();
            Intent intent = new Intent();
            b.putInt("MAX_COUNT", 1);
            b.putBoolean("SHOW_CAMERA", false);
            b.putBoolean("PREVIEW_ENABLED", false);

            boolean permissionGranted = true;
            // Read permission is checked again here with request code 2; when it is granted later,
            // onRequestPermissionsResult calls this method again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                permissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED;
                if (!permissionGranted) {
                    ActivityCompat.requestPermissions(this,
                            me.iwf.photopicker.utils.PermissionsConstant.PERMISSIONS_EXTERNAL_READ,
                            2);

                }
            }

            if (permissionGranted) {
                intent.setClass(this, PhotoPickerActivity.class);
                intent.putExtras(b);
                startActivityForResult(intent, PhotoPicker.REQUEST_CODE);
            }

        } else {

            // Crop options fix a 1:1 oval, and a null source is passed in the bundle to the crop
            // activity.
            CropImageOptions options = new CropImageOptions();
            options.guidelines = CropImageView.Guidelines.ON;
            options.cropShape = CropImageView.CropShape.OVAL;
            options.aspectRatioX = 1;
            options.aspectRatioY = 1;
            options.fixAspectRatio = true;
            options.validate();
            options.validate();
            Intent intent = new Intent();
            intent.setClass(this, CropImageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", null);
            bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", options);
            intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
            // 203 is the request code that onActivityResult matches for crop results.
            startActivityForResult(intent, 203);


        }
    }

    /**
     * Supplies the menu whose items onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_setting, menu);
        return true;
    }

    /**
     * Both permission requests, code 1 from ensureStoragePermission and code 2 from
     * launchImagePicker, arrive here and are treated alike. Only the first result is checked.
     * Empty results, as from a dismissed request, count as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launchImagePicker();

        } else {
            AppUtils.showLongToast(getBaseContext(), "دسترسی به حافظه رد شد!");
        }
    }

    /**
     * Below API 23, permissions are granted at install, so it returns true. On newer versions it
     * returns true only when write access is already held; otherwise it requests it and returns
     * false.
     */
    public boolean ensureStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Uploads avatarFile with the user id and the md5 of the stored password, using the Theme
     * helpers. A non-cancelable progress dialog stays up until onPostExecute.
     */
    public class UploadImageTask extends AsyncTask<String, Void, Integer> {
        public ProgressDialog progressDialog;
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on
         * the UI thread.
         */
        public String responseBody = "";

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(EditProfileActivity.this, Theme.dialogTheme());
            progressDialog.setMessage("در حال آپلود ...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Integer doInBackground(String... params) {
            // Built per upload with retry on connection failure enabled.
            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.retryOnConnectionFailure(true);
            OkHttpClient client = b.build();

            try {
                responseBody = Theme.post(client, "https://backend.example/app/uploadProfileImage_v31.php",
                        Theme.buildPart(Prefs.userId, AppUtils.md5(Prefs.password), "jpg", avatarFile));
                // Any received body returns 2; 0 means only that the request threw an IOException.
                // The body is judged in onPostExecute.
                return 2;
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            return 0;
        }

        @Override
        public void onPostExecute(Integer result) {
            progressDialog.dismiss();
            if (result == 0) {
                AppUtils.showShortToast(getBaseContext(), getString(R.string.net_err));
            } else {
                JSONObject jData = null;
                String pi = "";
                try {
                    jData = new JSONObject(responseBody);
                    int r = jData.getInt("r");
                    // Only r equal to 9 is accepted. Any other value, or a body that isn't JSON,
                    // shows the failure toast and stops, so the text changes are not saved.
                    if (r == 9) {

                        pi = jData.getString("hsh");
                        AppUtils.showShortToast(getBaseContext(), "تصویر پروفایل شما تغییر کرد.");
                    } else {
                        AppUtils.showShortToast(getBaseContext(), "متاسفانه مشکلی در آپلود به وجود آمده است.");
                        return;
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    AppUtils.showShortToast(getBaseContext(), "متاسفانه مشکلی در آپلود به وجود آمده است.");
                    return;
                }
                // The returned "hsh" value is stored as "pi". commit writes it synchronously
                // before Prefs.loadPreferences reloads, so Prefs holds it before SaveProfileTask
                // runs.
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(EditProfileActivity.this);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("pi", pi);
                editor.commit();

                Prefs.loadPreferences(EditProfileActivity.this);

                new SaveProfileTask().execute();
            }
        }
    }

    /**
     * Posts the snapshot fields and maps the server's "r" code to a toast; on success it persists
     * the profile and restarts the main screen.
     */
    public class SaveProfileTask extends AsyncTask<String, Void, Integer> {
        public ProgressDialog progressDialog;
        public String userId;
        public String oldPassword;
        public int state;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(EditProfileActivity.this, Theme.dialogTheme());
            progressDialog.setMessage("لطفا کمی صبر کنید ...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Taken on the UI thread before the background work starts. The stored password goes
            // out md5 hashed as opw, next to the new one as pw.
            userId = Prefs.userId;
            oldPassword = Prefs.password;
        }

        @Override
        public Integer doInBackground(String... params) {

            // User title and bio are base64 encoded; the other values are sent as plain text.
            List<BasicNameValuePair> GetParams = new ArrayList<>();

            GetParams.add(new BasicNameValuePair("uid", userId));
            GetParams.add(new BasicNameValuePair("n", getDisplayName(EditProfileActivity.this)));
            GetParams.add(new BasicNameValuePair("un", username));
            GetParams.add(new BasicNameValuePair("ut", AppUtils.base64Encode(getUserTitle(EditProfileActivity.this))));
            GetParams.add(new BasicNameValuePair("opw", AppUtils.md5(oldPassword)));
            GetParams.add(new BasicNameValuePair("pw", AppUtils.md5(getPassword(EditProfileActivity.this))));
            GetParams.add(new BasicNameValuePair("m", getMail(EditProfileActivity.this)));
            GetParams.add(new BasicNameValuePair("iv", "32"));
            GetParams.add(new BasicNameValuePair("ciid", "" + getCoverId(EditProfileActivity.this)));
            GetParams.add(new BasicNameValuePair("bio", AppUtils.base64Encode(getBio(EditProfileActivity.this))));
            GetParams.add(new BasicNameValuePair("az", getAllowZoom(EditProfileActivity.this) ? "1" : "0"));

            JsonHttpClient client = new JsonHttpClient();

            try {
                JSONObject jData = client.request("https://backend.example/app/editProfile_v32.php", "POST", GetParams);
                if (jData != null) {
                    try {
                        // "state" is read before "r", so a reply without "state" throws here and
                        // the method returns -1 even when "r" is present.
                        state = jData.getInt("state");
                        return (jData.getInt("r"));  // ok
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // -1 covers a null reply, a parse failure and any thrown exception; onPostExecute
            // shows the network error for it.
            return -1;
        }

        @Override
        public void onPostExecute(Integer result) {
            progressDialog.dismiss();

            // Codes without a case show nothing, and the dialog is already dismissed.
            switch (result) {
                case 3:
                    AppUtils.showShortToast(EditProfileActivity.this, "حساب کاربری شما مسدود شده است.");
                    break;
                case 1:
                    AppUtils.showShortToast(EditProfileActivity.this, getString(R.string.mess_ver_deprecated_error));
                    break;
                case 4:
                    AppUtils.showShortToast(EditProfileActivity.this, getString(R.string.err_invalid_username));
                    break;
                case 9:
                    AppUtils.showShortToast(EditProfileActivity.this, "تغییرات با موفقیت انجام شد.");

                    // Persists the snapshot and keeps the id, image id, token and lists from
                    // Prefs. It takes the "state" from the reply, and uses the default "user" + id
                    // username when changing is off or the field is empty.
                    Prefs.saveUser(MainActivity.sharedContext, getUserTitle(EditProfileActivity.this), getPassword(EditProfileActivity.this), getDisplayName(EditProfileActivity.this), getMail(EditProfileActivity.this), Prefs.userId,
                            Prefs.profileImageId, getCoverId(EditProfileActivity.this), getBio(EditProfileActivity.this),
                            Prefs.canChangeUsername && !username.isEmpty() ? username : "user" + Prefs.userId,
                            Prefs.getSecondToken(), Prefs.cuaList, Prefs.cubList, state, Prefs.blockedList, Prefs.canChangeUsername, getAllowZoom(EditProfileActivity.this));

                    // Each finish is wrapped on its own, so a failure closing one screen does not
                    // skip the other. Then a fresh MainActivity is started from the shared context
                    // and this screen closes.
                    try {
                        ((Activity) MainActivity.sharedContext).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        ((Activity) MyPageActivity.currentActivity).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Intent myIntent = new Intent(MainActivity.sharedContext, MainActivity.class);
                    MainActivity.sharedContext.startActivity(myIntent);
                    finish();

                    break;
                case 0:
                    AppUtils.showShortToast(EditProfileActivity.this, getString(R.string.serv_err));
                    break;
                case -1:
                    AppUtils.showShortToast(EditProfileActivity.this, getString(R.string.net_err));
                    break;
            }
        }
    }
}
