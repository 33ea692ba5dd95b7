/*
 * Lets the user page through favourite skins stored in prefManager, newest first, and save,
 * export, share or view the current one in 3D. onCreate builds the sorted id list and loads the
 * skin at position. loadSkin fetches it with Glide, and showPreview stores it in skinBitmap and
 * draws a two-sheet preview. Every action except removal needs skinBitmap and passes the same
 * counter gate on myApp. When the counter reaches the limit an interstitial may be shown, and the
 * action is parked in pendingAction until the ad listener runs it; otherwise launchAction opens
 * ThreedSkinAct at once. Removal rewrites the stored favourites and moves position to a neighbour.
 */
package com.pritevio.boysskinsforminecraft.act;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import app.skin.SkinShareAct;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import app.notify.support.NotificationUtils;

import com.pritevio.boysskinsforminecraft.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FavouriteSkinsAct extends SkinShareAct implements View.OnClickListener {

    /**
     * pendingAction codes are 1 share, 2 save, 3 export and 4 threed. The start value 5000 matches
     * none of them, so an ad callback before any parked action launches nothing.
     */
    public int position = 0, pendingAction = 5000;

    public ImageView rightButton, leftButton;
    public TextView countText;
    public RelativeLayout adContainer;
    /**
     * Favourite skin ids as decimal strings, sorted so the largest id is at index 0; position
     * indexes into this list.
     */
    public ArrayList<String> skinIds;
    /**
     * Map read from prefManager; skinIds is built from its values.
     */
    public HashMap<String, String> favouriteMap;
    public ImageView previewImage;
    public ProgressBar loadingBar;

    /**
     * One skin hides both arrows, the first of several hides only the left one, the last hides
     * only the right one, and a middle one shows both. The right-hide at the end serves both the
     * single and the last case.
     */
    public void updateNavButtons() {
        if (skinIds.size() == 1) {
            leftButton.setVisibility(View.GONE);
        } else {
            if (position == 0) {
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.VISIBLE);
                return;
            } else if (position == (skinIds.size() - 1)) {
                leftButton.setVisibility(View.VISIBLE);
            } else {
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                return;
            }
        }
        rightButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Paths that return early never use this; every break reaches showSnackbar with the text
        // chosen below.
        String message = "";
        switch (v.getId()) {
            case R.id.imageBack:
                finish();
                return;
            case R.id.imageHeartRed:
                // Removal is offered only while online; offline the snackbar explains why.
                if (isNetworkAvailable()) {
                    showRemoveDialog();
                    return;
                } else
                    message = getString(R.string.no_internet_connection);
                break;
            case R.id.imageZoom:
                if (isNetworkAvailable()){
                    if (skinBitmap != null) {
                        // When counter equals limit it is reset to 1 and an ad is tried; otherwise
                        // counter rises by one. With limit 3 and counter 1, the first two taps go
                        // straight through and the third tries an ad.
                        if (myApp.getCounter() == myApp.getLimit()) {
                            myApp.setCounter(1);
                            // When showAdIfReady returns true, the 3D view waits for the
                            // interstitial listener, which reads pendingAction 4; otherwise it
                            // opens now.
                            if (showAdIfReady()) pendingAction = 4;
                            else
                                launchAction("threed");
                        } else {
                            myApp.setCounter(myApp.getCounter() + 1);
                            launchAction("threed");
                        }
                        return;
                    }
                    message = getString(R.string.something_went_wrong);
                } else
                    message = getString(R.string.no_internet_connection);
                break;
            case R.id.imageExport:
                if (hasStoragePermission()) {
                    if (isNetworkAvailable()) {
                        if (skinBitmap != null) {
                            try {
                                // A missing game folder only triggers a toast and saveToMinecraft
                                // is still attempted. Any exception is printed, and the flow goes
                                // on to the ad gate and the export screen.
                                if (!minecraftFolderExists()) {
                                    Toast.makeText(this, getString(R.string.no_game_found_please_download_minecraft_pe), Toast.LENGTH_SHORT).show();
                                }
                                saveToMinecraft(skinBitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (myApp.getCounter() == myApp.getLimit()) {
                                myApp.setCounter(1);
                                if (showAdIfReady()) pendingAction = 3;
                                else
                                    launchAction("export");
                            } else {
                                myApp.setCounter(myApp.getCounter() + 1);
                                launchAction("export");
                            }
                            return;
                        }
                        message = getString(R.string.something_went_wrong);
                    } else
                        message = getString(R.string.no_internet_connection);
                    break;
                } else {
                    // Without storage permission the export waits for the user's answer; 77
                    // matches viewForRequest77 set in onCreate.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 77);
                    return;
                }
            case R.id.imageDownload:
                // There are no braces here: the first else pairs with the network check and the
                // second with hasStoragePermission.
                if (hasStoragePermission())
                    if (isNetworkAvailable()) {
                        if (skinBitmap != null) {
                            // The file is written before the ad gate, so the gallery copy exists
                            // even if the 3D screen opens only after an ad.
                            saveToGallery(skinBitmap);
                            if (myApp.getCounter() == myApp.getLimit()) {
                                myApp.setCounter(1);
                                if (showAdIfReady()) pendingAction = 2;
                                else
                                    launchAction("save");
                            } else {
                                myApp.setCounter(myApp.getCounter() + 1);
                                launchAction("save");
                            }
                            return;
                        }
                        message = getString(R.string.something_went_wrong);
                    } else
                        message = getString(R.string.no_internet_connection);
                else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);
                    return;
                }
                break;
            case R.id.imageLeft:
                if (isNetworkAvailable()) {
                    // Moves back first and then checks the bound; at index 0 a tap leaves position
                    // at 0 and only refreshes the arrows.
                    position--;
                    if (position >= 0) {
                        loadSkin(Long.parseLong(skinIds.get(position)));
                        // The number counts from the newest skin: with getTotalSkins at 200, id
                        // 200 shows 1 and id 1 shows 200.
                        countText.setText(String.valueOf((prefManager.getTotalSkins() + 1) - Long.parseLong(skinIds.get(position))));
                        updateNavButtons();
                        return;
                    }
                    position = 0;
                    updateNavButtons();
                    return;
                }
                message = getString(R.string.no_internet_connection);
                break;
            case R.id.imageRight:
                if (isNetworkAvailable()) {
                    // Moves forward first; past the end, position is pulled back to the last
                    // index.
                    position++;
                    if (position < skinIds.size()) {
                        loadSkin(Long.parseLong(skinIds.get(position)));
                        countText.setText(String.valueOf((prefManager.getTotalSkins() + 1) - Long.parseLong(skinIds.get(position))));
                        updateNavButtons();
                        return;
                    }
                    position = skinIds.size() - 1;
                    updateNavButtons();
                    return;
                }
                message = getString(R.string.no_internet_connection);
                break;
            case R.id.imageShare:
                if (hasStoragePermission()) {
                    if (isNetworkAvailable()) {
                        if (skinBitmap != null) {
                            // The gallery file is what gets shared, and a null result reports an
                            // error. The ad gate for sharing runs later, in onActivityResult with
                            // request code 1.
                            File finalFile = saveToGallery(skinBitmap);
                            if (finalFile != null) {
                                shareFile(finalFile);
                                return;
                            }
                        }
                        message = getString(R.string.something_went_wrong);
                    } else
                        message = getString(R.string.no_internet_connection);
                } else {
                    // 66 matches viewForRequest66 set in onCreate.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 66);
                    return;
                }
                break;

            default:
                // Other view ids do nothing and show no snackbar.
                return;
        }

        showSnackbar(message);
    }

    public final void loadSkin(long skinId) {
        loadingBar.setVisibility(View.VISIBLE);
        previewImage.setVisibility(View.GONE);
        // Until this skin arrives there is none to save, share, export or view.
        skinBitmap = null;
        // The URL is skinImageUrl followed by the id and ".png". The signature built from
        // getUpdateCatch makes Glide treat the image as new whenever that value changes, instead
        // of serving the cached copy.
        Glide.with(this).load(Uri.parse(skinImageUrl + skinId + ".png")).asBitmap()
                .signature(new StringSignature("" + prefManager.getUpdateCatch()))
                .into(new SimpleTarget<Bitmap>(64, 64) {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                loadingBar.setVisibility(View.GONE);
                showPreview(bitmap);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                try {
                    loadingBar.setVisibility(View.GONE);
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Each launch sends the current skin Base64-encoded under threedSkinIntent. The action string
     * picks the fromClick extra, and an unknown action opens the screen without one.
     */
    public void launchAction(String action) {
        if (skinBitmap != null) {
            Intent intent = new Intent(this, ThreedSkinAct.class);
            intent.putExtra("threedSkinIntent", encodeToBase64(skinBitmap));
            switch (action) {
                case "export":
                    intent.putExtra("fromClick", "export");
                    break;
                case "save":
                    intent.putExtra("fromClick", "save");
                    break;
                case "share":
                    intent.putExtra("fromClick", "share");
                    break;
                case "threed":
                    intent.putExtra("fromClick", "threed");
                    break;
            }
            startActivity(intent);
        } else
            showSnackbar(getString(R.string.something_went_wrong));
    }

    public void showPreview(Bitmap bm_preview) {
        // A bitmap that isNotificationUtils.isSmall reports as small is replaced by
        // composeAvatar's result; any other is kept as it is, and skinBitmap holds whichever is
        // used.
        if (NotificationUtils.isSmall(bm_preview)) {
            skinBitmap = NotificationUtils.composeAvatar(bm_preview);
        } else skinBitmap = bm_preview;
        previewImage.setVisibility(View.VISIBLE);
        // Two sheets are built from the same skin and joined side by side into a single preview
        // image.
        Bitmap firstBitmap = NotificationUtils.buildAltSheet(skinBitmap), secondBitmap = NotificationUtils.buildSheetFromHead(skinBitmap);
        previewImage.setImageBitmap(NotificationUtils.joinSideBySide(firstBitmap, secondBitmap));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 1 passes the same counter gate. It then opens the 3D screen
        // with fromClick "share", unless an ad takes over; in that case pendingAction 1 opens it
        // after the ad.
        if (requestCode == 1) {
            if (myApp.getCounter() == myApp.getLimit()) {
                myApp.setCounter(1);
                if (showAdIfReady()) {
                    pendingAction = 1;
                    return;
                }
            } else {
                myApp.setCounter(myApp.getCounter() + 1);
            }
            launchAction("share");
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the same key that onSaveInstanceState writes; onCreate reads it as well.
        position = savedInstanceState.getInt("currentPosition", 0);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring position makes a recreated activity show the same skin and number.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("currentPosition", 0);
        } else {
            position = 0;
        }

        setContentView(R.layout.act_favourite_skin);
        initAds();
        adContainer = findViewById(R.id.relativeLayoutAd);
        // loadInterstitialAd only attaches the listener and loadBannerAd adds a banner; both act
        // only when getSkinType is "N".
        loadInterstitialAd();
        loadBannerAd();
        setAllTypefaceNormal(getWindow().getDecorView().findViewById(android.R.id.content));
        favouriteMap = prefManager.getFavourites();
        skinIds = new ArrayList<>();
        // Only the values are kept; the keys play no part in ordering.
        for (Map.Entry<String, String> entry : favouriteMap.entrySet()) {
            skinIds.add(entry.getValue());
        }
        // Newest first: the ids are compared as numbers, so "100" comes before "10" and "9".
        Collections.sort(skinIds, (a, b) -> Long.compare(Long.parseLong(b), Long.parseLong(a)));

        // Each stored view pairs with the permission request code its button uses: 99 download, 77
        // export, 66 share.
        viewForRequest99 = findViewById(R.id.imageDownload);
        viewForRequest77 = findViewById(R.id.imageExport);
        viewForRequest66 = findViewById(R.id.imageShare);
        leftButton = findViewById(R.id.imageLeft);
        rightButton = findViewById(R.id.imageRight);
        countText = findViewById(R.id.textViewCount);
        // Shows the number for the skin at position before its image arrives.
        countText.setText(String.valueOf((prefManager.getTotalSkins() + 1) - Long.parseLong(skinIds.get(position))));

        loadingBar = findViewById(R.id.progress);
        previewImage = findViewById(R.id.imageView2dView);
        // Offline no skin is loaded, so skinBitmap stays unset, but the arrows still follow
        // position.
        if (isNetworkAvailable()) {
            loadSkin(Long.parseLong(skinIds.get(position)));
        }

        updateNavButtons();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("currentPosition", position);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        // The interstitial's listener is set again on every resume, before super.onResume; only
        // an action loads an ad.
        loadInterstitialAd();
        super.onResume();
    }

    /**
     * A banner is added only when the skin type is "N" and an ad unit id has been set on myApp.
     * SMART_BANNER sizes the ad to the screen width.
     */
    public void loadBannerAd() {
        switch (prefManager.getSkinType()) {
            case "N":
                if (myApp.getAdUnitId().length() > 0) {
                    AdView mAdView = new AdView(this);
                    mAdView.setAdSize(AdSize.SMART_BANNER);
                    mAdView.setAdUnitId(myApp.getAdUnitId());
                    adContainer.addView(mAdView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void loadInterstitialAd() {
        switch (prefManager.getSkinType()) {
            case "N":
                // This listener replaces any earlier one on interstitialHelper, so each callback
                // below acts on this activity's current state.
                interstitialHelper.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // A loaded ad is shown at once, after the progress indicator is dismissed.
                        dismissProgress();
                        interstitialHelper.show();
                    }

                    @Override
                    public void onAdClosed() {
                        // Runs the action parked by the counter gate, using the same
                        // code-to-action mapping as the gate.
                        switch (pendingAction) {
                            case 1:
                                launchAction("share");
                                return;
                            case 2:
                                launchAction("save");
                                return;
                            case 3:
                                launchAction("export");
                                return;
                            case 4:
                                launchAction("threed");
                                return;
                            default:
                                return;
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        dismissProgress();
                        switch (pendingAction) {
                            case 1:
                                launchAction("share");
                                return;
                            case 2:
                                launchAction("save");
                                return;
                            case 3:
                                launchAction("export");
                                return;
                            case 4:
                                launchAction("threed");
                                return;
                            default:
                                return;
                        }
                    }
                });
                return;
            default:
                return;
        }
    }

    /**
     * Asks for confirmation in a dialog without a title before removing the skin at position from
     * the favourites.
     */
    public void showRemoveDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dl_remove_favourite);
        Button remove = dialog.findViewById(R.id.remove);
        Button cancel = dialog.findViewById(R.id.cancel);
        setAllTypefaceNormal(dialog.getWindow().getDecorView().findViewById(android.R.id.content));

        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The id is used as a map key, while skinIds came from the map's values. Removal
                // happens only if a key equals this id string; otherwise the dialog just closes.
                String key = "" + skinIds.get(position);
                if (favouriteMap.containsKey(key)) {
                    favouriteMap.remove(key);
                    skinIds.remove(position);
                    // The reduced map is saved before the screen updates, so the removal persists
                    // even if the activity finishes next.
                    prefManager.saveFavourites(favouriteMap);
                    // Removing the last favourite closes the screen, since nothing is left to
                    // show.
                    if (skinIds.size() == 0) {
                        finish();
                        return;
                    }
                    // Removing the last item moves back one: with 3 skins and position 2, the size
                    // drops to 2 and position becomes 1. Otherwise the next skin moves into the
                    // same index.
                    if (position >= skinIds.size()) {
                        position--;
                    }
                    if (position < skinIds.size()) {
                        loadSkin(Long.parseLong(skinIds.get(position)));
                        countText.setText(String.valueOf((prefManager.getTotalSkins() + 1) - Long.parseLong(skinIds.get(position))));
                    } else {
                        position = skinIds.size() - 1;
                    }
                    updateNavButtons();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
