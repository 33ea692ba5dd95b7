/*
 * Promotes another app: onCreate loads a logo from the "LogoLink" preference with Glide and shows
 * the "NewAppMessage" preference, and the download button opens the Play Store for the "Package"
 * preference.
 */
package com.pritevio.boysskinsforminecraft.act;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import app.skin.SkinShareAct;

import com.pritevio.boysskinsforminecraft.R;
import com.pritevio.boysskinsforminecraft.util.PerfectImage;

public class UpgradeAct extends SkinShareAct implements View.OnClickListener {
    public TextView messageView;
    public PerfectImage appImage;
    @Override
    public void onBackPressed() {
        sessionTracker.track();
        finish();
    }
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.downloadBt){
            // A missing "Package" key yields an empty string, which is passed on as is.
            openPlayStore(prefManager.prefs.getString("Package",""));
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_upgrade);
        initAds();
        setAllTypefaceNormal(this.getWindow().getDecorView().findViewById(android.R.id.content));
        messageView=(TextView)findViewById(R.id.messageTV);
        appImage=(PerfectImage)findViewById(R.id.appIm);
        // Missing keys give empty strings here, so Glide receives an empty string and the message
        // view stays blank.
        Glide.with(this).load(prefManager.prefs.getString("LogoLink","")).into(appImage);
        messageView.setText(prefManager.prefs.getString("NewAppMessage",""));
    }
}
