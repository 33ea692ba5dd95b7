/*
 * Click handler for a pager page. It opens the store entry for the promotion at its index in the
 * activity's bannerPromotions list, reading the list when clicked.
 */
package app.skin;

import android.view.View;

import com.pritevio.boysskinsforminecraft.act.AppPromotionAct;

public class AppClickListener implements View.OnClickListener {

    public final AppPromotionAct.PromotionPagerAdapter host;
    public final int index;
    public AppClickListener(AppPromotionAct.PromotionPagerAdapter adapter, int i) {
        host = adapter;
        index = i;
    }

    public void onClick(View view) {
        host.activity.openAppStore(host.activity.bannerPromotions.get(index).getPakage());
    }
}
