/*
 * Activity base that builds on the ad base to save, share and preview skin bitmaps. Field
 * initializers decrypt embedded strings when the object is constructed, and two of the results
 * become default server addresses unless system properties override them. The save methods write
 * PNGs to external storage, show a snackbar and have the media scanner index the file; shareFile
 * passes a file to a chooser through a FileProvider. Permission results for codes 66, 99 and 77
 * click again the view stored for that code, so a caller must set that field before requesting.
 */
package app.skin;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.notify.support.SessionTracker;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.pritevio.boysskinsforminecraft.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class SkinShareAct extends AdBaseAct {

    public Bitmap skinBitmap = null;
    /**
     * These run during field initialization, before onCreate. They still work because decrypt
     * touches none of the fields that initAds sets. A failed decryption leaves "".
     */
    public String secretA = decrypt("x5VmbR7PUY+peKbNB72Nkm", "Sv1idVBrSSHCrZT4Itx/VLjbyWurXtRH6Q3IREYn5EYlWF/YhfS4UdYeN8oqoOLXKEfiTXUANL/edOW8YiOdfo=");
    public String secretB = decrypt("x5VmbR7PUY+peKbNB72Nkm", "Sv1ikYYoLFJWkCC7Azm/XOsopZbfFoBH7B2AHSSi7NQaND/QspC1PpAnA3tnpPYCLsAqb+I3DeOLy6ZV6sGBIB=");
    public String secretC = decrypt("x5VmbR7PUY+peKbNB72Nkm", "Sv1ijWBvNSTAiHB1Uow/KNajyCjxGaBQ3W5TRGGw1CUpZY/YeqL3RpKxJ9gngTVNk4w5omAQQQn3I5a+wVuAblZ2YUIwcY0r82l4peXtn69");
    public String secretD = decrypt("x5VmbR7PUY+peKbNB72Nkm", "Sv1ijUWgTOMAjYF6Tow/SGmnmTkrOtRM7N1REHUo0EGtYV/VpyB0KpQsD6igiTOWsdfegIUNRHd8+POvyz8b0jPI/88ffSitFEmXU8U4cne");
    /**
     * The server's base addresses: the system properties skins.api (api.php) and skins.images
     * (the skin images, as id + ".png") point them elsewhere.
     */
    public String baseUrl = System.getProperty("skins.api", secretA);
    /**
     * When the property is absent, the decrypted default is used; it is "" if decryption failed.
     */
    public String skinImageUrl = System.getProperty("skins.images", secretB);
    public SessionTracker sessionTracker = new SessionTracker();
    /**
     * The views re-clicked once permission request codes 66, 99 and 77 are granted; each must be
     * set before its request is made.
     */
    public ImageView viewForRequest66;
    public ImageView viewForRequest99;
    public ImageView viewForRequest77;

    public SkinShareAct() {
        // The decrypted value is not kept.
        decrypt("x5VmbR7PUY+peKbNB72Nkm", "Sv1ijLXxGGGZcYC2Soa/RGjveUssSfHM4H0QFKWr8ASfSG/VsfJ5PpVbL5xycXPDOq9r0kbywhGtjX1M0BWzKbFPA3ajJP8GY5+Yj5p1sVc");
    }

    /**
     * For PNG the quality argument has no effect. Flag 0 is Base64.DEFAULT, which inserts line
     * breaks into long output.
     */
    public static String encodeToBase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), 0);
    }

    /**
     * Writes custom.png into the fixed games folder, replacing any existing file. The File is
     * assigned before the stream opens, so it comes back non-null even when the write failed; a
     * caller cannot detect failure from the return value.
     */
    public File saveToMinecraft(Bitmap bitmap) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/games/com.mojang/minecraftpe/");
        if (!myDir.exists()) {
            // The mkdirs result is ignored; if the folder cannot be made, opening the stream
            // throws and the outer catch only logs it.
            myDir.mkdirs();
        }

        FileOutputStream fileOutputStream;
        File file = null;
        try {
            file = new File(myDir, "custom.png");
            if (file.exists()) {
                file.delete();
            }
            fileOutputStream = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
            } finally {
                // Closing in finally releases the stream even if compress throws; that exception
                // then reaches the outer catch and skips the snackbar.
                fileOutputStream.close();
            }
            showSnackbar(getString(R.string.open_minecraft_pocket_edition_game_go_to_skin_section));

            // Asks the media scanner to index the new file so it shows up in media apps; the
            // completion callback does nothing.
            MediaScannerConnection.scanFile(this,
                    new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public File saveToGallery(Bitmap bitmap) {
        File savedFile = null;
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/" + this.getString(R.string.app_name));
        myDir.mkdirs();
        // The name uses whole seconds. For example, 5999 ms gives "Skin5.png", so two saves within
        // the same second reuse one name and the second replaces the first.
        String fname = "Skin" + System.currentTimeMillis() / 1000 + ".png";
        try {
            File file = new File(myDir, fname);
            savedFile = file;
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            showSnackbar(getString(R.string.skin_saved_to_gallery));

            MediaScannerConnection.scanFile(this,
                    new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }

        // As with saveToMinecraft, this is set before writing, so a failed write still returns the
        // File.
        return savedFile;
    }

    public void shareFile(File outputFile) {
        // The authority must match a FileProvider declared for the app. getUriForFile throws
        // IllegalArgumentException for a file outside that provider's configured paths.
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.pritevio.boysskinsforminecraft.fileprovider", outputFile);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Created using " + this.getString(R.string.app_name) + " Download now :  https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // The chooser is started with request code 1.
        startActivityForResult(Intent.createChooser(shareIntent, "Share using"), 1);
    }

    public void openPlayStore(String packageName) {
        // The market: scheme is tried first. If no app handles it, the catch opens the web store
        // page for the same package instead.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }

    }

    // Draws the head and its overlay layer from the skin, scaled up to 256x256.
    public Bitmap extractHead(Bitmap skin) {
        Bitmap editorBitmap;
        editorBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_4444);
        editorBitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(editorBitmap);
        canvas.drawColor(0x00000000);
        try {
            // The 8x8 face region sits at (8,8) of the skin.
            Bitmap crop = Bitmap.createBitmap(skin, 8, 8, 8, 8);
            canvas.drawBitmap(crop, 0, 0, null);
            // The overlay layer at (40,8) is drawn over the face, and its transparent pixels let
            // the face show through. A skin too small for either crop throws; the catch keeps
            // whatever was already drawn, which may be nothing.
            Bitmap crop2 = Bitmap.createBitmap(skin, 40, 8, 8, 8);
            canvas.drawBitmap(crop2, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Scaling by 32 (8 × 32 = 256) with filtering off keeps each skin pixel a sharp square.
        return Bitmap.createScaledBitmap(editorBitmap, 256, 256, false);
    }

    /**
     * Shows a dialog with a WebView that loads the given URL; links clicked inside it load in the
     * same view, and the cancel button closes the dialog.
     */
    public void showPolicyDialog(String url) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dl_instruction_policy);
        // The custom font is applied to the dialog's whole view tree before it is sized and shown.
        View content = dialog.getWindow().getDecorView().findViewById(android.R.id.content);
        setAllTypefaceNormal(content);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final WebView webView = (WebView) dialog.findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });
        webView.loadUrl(url);
        dialog.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showSnackbar(String text) {
        // Needs a view with id viewSnack in the current layout; Snackbar.make throws when it finds
        // no suitable parent.
        View contextView = findViewById(R.id.viewSnack);
        Snackbar snackbar = Snackbar.make(contextView, text, BaseTransientBottomBar.LENGTH_LONG);
        View view = snackbar.getView();
        view.setBackgroundColor(getResources().getColor(R.color.black));
        // snackbar_text is the Material library's id for the snackbar's message view.
        TextView message = view.findViewById(R.id.snackbar_text);
        setAllTypefaceNormal(message);
        message.setTextColor(getResources().getColor(R.color.white));
        snackbar.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the first result is checked. An empty result array, which happens when the request
        // is cancelled, is treated as a denial.
        switch (requestCode) {
            case 99: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    viewForRequest99.performClick();
                } else {
                    showSnackbar(getString(R.string.permission_denied));
                }
            }
            break;
            case 66: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    viewForRequest66.performClick();
                } else {

                    showSnackbar(getString(R.string.permission_denied));
                }
            }
            break;
            case 77: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    viewForRequest77.performClick();
                } else {
                    showSnackbar(getString(R.string.permission_denied));
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * Walks the tree depth-first and sets FontNormal.otf from assets on every TextView, loading
     * the typeface again for each one.
     */
    public void setAllTypefaceNormal(View roor) {
        if (roor instanceof ViewGroup) {
            if (((ViewGroup) roor).getChildCount() != 0) {
                for (int i2 = 0; i2 < ((ViewGroup) roor).getChildCount(); i2++) {
                    setAllTypefaceNormal(((ViewGroup) roor).getChildAt(i2));
                }
            }
        }
        if (roor instanceof TextView) {
            ((TextView) roor).setTypeface(Typeface.createFromAsset(getAssets(), "FontNormal.otf"));
        } else if (roor instanceof Button) {
            ((Button) roor).setTypeface(Typeface.createFromAsset(getAssets(), "FontNormal.otf"));
        }
    }

    public boolean hasStoragePermission() {
        // Called from the app's own process, this checks the app's own permission.
        if (checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * Checks only that the folder exists, not what is inside it.
     */
    public boolean minecraftFolderExists() {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/games/com.mojang/minecraftpe/");
        if (myDir.exists()) {
            return true;
        }
        return false;
    }

}
