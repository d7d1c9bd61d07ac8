/*
 * Shows a counter of days since a saved start date, with a progress ring, two profile pictures
 * with nicknames, two center texts and a wallpaper, all read from the AppSettings singleton. Taps
 * on the ring or on either profile open bottom-sheet menus. One listener routes each menu item to
 * a text editor activity, a date picker, the wallpaper screen, an image pick-and-crop flow or a
 * share flow. Image results come back through onActivityResult, first from the gallery and then
 * from UCrop, and end in setProfileImage. Most change paths then call SettingsFragment to refresh
 * the widget and lock-screen service. Menus that open the editor call the static mainController,
 * so getInstance must have set it first.
 */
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
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import lib.permissions.request.PermissionRequester;
import org.joda.time.DateTime;
import org.joda.time.ReadableDateTime;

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
 * Two routes create this fragment: getInstance hands out one shared instance, and the fragment
 * manager can rebuild it through the empty constructor. Both share the static mainController.
 */
public class HomeFragment extends Fragment {

    /**
     * Request code for the gallery intent. It differs from UCrop.REQUEST_CROP, so the single
     * onActivityResult can tell a pick result from a crop result.
     */
    private static final int PICK_IMAGE = 118;
    /**
     * Request codes that onRequestPermissionsResult maps to sharing (101) or to opening the picker
     * (102) once the first permission in the result is granted.
     */
    private static final int WRITE_EXTERNAL_PERMISSION = 101;
    private static final int READ_EXTERNAL_PERMISSION = 102;

    /**
     * Holds the single instance handed out by getInstance; onAttach sets its Context to the
     * application's.
     */
    private static HomeFragment instance;
    /**
     * Holds the application Context after onAttach, so it is not tied to the activity's window.
     * Settings lookups and toasts go through it.
     */
    private Context context;
    /**
     * Says which profile side (left when true) the next profile action targets. The profile tap
     * listeners set it. Crop output naming, setProfileImage, the remove item and the nickname item
     * all read it. It starts out true.
     */
    public boolean leftSelected = true;
    private boolean textEditing;
    /**
     * The menu listener sets these flags just before it calls openTextInput. isProfileText is the
     * value passed on as the text_profile extra.
     */
    private boolean isTextAbove = true, isProfileText = false;
    /**
     * Static and replaced on every getInstance call, so it is always the latest activity.
     */
    private static LockScreenCallback mainController;
    private TextView dateText, textAbove, textBelow, nicknameLeft, nicknameRight;
    /**
     * bgForShare stays hidden except while a share snapshot is taken, when the saved wallpaper is
     * drawn into it. The logo is likewise shown only for that capture.
     */
    private ImageView logo, bgForShare, heart, profileImgLeft, profileImgRight;
    private CircleProgressView circleProgress;
    private RelativeLayout profileLeftView, profileRightView;
    private FrameLayout mainLayout;
    /**
     * Only the dialog from the latest showConfirmDialog call is kept. onPause dismisses it if it
     * is still showing, and earlier dialogs are not tracked.
     */
    private AlertDialog dialog;
    /**
     * circleAnimation also takes taps. loopAnimation and heartAnimation are visible only when the
     * animation setting is on.
     */
    private LottieAnimationView circleAnimation, loopAnimation, heartAnimation;

    /**
     * Stores the Context for settings lookups and toasts. Most other calls use getActivity().
     */
    public HomeFragment(Context context) {
        this.context = context;
    }

    /**
     * Used by the fragment manager when it restores the fragment; onAttach sets the Context.
     */
    public HomeFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This runs on every attach. A fragment rebuilt through the no-argument constructor
        // therefore has a Context before onCreateView reads settings.
        this.context = context.getApplicationContext();
    }

    /**
     * Lazily creates the single fragment. Only the first call's context is kept; the
     * lockScreenCallback of the latest call is used.
     */
    public static HomeFragment getInstance(Context context, LockScreenCallback lockScreenCallback) {
        if (instance == null) {
            instance = new HomeFragment(context);
        }
        mainController = lockScreenCallback;
        return instance;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dismissed when the fragment pauses, so it does not stay on screen across
        // the pause.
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
        // The ring runs from 0 to 100, so the day count modulo 100 maps straight onto it. Text and
        // unit colors are transparent, which hides the library's own label while dateText shows
        // the number.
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
        // Each view creation loads these typefaces from the app assets again.
        dateText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf"));
        textAbove.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf"));
        textBelow.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf"));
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
        // Tints the heart with the theme color stored in settings when the view is built.
        DrawableCompat.setTint(heart.getDrawable(), AppSettings.getInstance(getActivity()).colorTheme);

        // Fills the views from settings before any listener is attached. refreshViews catches its
        // own exceptions, so a failed lookup there leaves some views unfilled instead of ending
        // the view creation.
        refreshViews();
        // The ring and the Lottie circle drawn over it open the same center menu, so a tap on
        // either view gives the same sheet.
        circleProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomSheet.Builder sheet = new BottomSheet.Builder(getActivity());
                sheet.setSheet(R.menu.main_center_menu);
                sheet.setListener(menuListener);
                sheet.show(getParentFragmentManager());
            }
        });
        circleAnimation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomSheet.Builder sheet = new BottomSheet.Builder(getActivity());
                sheet.setSheet(R.menu.main_center_menu);
                sheet.setListener(menuListener);
                sheet.show(getParentFragmentManager());
            }
        });
        // Each profile tap records its side in leftSelected before it shows the shared profile
        // menu. menuListener reads that flag when an item is picked, so the flag must be set
        // first.
        profileLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leftSelected = true;
                BottomSheet.Builder sheet = new BottomSheet.Builder(getActivity());
                sheet.setListener(menuListener);
                sheet.setSheet(R.menu.main_bottom_menu);
                sheet.show(getParentFragmentManager());
            }
        });
        profileRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leftSelected = false;
                BottomSheet.Builder sheet = new BottomSheet.Builder(getActivity());
                sheet.setListener(menuListener);
                sheet.setSheet(R.menu.main_bottom_menu);
                sheet.show(getParentFragmentManager());
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent ends handling with no toast, whatever the result code.
        if (data == null) {
            return;
        }
        // Two request codes pass through here. PICK_IMAGE starts UCrop, and UCrop's own result
        // comes back later to this same method under UCrop.REQUEST_CROP.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICK_IMAGE) {
                if (data.getData() != null) {
                    Uri source = data.getData();
                    UCrop.Options options = new UCrop.Options();
                    options.setToolbarColor(getResources().getColor(R.color.theme));
                    options.setToolbarTitle(getString(R.string.crop));
                    ResourceUtils.createCacheDir(getActivity());
                    // Crop output goes to a fixed file per side under the external cache's
                    // lovedays folder, so a new crop replaces the earlier picture for that side.
                    UCrop uCrop = UCrop.of(source,
                            leftSelected ? Uri.fromFile(new File(getActivity().getExternalCacheDir().getAbsolutePath() + "/lovedays/", "profile_left.jpg"))
                                    : Uri.fromFile(new File(getActivity().getExternalCacheDir().getAbsolutePath() + "/lovedays/", "profile_right.jpg")));
                    uCrop.withAspectRatio(1, 1);
                    // The output is square and capped at 72dp converted to pixels. That is the
                    // same size setProfileImage and refreshViews resize to.
                    uCrop.withMaxResultSize(ResourceUtils.dpToPx(72), ResourceUtils.dpToPx(72));

                    uCrop.withOptions(options);
                    // Starting UCrop with this fragment sends the crop result back to this
                    // onActivityResult rather than to the activity's.
                    uCrop.start(getActivity(), this);
                    Log.e("onActivityResult: ", "Pick");
                } else {
                    Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                }
            }
            // After a pick, requestCode is PICK_IMAGE, so handling stops here. Only a crop result
            // reads the output Uri below.
            if (requestCode != UCrop.REQUEST_CROP) {
                return;
            }
            Uri resultUri = UCrop.getOutput(data);
            if (resultUri != null) {
                // An interstitial ad is loaded and shown straight away, before the cropped image
                // is stored and displayed.
                AdManager adManager = AdManager.getInstance(getActivity());
                adManager.loadInterstitial();
                adManager.showInterstitial();
                setProfileImage(resultUri.getPath());
                Log.e("onActivityResult: ", "CROP");
                return;
            }
        } else if (resultCode != UCrop.RESULT_ERROR) {
            return;
        }
        // Reached when UCrop reports an error, or when an OK crop result carries no output Uri.
        Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the profile image change. When the write permission is missing and the platform says
     * a rationale is due, a confirm dialog explains why. Its OK button requests both storage
     * permissions and opens the picker only if they are granted, otherwise it shows a toast.
     */
    private void changeProfile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Show an explanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    showConfirmDialog(getString(R.string.needed_permission_str), getString(R.string.please_grant_permissions), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new PermissionRequester(getActivity())
                                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(granted -> {
                                if (granted) {
                                    ResourceUtils.createCacheDir(getActivity());
                                    pickImage();
                                } else {
                                    Toast.makeText(getActivity(), getText(R.string.please_grant_permissions), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }, getString(R.string.cwac_cam2_ok), null, getString(R.string.cancel));
                } else {
                    // The other paths create the cache folder and open the picker directly.
                    ResourceUtils.createCacheDir(getActivity());
                    pickImage();
                }
            } else {
                ResourceUtils.createCacheDir(getActivity());
                pickImage();
            }
        } else {
            ResourceUtils.createCacheDir(getActivity());
            pickImage();
        }
    }

    /**
     * Limits the gallery to JPEG and PNG images. The choice comes back to onActivityResult under
     * PICK_IMAGE.
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
        startActivityForResult(intent, PICK_IMAGE);
    }

    /**
     * When a rationale is due for either storage permission, the confirm dialog shows first, and a
     * grant in that flow leads to shareImage. Otherwise sharing starts at once.
     */
    private void shareWithPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                showConfirmDialog(getString(R.string.needed_permission_str), getString(R.string.please_grant_permissions), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new PermissionRequester(getActivity())
                                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(granted -> {
                            if (granted) {
                                shareImage();
                            } else {
                                Toast.makeText(getActivity(), getText(R.string.please_grant_permissions), Toast.LENGTH_SHORT).show();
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
     * Passes the preference key to TextInputActivity as an extra. The current text and an edit
     * flag are added only when originalText is non-null, the title only when a prompt is given,
     * and text_profile only for profile texts. startActivity expects no result, so the edited
     * value reaches this screen later through refreshTexts or refreshViews.
     */
    private void openTextInput(String originalText, String promptMessage, boolean isTextProfile, String prefKey) {
        Intent intent = new Intent(getActivity(), TextInputActivity.class);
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
        mainController.onToggle(true);
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Opens the wallpaper screen with the same fade transition as the text editor.
     */
    private void openWallpaperPicker() {
        Intent intent = new Intent(getActivity(), WallpaperActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Every change path here refreshes the home screen widget through this static call, using the
     * current activity.
     */
    private void updateWidget() {
        SettingsFragment.updateWidget(getActivity());
    }

    /**
     * Builds a share image in steps. The saved wallpaper loads into bgForShare, and only after
     * Picasso reports success is the capture scheduled. The logo is shown, mainLayout is rendered
     * to a file, and the wallpaper and logo are hidden again. If the load fails, onError does
     * nothing and no share starts.
     */
    private void shareImage() {
        showShareBackground(new Callback() {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccess() {
                // The capture runs 500 ms later on the main thread, after the loaded wallpaper has
                // been set on bgForShare.
                bgForShare.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        logo.setVisibility(View.VISIBLE);
                        File imagePath = ResourceUtils.saveViewAsImage(getActivity(), mainLayout, "lovedays_pro");
                        // The background and logo are hidden again whether or not saving returned
                        // a file.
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
                            // Every %s in share_text is replaced with the current day count. For
                            // example, a text with %s and a count of 250 becomes the same text
                            // with 250 in its place.
                            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text).replace("%s", String.valueOf(AppSettings.getInstance(context).getDaysMet())));
                            intent.setType("image/*");
                            startActivity(Intent.createChooser(intent, getString(R.string.share_where)));
                        }
                    }
                }, 500l);
            }
        });
    }


    /**
     * Loads a preset wallpaper by its index in ResourceUtils.wallpaperResIds into bgForShare,
     * center-cropped. Id 0 loads wallpaper_01 with normal memory caching, while any other id skips
     * the memory cache lookup.
     */
    public void loadWallpaperById(int wallpaperId, Callback callback) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        RequestCreator requestCreator = null;
        if (wallpaperId == 0) {
            requestCreator = Picasso.with(getActivity()).load(R.drawable.wallpaper_01);
        } else {
            requestCreator = Picasso.with(getActivity()).load(ResourceUtils.wallpaperResIds[wallpaperId]);
            requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE);
        }
        // Halves each screen side. A 1080x1920 display gives a 540x960 target, which centerCrop
        // then fills without distortion.
        requestCreator.resize(width / 2, height / 2);
        requestCreator.centerCrop();
        requestCreator.into(bgForShare, callback);
    }

    /**
     * Only codes 101 and 102 act here: a grant on 101 retries sharing, and a grant on 102 opens
     * the picker. A denial, or an empty result array such as a cancelled request gives, does
     * nothing.
     */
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
     * Does nothing, and never calls the callback, before the view has been created. Otherwise it
     * shows bgForShare and loads the saved wallpaper into it.
     */
    public void showShareBackground(Callback callback) {
        if (mainLayout != null) {
            bgForShare.setVisibility(View.VISIBLE);
            loadSavedWallpaper(callback);
        }
    }


    /**
     * Loads the wallpaper from a file path into bgForShare, sized as in loadWallpaperById. A null
     * or empty path falls back to wallpaper_01.
     */
    public void loadWallpaperFromPath(String path, Callback callback) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        RequestCreator requestCreator;

        if (path != null && !path.isEmpty()) {
            File bgFile = new File(path);
            requestCreator = Picasso.with(getActivity()).load(bgFile);
        } else {
            requestCreator = Picasso.with(getActivity()).load(R.drawable.wallpaper_01);
        }
        requestCreator.resize(width / 2, height / 2);
        requestCreator.centerCrop();
        requestCreator.into(bgForShare, callback);
    }

    /**
     * A null listener, as every caller here passes for the negative button, just closes the dialog
     * on tap. The shown dialog is kept so that onPause can dismiss it.
     */
    protected void showConfirmDialog(String title, String message, DialogInterface.OnClickListener posL, String postButton,
                                     DialogInterface.OnClickListener negL, String negButton) {
        AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
        build.setTitle(title);
        build.setMessage(message);
        build.setPositiveButton(postButton, posL);
        build.setNegativeButton(negButton, negL);
        dialog = build.show();
    }

    /**
     * A nonzero preset id takes priority over any saved path. Only id 0 falls through to bgPath,
     * and an empty or null path there still gives wallpaper_01.
     */
    public void loadSavedWallpaper(Callback callback) {
        int wallpaperId = AppSettings.getInstance(context).bgPresetId;
        String picturePath = AppSettings.getInstance(context).bgPath;
        if (wallpaperId != 0) {
            loadWallpaperById(wallpaperId, callback);
        } else {
            loadWallpaperFromPath(picturePath, callback);
        }
    }

    /**
     * Saves the path for the selected side before loading it, so the setting changes even if the
     * load throws. NO_CACHE skips the memory cache lookup. Each side's crop file keeps the same
     * name, so a cached bitmap of the earlier crop is not reused.
     */
    public void setProfileImage(String path) {
        AppSettings.getInstance(context).setProfilePath(path, leftSelected);
        int size = ResourceUtils.dpToPx(72);
        try {
            if (leftSelected) {
                Picasso.with(getActivity()).load(Uri.fromFile(new File(path)))
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .resize(size, size)
                        .placeholder(R.drawable.img_portrait_default)
                        .centerCrop()
                        .into(profileImgLeft);
            } else {
                Picasso.with(getActivity()).load(Uri.fromFile(new File(path)))
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .resize(size, size)
                        .placeholder(R.drawable.img_portrait_default)
                        .centerCrop()
                        .into(profileImgRight);
            }
            // The lock-screen service and the widget refresh only after the load request is built
            // without an exception. The catch skips both and shows the default portrait.
            SettingsFragment.toggleLockScreenService(getActivity());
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

    public void updateHeartTint(int color) {
        DrawableCompat.setTint(heart.getDrawable(), AppSettings.getInstance(getActivity()).colorTheme);
    }

    /**
     * One listener serves both the center menu and the profile menu, which it tells apart by item
     * id. Profile items act on whichever side leftSelected last named.
     */
    private BottomSheetListener menuListener = new BottomSheetListener() {
        @Override
        public void onSheetItemSelected(BottomSheet menu, MenuItem menuItem, Object object) {
            switch (menuItem.getItemId()) {
                // Text items start the editor with the text now on screen and use a fixed
                // preference key for each position.
                case R.id.menu_main_text_above:
                    isTextAbove = true;
                    textEditing = true;
                    isProfileText = false;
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
                // Clears the stored path for the selected side and shows the default portrait.
                // Only the widget is refreshed on this path.
                case R.id.menu_main_profile_remove:
                    AppSettings.getInstance(context).setProfilePath(null, leftSelected);
                    if (leftSelected) {
                        profileImgLeft.setImageResource(R.drawable.img_portrait_default);
                    } else {
                        profileImgRight.setImageResource(R.drawable.img_portrait_default);
                    }
                    updateWidget();
                    break;
                // The starting text comes from the stored nickname for the side, not from the
                // TextView. A null nickname therefore opens the editor without the edit extra.
                case R.id.menu_main_nickname:
                    mainController.onToggle(true);
                    textEditing = false;
                    isProfileText = true;
                    openTextInput(
                            leftSelected ? AppSettings.getInstance(context).nicknameL : AppSettings.getInstance(context).nicknameR,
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
     * Opens the date picker at the saved start date, or at a new DateTime when none is saved. The
     * picker uses 0-based months, so getMonthOfYear() - 1 is passed in and month + 1 is stored;
     * for example, a picked March arrives as 2 and is stored as 3. The time is set to midnight.
     */
    private void showDatePicker() {
        ReadableDateTime date;
        if (AppSettings.getInstance(context).dateMetValue != null) {
            date = AppSettings.getInstance(context).dateMetValue;
        } else {
            date = new DateTime();
        }
        // From Lollipop on, the dialog is built with theme id 0, the default from the parent;
        // earlier versions use the constructor without a theme. Both listeners do the same work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), 0, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int date) {
                    // Starting from the current time and replacing year, month, day and time gives
                    // midnight of the picked day in the default time zone.
                    AppSettings.getInstance(context).setDateMet(new DateTime()
                            .withYear(year)
                            .withMonthOfYear(month + 1)
                            .withDayOfMonth(date)
                            .withTime(0, 0, 0, 0));
                    // The count is read back from settings after saving, so the display uses the
                    // same calculation as every other path.
                    final int days = AppSettings.getInstance(context).getDaysMet();
                    Log.e("TAG", "onDateSet: days : " + days);
                    dateText.setText(String.valueOf(days));
                    // The ring value is days modulo 100, so 250 days gives 50 and 300 gives 0, an
                    // empty ring. A zero or negative count leaves the ring where it was.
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
                    // Tells the activity to refresh its calendar once the new count is shown.
                    mainController.onCalendarRefresh();
                }
            }, date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
            datePickerDialog.show();
        } else {
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int date) {
                    AppSettings.getInstance(context).setDateMet(new DateTime()
                            .withYear(year)
                            .withMonthOfYear(month + 1)
                            .withDayOfMonth(date)
                            .withTime(0, 0, 0, 0));
                    final int days = AppSettings.getInstance(context).getDaysMet();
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
                    mainController.onCalendarRefresh();
                }
            }, date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
            datePickerDialog.show();
        }
    }

    /**
     * Reloads settings from storage and fills every view, but only non-null values overwrite, so a
     * cleared value leaves its view as it was. Any exception inside the try is caught and dropped,
     * which also skips updateAnimations.
     */
    public void refreshViews() {
        AppSettings settings = AppSettings.getInstance(context);
        settings.reload();
        // The activity draws the wallpaper when a path or a preset is set. The cast means the host
        // activity must be MainActivity.
        if (settings.bgPath != null || settings.bgPresetId != 0) {
            ((MainActivity) getActivity()).loadWallpaperFromPrefs();
        }
        try {
            // Profile images load with the same placeholder, 72dp size and cache skip as in
            // setProfileImage.
            if (settings.profilePathL != null) {
                int size = ResourceUtils.dpToPx(72);
                Picasso.with(getActivity()).load(Uri.fromFile(new File(settings.profilePathL)))
                        .memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(R.drawable.img_portrait_default)
                        .resize(size, size)
                        .centerCrop()
                        .into(profileImgLeft);
            }
            if (settings.profilePathR != null) {
                int size = ResourceUtils.dpToPx(72);
                Picasso.with(getActivity()).load(Uri.fromFile(new File(settings.profilePathR)))
                        .memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(R.drawable.img_portrait_default)
                        .resize(size, size)
                        .centerCrop()
                        .into(profileImgRight);
            }
            if (settings.nicknameL != null && !settings.nicknameL.isEmpty()) {
                nicknameLeft.setText(settings.nicknameL);
            }
            if (settings.nicknameR != null && !settings.nicknameR.isEmpty()) {
                nicknameRight.setText(settings.nicknameR);
            }
            if (settings.centerTextAbove != null) {
                textAbove.setText(settings.centerTextAbove);
            }
            if (settings.centerTextBelow != null) {
                textBelow.setText(settings.centerTextBelow);
            }
            // The count and ring update only when a start date is stored; otherwise dateText keeps
            // its layout text.
            if (settings.dateMetValue != null) {
                final int days = AppSettings.getInstance(context).getDaysMet();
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
     * Recomputes the count without reloading settings, then redraws the ring and the animation and
     * refreshes the widget and the lock-screen service.
     */
    public void updateDays() {
        final int days = AppSettings.getInstance(context).getDaysMet();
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
        SettingsFragment.toggleLockScreenService(getActivity());
    }

    /**
     * Applies the same null and empty rules as refreshViews, but it does not call reload first, so
     * it shows whatever the AppSettings instance holds now.
     */
    public void refreshTexts() {
        AppSettings settings = AppSettings.getInstance(getActivity());
        if (settings.nicknameL != null && !settings.nicknameL.isEmpty()) {
            nicknameLeft.setText(settings.nicknameL);
        }
        if (settings.nicknameR != null && !settings.nicknameR.isEmpty()) {
            nicknameRight.setText(settings.nicknameR);
        }
        if (settings.centerTextAbove != null) {
            textAbove.setText(settings.centerTextAbove);
        }
        if (settings.centerTextBelow != null) {
            textBelow.setText(settings.centerTextBelow);
        }
        updateWidget();
        SettingsFragment.toggleLockScreenService(getActivity());
    }

    /**
     * The end frame is 30 plus three frames per day within the current hundred. For example, 250
     * days gives 30 + 50 * 3 = 180, and 99 days gives 327. A negative count keeps its sign under
     * Java's %, so it is clamped to 0 and the frame becomes 30.
     */
    public void updateAnimations() {
        boolean anim = AppSettings.getInstance(getActivity()).showAnimation;
        int frame = AppSettings.getInstance(getActivity()).getDaysMet() % 100 * 3;
        if (frame < 0) {
            frame = 0;
        }
        if (anim) {
            loopAnimation.setVisibility(View.VISIBLE);
            heartAnimation.setVisibility(View.VISIBLE);

            final int color = AppSettings.getInstance(getActivity()).colorTheme;
            // Every layer, matched by KeyPath "**", in the loop and heart animations gets a
            // SRC_ATOP filter in the theme color read once above.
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
            // Plays from frame 0 up to the computed end frame, so the circle fills to match the
            // count.
            circleAnimation.setMinAndMaxFrame(0, 30 + frame);
            circleAnimation.playAnimation();
            circleAnimation.addAnimatorListener(new Animator.AnimatorListener() {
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
            // With animations off, the circle sits on the same end frame without playing, so the
            // static ring still matches the count, and the loop and heart are hidden.
            circleAnimation.setFrame(30 + frame);
            loopAnimation.setVisibility(View.INVISIBLE);
            heartAnimation.setVisibility(View.INVISIBLE);
        }
        // The widget refreshes on both paths, animated or not.
        updateWidget();
    }

}
