package com.brarador.lovedayspro.fragment;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ColorFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import at.grabner.circleprogress.CircleProgressView;

import lib.bottomsheet.menu.BottomSheet;
import lib.bottomsheet.menu.BottomSheetListener;
import lib.image.loader.CachePolicy;
import lib.image.loader.ImageCallback;
import lib.image.loader.ImageLoader;
import lib.image.loader.ImageRequest;
import lib.permissions.request.PermissionRequester;
import datetime.core.time.DateValue;
import datetime.core.time.base.ReadableDate;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.brarador.lovedays.pro.R;
import com.brarador.lovedayspro.AdManager;
import com.brarador.lovedayspro.LockScreenCallback;
import com.brarador.lovedayspro.MainActivity;
import com.brarador.lovedayspro.TextInputActivity;
import com.brarador.lovedayspro.Utils.AppSettings;
import com.brarador.lovedayspro.Utils.ResourceUtils;
import com.brarador.lovedayspro.WallpaperActivity;
import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * Home screen fragment showing the day counter, its progress ring and animations, the two profile
 * slots and the share image. One shared instance is kept in a static field, so every view field
 * points at the views from the most recent onCreateView.
 */
public class HomeFragment extends Fragment {

    private static final int PICK_IMAGE = 118;
    private static final int WRITE_EXTERNAL_PERMISSION = 101;
    private static final int READ_EXTERNAL_PERMISSION = 102;

    /**
     * Holds the single instance handed out by getInstance; it keeps the Context passed on first
     * creation.
     */
    private static HomeFragment instance;
    private Context context;
    /**
     * Tells the menu listener, the crop result and setProfileImage which profile slot (left or
     * right) to act on. It is set by the profile click handlers before their sheet opens.
     */
    public boolean leftSelected = true;
    private boolean textEditing;
    private boolean isTextAbove = true, isProfileText = false;
    /**
     * Static and assigned only when the instance is first created, so a callback passed to later
     * getInstance calls is ignored.
     */
    private static LockScreenCallback mainController;
    private TextView dateText, textAbove, textBelow, nicknameLeft, nicknameRight;
    private ImageView logo, bgForShare, heart, profileImgLeft, profileImgRight;
    private CircleProgressView circleProgress;
    private RelativeLayout profileLeftView, profileRightView;
    private FrameLayout mainLayout;
    private AlertDialog dialog;
    private LottieAnimationView circleAnimation, loopAnimation, heartAnimation;

    /**
     * Stores the Context for settings lookups and toasts. Most other calls go through e() instead.
     */
    public HomeFragment(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates the single fragment. Only the first call's context and lockScreenCallback are
     * kept; later calls return the existing instance unchanged.
     */
    public static HomeFragment getInstance(Context context, LockScreenCallback lockScreenCallback) {
        if (instance == null) {
            instance = new HomeFragment(context);
            mainController = lockScreenCallback;
        }
        return instance;
    }

    @Override
    public void V() {
        super.V();
        // Dismisses the last dialog opened by showConfirmDialog so it is not left showing once
        // this callback has run.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        dateText = (TextView) view.findViewById(R.id.main_date);
        circleProgress = (CircleProgressView) view.findViewById(R.id.main_circle);
        circleAnimation = (LottieAnimationView) view.findViewById(R.id.animation_circle_progress);
        loopAnimation = (LottieAnimationView) view.findViewById(R.id.animation_loop);
        heartAnimation = (LottieAnimationView) view.findViewById(R.id.animation_heart);
        // The ring runs on a 0..100 scale, matching the days % 100 values set later. Text and unit
        // colors are transparent, so the ring shows no number of its own; the count is shown in
        // dateText.
        circleProgress.setMaxValue(100);
        circleProgress.setValue(0);
        circleProgress.setBarColor(getResources().getColor(R.color.white));
        circleProgress.setBarWidth(16);
        circleProgress.setRimColor(getResources().getColor(R.color.white_transparent));
        circleProgress.setRimWidth(4);
        circleProgress.setTextColor(getResources().getColor(R.color.transparent));
        circleProgress.setUnitColor(getResources().getColor(R.color.transparent));
        textAbove = (TextView) view.findViewById(R.id.main_text_above);
        textBelow = (TextView) view.findViewById(R.id.main_text_below);
        dateText.setTypeface(Typeface.createFromAsset(e().getAssets(), "Roboto-Light.ttf"));
        textAbove.setTypeface(Typeface.createFromAsset(e().getAssets(), "Roboto-Regular.ttf"));
        textBelow.setTypeface(Typeface.createFromAsset(e().getAssets(), "Roboto-Regular.ttf"));
        logo = (ImageView) view.findViewById(R.id.main_logo);
        mainLayout = (FrameLayout) view.findViewById(R.id.main_layout);
        bgForShare = (ImageView) view.findViewById(R.id.main_bg_for_share);
        profileLeftView = (RelativeLayout) view.findViewById(R.id.main_profile_left);
        profileImgLeft = (ImageView) view.findViewById(R.id.main_profile_img_left);
        nicknameLeft = (TextView) view.findViewById(R.id.main_nickname_left);
        profileRightView = (RelativeLayout) view.findViewById(R.id.main_profile_right);
        profileImgRight = (ImageView) view.findViewById(R.id.main_profile_img_right);
        nicknameRight = (TextView) view.findViewById(R.id.main_nickname_right);
        heart = (ImageView) view.findViewById(R.id.main_heart);
        // Tints the heart with the saved theme color each time the view is created.
        DrawableCompat.b(heart.getDrawable(), AppSettings.getInstance(e()).themeColor);

        // Fills the views from saved settings before the click listeners are attached.
        refreshViews();
        // The ring and the Lottie circle drawn over it open the same center menu, so a tap on
        // either layer works.
        circleProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomSheet.Builder sheet = new BottomSheet.Builder(e());
                sheet.setSheet(R.menu.main_center_menu);
                sheet.setListener(menuListener);
                sheet.show(l());
            }
        });
        circleAnimation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomSheet.Builder sheet = new BottomSheet.Builder(e());
                sheet.setSheet(R.menu.main_center_menu);
                sheet.setListener(menuListener);
                sheet.show(l());
            }
        });
        // Records the left slot before opening the profile menu; menuListener reads leftSelected
        // when an item is picked.
        profileLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leftSelected = true;
                BottomSheet.Builder sheet = new BottomSheet.Builder(e());
                sheet.setListener(menuListener);
                sheet.setSheet(R.menu.main_bottom_menu);
                sheet.show(l());
            }
        });
        // Same as the left handler, but selects the right slot.
        profileRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leftSelected = false;
                BottomSheet.Builder sheet = new BottomSheet.Builder(e());
                sheet.setListener(menuListener);
                sheet.setSheet(R.menu.main_bottom_menu);
                sheet.show(l());
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            // The crop target depends on leftSelected, so each slot writes its own file under the
            // external cache "lovedays" folder. createCacheDir runs just before the target path is
            // built.
            if (requestCode == PICK_IMAGE) {
                if (data.getData() != null) {
                    Uri source = data.getData();
                    UCrop.Options options = new UCrop.Options();
                    options.a(getResources().getColor(R.color.theme));
                    options.setToolbarTitle(getString(R.string.crop));
                    ResourceUtils.createCacheDir(e());
                    UCrop uCrop = UCrop.of(source,
                            leftSelected ? Uri.fromFile(new File(e().getExternalCacheDir().getAbsolutePath() + "/lovedays/", "profile_left.jpg"))
                                    : Uri.fromFile(new File(e().getExternalCacheDir().getAbsolutePath() + "/lovedays/", "profile_right.jpg")));
                    // Square crop, capped at 72dp on each side, the same size setProfileImage
                    // loads into the profile views.
                    uCrop.withAspectRatio(1, 1);
                    uCrop.withMaxResultSize(ResourceUtils.dpToPx(72), ResourceUtils.dpToPx(72));

                    uCrop.withOptions(options);
                    uCrop.start(e(), this);
                    Log.e("onActivityResult: ", "Pick");
                } else {
                    Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                }
            }
            // After handling PICK_IMAGE, any request code other than the crop result stops here.
            if (requestCode != UCrop.REQUEST_CROP) {
                return;
            }
            Uri resultUri = UCrop.getOutput(data);
            // An ad is loaded and shown before the cropped image is applied. A null output URI
            // falls through to the error toast at the end.
            if (resultUri != null) {
                AdManager adManager = AdManager.getInstance(e());
                adManager.loadAd();
                adManager.showAd();
                setProfileImage(resultUri.getPath());
                Log.e("onActivityResult: ", "CROP");
                return;
            }
        } else if (resultCode != UCrop.RESULT_ERROR) {
            return;
        }
        Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the profile image change. The confirm dialog appears only when storage write
     * permission is missing and a rationale should be shown; in every other branch the picker
     * opens at once.
     */
    private void changeProfile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (androidx.core.content.a_2.a(e(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(e(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Show an explanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    showConfirmDialog(getString(R.string.needed_permission_str), getString(R.string.please_grant_permissions), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new PermissionRequester(e())
                                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(granted -> {
                                if (granted) {
                                    ResourceUtils.createCacheDir(e());
                                    pickImage();
                                } else {
                                    Toast.makeText(e(), getText(R.string.please_grant_permissions), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }, getString(R.string.cwac_cam2_ok), null, getString(R.string.cancel));
                } else {
                    ResourceUtils.createCacheDir(e());
                    pickImage();
                }
            } else {
                ResourceUtils.createCacheDir(e());
                pickImage();
            }
        } else {
            ResourceUtils.createCacheDir(e());
            pickImage();
        }
    }

    /**
     * Opens the gallery limited to JPEG and PNG images; the result arrives in onActivityResult as
     * PICK_IMAGE.
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
        startActivityForResult(intent, PICK_IMAGE);
    }

    /**
     * Asks for storage permission through a confirm dialog only when the system says a rationale
     * should be shown for write or read. Otherwise it shares straight away without checking
     * whether permission is granted.
     */
    private void shareWithPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(e(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(e(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                showConfirmDialog(getString(R.string.needed_permission_str), getString(R.string.please_grant_permissions), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new PermissionRequester(e())
                                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(granted -> {
                            if (granted) {
                                shareImage();
                            } else {
                                Toast.makeText(e(), getText(R.string.please_grant_permissions), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }, getString(R.string.cwac_cam2_ok), null, getString(R.string.cancel));
            } else {
                shareImage();
            }
        } else {
            shareImage();
        }
    }

    /**
     * Opens the text editor for one preference key. "edit"/"text" are sent only for a non-null
     * original text, and "title" only for a non-null prompt. setSkipLock(true) runs after the
     * start call, before the activity switches, and the fade transition is applied last.
     */
    private void openTextInput(String originalText, String promptMessage, boolean isTextProfile, String prefKey) {
        Intent intent = new Intent(e(), TextInputActivity.class);
        intent.putExtra("pref_key", prefKey);
        if (originalText != null) {
            intent.putExtra("edit", true);
            intent.putExtra("text", originalText);
        }
        if (promptMessage != null) {
            intent.putExtra("title", promptMessage);
        }
        if (isTextProfile) {
            intent.putExtra("text_profile", true);
        }
        startActivity(intent);
        mainController.setSkipLock(true);
        e().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void openWallpaperPicker() {
        Intent intent = new Intent(e(), WallpaperActivity.class);
        startActivity(intent);
        e().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void updateWidget() {
        SettingsFragment.updateWidget(e());
    }

    /**
     * Draws the wallpaper into bgForShare, then captures mainLayout as an image with the logo
     * shown. The 500 ms delay gives the loaded wallpaper time to draw before the capture.
     * Afterwards the share background and logo are hidden again. If the wallpaper fails to load,
     * nothing is shared.
     */
    private void shareImage() {
        showShareBackground(new ImageCallback() {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccess() {
                bgForShare.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        logo.setVisibility(View.VISIBLE);
                        // The logo is visible only while the layout is being captured.
                        File imagePath = ResourceUtils.saveViewAsImage(e(), mainLayout, "lovedays_pro");
                        bgForShare.setImageDrawable(null);
                        bgForShare.setVisibility(View.INVISIBLE);
                        logo.setVisibility(View.INVISIBLE);
                        if (imagePath != null) {
                            // Replaces the VM policy so the file:// URI below can be shared
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                StrictMode.setVmPolicy(builder.build());
                                builder.detectFileUriExposure();
                            }
                            Intent intent = new Intent();
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imagePath));
                            intent.setAction(Intent.ACTION_SEND);
                            // Replaces every "%s" in the share text with the current day count.
                            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text).replace("%s", String.valueOf(AppSettings.getInstance(context).getDays())));
                            intent.setType("image/*");
                            startActivity(Intent.createChooser(intent, getString(R.string.share_where)));
                        }
                    }
                }, 500l);
            }
        });
    }


    /**
     * Loads a built-in wallpaper at half the screen size in each dimension; for example, a
     * 1080x1920 screen gives 540x960. wallpaperId indexes ResourceUtils.wallpaperResIds. Id 0 uses
     * wallpaper_01, and only the other ids bypass the cache.
     */
    public void loadWallpaperById(int wallpaperId, ImageCallback callback) {
        Display display = e().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        ImageRequest requestCreator = null;
        if (wallpaperId == 0) {
            requestCreator = ImageLoader.with(e()).load(R.drawable.wallpaper_01);
        } else {
            requestCreator = ImageLoader.with(e()).load(ResourceUtils.wallpaperResIds[wallpaperId]);
            requestCreator.cachePolicy(CachePolicy.NO_CACHE);
        }
        requestCreator.resize(width / 2, height / 2);
        requestCreator.centerCrop();
        requestCreator.into(bgForShare, callback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case WRITE_EXTERNAL_PERMISSION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareImage();
                }
                break;
            case READ_EXTERNAL_PERMISSION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                }
                break;
        }
    }

    /**
     * Does nothing, and never calls the callback, when the view has not been created (mainLayout
     * is null).
     */
    public void showShareBackground(ImageCallback callback) {
        if (mainLayout != null) {
            bgForShare.setVisibility(View.VISIBLE);
            loadSavedWallpaper(callback);
        }
    }


    /**
     * Loads a user wallpaper file at half the screen size. A null or empty path falls back to
     * wallpaper_01.
     */
    public void loadWallpaperFromPath(String path, ImageCallback callback) {
        Display display = e().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        ImageRequest requestCreator;

        if (path != null && !path.isEmpty()) {
            File bgFile = new File(path);
            requestCreator = ImageLoader.with(e()).load(bgFile);
        } else {
            requestCreator = ImageLoader.with(e()).load(R.drawable.wallpaper_01);
        }
        requestCreator.resize(width / 2, height / 2);
        requestCreator.centerCrop();
        requestCreator.into(bgForShare, callback);
    }

    /**
     * Keeps the shown dialog in the dialog field so the overridden lifecycle callback can dismiss
     * it.
     */
    protected void showConfirmDialog(String title, String message, DialogInterface.OnClickListener posL, String postButton,
                                     DialogInterface.OnClickListener negL, String negButton) {
        AlertDialog.Builder build = new AlertDialog.Builder(e());
        build.setTitle(title);
        build.setMessage(message);
        build.setPositiveButton(postButton, posL);
        build.setNegativeButton(negButton, negL);
        dialog = build.show();
    }

    /**
     * A non-zero wallpaperId takes priority over the saved path. Id 0 means the path is used, or
     * the default when the path is empty.
     */
    public void loadSavedWallpaper(ImageCallback callback) {
        int wallpaperId = AppSettings.getInstance(context).wallpaperId;
        String picturePath = AppSettings.getInstance(context).wallpaperPath;
        if (wallpaperId != 0) {
            loadWallpaperById(wallpaperId, callback);
        } else {
            loadWallpaperFromPath(picturePath, callback);
        }
    }

    /**
     * Saves the path for the selected slot before loading it, so the setting is stored even if the
     * load below throws. On an exception, the slot shows the default portrait and the widget is
     * not updated.
     */
    public void setProfileImage(String path) {
        AppSettings.getInstance(context).setProfileImagePath(path, leftSelected);
        int size = ResourceUtils.dpToPx(72);
        try {
            if (leftSelected) {
                ImageLoader.with(e()).load(Uri.fromFile(new File(path)))
                        .cachePolicy(CachePolicy.NO_CACHE)
                        .resize(size, size)
                        .placeholder(R.drawable.img_portrait_default)
                        .centerCrop()
                        .into(profileImgLeft);
            } else {
                ImageLoader.with(e()).load(Uri.fromFile(new File(path)))
                        .cachePolicy(CachePolicy.NO_CACHE)
                        .resize(size, size)
                        .placeholder(R.drawable.img_portrait_default)
                        .centerCrop()
                        .into(profileImgRight);
            }
            ResourceUtils.notifyChanged(e());
            updateWidget();
        } catch (Exception e) {
            Log.e("updateProfile: ", "Erro image");
            if (leftSelected) {
                profileImgLeft.setImageResource(R.drawable.img_portrait_default);
            } else {
                profileImgRight.setImageResource(R.drawable.img_portrait_default);
            }
        }
    }

    /**
     * The color argument is not used; the tint always comes from the saved theme color.
     */
    public void updateHeartTint(int color) {
        DrawableCompat.b(heart.getDrawable(), AppSettings.getInstance(e()).themeColor);
    }

    /**
     * Handles both the center menu and the profile menu. Profile items act on the slot stored in
     * leftSelected.
     */
    private BottomSheetListener menuListener = new BottomSheetListener() {
        @Override
        public void onSheetItemSelected(BottomSheet menu, MenuItem menuItem, Object object) {
            switch (menuItem.getItemId()) {
                case R.id.menu_main_text_above:
                    isTextAbove = true;
                    textEditing = true;
                    isProfileText = false;
                    // The preference keys passed here must match the keys the editor and
                    // AppSettings use for the two center texts.
                    openTextInput(textAbove.getText().toString(), getString(R.string.main_text_please), isProfileText, "pref_center_text_above");
                    Log.e("TAG", "onSheetItemSelected: isTextAbove " + isTextAbove);
                    break;
                case R.id.menu_main_text_below:
                    isTextAbove = false;
                    textEditing = true;
                    isProfileText = false;
                    openTextInput(textBelow.getText().toString(), getString(R.string.main_text_please), isProfileText, "pref_center_text_below");
                    Log.e("TAG", "onSheetItemSelected: isTextAbove " + isTextAbove);
                    break;
                case R.id.menu_main_date:
                    showDatePicker();
                    break;
                case R.id.menu_main_wallpaper:
                    openWallpaperPicker();
                    break;
                case R.id.menu_main_profile_change:
                    changeProfile();
                    break;
                case R.id.menu_main_profile_remove:
                    // Clears the saved path for the selected slot and shows the default portrait.
                    AppSettings.getInstance(context).setProfileImagePath(null, leftSelected);
                    if (leftSelected) {
                        profileImgLeft.setImageResource(R.drawable.img_portrait_default);
                    } else {
                        profileImgRight.setImageResource(R.drawable.img_portrait_default);
                    }
                    updateWidget();
                    break;
                case R.id.menu_main_nickname:
                    mainController.setSkipLock(true);
                    textEditing = false;
                    isProfileText = true;
                    openTextInput(
                            leftSelected ? AppSettings.getInstance(context).nicknameLeft : AppSettings.getInstance(context).nicknameRight,
                            getString(R.string.main_nickname_please),
                            isProfileText,
                            leftSelected ? "pref_profile_nickname_l" : "pref_profile_nickname_r");
                    break;
                case R.id.menu_main_share:
                    shareWithPermission();
                    break;
            }
        }

        @Override
        public void onSheetShown(BottomSheet menu, Object object) {

        }

        @Override
        public void onSheetDismissed(BottomSheet menu, Object object, int position) {

        }
    };

    /**
     * Opens the date picker at the saved start date, or at a new DateValue when none is saved. The
     * picker uses 0-based months, so getMonthOfYear() - 1 is passed in and month + 1 is stored;
     * for example, a picked March arrives as 2 and is stored as 3. The time is set to midnight.
     */
    private void showDatePicker() {
        ReadableDate date;
        if (AppSettings.getInstance(context).startDate != null) {
            date = AppSettings.getInstance(context).startDate;
        } else {
            date = new DateValue();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DatePickerDialog datePickerDialog = new DatePickerDialog(e(), 0, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int date) {
                    AppSettings.getInstance(context).setStartDate(new DateValue()
                            .withYear(year)
                            .withMonthOfYear(month + 1)
                            .withDayOfMonth(date)
                            .withTime(0, 0, 0, 0));
                    final int days = AppSettings.getInstance(context).getDays();
                    Log.e("TAG", "onDateSet: days : " + days);
                    dateText.setText(String.valueOf(days));
                    // The ring shows days % 100 out of 100; for example, 250 days fills it to 50.
                    // Exact hundreds show 0, and days of 0 or less leave the ring unchanged. The
                    // 200 ms delay lets the ring be laid out before it animates.
                    if (days > 0) {
                        circleProgress.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int value = days % 100;
                                if (value != 0) {
                                    circleProgress.setValueAnimated(value);
                                } else {
                                    if (value == 0) {
                                        circleProgress.setValueAnimated(0);
                                    } else {
                                        circleProgress.setValueAnimated(100);
                                    }
                                }
                            }
                        }, 200);
                    }
                    mainController.onDateChanged();
                }
            }, date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
            datePickerDialog.show();
        } else {
            DatePickerDialog datePickerDialog = new DatePickerDialog(e(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int date) {
                    AppSettings.getInstance(context).setStartDate(new DateValue()
                            .withYear(year)
                            .withMonthOfYear(month + 1)
                            .withDayOfMonth(date)
                            .withTime(0, 0, 0, 0));
                    final int days = AppSettings.getInstance(context).getDays();
                    Log.e("TAG", "onDateSet: days : " + days);
                    dateText.setText(String.valueOf(days));
                    if (days > 0) {
                        circleProgress.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int value = days % 100;
                                if (value != 0) {
                                    circleProgress.setValueAnimated(value);
                                } else {
                                    if (value == 0) {
                                        circleProgress.setValueAnimated(0);
                                    } else {
                                        circleProgress.setValueAnimated(100);
                                    }
                                }
                            }
                        }, 200);
                    }
                    mainController.onDateChanged();
                }
            }, date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
            datePickerDialog.show();
        }
    }

    /**
     * Reloads settings and applies them to every view. Views whose saved value is null keep their
     * current content. Any exception stops the remaining updates without any message.
     */
    public void refreshViews() {
        AppSettings settings = AppSettings.getInstance(context);
        settings.load();
        if (settings.wallpaperPath != null || settings.wallpaperId != 0) {
            ((MainActivity) e()).loadWallpaperFromPrefs();
        }
        try {
            if (settings.profileLeftPath != null) {
                int size = ResourceUtils.dpToPx(72);
                ImageLoader.with(e()).load(Uri.fromFile(new File(settings.profileLeftPath)))
                        .cachePolicy(CachePolicy.NO_CACHE)
                        .resize(size, size)
                        .centerCrop()
                        .into(profileImgLeft);
            }
            if (settings.profileRightPath != null) {
                int size = ResourceUtils.dpToPx(72);
                ImageLoader.with(e()).load(Uri.fromFile(new File(settings.profileRightPath)))
                        .cachePolicy(CachePolicy.NO_CACHE)
                        .resize(size, size)
                        .centerCrop()
                        .into(profileImgRight);
            }
            if (settings.nicknameLeft != null && !settings.nicknameLeft.isEmpty()) {
                nicknameLeft.setText(settings.nicknameLeft);
            }
            if (settings.nicknameRight != null && !settings.nicknameRight.isEmpty()) {
                nicknameRight.setText(settings.nicknameRight);
            }
            if (settings.textAbove != null) {
                textAbove.setText(settings.textAbove);
            }
            if (settings.textBelow != null) {
                textBelow.setText(settings.textBelow);
            }
            if (settings.savedDate != null) {
                final int days = AppSettings.getInstance(context).getDays();
                dateText.setText(String.valueOf(days));
                if (days > 0) {
                    circleProgress.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int value = days % 100;
                            if (value != 0) {
                                circleProgress.setValueAnimated(value);
                            } else {
                                if (value == 0) {
                                    circleProgress.setValueAnimated(0);
                                } else {
                                    circleProgress.setValueAnimated(100);
                                }
                            }
                        }
                    }, 200);
                }
            }
            updateAnimations();
        } catch (Exception e) {
        }
    }

    /**
     * Recomputes the day count, the ring and the animations, then refreshes the widget and sends
     * the change notice.
     */
    public void updateDays() {
        final int days = AppSettings.getInstance(context).getDays();
        Log.e("TAG", "updateDays: " + days);
        dateText.setText(String.valueOf(days));
        if (days > 0) {
            circleProgress.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int value = days % 100;
                    if (value != 0) {
                        circleProgress.setValueAnimated(value);
                    } else {
                        if (value == 0) {
                            circleProgress.setValueAnimated(0);
                        } else {
                            circleProgress.setValueAnimated(100);
                        }
                    }
                }
            }, 200);
        }
        updateAnimations();
        updateWidget();
        ResourceUtils.notifyChanged(e());
    }

    /**
     * Applies the saved nicknames and center texts; empty nicknames are skipped, while empty
     * center texts are still applied.
     */
    public void refreshTexts() {
        AppSettings settings = AppSettings.getInstance(e());
        if (settings.nicknameLeft != null && !settings.nicknameLeft.isEmpty()) {
            nicknameLeft.setText(settings.nicknameLeft);
        }
        if (settings.nicknameRight != null && !settings.nicknameRight.isEmpty()) {
            nicknameRight.setText(settings.nicknameRight);
        }
        if (settings.textAbove != null) {
            textAbove.setText(settings.textAbove);
        }
        if (settings.textBelow != null) {
            textBelow.setText(settings.textBelow);
        }
        updateWidget();
        ResourceUtils.notifyChanged(e());
    }

    /**
     * Uses 3 Lottie frames per day within each 100-day cycle, offset by 30; for example, 42 days
     * stops at frame 30 + 126 = 156. Negative day counts are clamped to frame 0. With animation
     * on, the circle plays up to that frame and the loop and heart are tinted with the theme
     * color. With it off, the circle is set to that frame directly and the loop and heart are
     * hidden.
     */
    public void updateAnimations() {
        boolean anim = AppSettings.getInstance(e()).animationEnabled;
        int frame = AppSettings.getInstance(e()).getDays() % 100 * 3;
        if (frame < 0) {
            frame = 0;
        }
        if (anim) {
            loopAnimation.setVisibility(View.VISIBLE);
            heartAnimation.setVisibility(View.VISIBLE);

            final int color = AppSettings.getInstance(e()).themeColor;
            // Adds new color callbacks on every call; the color captured here is the theme color
            // at call time.
            loopAnimation.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER, new SimpleLottieValueCallback<ColorFilter>() {
                @Override
                public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                    return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            });
            heartAnimation.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER, new SimpleLottieValueCallback<ColorFilter>() {
                @Override
                public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                    return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            });
            circleAnimation.setMinAndMaxFrame(0, 30 + frame);
            circleAnimation.f();
            circleAnimation.a(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            circleAnimation.setFrame(30 + frame);
            loopAnimation.setVisibility(View.INVISIBLE);
            heartAnimation.setVisibility(View.INVISIBLE);
        }
        updateWidget();
    }

}
