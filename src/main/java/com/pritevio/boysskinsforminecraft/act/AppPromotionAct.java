/*
 * Shows a list of promoted apps and an auto-sliding banner pager, both filled from one Retrofit
 * request made in onCreate. loadPromotions fetches a Promotion and splits its entries by whether
 * they have a name. The named ones go to PromotionAdapter and the rest to PromotionPagerAdapter,
 * after which startAutoSlide is called. The slide timer runs on a background thread and posts each
 * page change through mainHandler to the main thread until onDestroy cancels it. Both adapters are
 * inner classes and read the activity's lists directly.
 */
package com.pritevio.boysskinsforminecraft.act;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.skin.AppClickListener;
import app.skin.PromoClickListener;
import app.skin.SkinShareAct;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pritevio.boysskinsforminecraft.R;
import com.pritevio.boysskinsforminecraft.api.Api;
import com.pritevio.boysskinsforminecraft.api.Promotion;
import com.pritevio.boysskinsforminecraft.api.PromotionData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppPromotionAct extends SkinShareAct {

    public RecyclerView recyclerView;
    public LinearLayout pagerContainer, contentContainer;
    public PromotionAdapter listAdapter;
    public ProgressBar loadingBar;
    public ViewPager promoPager;
    /**
     * The pager reads this list live for its count and pages; it is only appended to, once per
     * successful response.
     */
    public ArrayList<PromotionData> bannerPromotions = new ArrayList<>();
    public Timer slideTimer;
    public PromotionPagerAdapter pagerAdapter;
    public Handler mainHandler;
    /**
     * Next page to show; it wraps to 0 when it reaches the banner count.
     */
    public int slideIndex = 0;
    /**
     * After a response this holds only the named entries and is the same list object that
     * listAdapter shows.
     */
    public ArrayList<PromotionData> promotions = new ArrayList<>();

    @Override
    public void onBackPressed() {
        // The inherited sessionTracker is stopped before the activity finishes.
        sessionTracker.stop();
        finish();
    }

    @Override
    public void onDestroy() {
        // The slide timer runs on its own thread until cancelled.
        slideTimer.cancel();
        super.onDestroy();
    }

    /**
     * Builds one full-size image page per banner entry and returns the page view itself as the key
     * object.
     */
    public class PromotionPagerAdapter extends PagerAdapter {

        public LayoutInflater inflater;
        public AppPromotionAct activity = AppPromotionAct.this;

        public PromotionPagerAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return bannerPromotions.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout page = new LinearLayout(activity);
            ImageView logo = new ImageView(activity);
            page.addView(logo, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Glide loads the logo asynchronously, so the page is added to the container without
            // waiting for the image.
            Glide.with(activity).load(bannerPromotions.get(position).getLogo()).into(logo);
            // The listener receives this adapter and the page position, not the entry itself.
            page.setOnClickListener(new AppClickListener(this, position));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // This identity check works because instantiateItem returns the page view as its key.
            return view == object;
        }

    }

    public void loadPromotions() {
        // The spinner shows while waiting, and both callbacks hide it again.
        loadingBar.setVisibility(View.VISIBLE);
        Retrofit.Builder builder = new Retrofit.Builder();
        // The base URL comes from the skins.promo system property, with a built-in default.
        // Retrofit rejects a base URL whose path does not end in '/', so an override needs the
        // trailing slash.
        builder.baseUrl(System.getProperty("skins.promo", "https://promo.example/apppromotion/"));
        // The converter must be added before build(), or the response body will not be parsed
        // into Promotion.
        builder.addConverterFactory(GsonConverterFactory.create(new Gson()));
        Retrofit retrofit = builder.build();

        Api service = retrofit.create(Api.class);
        // enqueue runs the call off the main thread, and on Android Retrofit delivers onResponse
        // and onFailure on the main thread, so they can touch views directly.
        service.getPromotionApp().enqueue(new Callback<Promotion>() {
            @Override
            public void onResponse(Call<Promotion> call, Response<Promotion> response) {
                loadingBar.setVisibility(View.GONE);
                contentContainer.setVisibility(View.VISIBLE);
                promotions = (ArrayList<PromotionData>) response.body().getData();
                // named entries go to the list, unnamed ones to the banner pager
                ArrayList<PromotionData> promos = new ArrayList<>();
                // Two passes over the same list keep each group in response order. Example: names
                // "A", "", "B" give the list A then B and one banner, the second entry.
                for (int a = 0; a < promotions.size(); a++) {
                    if (promotions.get(a).getName().length() > 0) {
                        promos.add(promotions.get(a));
                    }
                }
                for (int a = 0; a < promotions.size(); a++) {
                    if (promotions.get(a).getName().length() < 1) {
                        bannerPromotions.add(promotions.get(a));
                    }
                }
                // promotions is replaced by the named subset before the adapter is built, so the
                // list never shows banner entries.
                promotions = promos;
                listAdapter = new PromotionAdapter(AppPromotionAct.this, promotions);
                // The layout manager, animator and adapter are set only once data has arrived.
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(listAdapter);
                // With no unnamed entries the pager area is hidden and no timer task is scheduled.
                if (bannerPromotions.size() > 0) {
                    pagerContainer.setVisibility(View.VISIBLE);
                    pagerAdapter = new PromotionPagerAdapter(AppPromotionAct.this);
                    promoPager.setAdapter(pagerAdapter);
                    startAutoSlide();
                } else pagerContainer.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<Promotion> call, Throwable t) {
                // On failure the content container stays GONE and a message is shown.
                loadingBar.setVisibility(View.GONE);
                showSnackbar(getString(R.string.something_went_wrong));
            }
        });
    }

    // cycles the banner pager every 4 seconds
    public void startAutoSlide() {
        // With 3 banners the pager is sent to 0, 1, 2, 0, 1 and so on. The first tick selects item
        // 0, which is already showing, so the first visible move comes on the second tick.
        final Runnable slideRunnable = new Runnable() {
            public void run() {
                if (slideIndex == bannerPromotions.size()) slideIndex = 0;
                promoPager.setCurrentItem(slideIndex++, true);
            }
        };
        // The first run comes after 1000 ms and then repeats at a fixed delay. TimerTask.run
        // executes on the Timer's thread, so the page change is only posted from here.
        slideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // ViewPager must be changed on the main thread; mainHandler was created in
                // onCreate, which runs there, so the runnable runs there too.
                mainHandler.post(slideRunnable);
            }
        }, 1000, 4000);
    }

    /**
     * Tries the store app's market: scheme first. If no activity handles it, the
     * ActivityNotFoundException leads to the same id on the store's https web page.
     */
    public void openAppStore(String packageId) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageId)));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_app_promotion);
        initAds();
        setAllTypefaceNormal(getWindow().getDecorView().findViewById(android.R.id.content));
        // The Handler and Timer are created before loadPromotions, because a successful response
        // starts the slide and needs both.
        mainHandler = new Handler();
        slideTimer = new Timer();

        pagerContainer = findViewById(R.id.linearPager);
        promoPager = findViewById(R.id.viewPager);

        recyclerView = findViewById(R.id.recycler_view);
        loadingBar = findViewById(R.id.progressBarSmall);
        contentContainer = findViewById(R.id.mainContainerLinear);
        // Stays hidden until a successful response; offline only a message appears and no spinner
        // is shown.
        contentContainer.setVisibility(View.GONE);
        if (isNetworkAvailable()) loadPromotions();
        else
            showSnackbar(getString(R.string.no_internet_connection));
    }

    /**
     * Binds the named promotions to card_app_item cards; items is the same list as promotions.
     */
    public class PromotionAdapter extends RecyclerView.Adapter {
        public ArrayList<PromotionData> items;
        public Context context;
        public AppPromotionAct activity = AppPromotionAct.this;

        public class PromotionViewHolder extends RecyclerView.ViewHolder {
            public TextView  nameView, descriptionView, starView;
            public ImageView thumbnailView;

            public PromotionViewHolder(View v) {
                super(v);
                nameView = v.findViewById(R.id.textName);
                descriptionView = v.findViewById(R.id.textDescription);
                starView = v.findViewById(R.id.textStar);
                thumbnailView = v.findViewById(R.id.thumbnail);
            }
        }

        public PromotionAdapter(Context context, ArrayList<PromotionData> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_app_item, parent, false);
            return new PromotionViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PromotionViewHolder promoHolder = (PromotionViewHolder) holder;
            PromotionData item = items.get(position);
            // The typeface is applied on every bind, since rows are recycled views inflated from
            // the layout.
            setAllTypefaceNormal(promoHolder.itemView);

            promoHolder.nameView.setText(item.getName());
            promoHolder.descriptionView.setText(item.getDescription());
            // If getStar returns an int, passing it straight to setText would be read as a string
            // resource id, so the value is turned into text first.
            promoHolder.starView.setText(String.valueOf(item.getStar()));
            // Calling into() on a recycled thumbnail replaces any earlier pending Glide load for
            // that view, so a late image does not land on the wrong row.
            Glide.with(context).load(item.getLogo())
                    .into(promoHolder.thumbnailView);
            // A new listener is made on each bind and carries the current item, so a recycled row
            // never keeps its old entry.
            promoHolder.itemView.setOnClickListener(new PromoClickListener(PromotionAdapter.this, item));
        }
    }
}
