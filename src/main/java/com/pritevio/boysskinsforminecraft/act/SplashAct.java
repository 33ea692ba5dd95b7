/*
 * Splash screen that waits one second on a background thread, then posts to the main thread to
 * start InternetCheckAct and finish itself.
 */
package com.pritevio.boysskinsforminecraft.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import app.skin.SkinShareAct;

import com.pritevio.boysskinsforminecraft.R;

public class SplashAct extends SkinShareAct {

    /**
     * Created during construction on the main thread, so posted runnables run there, where
     * starting activities happens.
     */
    public Handler handler = new Handler();
    public Thread thread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);
        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(1000);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(SplashAct.this, InternetCheckAct.class);
                            startActivity(i);
                            finish();
                        }
                    });

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
}
