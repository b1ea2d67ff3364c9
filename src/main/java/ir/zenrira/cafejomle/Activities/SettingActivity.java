/*
 * Lets the user choose a theme, a font and six display switches: it shows the current choices from
 * Prefs and saves new ones when the done menu item is pressed. onCreate finds the views, styles
 * each radio, enables theme radios 2 to 7 from Prefs.secondToken, and checks the radios and
 * switches that match Prefs. onOptionsItemSelected turns the checked radios into numbers, 0 to 6
 * for themes and 0 to 4 for fonts. It writes them with the switch states to the default
 * SharedPreferences and reloads Prefs. It then finishes MoreActivity and MainActivity through
 * their static contexts and starts MainActivity again.
 */
package ir.zenrira.cafejomle.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;

import androidx.appcompat.app.AppCompatActivity;
import app.theme.Theme;

import app.util.ActionBarStyle;
import app.util.AppUtils;
import app.util.Prefs;

import ir.zenrira.cafejomle.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingActivity extends AppCompatActivity {

	/**
	 * Font radio n stands for font id n-1, both when filling from Prefs.fontId and when saving.
	 */
	public AppCompatRadioButton fontRadio1, fontRadio2, fontRadio3, fontRadio4, fontRadio5;
	/**
	 * Theme radio n stands for theme id n-1 in the same way.
	 */
	public AppCompatRadioButton themeRadio1, themeRadio2, themeRadio3, themeRadio4, themeRadio5, themeRadio6, themeRadio7;
	public SwitchCompat animationSwitch, extraEmojiSwitch, gallerySwitch, bioSwitch, previewImageSwitch, hideImageLinkSwitch;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Window direction and theme are set before the layout is inflated.
        AppUtils.setRtlLayout(getWindow());
        Theme.apply(this, ActionBarStyle.Actionbar);
		setContentView(R.layout.activity_setting);

        // Clearing the translucent flag and adding the bar-background flag are both needed for
        // setStatusBarColor to take effect, which is possible only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Theme.statusBarColor);
        }

		// Shows the up arrow, which onOptionsItemSelected handles as android.R.id.home.
		getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(AppUtils.applyFont(getTitle()));
		
		//Find Activity views		
		themeRadio1 = (AppCompatRadioButton) findViewById(R.id.Theme1);
		themeRadio2 = (AppCompatRadioButton) findViewById(R.id.Theme2);
		themeRadio3 = (AppCompatRadioButton) findViewById(R.id.Theme3);
        themeRadio4 = (AppCompatRadioButton) findViewById(R.id.Theme4);
        themeRadio5 = (AppCompatRadioButton) findViewById(R.id.Theme5);
        themeRadio6 = (AppCompatRadioButton) findViewById(R.id.Theme6);
        themeRadio7 = (AppCompatRadioButton) findViewById(R.id.Theme7);
		fontRadio1 = (AppCompatRadioButton) findViewById(R.id.radioButton1);
		fontRadio2 = (AppCompatRadioButton) findViewById(R.id.radioButton2);
		fontRadio3 = (AppCompatRadioButton) findViewById(R.id.radioButton3);
		fontRadio4 = (AppCompatRadioButton) findViewById(R.id.radioButton4);
		fontRadio5 = (AppCompatRadioButton) findViewById(R.id.radioButton5);
		previewImageSwitch = (SwitchCompat) findViewById(R.id.switchPreviewImage);
		hideImageLinkSwitch = (SwitchCompat) findViewById(R.id.switchHideImageLink);
		bioSwitch = (SwitchCompat) findViewById(R.id.switchBio);	
		animationSwitch = (SwitchCompat) findViewById(R.id.switchAnimation);
		extraEmojiSwitch = (SwitchCompat) findViewById(R.id.switchExtraEmojies);
        gallerySwitch = (SwitchCompat) findViewById(R.id.switchGallery);

        themeRadio1.setSupportButtonTintList(AppUtils.createCheckColors(Theme.textColor));
        themeRadio1.setTypeface(AppUtils.font);
        themeRadio2.setSupportButtonTintList(AppUtils.createCheckColors(Theme.textColor));
        themeRadio2.setTypeface(AppUtils.font);
        themeRadio3.setSupportButtonTintList(AppUtils.createCheckColors(Theme.textColor));
        themeRadio3.setTypeface(AppUtils.font);
        themeRadio4.setSupportButtonTintList(AppUtils.createCheckColors(Theme.textColor));
        themeRadio4.setTypeface(AppUtils.font);
        themeRadio5.setSupportButtonTintList(AppUtils.createCheckColors(Theme.textColor));
        themeRadio5.setTypeface(AppUtils.font);
        themeRadio6.setSupportButtonTintList(AppUtils.createCheckColors(Theme.textColor));
        themeRadio6.setTypeface(AppUtils.font);
        themeRadio7.setSupportButtonTintList(AppUtils.createCheckColors(Theme.textColor));
        themeRadio7.setTypeface(AppUtils.font);

        // Theme radios 2 to 7 are enabled only when the comma-separated Prefs.secondToken contains
        // "1" to "6"; for example, "1,3" enables radios 2 and 4. Radio 1 is never disabled.
        List<String> keys = new ArrayList<>(Arrays.asList(Prefs.secondToken.split(",")));
        themeRadio2.setEnabled(keys.contains("1"));
        themeRadio3.setEnabled(keys.contains("2"));
        themeRadio4.setEnabled(keys.contains("3"));
        themeRadio5.setEnabled(keys.contains("4"));
        themeRadio6.setEnabled(keys.contains("5"));
        themeRadio7.setEnabled(keys.contains("6"));

		//Changing Fonts and CheckBoxes colors
		fontRadio1.setSupportButtonTintList(AppUtils.createCheckColors(Theme.textColor));
		// Each font radio is drawn in a typeface loaded from an asset file.
		fontRadio1.setTypeface(Typeface.createFromAsset(getAssets(), "s"));
		fontRadio2.setSupportButtonTintList(AppUtils.createCheckColors(Theme.textColor));
		fontRadio2.setTypeface(Typeface.createFromAsset(getAssets(), "i"));
		fontRadio3.setSupportButtonTintList(AppUtils.createCheckColors(Theme.textColor));
		fontRadio3.setTypeface(Typeface.createFromAsset(getAssets(), "dastnevis.otf"));
		fontRadio4.setSupportButtonTintList(AppUtils.createCheckColors(Theme.textColor));
		fontRadio4.setTypeface(Typeface.createFromAsset(getAssets(), "Morvarid.ttf"));
		fontRadio5.setSupportButtonTintList(AppUtils.createCheckColors(Theme.textColor));
		fontRadio5.setTypeface(Typeface.createFromAsset(getAssets(), "AAfsaneh.ttf"));

		// The link switch is enabled only while preview images are on. The listener is attached
		// before the switches are filled, so a change made while filling them also reaches the
		// link switch.
		previewImageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				hideImageLinkSwitch.setEnabled(isChecked);
			}
		});
		
		//Fill Activity views from preferences
		
		//Theme
		switch (Prefs.themeId) {
		// Any themeId outside 1 to 6 falls back to the first radio.
		default:
			themeRadio1.setChecked(true);
			break;
			
		case 1:
			themeRadio2.setChecked(true);
			break;
			
		case 2:
			themeRadio3.setChecked(true);
			break;
			
		case 3:
			themeRadio4.setChecked(true);
			break;

        case 4:
            themeRadio5.setChecked(true);
            break;

        case 5:
            themeRadio6.setChecked(true);
            break;

        case 6:
            themeRadio7.setChecked(true);
            break;
		}
		
		//Font
		switch (Prefs.fontId) {
		// Any fontId outside 1 to 4 falls back to the first radio.
		default:
			fontRadio1.setChecked(true);
			break;
			
		case 1:
			fontRadio2.setChecked(true);
			break;
			
		case 2:
			fontRadio3.setChecked(true);
			break;

			
		case 3:
			fontRadio4.setChecked(true);
			break;
			
		case 4:
			fontRadio5.setChecked(true);
			break;
		}

		// Each switch is changed in one direction only, so its other state comes from the layout
		// as inflated.
		if(!Prefs.showPreviewImages) previewImageSwitch.setChecked(false);
		if(Prefs.hideImagesLink) hideImageLinkSwitch.setChecked(true);
		if(!Prefs.showBio) bioSwitch.setChecked(false);
		if(!Prefs.animationsEnabled) animationSwitch.setChecked(false);
		if(Prefs.extraEmoji) extraEmojiSwitch.setChecked(true);
        if(Prefs.galleryEnabled) gallerySwitch.setChecked(true);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        final Context context = getBaseContext();
		// Home finishes the activity but does not return, so the done branch is still tested and
		// super still runs.
		if (item.getItemId() == android.R.id.home) finish();
		
		if (item.getItemId() == R.id.action_done){
			//Find all selected values
			int newFont = 0;
			// The first checked radio wins; if none is checked, the font stays 0.
			if (fontRadio2.isChecked()) newFont = 1;
			else if (fontRadio3.isChecked()) newFont = 2;
			else if (fontRadio4.isChecked()) newFont = 3;
			else if (fontRadio5.isChecked()) newFont = 4;
			
			// Uses the same 0 to 6 numbering that the theme switch in onCreate reads from
			// Prefs.themeId; if none is checked it stays 0.
			int newContentType = 0;
            if (themeRadio2.isChecked()) newContentType = 1;
            else if (themeRadio3.isChecked()) newContentType = 2;
            else if (themeRadio4.isChecked()) newContentType = 3;
            else if (themeRadio5.isChecked()) newContentType = 4;
            else if (themeRadio6.isChecked()) newContentType = 5;
            else if (themeRadio7.isChecked()) newContentType = 6;

			final boolean anim = animationSwitch.isChecked();
			final boolean extra = extraEmojiSwitch.isChecked();
            final boolean gallery = gallerySwitch.isChecked();
			final boolean showBio = bioSwitch.isChecked();
			final boolean showImgs = previewImageSwitch.isChecked();
			final boolean hideImagesLink = hideImageLinkSwitch.isChecked();

			//Store new values
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putInt("font", newFont);
			editor.putBoolean("anim", anim);
			editor.putBoolean("extraEm", extra);
            editor.putBoolean("galleryEn", gallery);
			editor.putInt("ct", newContentType);
			editor.putBoolean("showBio", showBio);
            editor.putBoolean("showPreviewImages", showImgs);
            editor.putBoolean("hideImagesLink", hideImagesLink);
			// commit writes synchronously, so loadPreferences below reads the new values.
			editor.commit();

			Prefs.loadPreferences(context);

            //Finish all Activities and run MainActivity
            ((Activity)MoreActivity.moreContext).finish();
			((Activity)MainActivity.sharedContext).finish();
			// MainActivity is started from its own context after being told to finish, so a new
			// instance runs after Prefs has been reloaded.
			MainActivity.sharedContext.startActivity(new Intent(MainActivity.sharedContext, MainActivity.class));
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_setting, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

}
