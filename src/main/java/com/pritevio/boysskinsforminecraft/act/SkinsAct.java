/*
 * Skin viewer that pages through skin ids read from the comma-separated "SkinId" preference, with
 * position as the index into that list. Each move calls showSkin, which clears skinBitmap and
 * loads the skin image through Glide. showBitmap then stores the image and draws a two-sheet
 * preview. Heart buttons persist favourites through prefManager. Save, share and export need
 * storage permission, and together with the 3D button they need the loaded bitmap. Save, export,
 * 3D and the requestCode 1 result count uses against myApp's limit: at the limit, a ready ad
 * records the ThreedSkinAct mode in pendingAction for the interstitial listener to open.
 */
package com.pritevio.boysskinsforminecraft.act;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import app.notify.support.NotificationUtils;
import app.skin.SkinShareAct;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pritevio.boysskinsforminecraft.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SkinsAct extends SkinShareAct implements View.OnClickListener {

    /**
     * Ids are kept as strings in preference order and parsed to long only when a skin is loaded or
     * counted.
     */
    public ArrayList<String> skinIds = new ArrayList<>();

    public RelativeLayout adContainer;

    public ImageView newBadge;
    public ImageView heartIcon;
    public ImageView heartRedIcon;
    public ImageView leftArrow;
    public ImageView rightArrow;
    public TextView countText;
    public String skinId;
    /**
     * Keys and values are both skin id strings. The same map is written back in full through
     * saveFavourites on every heart toggle.
     */
    public HashMap<String, String> favourites;
    public ProgressBar progressBar;
    public ImageView view2dView;
    /**
     * This is an index into skinIds, not a skin id. The arrow handlers keep it between 0 and
     * size-1.
     */
    public int position = 0;

    // 1 = share, 2 = save, 3 = export, 4 = threed once the interstitial is done
    public int pendingAction = 5000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated activity resumes at the saved index. A fresh start always begins at the
        // first id.
        if(savedInstanceState != null){
            position = savedInstanceState.getInt("currentPosition", 0);
        }
        else
        {
            position = 0;
        }
        setContentView(R.layout.act_skins);

        initAds();

        // adContainer must be assigned before loadBannerAd runs, because the banner view is added
        // into it.
        adContainer = (RelativeLayout)findViewById(R.id.relativeLayoutAd);

        loadInterstitialAd();
        loadBannerAd();

        setAllTypefaceNormal(getWindow().getDecorView().findViewById(android.R.id.content));

        favourites = new HashMap<>();
        favourites = prefManager.getFavourites();

        // The code needs at least one entry, and each entry must be numeric. An empty preference
        // splits into a single empty string, which makes Long.parseLong throw when the count is
        // built below.
        String[] scope = prefManager.prefs.getString("SkinId", "").split(",");
        List<String> list = Arrays.asList(scope);
        skinIds = new ArrayList<>(list);

        newBadge = (ImageView) findViewById(R.id.imageNew);

        heartIcon = (ImageView) findViewById(R.id.imageHeart);
        heartRedIcon = (ImageView) findViewById(R.id.imageHeartRed);
        leftArrow = (ImageView) findViewById(R.id.imageLeft);
        rightArrow = (ImageView) findViewById(R.id.imageRight);
        countText = (TextView) findViewById(R.id.textViewCount);
        viewForRequest66 = (ImageView) findViewById(R.id.imageShare);
        viewForRequest77 = (ImageView) findViewById(R.id.imageExport);
        viewForRequest99 = (ImageView) findViewById(R.id.imageDownload);

        // The counter shows totalSkins + 1 - id, so higher ids get lower numbers. For example,
        // with 100 total, id 100 shows 1 and id 1 shows 100.
        countText.setText(String.valueOf(prefManager.getTotalSkins() + 1L - Long.parseLong(skinIds.get(position))));

        progressBar = (ProgressBar) findViewById(R.id.progress);
        view2dView = (ImageView) findViewById(R.id.imageView2dView);

        // When offline, no image is requested, but the counter and arrows are still set.
        if(isNetworkAvailable())
        {
            showSkin(Long.parseLong(skinIds.get(position)));
        }

        updateArrows();
    }

    public void loadInterstitialAd() {
        switch (prefManager.getSkinType())
        {
            case "N":
                interstitialHelper.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        dismissProgress();
                        interstitialHelper.show();
                    }

                    @Override
                    public void onAdClosed() {
                        // Values 1 to 4 pick the ThreedSkinAct mode. The starting 5000, or any
                        // other value, opens nothing.
                        switch (pendingAction)
                        {
                            case 1:
                                openThreedAction("share");
                                break;
                            case 2:
                                openThreedAction("save");
                                break;
                            case 3:
                                openThreedAction("export");
                                break;
                            case 4:
                                openThreedAction("threed");
                                break;
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        dismissProgress();
                        // A failed load still runs the held-back action, so a tap made while an ad
                        // was pending is not dropped.
                        switch (pendingAction)
                        {
                            case 1:
                                openThreedAction("share");
                                break;
                            case 2:
                                openThreedAction("save");
                                break;
                            case 3:
                                openThreedAction("export");
                                break;
                            case 4:
                                openThreedAction("threed");
                                break;
                        }
                    }
                });
                break;
        }
    }

    /**
     * The parameter is a skin id and shadows the position field, which holds the list index.
     */
    public final void showSkin(long position) {
        progressBar.setVisibility(View.VISIBLE);
        view2dView.setVisibility(View.GONE);
        // Until this skin arrives there is none to save, share, export or view.
        skinBitmap = null;
        // The "new" badge shows for ids above the stored "LastCount" (or the default when that key
        // is missing) and not above the total. For example, with LastCount 10 and total 12, only
        // ids 11 and 12 show it.
        if(position > prefManager.prefs.getLong("LastCount", 3670L) &&
                position <= prefManager.getTotalSkins())
        {
            newBadge.setVisibility(View.VISIBLE);
        }
        else
        {
            newBadge.setVisibility(View.GONE);
        }

        // The key is the id turned back into a string, the same form the heart handlers use when
        // they store favourites.
        if(favourites.containsKey(position+""))
        {
            heartRedIcon.setVisibility(View.VISIBLE);
            // INVISIBLE instead of GONE keeps the hidden heart's layout space, so the visible one
            // does not shift.
            heartIcon.setVisibility(View.INVISIBLE);
        }
        else
        {
            heartRedIcon.setVisibility(View.INVISIBLE);
            heartIcon.setVisibility(View.VISIBLE);
        }

        // The image URL is skinImageUrl + id + ".png". The signature from getUpdateCatch makes
        // Glide treat a cached image as different whenever that value changes. The target asks for
        // a 64x64 bitmap.
        Glide.with(this)
                .load(Uri.parse(skinImageUrl + position + ".png"))
                .asBitmap()
                .signature(new StringSignature(prefManager.getUpdateCatch() + ""))
                .into(new SimpleTarget<Bitmap>(64, 64) {

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        progressBar.setVisibility(View.GONE);
                        showBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // A failure only hides the progress bar, and any exception from that is
                        // swallowed. skinBitmap stays null, so the action buttons then show the
                        // error snackbar.
                        try {
                            progressBar.setVisibility(View.GONE);
                        } catch (Exception ignored) {
                        }
                    }
                });
    }

    public void openThreedAction(String fromClick) {
        // The bitmap is passed as an encodeToBase64 string in "threedSkinIntent", with the mode in
        // "fromClick". A mode not listed below adds no "fromClick" extra. A null bitmap only shows
        // a snackbar.
        if(skinBitmap != null) {
            Intent intent = new Intent(SkinsAct.this, ThreedSkinAct.class);
            String encodedImage = encodeToBase64(skinBitmap);
            intent.putExtra("threedSkinIntent", encodedImage);
            switch (fromClick) {
                case "threed":
                    intent.putExtra("fromClick", "threed");
                    break;
                case "save":
                    intent.putExtra("fromClick", "save");
                    break;
                case "share":
                    intent.putExtra("fromClick", "share");
                    break;
                case "export":
                    intent.putExtra("fromClick", "export");
                    break;
            }
            startActivity(intent);
        }
        else {
            showSnackbar(getString(R.string.something_went_wrong));
        }
    }

    public void showBitmap(Bitmap bitmap)
    {
        // Bitmaps that isSmall flags are replaced by composeAvatar's result before they are
        // stored. The saved, shared and previewed image is therefore always the stored one.
        if (NotificationUtils.isSmall(bitmap))
            skinBitmap = NotificationUtils.composeAvatar(bitmap);
        else
            skinBitmap = bitmap;

        view2dView.setVisibility(View.VISIBLE);

        Bitmap sheet1 = NotificationUtils.buildAltSheet(skinBitmap);
        Bitmap sheet2 = NotificationUtils.buildSheetFromHead(skinBitmap);


        // The preview is the two sheets built from the stored bitmap, joined side by side into one
        // image.
        Bitmap finalBitmap = NotificationUtils.joinSideBySide(sheet1, sheet2);

        view2dView.setImageBitmap(finalBitmap);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 1 opens the share mode through the same counter and ad logic
        // as the save, export and 3D buttons.
        if(requestCode == 1)
        {
            // The counter climbs by one per use until it equals the limit. Then it resets to 1 and
            // an ad is tried. For example, with limit 3, counter values go 1→2→3, and the use at 3
            // resets it to 1 and may show an ad.
            if (myApp.getCounter() == myApp.getLimit()) {
                myApp.setCounter(1);
                if (showAdIfReady()) {
                    pendingAction = 1;
                }
                else {
                    openThreedAction("share");
                }
            }
            else {
                myApp.setCounter(myApp.getCounter()+1);
                openThreedAction("share");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageBack:
                finish();
                break;
            case R.id.imageHeart:
                // Tapping the empty heart adds the current skin only if it is absent, then saves
                // the whole map and swaps the icons.
                skinId = "" + skinIds.get(position);
                if (!favourites.containsKey(skinId)) {
                    favourites.put(skinId, skinId);
                    prefManager.saveFavourites(favourites);
                    heartIcon.setVisibility(View.INVISIBLE);
                    heartRedIcon.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.imageHeartRed:
                skinId = "" + skinIds.get(position);
                if (favourites.containsKey(skinId)) {
                    favourites.remove(skinId);
                    prefManager.saveFavourites(favourites);
                    heartIcon.setVisibility(View.VISIBLE);
                    heartRedIcon.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.imageDownload:
                // Each storage button requests permission with its own code: 99 for save, 66 for
                // share and 77 for export.
                boolean granted = hasStoragePermission();
                String msg;
                if (granted) {
                    if(isNetworkAvailable())
                    {
                        if(skinBitmap != null)
                        {
                            // The gallery save happens before the counter check, so the file is
                            // written whether or not an ad then delays the save mode screen.
                            saveToGallery(skinBitmap);
                            if (myApp.getCounter() == myApp.getLimit()) {
                                myApp.setCounter(1);
                                if (showAdIfReady()) {
                                    pendingAction = 2;
                                }
                                else {
                                    openThreedAction("save");
                                }

                            }
                            else {
                                myApp.setCounter(myApp.getCounter()+1);
                                openThreedAction("save");
                            }
                        }
                        else
                        {
                            msg = getString(R.string.something_went_wrong);
                            showSnackbar(msg);
                        }
                    }
                    else {
                        msg = getString(R.string.no_internet_connection);
                        showSnackbar(msg);
                    }
                }
                else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);
                }
                break;
            case R.id.imageShare:
                granted = hasStoragePermission();
                if (granted) {
                    if(isNetworkAvailable())
                    {
                        if(skinBitmap != null)
                        {
                            // Share does not touch the counter. A null file from saveToGallery is
                            // treated as a failure and shows a snackbar.
                            File f = saveToGallery(skinBitmap);
                            if (f != null) {
                                shareFile(f);
                            } else {
                                msg = getString(R.string.something_went_wrong);
                                showSnackbar(msg);
                            }
                        }
                        else
                        {
                            msg = getString(R.string.something_went_wrong);
                            showSnackbar(msg);
                        }
                    }
                    else {
                        msg = getString(R.string.no_internet_connection);
                        showSnackbar(msg);
                    }
                }
                else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 66);
                }
                break;
            case R.id.imageExport:
                granted = hasStoragePermission();
                if (granted) {
                    if(isNetworkAvailable())
                    {
                        if(skinBitmap != null)
                        {
                            try {
                                // A missing folder only shows a toast, and the export is still
                                // attempted. Any exception is printed, and the flow continues to
                                // the counter check.
                                if (!minecraftFolderExists()) {
                                    Toast.makeText(SkinsAct.this, getString(R.string.no_game_found_please_download_minecraft_pe), Toast.LENGTH_SHORT).show();
                                }
                                saveToMinecraft(skinBitmap);
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                            if (myApp.getCounter() == myApp.getLimit()) {
                                myApp.setCounter(1);
                                if (showAdIfReady()) {
                                    pendingAction = 3;
                                }
                                else {
                                    openThreedAction("export");
                                }

                            }
                            else {
                                myApp.setCounter(myApp.getCounter()+1);
                                openThreedAction("export");
                            }
                        }
                        else
                        {
                            msg = getString(R.string.something_went_wrong);
                            showSnackbar(msg);
                        }
                    }
                    else {
                        msg = getString(R.string.no_internet_connection);
                        showSnackbar(msg);
                    }
                }
                else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 77);
                }
                break;
            case R.id.imageZoom:
                    // The 3D view needs no storage permission, only network access and a loaded
                    // bitmap.
                    if(isNetworkAvailable())
                    {
                        if(skinBitmap != null)
                        {
                            if ((myApp.getCounter() == myApp.getLimit())) {
                                myApp.setCounter(1);

                                if (showAdIfReady()) {
                                    pendingAction = 4;
                                }
                                else {
                                    openThreedAction("threed");
                                }

                            }
                            else {
                                myApp.setCounter(myApp.getCounter()+1);

                                openThreedAction("threed");
                            }
                        }
                        else
                        {
                            msg = getString(R.string.something_went_wrong);
                            showSnackbar(msg);
                        }
                    }
                    else {
                        msg = getString(R.string.no_internet_connection);
                        showSnackbar(msg);
                    }
                break;
            case R.id.imageLeft:
                if(isNetworkAvailable())
                {
                    // Decrement first, then check. From index 0 the value becomes -1 and is put
                    // back to 0, and only the arrows refresh, with no reload.
                    position--;
                    if (position >= 0) {
                        long next = Long.parseLong(skinIds.get(position));
                        showSkin(next);
                        countText.setText(String.valueOf(prefManager.getTotalSkins() + 1L - Long.parseLong(skinIds.get(position))));
                        updateArrows();
                    } else {
                        position = 0;
                        updateArrows();
                    }
                }
                else
                {
                    msg = getString(R.string.no_internet_connection);
                    showSnackbar(msg);
                }
                break;
            case R.id.imageRight:
                if(isNetworkAvailable()) {
                    // Increment first, then check. Past the end the index is clamped to the last
                    // entry without reloading the skin.
                    position++;
                    if (position < skinIds.size()) {
                        long next = Long.parseLong(skinIds.get(position));
                        showSkin(next);
                        countText.setText(String.valueOf(prefManager.getTotalSkins() + 1L - Long.parseLong(skinIds.get(position))));
                        updateArrows();
                    } else{
                        position = skinIds.size() - 1;
                        updateArrows();
                    }
                }
                else
                {
                    msg = getString(R.string.no_internet_connection);
                    showSnackbar(msg);
                }
                break;
        }
    }

    public void updateArrows() {
        // With one id both arrows end up hidden, because the code falls through to the final line.
        // At index 0 only the right arrow shows, at the last index only the left, and in between
        // both show.
        if (skinIds.size() == 1) {
            leftArrow.setVisibility(View.GONE);
        } else {
            if (position == 0) {
                leftArrow.setVisibility(View.GONE);
                rightArrow.setVisibility(View.VISIBLE);
                return;
            } else {
                if (position == (skinIds.size() - 1)) {
                    leftArrow.setVisibility(View.VISIBLE);
                } else {
                    leftArrow.setVisibility(View.VISIBLE);
                    rightArrow.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
        rightArrow.setVisibility(View.GONE);
    }

    public void loadBannerAd() {
        switch (prefManager.getSkinType())
        {
            case "N":
                // Only type "N" with a non-empty unit id gets a SMART_BANNER view added to the
                // container and loaded.
                if(myApp.getAdUnitId().length() > 0)
                {
                    AdView adView = new AdView(this);
                    adView.setAdSize(AdSize.SMART_BANNER);
                    adView.setAdUnitId(myApp.getAdUnitId());
                    adContainer.addView(adView);

                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                }
                break;
        }

    }

    @Override
    public void onResume() {
        // The interstitial listener is installed again before the superclass resume on every
        // return to this screen.
        loadInterstitialAd();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The index, not the skin id, is saved, so restoring depends on skinIds keeping the same
        // order.
        outState.putInt("currentPosition", position);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate has already read the same key, so it reassigns the same index.
        position = savedInstanceState.getInt("currentPosition", 0);
        super.onRestoreInstanceState(savedInstanceState);
    }
}
