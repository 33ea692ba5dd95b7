/*
 * Shows a skin on a rotatable 3D character, with a message about the action that led here.
 * onCreate decodes the Base64 skin from the "threedSkinIntent" extra into a bitmap and asks
 * NotificationUtils.hasMarker whether the renderer should use its default skin. It then sets up a
 * translucent GL surface and hands the bitmap to the renderer, and the "fromClick" extra picks the
 * message. loadNativeAd fills the template view only for skin type "N" when an ad unit id is
 * configured.
 */
package com.pritevio.boysskinsforminecraft.act;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import app.skin.SkinShareAct;
import app.skin.core.render.SkinRenderer;
import app.notify.support.NotificationUtils;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.pritevio.boysskinsforminecraft.R;
import com.pritevio.boysskinsforminecraft.render.SkinGLSurfaceView;

public class ThreedSkinAct extends SkinShareAct implements View.OnClickListener {
    public TextView messageView;
    public Bitmap decodedSkin;
    public boolean useDefaultSkin=false;
    @Override
    public void onBackPressed() {
        sessionTracker.track();
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_threed_skin);
        initAds();
        loadNativeAd();
        setAllTypefaceNormal(this.getWindow().getDecorView().findViewById(android.R.id.content));
        messageView=(TextView)findViewById(R.id.messageTv);
        String encodedSkin=getIntent().getStringExtra("threedSkinIntent");
        String fromClick=getIntent().getStringExtra("fromClick");
        // An empty string skips decoding, which leaves decodedSkin null.
        if(encodedSkin.length()>0){

            byte[] decodedBytes = Base64.decode(encodedSkin, Base64.DEFAULT);

            decodedSkin = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        }
        // Any exception from here to the end of setup is caught and ignored, so the screen stays
        // open with whatever steps had finished.
        try {
            if(NotificationUtils.hasMarker(decodedSkin)){
            useDefaultSkin=false;
        }else{
            useDefaultSkin=true;
        }
        SkinGLSurfaceView surfaceView = findViewById(R.id.characterSk);
        SkinRenderer renderer = new SkinRenderer(this,R.raw.blanckcharacter,useDefaultSkin);

            // GLSurfaceView accepts a config chooser only before its renderer is set, so this must
            // stay ahead of setRendererWithScale. It asks for 8 bits per channel including alpha,
            // a 16-bit depth buffer and no stencil; the alpha plus the translucent format and
            // on-top Z order let the model draw over the layout.
            surfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            surfaceView.setZOrderOnTop(true);

        surfaceView.setRendererWithScale(renderer, this.getResources().getDisplayMetrics().density);
            surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

            renderer.model.linkShoulders = true;
        // decodeByteArray returns null for bytes that are not an image, so in that case the
        // renderer keeps its own skin.
        if(decodedSkin!=null) {
            renderer.skinChanged = true;
            renderer.skinBitmap = decodedSkin;
        }

        // matches takes a regular expression, but these words have no special characters, so each
        // branch needs the whole string to equal the word; any other value hides the message.
        if(fromClick.matches("threed")){
            messageView.setText(getString(R.string.threed));
        }else if (fromClick.matches("save")){
            messageView.setText(getString(R.string.skin_saved_to_gallery));

        }else if (fromClick.matches("share")){
            messageView.setText(getString(R.string.shared_skin));

        }else if(fromClick.matches("export")){
            messageView.setText(getString(R.string.open_minecraft_pocket_edition_game_go_to_skin_section));
        }else {
            messageView.setVisibility(View.GONE);
        }
        }catch (Exception e){

        }


    }
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.exitIm){
            finish();
        }
    }
    public void loadNativeAd(){
        String skinType=prefManager.getSkinType();
        char typeIndex=65535;
        // A string switch spelled out by hash: "N".hashCode() is 78, the char code of 'N', and
        // equals rules out other strings with that hash. Only "N" gets index 0; any other type
        // keeps 65535, lands in default and hides the ad template.
        switch (skinType.hashCode()){
            case 78:
                if(skinType.equals("N")){
                    typeIndex=0;
                }
                break;
        }
        switch (typeIndex)
        {
            case 0:
                // With an empty ad unit id nothing is requested and the template keeps the
                // visibility the layout gives it.
                if(myApp.getNativeAdUnitId().length()>0) {
                    String nativeAdUnit = myApp.getNativeAdUnitId();
                    UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener = new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            NativeTemplateStyle styles = new NativeTemplateStyle();
                            // Runs only when an ad arrives, so the template is shown only once
                            // there is an ad to put in it.
                            TemplateView template = findViewById(R.id.my_template);
                            template.setVisibility(View.VISIBLE);
                            template.setStyles(styles);
                            template.setNativeAd(unifiedNativeAd);
                        }
                    };
                    AdLoader adLoader = new AdLoader.Builder(this, nativeAdUnit).forUnifiedNativeAd(listener).build();
                    adLoader.loadAd(new AdRequest.Builder().build());
                }
                break;
            default:
                findViewById(R.id.my_template).setVisibility(View.GONE);
                break;
        }}
}
