/*
 * Lets the user set the app background from a grid of preset wallpapers or from a gallery image
 * cropped to 9:16. The choice is stored through AppSettings, and MainActivity is then started with
 * "refresh_wallpaper" set to true. Cell 0 of the grid is the gallery entry: tapping it requests
 * storage permissions, then opens a picker whose result is passed to UCrop, and the crop result
 * stores the output path with preset 0. Any other cell stores its position as the preset and
 * clears the path. onCreate also draws the saved background, offsets the header by the status bar
 * height and attaches the banner through AdManager.
 */
package com.brarador.lovedayspro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.google.android.gms.ads.AdView;
import com.brarador.lovedays.pro.R;
import com.brarador.lovedayspro.Utils.AppSettings;
import com.brarador.lovedayspro.Utils.BlurTransform;
import com.brarador.lovedayspro.Utils.ResourceUtils;
import com.brarador.lovedayspro.Utils.SquareImageView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WallpaperActivity extends AppCompatActivity {

    private LinearLayout headerLayout;
    private ImageView backgroundImage;
    private GridView gridView;


    /**
     * The generic image type is narrowed to JPEG and PNG by EXTRA_MIME_TYPES. onActivityResult
     * matches the pick result by the same request code, 118.
     */
    private void pickImage() {
        // Navigate to the image gallery
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        String[] mimeTypes = {"image/jpeg", "image/png"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        startActivityForResult(intent, 118);
    }

    /**
     * Called only from the grid's permission callback, after the request was granted.
     */
    private void requestPermissionAndPick() {
        // Make sure we have the directory folder created
        ResourceUtils.createCacheDir(this);
        pickImage();
    }

    /**
     * Draws a saved file at half the screen size, for example 540x960 on a 1080x1920 display.
     * NO_CACHE makes Picasso skip its memory cache, which matters because every crop is written to
     * the same wallpaper.jpg path.
     */
    public void loadBackground(String backgroundPath) {
        if (backgroundPath != null) {
            File bgFile = new File(backgroundPath);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            // Load real pathname
            backgroundImage.setVisibility(View.VISIBLE);
            RequestCreator builder = Picasso.with(this).load(Uri.fromFile(bgFile));
            builder.memoryPolicy(MemoryPolicy.NO_CACHE);
            builder.resize(width / 2, height / 2);
            builder.centerCrop();
            builder.into(backgroundImage);
        }
    }

    /**
     * Draws preset id at half the screen size. Id 0 loads wallpaper_01, and any other id indexes
     * wallpaperResIds, so it must be below that array's length.
     */
    public void loadWallpaper(int id) {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        RequestCreator builder;
        if (id == 0) {
            backgroundImage.setVisibility(View.VISIBLE);
            builder = Picasso.with(this).load(R.drawable.wallpaper_01);
        } else {
            backgroundImage.setVisibility(View.VISIBLE);
            builder = Picasso.with(this).load(ResourceUtils.wallpaperResIds[id]);
        }
        builder.resize(width / 2, height / 2);
        builder.centerCrop();
        builder.into(backgroundImage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != data) {
            // handle result of pick image chooser
            if (resultCode == RESULT_OK) {
                if (requestCode == 118) {
                    // A pick with no Uri shows a toast and starts no crop.
                    if (data.getData() != null) {
                        Uri source = data.getData();
                        UCrop.Options options = new UCrop.Options();
                        options.setToolbarColor(getResources().getColor(R.color.theme));
                        options.setToolbarTitle(getString(R.string.crop));

                        ResourceUtils.createCacheDir(this);

                        // Each crop overwrites the same wallpaper.jpg in the external cache's
                        // lovedays folder, so the stored path stays the same across picks.
                        UCrop ucrop = UCrop.of(source, Uri.fromFile(new File(getExternalCacheDir() + "/lovedays/", "wallpaper.jpg")));
                        // A 9:16 frame with a 1080 by 1080 cap means a large crop comes out at
                        // most 1080 pixels high and about 607 wide.
                        ucrop.withAspectRatio(9f, 16f);
                        ucrop.withMaxResultSize(1080, 1080);
                        ucrop.withOptions(options);
                        ucrop.start(this);
                        Log.e("onActivityResult: ", "Pick");
                    } else {
                        Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                    }
                }
                // Crop results carry the Uri returned by UCrop.getOutput(data). Its path becomes the
                // custom background.
                if (requestCode == UCrop.REQUEST_CROP) {
                    Uri resultUri = UCrop.getOutput(data);
                    if (resultUri != null) {
                        //Show interstitial ads
                        AdManager adManager = AdManager.getInstance(this);
                        adManager.loadInterstitial();
                        adManager.showInterstitial();

                        AppSettings.getInstance(getApplicationContext()).setBgPath(resultUri.getPath());
                        // Preset 0 together with a path makes applySavedWallpaper take the path
                        // branch, since only a preset above 0 wins.
                        AppSettings.getInstance(getApplicationContext()).setBgPresetId(0);
                        startActivity(new Intent(this, MainActivity.class).putExtra("refresh_wallpaper", true));
                    } else {
                        Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // Checked for any request code, so a UCrop error gets the same toast as the other
            // failures.
            if (resultCode == UCrop.RESULT_ERROR) {
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Replaces the default back handling by starting MainActivity with a fade.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(WallpaperActivity.this, MainActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        getSupportActionBar().hide();

        this.gridView = (GridView) findViewById(R.id.wallpaper_grid);

        this.backgroundImage = (ImageView) findViewById(R.id.background);
        this.headerLayout = (LinearLayout) findViewById(R.id.header);

        // Runs after backgroundImage is bound, since both load methods draw into it.
        applySavedWallpaper();

        // Setup the grid view cells, and the click listener
        this.gridView.setAdapter(new WallpaperAdapter());
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions above 0 double as preset indexes into wallpaperResIds. For
                // example, tapping cell 3 stores 3, which loadWallpaper later turns into
                // wallpaperResIds[3]. The path is cleared so that this preset is the one drawn.
                if (position > 0) {
                    // Set wallpaper from the wallpapers
                    AppSettings.getInstance(getApplicationContext()).setBgPresetId(position);
                    AppSettings.getInstance(getApplicationContext()).setBgPath(null);
                    finish();
                    startActivity(new Intent(WallpaperActivity.this, MainActivity.class)
                            .putExtra("refresh_wallpaper", true));
                } else {
                    //ask for permission
                    new lib.permissions.request.PermissionRequester(WallpaperActivity.this)
                            .request(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    android.Manifest.permission.READ_EXTERNAL_STORAGE)
                            .subscribe(granted -> {
                                // The picker opens only when granted is true; otherwise a toast
                                // asks for the permissions.
                                if (granted) {
                                    // Let user pick an image from gallery
                                    requestPermissionAndPick();
                                } else {
                                    // Permission denied
                                    Toast.makeText(WallpaperActivity.this, getText(R.string.please_grant_permissions), Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            }
        });

        // Move the header below the status bar
        ResourceUtils.setMargins(headerLayout, 0, ResourceUtils.getStatusBarHeight(this), 0, 0);

        //Load Banner Ad
        AdManager adManager = AdManager.getInstance(this);
        // attachBanner hides this view when ads are off; otherwise it shows the view and passes
        // the shared request to it.
        AdView adView = (AdView) findViewById(R.id.banner);
        adManager.attachBanner(adView);
    }

    /**
     * Same rule as the text input screen: a preset above 0 first, else a non-empty path, else
     * nothing is drawn.
     */
    public void applySavedWallpaper() {
        // Load saved background
        int bgPresetId = AppSettings.getInstance(getApplicationContext()).bgPresetId;
        String bgPath = AppSettings.getInstance(getApplicationContext()).bgPath;

        if (bgPresetId != 0 && bgPresetId > 0) {
            loadWallpaper(bgPresetId);
        } else if (bgPath != null && !bgPath.isEmpty()) {
            loadBackground(bgPath);
        }
    }

    /**
     * One cell per wallpaperResIds entry. getItemId is always 0, so the click listener works from
     * the position alone.
     */
    private class WallpaperAdapter extends BaseAdapter {

        private List<Integer> wallpaperList;

        public WallpaperAdapter() {
            this.wallpaperList = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return ResourceUtils.wallpaperResIds.length;
        }

        @Override
        public Object getItem(int position) {
            return ResourceUtils.wallpaperResIds[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();

            // Inflate the wallpaper thumbnail view for each item
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_item_gallery, parent, false);
            }

            holder.galleryLayout = (LinearLayout) convertView.findViewById(R.id.listitem_gallery);
            holder.thumbnailImage = (SquareImageView) convertView.findViewById(R.id.listitem_image);

            // Both visibilities are reset on every bind because a recycled view may come from cell
            // 0, where the thumbnail was hidden.
            holder.galleryLayout.setVisibility(View.GONE);
            holder.thumbnailImage.setVisibility(View.VISIBLE);

            // The first cell opens the gallery picker
            if (position == 0) {
                holder.thumbnailImage.setVisibility(View.GONE);
                holder.galleryLayout.setVisibility(View.VISIBLE);
            }

            // Every cell, including cell 0 with its thumbnail hidden, loads the wallpaperResIds
            // entry at its position, decoded at 250x250 and passed through BlurTransform.
            RequestCreator builder = Picasso.with(WallpaperActivity.this).load(ResourceUtils.wallpaperResIds[position]);
            builder.resize(250, 250);
            builder.transform(new BlurTransform((int) ResourceUtils.dpToPxByDensityDpi(15, WallpaperActivity.this), 0));
            builder.centerCrop();
            builder.into(holder.thumbnailImage);

            return convertView;
        }

        private class ViewHolder {
            public LinearLayout galleryLayout;
            public SquareImageView thumbnailImage;
        }
    }
}
