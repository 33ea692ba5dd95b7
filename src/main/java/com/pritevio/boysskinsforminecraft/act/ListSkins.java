/*
 * Grid screen that splits skin ids 1..TotalSkins into sets of SetCount ids, newest first, and
 * shows each set as a row with up to four skin heads. Tapping a set stores its ids in the "SkinId"
 * preference as a comma-separated string and opens SkinsAct. Every time myApp's counter reaches
 * its limit, the tap first tries an interstitial. navigateAfterAd links the tap handler to the
 * interstitial listener, which opens SkinsAct after the ad. For skin type "N", the screen sets
 * that listener and requests a native ad into my_template; for other types it hides the template.
 */
package com.pritevio.boysskinsforminecraft.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import app.notify.support.SessionTracker;
import app.skin.SkinShareAct;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.pritevio.boysskinsforminecraft.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ListSkins extends SkinShareAct {

    public ImageView exitImage;
    public GridView gridView;
    public SkinAdapter skinAdapter;
    /**
     * Only the value 1 makes the ad callbacks open SkinsAct. Once set to 1 it stays 1; each later ad
     * comes from a tap that sets it again.
     */
    public int navigateAfterAd = 5000;
    /**
     * Number of sets: TotalSkins divided by SetCount, rounded up.
     */
    public int pageCount = 0;
    /**
     * Keyed by grid position, with 0 as the newest set; each list holds its ids in descending
     * order.
     */
    public HashMap<Integer, ArrayList<Long>> pages = new HashMap<>();
    /**
     * Working list while the pages are built; each page gets a new list, so entries in pages are
     * never shared.
     */
    public ArrayList<Long> currentPage = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_list_skins);
        initAds();

        loadInterstitialAd();
        loadNativeAd();

        exitImage = (ImageView) findViewById(R.id.exitIm);
        long topId = prefManager.getTotalSkins();
        // A SetCount of 0 makes this division throw ArithmeticException. For example, TotalSkins
        // 10 and SetCount 4 gives 2 with a remainder of 2, so pageCount becomes 3.
        pageCount = (int) (topId / prefManager.getSetCount());
        if (topId % prefManager.getSetCount() != 0) {
            pageCount++;
        }

        // pages are filled from the newest skin id downwards
        long skinId = 0;
        for (int p = 0; p < pageCount; p++) {
            currentPage = new ArrayList<>();
            for (int i = 1; i <= prefManager.getSetCount(); i++) {
                // With 10 skins and sets of 4, the pages come out as 10,9,8,7, then 6,5,4,3, then
                // 2,1.
                skinId = ((topId + 1) - i);
                // On the last short page, ids of 0 and below are skipped; in the example above,
                // i=3 and i=4 give 0 and -1.
                if (skinId > 0) {
                    currentPage.add(skinId);
                }
            }
            // Uses the last computed id even when it is 0 or below, so the next page starts just
            // under the previous one; the loop ends before that matters.
            topId = skinId - 1;
            pages.put(p, currentPage);
        }


        gridView = (GridView) findViewById(R.id.gridView);
        skinAdapter = new SkinAdapter(this);
        gridView.setAdapter(skinAdapter);

        exitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid position matches the pages key, because the adapter's count is
                // pages.size().
                ArrayList<Long> page = pages.get(position);
                String skinString = "";
                for (int i = 0; i < page.size(); i++) {
                    // Builds a string such as "10,9,8,7," with a trailing comma after every id.
                    skinString += page.get(i) + ",";
                }
                if (skinString.length() > 0) {
                    prefManager.beginEdit();
                    // SkinId is saved even when the device is offline and nothing opens.
                    prefManager.editor.putString("SkinId", skinString);
                    prefManager.editor.commit();
                    if (isNetworkAvailable()) {
                        // Example with a limit of 3: taps at counter 1 and 2 increment it and open
                        // SkinsAct directly. At 3 the counter resets to 1 and an ad is tried. If
                        // showAdIfReady returns false, the tap falls through and opens SkinsAct.
                        if (myApp.getCounter() == myApp.getLimit()) {
                            myApp.setCounter(1);
                            // Google Ad
                            if (showAdIfReady()) {
                                navigateAfterAd = 1;
                                return;
                            }
                        } else {
                            myApp.setCounter(myApp.getCounter() + 1);
                        }
                        openSkinsScreen();
                    } else {
                        showSnackbar(getString(R.string.no_internet_connection));
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back resets SessionTracker and finishes without calling the superclass handler.
        SessionTracker.reset();
        finish();
    }

    @Override
    public void onResume() {
        // For skin type "N", each resume sets the interstitial's listener again; only a tap loads
        // an ad.
        loadInterstitialAd();
        super.onResume();
    }

    /**
     * The ArrayAdapter is given no items; getCount and getView read pages directly, so the
     * adapter's own list is never used.
     */
    public class SkinAdapter extends ArrayAdapter<String> {
        public LayoutInflater inflater;

        public SkinAdapter(ListSkins context) {
            super(context, R.layout.item_list);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public final int getCount() {
            return pages.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SetViewHolder viewHolder;
            if (convertView == null) {
                // Inflated with a null parent, so the layout parameters of the row root come from
                // the grid rather than the layout file.
                convertView = inflater.inflate(R.layout.item_list, null);
                viewHolder = new SetViewHolder();
                viewHolder.firstImage = convertView.findViewById(R.id.image1);
                viewHolder.secondImage = convertView.findViewById(R.id.image2);
                viewHolder.thirdImage = convertView.findViewById(R.id.image3);
                viewHolder.fourthImage = convertView.findViewById(R.id.image4);
                viewHolder.setNumberText = convertView.findViewById(R.id.textSetNo);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SetViewHolder) convertView.getTag();
            }
            // A recycled row takes only the heads of the set it shows now.
            viewHolder.position = position;
            setAllTypefaceNormal(viewHolder.setNumberText);
            // Set labels are 1-based: position 0 shows "SET 1".
            viewHolder.setNumberText.setText("SET " + (position + 1));
            String path1 = "";
            String path2 = "";
            String path3 = "";
            String path4 = "";
            // Only the first four ids of a set get image slots. Slots without an id are INVISIBLE,
            // not GONE, so the row keeps its spacing.
            if (pages.get(position).size() == 1) {
                path1 = skinImageUrl + String.valueOf(pages.get(position).get(0)) + ".png";
                viewHolder.firstImage.setVisibility(View.VISIBLE);
                viewHolder.secondImage.setVisibility(View.INVISIBLE);
                viewHolder.thirdImage.setVisibility(View.INVISIBLE);
                viewHolder.fourthImage.setVisibility(View.INVISIBLE);
            } else if (pages.get(position).size() == 2) {
                path1 = skinImageUrl + String.valueOf(pages.get(position).get(0)) + ".png";
                path2 = skinImageUrl + String.valueOf(pages.get(position).get(1)) + ".png";
                viewHolder.firstImage.setVisibility(View.VISIBLE);
                viewHolder.secondImage.setVisibility(View.VISIBLE);
                viewHolder.thirdImage.setVisibility(View.INVISIBLE);
                viewHolder.fourthImage.setVisibility(View.INVISIBLE);
            } else if (pages.get(position).size() == 3) {
                path1 = skinImageUrl + String.valueOf(pages.get(position).get(0)) + ".png";
                path2 = skinImageUrl + String.valueOf(pages.get(position).get(1)) + ".png";
                path3 = skinImageUrl + String.valueOf(pages.get(position).get(2)) + ".png";
                viewHolder.firstImage.setVisibility(View.VISIBLE);
                viewHolder.secondImage.setVisibility(View.VISIBLE);
                viewHolder.thirdImage.setVisibility(View.VISIBLE);
                viewHolder.fourthImage.setVisibility(View.INVISIBLE);
            } else if (pages.get(position).size() >= 4) {
                path1 = skinImageUrl + String.valueOf(pages.get(position).get(0)) + ".png";
                path2 = skinImageUrl + String.valueOf(pages.get(position).get(1)) + ".png";
                path3 = skinImageUrl + String.valueOf(pages.get(position).get(2)) + ".png";
                path4 = skinImageUrl + String.valueOf(pages.get(position).get(3)) + ".png";
                viewHolder.firstImage.setVisibility(View.VISIBLE);
                viewHolder.secondImage.setVisibility(View.VISIBLE);
                viewHolder.thirdImage.setVisibility(View.VISIBLE);
                viewHolder.fourthImage.setVisibility(View.VISIBLE);
            }
            if (path1.length() > 0) {
                // The signature is built from UpdateCatch, so a new UpdateCatch value from the
                // server makes Glide treat the cached images as stale and fetch them again.
                Glide.with(ListSkins.this).load(path1).asBitmap().
                        signature(new StringSignature("" + prefManager.getUpdateCatch())).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // A row may be reused before the load finishes. The bitmap is applied only
                        // if the holder still shows this position, so late results for an older
                        // set are dropped.
                        if (viewHolder.position == position)
                            viewHolder.firstImage.setImageBitmap(extractHead(resource));
                    }
                });
            }
            if (path2.length() > 0) {
                Glide.with(ListSkins.this).load(path2).asBitmap().
                        signature(new StringSignature("" + prefManager.getUpdateCatch())).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (viewHolder.position == position)
                            viewHolder.secondImage.setImageBitmap(extractHead(resource));
                    }
                });
            }
            if (path3.length() > 0) {
                Glide.with(ListSkins.this).load(path3).asBitmap().
                        signature(new StringSignature("" + prefManager.getUpdateCatch())).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (viewHolder.position == position)
                            viewHolder.thirdImage.setImageBitmap(extractHead(resource));
                    }
                });
            }
            if (path4.length() > 0) {
                Glide.with(ListSkins.this).load(path4).asBitmap().
                        signature(new StringSignature("" + prefManager.getUpdateCatch())).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (viewHolder.position == position)
                            viewHolder.fourthImage.setImageBitmap(extractHead(resource));
                    }
                });
            }
            return convertView;
        }

        public class SetViewHolder {
            public ImageView firstImage;
            public ImageView secondImage;
            public ImageView thirdImage;
            public ImageView fourthImage;
            public TextView setNumberText;
            /**
             * Position last bound into this holder; the Glide callbacks compare against it.
             */
            public int position;
        }
    }

    public void openSkinsScreen() {
        // This screen is not finished, so back from SkinsAct returns to the grid.
        this.startActivity(new Intent(this, SkinsAct.class));
    }

    /**
     * Same skin-type check as loadNativeAd. Only "N" installs a listener that shows the ad as soon
     * as it loads.
     */
    public void loadInterstitialAd() {
        String skinType = prefManager.getSkinType();
        char typeIndex = 65535;
        switch (skinType.hashCode()) {
            case 78:
                if (skinType.equals("N")) {
                    typeIndex = 0;
                }
                // falls through
            default:
                // The empty branch leaves non-"N" types with no listener at all.
                if (typeIndex != 0) {
                }else{
                    this.interstitialHelper.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            dismissProgress();
                            interstitialHelper.show();
                        }

                        @Override
                        public void onAdClosed() {
                            // The ad closing or failing opens SkinsAct only after a tap has set
                            // navigateAfterAd to 1; an ad that was not started by a tap just shows
                            // and closes.
                            if (navigateAfterAd == 1) {
                                openSkinsScreen();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            dismissProgress();
                            if (navigateAfterAd == 1) {
                                openSkinsScreen();
                            }
                        }
                    });
                }
        }

    }

    public void loadNativeAd() {
        String skinType = prefManager.getSkinType();
        char typeIndex = 65535;
        switch (skinType.hashCode()) {
            case 78:
                if (skinType.equals("N")) {
                    typeIndex = 0;
                    break;
                }
                break;
        }
        // Type "N" continues to the request; every other type hides the template and returns.
        switch (typeIndex) {
            case 0:
                break;
            default:
                findViewById(R.id.my_template).setVisibility(View.GONE);
                return;
        }
        // An empty native unit id sends no request and leaves the template as the layout has it.
        if (myApp.getNativeAdUnitId().length() > 0) {
            AdLoader.Builder builder = new AdLoader.Builder(this, myApp.getNativeAdUnitId());
            // Once an ad arrives, the template is made visible, given default styles and bound to
            // it.
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    NativeTemplateStyle styles = new NativeTemplateStyle();

                    TemplateView template = findViewById(R.id.my_template);
                    template.setVisibility(View.VISIBLE);
                    template.setStyles(styles);
                    template.setNativeAd(unifiedNativeAd);
                }
            });
            AdLoader adLoader = builder.build();
            // The load runs asynchronously; the template only changes if the callback above fires.
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

}
