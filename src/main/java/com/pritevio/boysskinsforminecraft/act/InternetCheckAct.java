/*
 * Startup screen that checks the network, fetches settings from a server, saves them, and then
 * moves on to MainAct, UpgradeAct or an update dialog. onCreate and the two retry taps call
 * requestVerificationCode. On success it writes the values into SkinPreferences and myApp, calls
 * initAds and loadInterstitialAd, and then either shows a dialog that cannot be dismissed or
 * starts a thread that reveals the Continue button after a delay. A Continue tap opens MainAct
 * directly only when showAdIfReady returns false; otherwise the listener set in loadInterstitialAd
 * opens it. Failed requests show a snackbar and, while loading is shown, swap the please text for
 * the retry row.
 */
package com.pritevio.boysskinsforminecraft.act;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.gson.Gson;
import app.prefs.SkinPreferences;
import app.skin.SkinShareAct;

import com.pritevio.boysskinsforminecraft.MyApp;
import com.pritevio.boysskinsforminecraft.R;
import com.pritevio.boysskinsforminecraft.api.Api;
import com.pritevio.boysskinsforminecraft.api.VerivcodeRlt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class InternetCheckAct extends SkinShareAct implements View.OnClickListener {

    public Button continueButton;
    public LinearLayout loadingLayout, retryLayout, noInternetLayout;
    public TextView pleaseText;
    public ImageView animationImage;
    public AnimationDrawable loadingAnimation;
    /**
     * Holds the thread most recently started by startDelayedContinue; each call replaces the
     * reference.
     */
    public Thread delayThread;
    // Handler to post back to the UI thread
    public Handler mainHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_internet_check);

        // prefManager and myApp are not declared in this class, so they come from SkinShareAct;
        // they must be set before any request or ad code below reads them.
        prefManager = new SkinPreferences(this);
        myApp = ((MyApp) getApplication());
        continueButton = (Button) findViewById(R.id.buttonContinue);
        retryLayout = (LinearLayout) findViewById(R.id.retryLl);
        loadingLayout = (LinearLayout) findViewById(R.id.loadDataLl);
        noInternetLayout = (LinearLayout) findViewById(R.id.noInternetLl);
        animationImage = (ImageView) findViewById(R.id.animationIm);
        pleaseText = (TextView) findViewById(R.id.pleaseTv);
        // The layout must give animationIm an AnimationDrawable background, or this cast throws
        // ClassCastException.
        loadingAnimation = (AnimationDrawable) animationImage.getBackground();
        setAllTypefaceNormal(getWindow().getDecorView().findViewById(android.R.id.content));
        updateLayoutVisibility();
        // With no network no request is made, and only the no-internet layout stays visible until
        // tryAgainBt is tapped.
        if (isNetworkAvailable()) {
            loadingAnimation.start();
            requestVerificationCode();
        }
    }

    @Override
    public void onClick(View v) {
        // tryAgainBt refreshes the layouts and restarts the animation before requesting. retryTv
        // only toasts and requests again, leaving the current layouts as they are. When offline,
        // both break out of the switch to the snackbar below.
        switch (v.getId()) {
            case R.id.tryAgainBt:
                if (isNetworkAvailable()) {
                    updateLayoutVisibility();
                    loadingAnimation.start();
                    requestVerificationCode();
                    return;
                }
                break;
            case R.id.retryTv:
                if (isNetworkAvailable()) {
                    Toast.makeText(this, getString(R.string.getting_skin), Toast.LENGTH_LONG).show();
                    requestVerificationCode();
                    return;
                }
                break;
            case R.id.buttonContinue:
                // When showAdIfReady returns true, this method does not navigate; the AdListener
                // installed in loadInterstitialAd opens MainAct when the ad closes or fails.
                if (!showAdIfReady()) {
                    openMainScreen();
                }
                return;
            default:
                return;
        }
        // Reached only from the two retry cases when there is no network; the other cases return
        // before this line.
        showSnackbar(getString(R.string.no_internet_connection));
    }

    public void openMainScreen() {
        startActivity(new Intent(this, MainAct.class));
        // finish removes this screen, so back from MainAct does not return here.
        finish();
    }

    public void loadInterstitialAd() {
        String skinType = prefManager.getSkinType();
        // typeIndex starts at a value other than 0, and only an exact match with "N" sets it to 0.
        char typeIndex = 65535;
        switch (skinType.hashCode()) {
            // The case label is the hash code of "N"; the equals check keeps out other strings
            // that share that hash.
            case 78:
                if (skinType.equals("N")) {
                    typeIndex = 0;
                }
                // falls through
            default:
                // For any skin type other than "N", no listener is set here, so nothing in this
                // class reacts to ad events.
                if (typeIndex != 0) {
                    return;
                }
                this.interstitialHelper.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        dismissProgress();
                        // The ad loads only after a Continue tap and is shown as soon as it loads. A
                        // failed load also leaves this screen.
                        interstitialHelper.show();
                    }

                    @Override
                    public void onAdClosed() {
                        openMainScreen();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        dismissProgress();
                        openMainScreen();
                    }
                });
        }
    }

    /**
     * Switches only between the loading and no-internet layouts; retryLayout, pleaseText and
     * continueButton keep whatever state they had.
     */
    public void updateLayoutVisibility() {
        if (isNetworkAvailable()) {
            loadingLayout.setVisibility(View.VISIBLE);
            noInternetLayout.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new Retrofit client from baseUrl on every call and enqueues the request
     * asynchronously. On Android, Retrofit delivers the callbacks on the main thread, so they can
     * touch views directly.
     */
    public void requestVerificationCode() {

        Gson gson = new Gson();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson));
        Api api = retrofitBuilder.build().create(Api.class);
        api.vCodeRequest("skinstudioboys", "6").enqueue(new Callback<VerivcodeRlt>() {

            @Override
            public void onResponse(Call<VerivcodeRlt> call, Response<VerivcodeRlt> response) {
                try {
                    // A null body, such as from an error status, throws here and ends in the catch
                    // below, which handles it as a failed request.
                    if (response.body().getHandle().getIsbnd() == true) {
                        // Each value is written with its own beginEdit, put and commit sequence,
                        // so every key is committed separately.
                        prefManager.beginEdit();
                        prefManager.editor.putBoolean("isBnd", true);
                        prefManager.editor.commit();
                        prefManager.beginEdit();
                        prefManager.editor.putString("LogoLink", response.body().getHandle().getLogolnk());
                        prefManager.editor.commit();
                        prefManager.beginEdit();
                        prefManager.editor.putString("Package", response.body().getHandle().getPkgname());
                        prefManager.editor.commit();
                        prefManager.beginEdit();
                        prefManager.editor.putString("NewAppMessage", response.body().getHandle().getNewappmsg());
                        prefManager.editor.commit();

                        Intent upgradeIntent = new Intent(InternetCheckAct.this, UpgradeAct.class);
                        startActivity(upgradeIntent);
                        finish();
                        return;
                    }
                    // The stored total is read before TotalSkins is overwritten, so the comparison
                    // below sees old against new.
                    long oldTotalSkins = prefManager.getTotalSkins();

                    prefManager.beginEdit();
                    prefManager.editor.putLong("SprCount", response.body().getHandle().getSprcnt());
                    prefManager.editor.commit();

                    prefManager.beginEdit();
                    prefManager.editor.putString("SprKey", response.body().getHandle().getSprkey());
                    prefManager.editor.commit();

                    prefManager.beginEdit();
                    prefManager.editor.putString("SprTyp", response.body().getHandle().getSprtyp());
                    prefManager.editor.commit();

                    prefManager.beginEdit();
                    prefManager.editor.putLong("SetCount", response.body().getHandle().getSetcount());
                    prefManager.editor.commit();

                    prefManager.beginEdit();
                    prefManager.editor.putLong("TotalSkins", response.body().getHandle().getTotalskins());
                    prefManager.editor.commit();

                    prefManager.beginEdit();
                    prefManager.editor.putLong("UpdateCatch", response.body().getHandle().getUpdatecatch());
                    prefManager.editor.commit();

                    prefManager.beginEdit();
                    prefManager.editor.putString("Promotion", response.body().getHandle().getPromotion());
                    prefManager.editor.commit();

                    // setLimit is the tap count ListSkins compares its counter with.
                    // setNativeAdUnitId is the unit id its native ad loads.
                    myApp.setInterstitialAdUnitId(response.body().getHandle().getBoysi1());
                    // The banner and native unit ids and the tap limit are set on myApp before
                    // initAds and loadInterstitialAd run.
                    myApp.setAdUnitId(response.body().getHandle().getBoysb1());
                    myApp.setNativeAdUnitId(response.body().getHandle().getBoysn1());
                    myApp.setLimit(response.body().getHandle().getOptionscount());

                    initAds();
                    loadInterstitialAd();

                    // LastCount is written only when the total grew. For example, an old total of
                    // 100 and a server total of 120 stores LastCount 100; a server total of 100 or
                    // less leaves LastCount unchanged.
                    if (oldTotalSkins < prefManager.getTotalSkins()) {
                        prefManager.beginEdit();
                        prefManager.editor.putLong("LastCount", oldTotalSkins);
                        prefManager.editor.commit();
                    }

                    // When noupdtreq is true, the dialog opens without a way to dismiss it and the
                    // Continue button is never revealed, so this screen is the end of the flow.
                    if (response.body().getHandle().getNoupdtreq() == true) {
                        showUpdateDialog(false);
                        return;
                    }
                    startDelayedContinue();

                } catch (Exception e) {
                    // Any exception in the success path, including a null handle, is routed to
                    // onFailure so the user gets the same snackbar and retry row as for a network
                    // error.
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call<VerivcodeRlt> call, Throwable t) {
                showSnackbar(getString(R.string.something_went_wrong));

                // The retry row appears only while online and while the loading layout is visible;
                // otherwise the snackbar is the only feedback.
                if (isNetworkAvailable() && loadingLayout.getVisibility() == View.VISIBLE) {
                    pleaseText.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                }
            }

        });

    }

    /**
     * The sleep runs on a background thread so the UI thread is not blocked. The view changes are
     * posted through mainHandler because views may only be touched on the thread that created
     * them.
     */
    public void startDelayedContinue() {

        // Start a new thread
        delayThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Wait 4 seconds, then show the continue button
                try {
                    Thread.sleep(4000); // 4 seconds

                    // This block runs after the 4-second delay
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Showing pleaseText and hiding retryLayout undoes what onFailure may
                            // have done after an earlier failed request.
                            pleaseText.setVisibility(View.VISIBLE);
                            retryLayout.setVisibility(View.GONE);
                            pleaseText.setText(getApplicationContext().getString(R.string.to_get_started_click)
                                    + " " + getApplicationContext().getString(R.string.continue_));
                            continueButton.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (InterruptedException e) {
                    // An interrupt skips the posted update, so the Continue button stays hidden.
                    e.printStackTrace();
                }
            }
        });

        // Start the thread
        delayThread.start();
    }

    /**
     * Called with false from the response handler, so neither back nor a tap outside the dialog
     * closes it.
     */
    public void showUpdateDialog(boolean cancelable) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dl_update_app);
        // setLayout comes after setContentView so the dialog window fills the screen width while
        // its height follows the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View decorView = dialog.getWindow().getDecorView();
        setAllTypefaceNormal(decorView.findViewById(android.R.id.content));
        dialog.setCancelable(cancelable);
        dialog.findViewById(R.id.updateBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store listing for this app's own package name; the dialog stays open
                // afterward.
                openPlayStore(getApplicationContext().getPackageName());
            }
        });
        dialog.show();
    }

}
