/*
 * Base activity that prepares an interstitial ad, a "Loading Ad..." progress dialog and preference
 * access, and decides whether an ad load may start. initAds fills the shared public fields;
 * showAdIfReady then checks the stored skin type, the ad unit id, connectivity and a stored
 * counter before it shows the dialog and requests an ad. Subclasses also get a string decryption
 * helper and a connectivity check.
 */
package app.skin;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import com.pritevio.boysskinsforminecraft.MyApp;

import app.prefs.SkinPreferences;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AdBaseAct extends AppCompatActivity {

    public SkinPreferences prefManager;
    public InterstitialAd interstitialHelper;
    public ProgressDialog progressDialog;
    public MyApp myApp;

    /**
     * Must run before showAdIfReady or showProgress, which use these fields. An empty interstitial
     * unit id makes showAdIfReady skip loading.
     */
    public void initAds() {
        prefManager = new SkinPreferences(this);
        // The cast assumes the application object is a MyApp; any other application class throws
        // ClassCastException here.
        myApp = (MyApp) getApplication();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading Ad...");
        interstitialHelper = new InterstitialAd(this);
        // The unit id is set once here, before any loadAd call made by showAdIfReady.
        interstitialHelper.setAdUnitId(myApp.getInterstitialAdUnitId());

    }


    public boolean showAdIfReady() {
        // Only the exact stored value "N" lets an ad load; any other type returns false without
        // showing the dialog.
        if (!prefManager.getSkinType().equals("N")) {
            return false;
        }
        // All three must hold: a non-empty unit id, a connected network, and SprCount below 800. A
        // missing SprCount key reads as 18, so it passes. On true, the dialog stays up until
        // dismissProgress is called.
        if (myApp.getInterstitialAdUnitId().length() > 0 && isNetworkAvailable() && prefManager.prefs.getLong("SprCount", 18L) < 800L) {
            AdRequest adRequest = new AdRequest.Builder().build();
            showProgress();
            interstitialHelper.loadAd(adRequest);
            return true;
        } else {
            return false;
        }
    }


    /**
     * The key is the secret with "==" appended and Base64-decoded; the data gets "=" appended
     * before decoding. Any caught checked exception is printed and "" is returned; runtime errors
     * such as IllegalArgumentException from malformed Base64 are not caught and reach the caller.
     */
    public String decrypt(String secret, String encrypt_data) {
        String finalDecrypted = "";
        try {
            SecretKeySpec key = new SecretKeySpec((Base64.decode((secret + "==").getBytes(), Base64.NO_WRAP)), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decoded_bytes = Base64.decode((encrypt_data + "=").getBytes(), Base64.NO_WRAP);
            byte[] d_data = cipher.doFinal(decoded_bytes);
            String encodeS = Base64.encodeToString(d_data, Base64.NO_WRAP);
            d_data = Base64.decode(encodeS, Base64.NO_WRAP);
            // The decrypted bytes are read as UTF-8 text.
            finalDecrypted = new String(d_data, "UTF-8");

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return finalDecrypted;
    }


    public void showProgress() {
        progressDialog.show();
    }

    public void dismissProgress() {
        // The null check lets this run safely before initAds; it does nothing when the dialog is
        // not showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns true when any network whose type name is WIFI or MOBILE, in any letter case, is
     * connected; other network types do not count.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkStatus = manager.getAllNetworkInfo();
        boolean isWifiAvailable = false;
        boolean isMobileAvailable = false;
        for (NetworkInfo netInfor : networkStatus) {
            if ((netInfor.getTypeName().equalsIgnoreCase("WIFI"))
                    && netInfor.isConnected()) {
                isWifiAvailable = true;
            }
            if ((netInfor.getTypeName().equalsIgnoreCase("MOBILE"))
                    && netInfor.isConnected()) {
                isMobileAvailable = true;
            }
        }
        return isWifiAvailable || isMobileAvailable;

    }

}
