/*
 * Main menu screen that sends taps on its image buttons to other screens, a share sheet, store
 * pages or policy dialogs. When the skin type preference is "N" it also loads a native ad into a
 * template view and installs an interstitial listener. A favourites tap can be held back behind an
 * interstitial: if showAdIfReady returns true, pendingAction becomes 1, and the listener later
 * opens favourites when the ad closes or fails to load. onCreate also starts an endless Tada
 * animation on the ad image.
 */
package com.pritevio.boysskinsforminecraft.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.skin.SkinShareAct;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.pritevio.boysskinsforminecraft.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainAct extends SkinShareAct implements View.OnClickListener {

    public YoYo.YoYoString adAnimation;
    // 1 = open favourites once the interstitial is done
    public int pendingAction = 5000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);

        initAds();

        loadInterstitialAd();
        loadNativeAd();

        setAllTypefaceNormal(getWindow().getDecorView().findViewById(android.R.id.content));

        // Stopping any earlier animation before replacing the reference keeps at most one endless
        // loop tied to this field on imageAd.
        if(adAnimation != null)
        {
            adAnimation.stop(true);
        }
        adAnimation = YoYo.with(Techniques.Tada).duration(1500).repeat(YoYo.INFINITE)
                .playOn(findViewById(R.id.imageAd));
    }

    public void loadNativeAd()
    {
        // Only type "N" with a non-empty unit id requests an ad. The template becomes visible only
        // once an ad arrives, so with "N" and an empty id its visibility stays as the layout set
        // it. Every other type hides it.
        switch (prefManager.getSkinType())
        {
            case "N":
                if (myApp.getNativeAdUnitId().length() > 0) {
                    String adUnitId = myApp.getNativeAdUnitId();
                    AdLoader adLoader = new AdLoader.Builder(this, adUnitId)
                            .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                                @Override
                                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                    // A default NativeTemplateStyle is applied, so the template
                                    // keeps its layout styling.
                                    NativeTemplateStyle styles = new NativeTemplateStyle();
                                    TemplateView template = (TemplateView) findViewById(R.id.my_template);
                                    template.setVisibility(View.VISIBLE);
                                    template.setStyles(styles);
                                    template.setNativeAd(unifiedNativeAd);
                                }
                            })
                            .build();
                    adLoader.loadAd(new AdRequest.Builder().build());
                }
                break;
            default:
                ((TemplateView) findViewById(R.id.my_template)).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.imageFavourite:
                // With no saved favourites the snackbar shows without any network check. The
                // network check comes before the ad, so an offline tap gets a message instead of
                // waiting.
                if (prefManager.getFavourites().size() > 0) {
                    if (isNetworkAvailable()) {
                        // When this returns true, opening is left to the interstitial listener so
                        // favourites is not opened twice. When it is false, the screen opens at
                        // once.
                        if (showAdIfReady()) {
                            pendingAction = 1;
                        } else {
                            openFavourites();
                        }
                    } else {
                        showSnackbar(getString(R.string.no_internet_connection));
                    }
                } else {
                    showSnackbar(getString(R.string.do_not_have_favourite_skin));
                }
                break;
            case R.id.imageSkins:
                if (isNetworkAvailable()) {
                    intent = new Intent(this, ListSkins.class);
                    startActivity(intent);
                } else {
                    showSnackbar(getString(R.string.no_internet_connection));
                }
                break;
            case R.id.imageShare:
                // The store page is built from this app's own package name, so the shared text
                // always points at the installed package.
                String sharing = getString(R.string.share_text) + "\n" + "http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "" + sharing);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share using"));
                break;
            case R.id.imageRateUs:
                String packageName = getApplicationContext().getPackageName();
                openPlayStore(packageName);
                break;
            case R.id.imageInstruction:
                if (isNetworkAvailable()) {
                    // The instruction and policy buttons differ only in the value passed to
                    // showPolicyDialog. Both require a network connection.
                    showPolicyDialog(secretC);
                } else {
                    showSnackbar(getString(R.string.no_internet_connection));
                }
                break;
            case R.id.imagePolicy:
                if (isNetworkAvailable()) {
                    showPolicyDialog(secretD);
                } else {
                    showSnackbar(getString(R.string.no_internet_connection));
                }
                break;
            case R.id.imageEditor:
                // "Promotion" is read as a comma-separated list, and this button opens the store
                // page for its second entry only when there are at least three entries. For
                // example, "a,b,c" opens "b" and "a,b" does nothing. An empty preference splits
                // into one empty entry, so nothing happens.
                String[] scope = prefManager.prefs.getString("Promotion", "").split(",");
                List<String> list = Arrays.asList(scope);
                final ArrayList<String> promotions = new ArrayList<>(list);
                if (promotions.size() > 2) {
                    String promotedPackage = promotions.get(1);
                    openPlayStore(promotedPackage);
                }
                break;
            case R.id.adLinear:
                intent = new Intent(this, AppPromotionAct.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes this screen directly rather than using the default handling.
        finish();
    }

    public void openFavourites()
    {
        Intent intent = new Intent(this, FavouriteSkinsAct.class);
        startActivity(intent);
    }

    public void loadInterstitialAd()
    {
        // Only type "N" sets a listener. For other types the helper keeps whatever listener it
        // already had.
        switch (prefManager.getSkinType())
        {
            case "N":
                interstitialHelper.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // The progress indicator is dismissed before showing, so it never covers
                        // the interstitial.
                        dismissProgress();
                        // The ad is shown as soon as it loads. Only a favourites tap loads one,
                        // through showAdIfReady.
                        interstitialHelper.show();
                    }

                    @Override
                    public void onAdClosed() {
                        // A pendingAction of 1 is set only when a favourites tap was held back
                        // behind an ad. The field starts at 5000, so nothing opens before that.
                        if (pendingAction == 1)
                        {
                            openFavourites();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // On a failed load the held-back favourites tap still runs, so the user's
                        // action is not lost when no ad is available.
                        dismissProgress();
                        if (pendingAction == 1)
                        {
                            openFavourites();
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onResume() {
        // The ad listener is set again before the superclass resume; no ad is loaded here.
        loadInterstitialAd();
        super.onResume();
    }

}
