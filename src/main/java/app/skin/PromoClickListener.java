/*
 * Click handler that holds one promotion directly and opens its package in the store through the
 * adapter's activity, so it does not depend on list positions.
 */
package app.skin;

import android.view.View;

import com.pritevio.boysskinsforminecraft.act.AppPromotionAct;
import com.pritevio.boysskinsforminecraft.api.PromotionData;

public class PromoClickListener implements View.OnClickListener {

    public final PromotionData promo;
    public final AppPromotionAct.PromotionAdapter host;

    public PromoClickListener(AppPromotionAct.PromotionAdapter adapter, PromotionData data) {
        host = adapter;
        promo = data;
    }

    public void onClick(View view) {
        host.activity.openAppStore(promo.getPakage());
    }
}
