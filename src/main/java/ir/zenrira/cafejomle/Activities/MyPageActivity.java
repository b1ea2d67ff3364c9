/*
 * Shows the signed-in user's own profile page. It fills in a header with a cover image, an avatar,
 * the name and an optional bio, shows post, follower and following counters, and lists the user's
 * posts through PostAdapter. onCreate wires the views and listeners, then calls refreshPage 100 ms
 * later. refreshPage calls loadData, which empties the adapter and starts LoadMyPageTask. That
 * task fetches the page in the background, then fills the counters and posts on the main thread.
 * The options menu finishes the page, opens profile editing, or logs the user out after a
 * confirmation dialog.
 */
package ir.zenrira.cafejomle.Activities;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.AppCompatActivity;
import app.theme.Theme;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.adapter.PostAdapter;
import app.model.Post;
import app.ui.dialogs.TwoButtonDialog;
import app.util.ActionBarStyle;
import app.util.AppUtils;
import app.util.NotifDbHelper;
import app.util.Prefs;

import ir.zenrira.cafejomle.MyViews.CircleImageView;
import ir.zenrira.cafejomle.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPageActivity extends AppCompatActivity {
	
	/**
	 * Set to this instance in onCreate, so it holds the most recently created page.
	 */
	public static Context currentActivity;
	
	/**
	 * Header height captured on the first toggleTitleBar call. Zero means it has not been captured
	 * yet. Collapsing the header restores this value.
	 */
	public int defaultHeaderHeight;
	/**
	 * Flipped on every toggleTitleBar call whatever show is. The tap handler passes
	 * !titleExpanded, which keeps the flag and the shown state in step.
	 */
	public boolean titleExpanded = false;
	public PostAdapter postAdapter;
	public SwipeRefreshLayout refreshLayout;
	
	/**
	 * Rebuilds tvTitle and resizes app_linear to fit it. With show true, the bio goes above the
	 * name at 60% size and the header grows by the extra title height. With show false, only the
	 * name remains and the header returns to defaultHeaderHeight. forcePlain skips the animation.
	 */
	public void toggleTitleBar(boolean show, boolean forcePlain) {
		titleExpanded = !titleExpanded;
		final TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		final LinearLayout appLinear = (LinearLayout)findViewById(R.id.app_linear);
		final ViewGroup.LayoutParams layoutParams = appLinear.getLayoutParams();
		int titleHeight;
		
		// Measures the title with unconstrained specs before changing its text, so the old height
		// can be compared with the new one.
		tvTitle.measure(0,0);
		titleHeight = tvTitle.getMeasuredHeight();
		int newHeight;
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		// Captured before any resize, so a later collapse has the original height to return to.
		if(defaultHeaderHeight == 0)
			defaultHeaderHeight = layoutParams.height;
		if(show) {
			// First adding bio
			String bio = Prefs.bio + "\n";
			SpannableString biosp = new SpannableString(bio);
			biosp.setSpan(new ForegroundColorSpan(Theme.textColor),0,bio.length(),0);
			biosp.setSpan(new RelativeSizeSpan(0.6f),0,bio.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append(biosp);

			String name = "\n" + Prefs.userTitle;
			ssb.append(name);
			tvTitle.setText(ssb, TextView.BufferType.SPANNABLE);
			tvTitle.measure(0,0);
			// For example, a 60 px title that measures 140 px with the bio turns a 300 px header
			// into 380 px.
			newHeight = layoutParams.height + tvTitle.getMeasuredHeight() - titleHeight;
		}
		else {
			ssb.append(Prefs.userTitle);
			tvTitle.setText(ssb, TextView.BufferType.SPANNABLE);
			tvTitle.measure(0,0);
			// Collapsing restores the captured height instead of subtracting, so repeated toggles
			// cannot drift.
			newHeight = defaultHeaderHeight;
		}
		
		if(Prefs.animationsEnabled&&!forcePlain) {
			// Animates from the current measured height to newHeight over 600 ms, writing each
			// frame's value into the layout params.
			ValueAnimator heightAnimator = ValueAnimator.ofInt(appLinear.getMeasuredHeight(),newHeight);
			heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int animatedValue=(Integer) animation.getAnimatedValue();
					ViewGroup.LayoutParams lp = appLinear.getLayoutParams();
					lp.height = animatedValue;
					appLinear.setLayoutParams(lp);
				}
			});
			heightAnimator.setDuration(600);
			heightAnimator.start();
		}
		else
			layoutParams.height = newHeight;
		// Runs in both branches. In the plain branch, this call is what applies the new height.
		appLinear.setLayoutParams(layoutParams);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = this;

		// The slide transition is used only when animations are enabled.
		if(Prefs.animationsEnabled)
			overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
		
		// Runs before the layout is inflated, using the no-action-bar style because the layout's
		// Toolbar is installed as the action bar below.
		Theme.apply(this, ActionBarStyle.NoActionbar);
		setContentView(R.layout.activity_my_page);

		// A themeId of 3 picks the dark shadow drawable; any other value picks the light one.
		findViewById(R.id.app_linear).setBackgroundResource((Prefs.themeId==3)?R.drawable.bottom_shadow_dark:R.drawable.bottom_shadow);
		findViewById(R.id.frame).setBackgroundColor(Theme.backgroundColor);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		ImageView headerImage = (ImageView) findViewById(R.id.img_cover);
		final CircleImageView userProfileImage = (CircleImageView) findViewById(R.id.userProfileImage);
		RecyclerView rv = (RecyclerView) findViewById(R.id.recycler_view);
		TextView postsCount = (TextView) findViewById(R.id.tv_postCount);
		TextView followersCount = (TextView) findViewById(R.id.tv_followersCount);
		TextView followingsCount = (TextView) findViewById(R.id.tv_followingsCount);
		AppBarLayout appBar = (AppBarLayout) findViewById(R.id.app_bar);

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);

		setSupportActionBar(toolbar);
		// Below API 16, the toolbar padding is cleared.
		if(Build.VERSION.SDK_INT < 16) {
			toolbar.setPadding(0,0,0,0);
		}

		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), WritePostActivity.class);
				// Opens the post editor with request code 1.
				startActivityForResult(intent, 1);
			}
		});
		
		// coverId values 2 through 17 map to cover2 through cover17. Any other value leaves
		// img_cover as the layout set it.
		switch (Prefs.coverId) {
			case 2:
				headerImage.setImageResource(R.drawable.cover2);
				break;
			case 3:
				headerImage.setImageResource(R.drawable.cover3);
				break;
			case 4:
				headerImage.setImageResource(R.drawable.cover4);
				break;
			case 5:
				headerImage.setImageResource(R.drawable.cover5);
				break;
			case 6:
				headerImage.setImageResource(R.drawable.cover6);
				break;
			case 7:
				headerImage.setImageResource(R.drawable.cover7);
				break;
			case 8:
				headerImage.setImageResource(R.drawable.cover8);
				break;
			case 9:
				headerImage.setImageResource(R.drawable.cover9);
				break;
			case 10:
				headerImage.setImageResource(R.drawable.cover10);
				break;
			case 11:
				headerImage.setImageResource(R.drawable.cover11);
				break;
			case 12:
				headerImage.setImageResource(R.drawable.cover12);
				break;
			case 13:
				headerImage.setImageResource(R.drawable.cover13);
				break;
			case 14:
				headerImage.setImageResource(R.drawable.cover14);
				break;
			case 15:
				headerImage.setImageResource(R.drawable.cover15);
				break;
			case 16:
				headerImage.setImageResource(R.drawable.cover16);
				break;
			case 17:
				headerImage.setImageResource(R.drawable.cover17);
				break;
		}
		
		// A profileImageId of "0" gets the default icon and no preview click listener.
		if(!Prefs.profileImageId.equals("0")) {
			// fit and centerCrop scale the avatar to the circle view's size, and noFade shows it
			// without a fade-in.
			RequestCreator profileImageRequest = Picasso.get().load(Prefs.avatarUrl);
			profileImageRequest.fit();
			profileImageRequest.centerCrop();
			profileImageRequest.noFade();
			profileImageRequest.into(userProfileImage, null);
			userProfileImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Full-screen preview of the profile picture
					String avatarUrl = Prefs.avatarUrl;
					Dialog dialog = new Dialog(MyPageActivity.this, Theme.dialogTheme());
					dialog.setContentView(R.layout.dialog_preview_image);
					ImageView ivPreview = (ImageView) dialog.findViewById(R.id.ivPreview);
					ivPreview.setBackgroundColor(Theme.previewBackground);
					// Uri.encode escapes every character except the listed ones, so URL separators
					// such as /, ? and & keep their meaning.
					RequestCreator previewRequest = Picasso.get().load(Uri.encode(avatarUrl, "@#&=*+-_.,:!?()/~'%"));
					previewRequest.placeholder(R.drawable.progress_animation);
					previewRequest.error(R.drawable.broken_file);
					previewRequest.into(ivPreview, null);
					dialog.show();
				}
			});
		}
		else
			userProfileImage.setImageResource(R.drawable.ic_user_48);

		AppUtils.setCertificateBadge(null, userProfileImage, Prefs.userId);
		
		// Stops the list from sending nested scroll events to its parents.
		rv.setNestedScrollingEnabled(false);
		postAdapter = new PostAdapter(this);
		rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		rv.setAdapter(postAdapter);
		
		((TextView)findViewById(R.id.postCount)).setTextColor(Theme.iconColor);
		((TextView)findViewById(R.id.followersCount)).setTextColor(Theme.iconColor);
		((TextView)findViewById(R.id.followingsCount)).setTextColor(Theme.iconColor);
		((TextView)findViewById(R.id.tvTitle)).setText(Prefs.userTitle);
		((TextView)findViewById(R.id.tvTitle)).setTextSize(22);
		// The counters show a fixed placeholder until LoadMyPageTask writes the real counts.
		postsCount.setText("\u06f0");
		postsCount.setTextColor(Theme.textColor);
		followersCount.setText("\u06f0");
		followersCount.setTextColor(Theme.textColor);
		followersCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getBaseContext(), FollowersActivity.class));
			}
		});
		followingsCount.setText("\u06f0");
		followingsCount.setTextColor(Theme.textColor);
		followingsCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getBaseContext(), FollowingsActivity.class));
			}
		});

		// Pull-to-refresh goes through the same refreshPage path as the first load.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshPage(MyPageActivity.this);
			}
		});

		appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				// Hide the FAB and avatar once the app bar is mostly collapsed
				if(verticalOffset < -250) {
					fab.hide();
					userProfileImage.setVisibility(View.GONE);
				}
				else {
					userProfileImage.setVisibility(View.VISIBLE);
					fab.show();
				}
			}
		});

		// The title responds to taps only when the bio is not blank.
		if(!Prefs.bio.trim().isEmpty())
			findViewById(R.id.tvTitle).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					toggleTitleBar(!titleExpanded,false);
				}
			});

		// With showBio set, the page opens already expanded and skips the animation.
		if(Prefs.showBio&&!Prefs.bio.trim().isEmpty())
			toggleTitleBar(true,true);

		// This Handler is bound to the main thread's looper, so the first load starts on the main
		// thread 100 ms after onCreate.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshPage(MyPageActivity.this);
			}
		},100);
	}
	
	/**
	 * When online, empties the post list and resets hiddenPosition before starting the task, so a
	 * reload does not duplicate posts. When offline, shows a toast and stops the spinner.
	 */
	public final void loadData() {
		if(AppUtils.isNetworkConnected(this)) {
			postAdapter.posts.clear();
			postAdapter.hiddenPosition = 0;
			postAdapter.notifyDataSetChanged();
			new LoadMyPageTask().execute();
		}
		else {
			AppUtils.showShortToast(this, "\u0644\u0637\u0641\u0627 \u0627\u064a\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u064a\u062f.");
			refreshLayout.setRefreshing(false);
		}
	}
	/**
	 * Static entry point used by the swipe listener and the delayed first load.
	 */
	public static void refreshPage(MyPageActivity activity) {
		activity.loadData();
	}
	
	/**
	 * Fetches the page in doInBackground; onPostExecute, on the main thread, writes the counters
	 * and posts.
	 */
	public class LoadMyPageTask extends AsyncTask<String, Void, JSONObject> {
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Shows the spinner here, which also covers the first load that no swipe started.
			refreshLayout.setRefreshing(true);
		}
		
		@Override
		public JSONObject doInBackground(String...args) {
			// Sends the user id with o set to -1. onPostExecute handles a null result.
			return Theme.post("http://backend.example/cafejomle/getMyPage_v31.php",new String[]{"uid","o"},new String[]{Prefs.userId,"-1"});
		}
		
		@Override
		public void onPostExecute(JSONObject json) {
			super.onPostExecute(json);
			// res stays -1 when the response is null or has no readable "r", which leads to the
			// network-error toast. If parsing fails after "r" was read as 9, no toast appears.
			int res = -1;
			if(json!= null) {
				try {
					res = json.getInt("r");
					if(res==9) {
						((TextView)findViewById(R.id.tv_postCount)).setText(AppUtils.toPersianDigits(json.getInt("posts")+""));
						// hiddenPosition takes the server's post count.
						postAdapter.hiddenPosition = json.getInt("posts");
						((TextView)findViewById(R.id.tv_followersCount)).setText(AppUtils.toPersianDigits(json.getInt("followers")+""));
						((TextView)findViewById(R.id.tv_followingsCount)).setText(AppUtils.toPersianDigits(json.getInt("followings")+""));
						// The decoded page name is shared by every post built below.
						final String pageName = AppUtils.base64Decode(json.getString("pn"));
						JSONArray texts = json.getJSONArray("texts");
						for(int i=0; i<texts.length(); i++) {
							JSONArray post = texts.getJSONArray(i);
							// Each row is an array. Field 0 is the id, field 1 is base64 text, and
							// field 3 counts as true only as the string "true". Fields 2, 4 and 5
							// are passed as strings. Author fields come from Prefs.
							postAdapter.posts.add(new Post(post.get(0).toString(),Prefs.userId,AppUtils.base64Decode(post.get(1).toString()),pageName,post.get(2).toString(),post.get(3).toString().equals("true"),post.get(4).toString(),post.get(5).toString(),Prefs.profileImageId,Prefs.userName));
						}
					}
				} catch (JSONException e) {
					Log.e("GetMyPageError", e.getMessage());
				}
			}
			// Runs on every outcome, so the list and the spinner are always updated.
			postAdapter.notifyDataSetChanged();
			getRefreshLayout(MyPageActivity.this).setRefreshing(false);
			// A res of 9 shows nothing and 0 shows the server error. -1, and any other value such
			// as 5, falls through to the network-error toast.
			switch (res) {
				case -1:
					break;
				case 0:
					AppUtils.showShortToast(MyPageActivity.this, getString(R.string.serv_err));
					return;
				case 9:
					return;
			}
			AppUtils.showShortToast(MyPageActivity.this, getString(R.string.net_err));
		}
	}

	public static SwipeRefreshLayout getRefreshLayout(MyPageActivity activity) {
		return activity.refreshLayout;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_mypage, menu);
		// Returning true lets the menu be shown.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		if(id==R.id.action_home) {
			finish();
		}
		else if(id==R.id.action_logout) {
			// Confirmation dialog for logging out. On yes, it clears the stored user, deletes
			// notification rows of type 0 and finishes the activity held in
			// MainActivity.sharedContext. Any failure there is caught and printed. It then starts
			// MainActivity and LoginActivity and finishes this page. LoginActivity is started
			// last, so it ends up on top.
			new TwoButtonDialog(){
				@Override public void onPositive() {
					Prefs.clearUser(MyPageActivity.this);
					new NotifDbHelper(getBaseContext()).deleteByType(0);
					try {
						((Activity)MainActivity.sharedContext).finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
					startActivity(new Intent(MyPageActivity.this, MainActivity.class));
					startActivity(new Intent(MainActivity.sharedContext, LoginActivity.class));
					finish();
				}
				// Declining closes the dialog and does nothing else.
				@Override public void onNegative() {
				}
			}.show(this,"\u0645\u0637\u0645\u0626\u0646\u06cc \u0645\u06cc\u062e\u0648\u0627\u06cc \u0627\u0632 \u062d\u0633\u0627\u0628\u062a \u062e\u0627\u0631\u062c \u0628\u0634\u06cc\u061f","\u0645\u0637\u0645\u0626\u0646\u0645","\u0646\u0647");
		}
		else if(id==R.id.action_editprofile) {
			startActivity(new Intent(this, EditProfileActivity.class));
		}
		
		// Every item, handled or not, is still passed to the superclass.
		return super.onOptionsItemSelected(item);
	}
}
