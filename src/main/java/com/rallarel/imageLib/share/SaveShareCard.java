/*
 * Shows the image held in the static sharedBitmap and lets the user send it to other apps through
 * ACTION_SEND or ACTION_ATTACH_DATA intents. onCreate reads an orientation code and an optional
 * saved-file path from the launching intent, sizes the preview, and wires one touch listener per
 * share button. The facebook, whatsapp, twitter and more buttons and shareImage reuse the shared
 * imageUri field, filling it first from the FileProvider path or else by inserting the bitmap into
 * the media store through BitmapUtils; the instagram, mail and profile-picture paths insert a
 * fresh copy on each use. An interstitial ad is set up in onCreate when MainActivity's static
 * flags allow it, and back navigation calls showAdIfReady, which shows it at most once per
 * completed load.
 */
package com.rallarel.imageLib.share;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.imageLib.R;
import com.rallarel.utils.BitmapUtils;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SaveShareCard extends AppCompatActivity {

    /**
     * Static, so it must be assigned before this activity starts; the preview, both image dialogs
     * and every media-store insert read it, and when it is null and no file path was passed, the
     * share buttons end at the "No Image to Share" toast.
     */
    public static Bitmap sharedBitmap;
    ImageView facebookButton, whatsappButton, twitterButton, instagramButton, mailButton, moreButton;
    /**
     * facebookIcon and whatsappIcon are later looked up with the same ids as facebookButton and
     * whatsappButton (R.id.facebook, R.id.whatsapp), so each pair names the same view.
     */
    ImageView fullImageView, facebookIcon, whatsappIcon;
    ImageView shareImageView;
    Animation bounceAnimation;
    DisplayMetrics displayMetrics;
    /**
     * Pixel width of the default display, the base for the preview sizes worked out in onCreate.
     */
    int screenWidth;

    RelativeLayout imageLayout;
    /**
     * Orientation code from the intent: 2 requests landscape, any other value requests portrait,
     * and only 1 triggers the preview resizing; it stays 0 if the extras could not be read.
     */
    private int orientation;
    /**
     * Content Uri handed to receiving apps; null until set from the FileProvider path in onCreate
     * or by the first media-store insert, then reused by later shares.
     */
    private Uri imageUri;
    private String fileName;
    private Dialog imageDialog;
    private Toolbar toolbar;
    /**
     * Set to 1 or 2 by the icon click listeners and read in onAnimationEnd to choose which app
     * receives the image once the bounce finishes.
     */
    private int pendingShareTarget;
    private InterstitialAd interstitialAd;
    /**
     * Static, so it outlives this activity instance; onAdLoaded sets it and showAdIfReady clears
     * it just before calling show().
     */
    private static boolean interstitialLoaded = false;
    /**
     * Static count of interstitial displays across instances; onInterstitialDisplayed turns
     * MainActivity.adsEnabled off once it reaches 3.
     */
    private static int interstitialShownCount = 0;


    /**
     * Created in onCreate; its first task stops the pool again about half a second later.
     */
    ScheduledExecutorService scheduler;

    /**
     * Returns true if the given package is installed on this device.
     */
    private boolean isAppInstalled(String packageName) {
        // Any lookup failure, not only NameNotFoundException, is reported as not installed, so
        // callers fall through to their "not installed" toast.
        try {
            PackageManager pm = getPackageManager();
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Hides facebookIcon / whatsappIcon if the corresponding app isn't
     * installed. If neither is installed, both are hidden.
     */
    private void hideUnavailableShareIcons() {
        // Both flags start false, so if the first lookup throws, the catch leaves the icons as
        // they were rather than hiding them.
        boolean waInstalled = false;
        boolean fbInstalled = false;
        try {
            waInstalled = isAppInstalled("com.whatsapp");
            fbInstalled = isAppInstalled("com.facebook.katana");
            // If neither is installed, hide both
            if (!waInstalled && !fbInstalled) {
                whatsappIcon.setVisibility(View.GONE);
                facebookIcon.setVisibility(View.GONE);
            }
            // Each icon is hidden on its own; because the icons are the same views as the share
            // buttons, hiding one also removes that share button from the screen.
            if (!waInstalled) {
                whatsappIcon.setVisibility(View.GONE);
            }
            if (!fbInstalled) {
                facebookIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Never crash on package-query lookups
        }
    }

    /**
     * Runs only if the layout has a toolbar. Failures in the action bar calls are ignored so setup
     * continues.
     */
    private void setupToolbar() {
        // Looked up after setContentView in onCreate; a layout without R.id.toolbar leaves the
        // field null and skips all action bar setup.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Share Pic");
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            setSupportActionBar(toolbar);
            try {
                // getSupportActionBar() is dereferenced directly; a null result or any other
                // failure ends in the ignored catch.
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishes with the same fade/zoom transition used by the other exits, and returns false
        // so no further up navigation is attempted.
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.zoomout_activity);
        return false;
    }

    @Override
    public void onBackPressed() {
        // Show ad on back
        handleBackAd();
        // showAdIfReady runs before super.onBackPressed finishes the activity, so the ad is
        // requested or shown while this screen is still in front.
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.zoomout_activity);
    }

    @TargetApi(14)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launch without extras throws at getExtras().getInt; the catch leaves orientation 0 and
        // imageUri null, so no orientation is requested and no preview resizing happens.
        try {
            Intent intent1 = getIntent();
            // Example: ORIENTATION=2 locks landscape; 1, a missing key (default 1) or any other
            // number locks portrait.
            orientation = intent1.getExtras().getInt("ORIENTATION", 1);
            if (orientation == 2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            fileName = intent1.getExtras().getString("filename");
            if (fileName != null) {
                // The "filename" extra is the saved file's path, shared through the FileProvider.
                // When it is absent, sharing falls back to inserting sharedBitmap.
                imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(fileName));
            }
        } catch (Exception ignored) {
        }

        // The layout must be set before any findViewById below, including the one in setupToolbar.
        setContentView(R.layout.activity_save_share_card);
        setupToolbar();
        imageLayout = (RelativeLayout) findViewById(R.id.image_layout);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        facebookButton = (ImageView) findViewById(R.id.facebook);
        whatsappButton = (ImageView) findViewById(R.id.whatsapp);
        twitterButton = (ImageView) findViewById(R.id.twitter);
        instagramButton = (ImageView) findViewById(R.id.instagram);
        mailButton = (ImageView) findViewById(R.id.mail);
        moreButton = (ImageView) findViewById(R.id.more);
        fullImageView = (ImageView) findViewById(R.id.full_image);
        shareImageView = (ImageView) findViewById(R.id.share_imageview);

        // Resizing only applies to code 1 with a bitmap present; otherwise the layout's own sizes
        // stay.
        if (orientation == 1 && sharedBitmap != null) {
            int imageWidth = sharedBitmap.getWidth();
            int imageHeight = sharedBitmap.getHeight();
            // Near-square images within 100 px fill a square as wide as the screen; e.g. on a 1080
            // px screen a 1000x1050 bitmap gets a 1080x1080 layout.
            if (Math.abs(imageHeight - imageWidth) < 100 || imageHeight == imageWidth) {
                imageLayout.getLayoutParams().width = screenWidth;
                imageLayout.getLayoutParams().height = screenWidth;
            } else {
                // Other shapes get two-thirds of the width and three-quarters of 1.5 widths; on a
                // 1080 px screen that is 720 wide and (1620)*3/4 = 1215 high.
                imageLayout.getLayoutParams().width = (int) (screenWidth / 1.5);
                imageLayout.getLayoutParams().height = (int) (screenWidth * 1.5) * 3 / 4;
            }
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The preview shows sharedBitmap directly, even when the share Uri comes from the file
        // path.
        shareImageView.setImageBitmap(sharedBitmap);

        // Each share button follows the same pattern: tint on ACTION_DOWN, share on ACTION_UP,
        // clear the tint after every event, and return true so the listener consumes the whole
        // gesture.
        facebookButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        facebookButton.getDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                        break;

                    case MotionEvent.ACTION_UP:
                        try {
                            // Lazily fills the shared imageUri; once set, later taps on any of the
                            // reusing buttons share the same media-store entry instead of
                            // inserting again.
                            if (imageUri == null && sharedBitmap != null) {
                                imageUri = BitmapUtils.insertToMediaStore((Context) SaveShareCard.this, sharedBitmap);
                            }
                            if (imageUri != null) {
                                if (isAppInstalled("com.facebook.katana")) {
                                    // Opens the app's launcher screen first, then a chooser
                                    // limited to that package carrying the image stream; any
                                    // failure is swallowed with no message.
                                    startActivity(getPackageManager().getLaunchIntentForPackage("com.facebook.katana"));
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                    intent.setType("image/*");
                                    intent.setPackage("com.facebook.katana");
                                    startActivity(Intent.createChooser(intent, "Share Image"));

                                } else {
                                    Toast.makeText(getApplicationContext(), "Facebook is not currently installed on your phone", Toast.LENGTH_LONG).show();
                                }

                            } else {
                                Toast.makeText(getApplicationContext(), "No Image to Share!!", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception ignored) {
                        }
                        break;

                    default:
                        break;
                }
                facebookButton.getDrawable().clearColorFilter();
                return true;
            }
        });

        whatsappButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The outer try also covers clearColorFilter, so a button without a drawable
                // cannot throw out of this listener.
                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            whatsappButton.getDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                            break;

                        case MotionEvent.ACTION_UP:
                            try {
                                if (imageUri == null && sharedBitmap != null) {
                                    imageUri = BitmapUtils.insertToMediaStore((Context) SaveShareCard.this, sharedBitmap);
                                }
                                if (imageUri != null) {
                                    if (isAppInstalled("com.whatsapp")) {
                                        Intent smsIntent = new Intent();
                                        smsIntent.setAction(Intent.ACTION_SEND);
                                        smsIntent.setPackage("com.whatsapp");
                                        // The text combines three string resources with a store
                                        // listing link built from getPackageName().
                                        smsIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text) + " " + getResources().getString(R.string.app_name) + ". " + getResources().getString(R.string.share_text1) + "https://play.google.com/store/apps/details?id=" + getPackageName());
                                        smsIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                        smsIntent.setType("image/*");
                                        // Grants the receiving package read access to the content
                                        // Uri, which it needs to open a FileProvider or
                                        // media-store Uri.
                                        smsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(smsIntent);
                                    } else {
                                        Toast.makeText(getApplicationContext(), "WhatsApp is not currently installed on your phone", Toast.LENGTH_LONG).show();
                                    }

                                } else {
                                    Toast.makeText(getApplicationContext(), "No Image to Share!!", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception ignored) {
                            }
                            break;

                        default:
                            break;
                    }
                    whatsappButton.getDrawable().clearColorFilter();
                } catch (Exception ignored) {}
                return true;
            }

        });

        // Same flow as the facebook button, but targets the com.twitter.android package.
        twitterButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        twitterButton.getDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                        break;

                    case MotionEvent.ACTION_UP:
                        try {
                            if (imageUri == null && sharedBitmap != null) {
                                imageUri = BitmapUtils.insertToMediaStore((Context) SaveShareCard.this, sharedBitmap);
                            }
                            if (imageUri != null) {

                                if (isAppInstalled("com.twitter.android")) {
                                    startActivity(getPackageManager().getLaunchIntentForPackage("com.twitter.android"));
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                    intent.setType("image/*");
                                    intent.setPackage("com.twitter.android");
                                    startActivity(Intent.createChooser(intent, "Share Image"));

                                } else {
                                    Toast.makeText(getApplicationContext(), "Twitter is not currently installed on your phone", Toast.LENGTH_LONG).show();
                                }

                            } else {
                                Toast.makeText(getApplicationContext(), "No Image to Share!!", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception ignored) {
                        }
                        break;

                    default:
                        break;
                }
                twitterButton.getDrawable().clearColorFilter();
                return true;
            }
        });

        moreButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        moreButton.getDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Delegates to shareImage, which uses the same lazily filled imageUri and
                        // an unrestricted system chooser.
                        shareImage("image/*", "Image");
                        break;

                    default:
                        break;
                }
                moreButton.getDrawable().clearColorFilter();
                return true;
            }
        });

        instagramButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        instagramButton.getDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                        break;

                    case MotionEvent.ACTION_UP:

                        try {
                            // Inserts a fresh media-store copy on every tap instead of reusing
                            // imageUri; the null check on sharedBitmap runs only after the insert
                            // call.
                            Uri localBitmapUri = BitmapUtils.insertToMediaStore((Context) SaveShareCard.this, sharedBitmap);
                            if (sharedBitmap != null && localBitmapUri != null) {
                                if (isAppInstalled("com.instagram.android")) {
                                    startActivity(getPackageManager().getLaunchIntentForPackage("com.instagram.android"));
                                    Intent share = new Intent(Intent.ACTION_SEND);
                                    share.setType("image/*");
                                    share.putExtra(Intent.EXTRA_STREAM, localBitmapUri);
                                    // The promotional text goes in EXTRA_TITLE here, whereas the
                                    // whatsapp button puts it in EXTRA_TEXT.
                                    share.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.share_text) + " " + getResources().getString(R.string.app_name) + ". " + getResources().getString(R.string.share_text1) + "https://play.google.com/store/apps/details?id=" + getPackageName());
                                    share.setPackage("com.instagram.android");
                                    // Sent straight to the package without a chooser, after its
                                    // launcher screen has been opened.
                                    startActivity(share);

                                } else {
                                    Toast.makeText(getApplicationContext(), "Instagram is not currently installed on your phone", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "No Image to Share!!", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception ignored) {
                        }
                        break;

                    default:
                        break;
                }
                instagramButton.getDrawable().clearColorFilter();
                return true;
            }
        });

        mailButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mailButton.getDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Also inserts a new copy on every tap, and never reads or sets imageUri.
                        Uri localBitmapUri = BitmapUtils.insertToMediaStore((Context) SaveShareCard.this, sharedBitmap);
                        if (sharedBitmap != null && localBitmapUri != null) {
                            try {

                                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                                emailIntent.setType("plain/text");
                                if (localBitmapUri != null) {
                                    emailIntent.putExtra(Intent.EXTRA_STREAM, localBitmapUri);
                                }
                                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share_text) + " " + getResources().getString(R.string.app_name) + ". " + getResources().getString(R.string.share_text1) + "https://play.google.com/store/apps/details?id=" + getPackageName());

                                // Any chooser or resource failure is caught as a Throwable and
                                // shown to the user with its message, unlike the other buttons,
                                // which fail silently.
                                startActivity(Intent.createChooser(emailIntent, "Sending email..."));

                            } catch (Throwable t) {
                                Toast.makeText(getApplicationContext(), "Request failed try again: " + t.toString(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "No Image to Share!!", Toast.LENGTH_LONG).show();
                        }
                        break;

                    default:
                        break;
                }
                mailButton.getDrawable().clearColorFilter();
                return true;
            }
        });

        // Tapping the preview opens a full-width, untitled dialog with the same bitmap; a tap on
        // the image, outside it, or back closes it.
        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // imageDialog is replaced on every tap, so the dismiss listeners close whichever
                // dialog was opened last.
                imageDialog = new Dialog(SaveShareCard.this);
                imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                imageDialog.setContentView(R.layout.image_dialog);
                imageDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
                imageDialog.getWindow().setGravity(Gravity.CENTER);
                imageDialog.setCancelable(true);
                imageDialog.setCanceledOnTouchOutside(true);

                ImageView dialogImageView = (ImageView) imageDialog.findViewById(R.id.image_dialog);
                dialogImageView.setImageBitmap(sharedBitmap);
                dialogImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        imageDialog.dismiss();
                    }
                });
                imageDialog.show();
            }
        });

        // Same dialog as the preview tap, with the extra R.id.cancel button also dismissing it.
        fullImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageDialog = new Dialog(SaveShareCard.this);
                imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                imageDialog.setContentView(R.layout.image_dialog);
                imageDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
                imageDialog.getWindow().setGravity(Gravity.CENTER);
                imageDialog.setCancelable(true);
                imageDialog.setCanceledOnTouchOutside(true);

                ImageView dialogImageView = (ImageView) imageDialog.findViewById(R.id.image_dialog);
                ImageView cancelButton = (ImageView) imageDialog.findViewById(R.id.cancel);
                dialogImageView.setImageBitmap(sharedBitmap);
                dialogImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        imageDialog.dismiss();
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        imageDialog.dismiss();
                    }
                });
                imageDialog.show();
            }
        });

        //==================================================================================================//
        //  What App Facebook And Whataspp IMage Share

        facebookIcon = (ImageView) findViewById(R.id.facebook);

        // Only records the target and starts the bounce; the share itself happens in
        // onAnimationEnd. bounceAnimation is assigned further down, but onCreate finishes before
        // any click can run.
        facebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingShareTarget = 1;
                facebookIcon.startAnimation(bounceAnimation);
            }
        });

        whatsappIcon = (ImageView) findViewById(R.id.whatsapp);
        whatsappIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingShareTarget = 2;
                whatsappIcon.startAnimation(bounceAnimation);
            }
        });

        // Must run after both icons are looked up, since it dereferences them.
        hideUnavailableShareIcons();


        bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Target 1: a new media-store copy is sent as image/jpeg to the facebook package
                // after opening its launcher screen; if the insert returns null, nothing happens
                // and no toast is shown.
                if (pendingShareTarget == 1) {
                    if (isAppInstalled("com.facebook.katana")) {
                        Uri imageUri = BitmapUtils.insertToMediaStore((Context) SaveShareCard.this, sharedBitmap);
                        if (imageUri != null) {
                            startActivity(getPackageManager().getLaunchIntentForPackage("com.facebook.katana"));
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                            shareIntent.setType("image/jpeg");
                            shareIntent.setPackage("com.facebook.katana");

                            startActivity(Intent.createChooser(shareIntent, "Set Profile Picture"));

                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Facebook is not currently installed on your phone", Toast.LENGTH_LONG).show();
                    }
                }

            if (pendingShareTarget == 2) {
                // Loads a fresh bounce without this listener, so its end does not trigger another
                // share.
                whatsappIcon.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce));
                if (isAppInstalled("com.whatsapp")) {
                    Uri imageUri = BitmapUtils.insertToMediaStore((Context) SaveShareCard.this, sharedBitmap);
                    if (imageUri != null) {
                        // Target 2 uses ACTION_ATTACH_DATA with the Uri as data and the
                        // com.whatsapp package, plus a "mimeType" extra naming the same type.
                        Intent shareIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        shareIntent.setPackage("com.whatsapp");
                        shareIntent.setDataAndType(imageUri, "image/jpg");
                        shareIntent.putExtra("mimeType", "image/jpg");

                        startActivity(Intent.createChooser(shareIntent, "Profile Pic"));
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "WhatsApp is not installed!", Toast.LENGTH_LONG).show();
                }
            }

            if (pendingShareTarget == 3) {

            }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        int currentPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int permitionRequestCode;
        if (currentPermission != PackageManager.PERMISSION_GRANTED) {
            permitionRequestCode = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // The first run fires at once and posts, on the UI thread, a 500 ms delayed shutdownNow,
        // so the pool stops about half a second after creation and the 2-second repeats don't get
        // to run.
        scheduler = Executors.newScheduledThreadPool(5);
        scheduler.scheduleAtFixedRate(new Runnable() {
                                          @Override
                                          public void run() {
                                              try {

                                                  runOnUiThread(new Runnable() {
                                                      @Override
                                                      public void run() {

                                                          // post a runnable
                                                          // to the handler
                                                          new Handler().postDelayed(new Runnable() {
                                                              @Override
                                                              public void run() {
                                                                  scheduler.shutdownNow();
                                                              }
                                                          }, 500);
                                                      }
                                                  });
                                              } catch (Exception e) {
                                                  e.printStackTrace();
                                              }
                                          }
                                      },
                0, 2, TimeUnit.SECONDS);


        // Overwrites the static MainActivity.adsEnabled on every onCreate from the
        // show_facebook_ad resource ("yes" in any case), including an earlier switch-off by
        // onInterstitialDisplayed.
        if (getResources().getString(R.string.show_facebook_ad).equalsIgnoreCase("yes")) {
            MainActivity.adsEnabled = true;
        } else {
            MainActivity.adsEnabled = false;
        }

        // Initialize Facebook Audience Network Interstitial Ad
        if (!MainActivity.adFree && MainActivity.adsEnabled) {
            String FAN_PLACEMENT_ID = getResources().getString(R.string.facebook_app_unit);
            interstitialAd = new InterstitialAd(this, FAN_PLACEMENT_ID);
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Load errors are only shown to the user in debug mode; otherwise they are
                    // dropped and interstitialLoaded stays false.
                    if (MainActivity.debugMode) {
                        Toast.makeText(SaveShareCard.this, "Error: " + adError.getErrorMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The loaded flag is static and is cleared by showAdIfReady just before it
                    // calls show(), so each load is consumed once.
                    interstitialLoaded = true;
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Example: the third display brings the count to 3 and turns ads off until the
                    // next onCreate reads the resource again.
                    interstitialShownCount++;
                    if (interstitialShownCount >= 3) {
                        MainActivity.adsEnabled = false;
                    }
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            // The first load starts here; later loads are requested from showAdIfReady when no ad
            // is ready.
            interstitialAd.loadAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.done_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each matching item finishes with the shared fade/zoom transition, and super is still
        // called for every item.
        if (id == R.id.home) {
            finish();
            overridePendingTransition(R.anim.fadein, R.anim.zoomout_activity);
        }
        if (id == R.id.action_done) {
            finish();
            overridePendingTransition(R.anim.fadein, R.anim.zoomout_activity);
        }
        if (id == R.id.action_home) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainActivity and closes the
            // activities above it instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.fadein, R.anim.zoomout_activity);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shares to any app through the system chooser with the given MIME type and caption. imageUri
     * is filled lazily as in the share buttons; if it is still null, the user is asked to check
     * write permission, and other failures are ignored.
     */
    public void shareImage(String type, String caption) {
        try {
            if (imageUri == null && sharedBitmap != null) {
                imageUri = BitmapUtils.insertToMediaStore((Context) SaveShareCard.this, sharedBitmap);
            }
            if (imageUri != null) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(type);
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.putExtra(Intent.EXTRA_TEXT, caption);
                startActivity(Intent.createChooser(intent, "Share to"));
            } else {
                Toast.makeText(this, "Please check write permission and try again", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ignored) {
        }
    }

    // Show ad on back (if ads enabled)
    public void handleBackAd() {
        // Back presses go through the same load-or-show logic as showAdIfReady.
        showAdIfReady();
    }

    // Loads the interstitial ad if it isn't loaded yet, or shows it once loaded
    public void showAdIfReady() {
        // adFree is read inside a try so a failure reading MainActivity's static state ends the
        // call early instead of reaching the ad code.
        boolean adFree;
        try {
            adFree = MainActivity.adFree;
        } catch (Exception e) {
            if (MainActivity.debugMode) {
                e.printStackTrace();
            }
            return;
        }
        if (adFree) {
            return;
        }
        try {
            // adShowCount is only checked here, not changed; from 20 on, no load or show is
            // attempted.
            if (!MainActivity.adFree && MainActivity.adShowCount < 20) {
                // With no ad ready, this call only requests a load and the next check sees false,
                // so nothing shows; a later call shows it once onAdLoaded has set the flag.
                if (MainActivity.adsEnabled && !interstitialLoaded) {
                    interstitialAd.loadAd();
                }
                if (MainActivity.adsEnabled && interstitialLoaded) {
                    // The flag is cleared before show(), so one completed load is shown at most
                    // once even if show() throws.
                    interstitialLoaded = false;
                    interstitialAd.show();
                }
            }
        } catch (Exception ignored) {
        }
    }
}
