/*
 * Groups static helpers for several separate jobs. It checks Android system state, warms or opens
 * a Custom Tabs page, reads and writes outcome and notification rows in SQLite, turns skin bitmaps
 * into enlarged preview images, and runs HTTP requests and their callbacks on worker threads. The
 * outcome-table helpers lock on OutcomeEventsCache.class, so their database work is serialized
 * with each other and with any other code holding that lock. Skin rendering runs from
 * buildAltSheet or buildSheetFromHead through hasMarker, isSmall and composeAvatar to a parts
 * sheet, which is scaled up and joined with a head sprite. The only mutable static state is
 * frameSent, which loadFrameUrl both reads and sets.
 */
package app.notify.support;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.service.notification.StatusBarNotification;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.HttpUrl;

import app.skin.model.layout.FaceBox;
import app.skin.model.layout.SkinLayout;

public class NotificationUtils {
    /**
     * Asks the package manager, with no flags, which receivers match the intent. A null result and
     * an empty list both give false, so true means at least one receiver was found.
     */
    public static boolean hasBroadcastReceiver(Context context, Intent intent) {
        List<ResolveInfo> resolveInfoList = context.getPackageManager()
            .queryBroadcastReceivers(intent, 0);
        return resolveInfoList != null && resolveInfoList.size() > 0;
    }

    /**
     * Any method other than exactly "GET" or "HEAD" counts as carrying a body. The comparison is
     * case-sensitive, so "POST" and "PUT" return true, and so does a lowercase "get". A null
     * method throws NullPointerException at the first equals call.
     */
    public static boolean requiresBody(String method) {
        if (!method.equals("GET") && !method.equals("HEAD")) return true;
        return false;
    }

    /**
     * Casts whatever getSystemService returns for NOTIFICATION_SERVICE. getActiveNotifications
     * dereferences this result without checking it, relying on its Throwable catch instead.
     */
    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context
            .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static StatusBarNotification[] getActiveNotifications(Context context) {
        // Starts as a zero-length array so callers never get null, even when the lookup below
        // fails.
        StatusBarNotification[] currentNotifications = new StatusBarNotification[0];
        try {
            // Any Throwable, including a null manager or an API level without
            // getActiveNotifications, is swallowed silently and leaves the empty array in place.
            currentNotifications = getNotificationManager(context).getActiveNotifications();
        } catch (Throwable t) {
        }
        return currentNotifications;
    }

    /**
     * Written only by loadFrameUrl, from the bind result of openInChromeTab. Once it is true,
     * every later loadFrameUrl call returns at once, because nothing in this class resets it.
     */
    public static boolean frameSent;

    /**
     * Builds a page URL from the app id, the user id, an optional ad id and a random number, then
     * passes it to openInChromeTab with openActivity false, so the page is only prefetched and no
     * tab is shown. Example: ids "a" and "p" with no ad id give the query
     * "?app_id=a&user_id=p&cbs_id=N".
     */
    public static void loadFrameUrl(String foreground_app_id, String foreground_player_id, String foreground_ad_id) {
        if (frameSent) return;

        SessionStore.SessionState session = AppCore.currentSession;
        // Nothing is sent while there is no current session or while that session is paused.
        if (session == null || session.paused) return;
        // Both the app id and the player id are required; only the ad id is optional.
        if (foreground_app_id == null || foreground_player_id == null) return;
        String queryParams = "?app_id=" + foreground_app_id +
                "&user_id=" + foreground_player_id;
        if (foreground_ad_id != null) {
            queryParams = queryParams + "&ad_id=" + foreground_ad_id;
        }

        String url = "https://onesignal.com/android_frame.html";
        // cbs_id is a fresh SecureRandom value in the range 0 to Integer.MAX_VALUE minus one, so
        // repeated calls produce different URLs.
        StringBuilder stringBuilder = new StringBuilder()
            .append(url)
            .append(queryParams)
            .append("&cbs_id=")
            .append(new SecureRandom().nextInt(Integer.MAX_VALUE));

        String frameUrl = stringBuilder.toString();
        // frameSent becomes true as soon as the bind to the custom tabs service succeeds, before
        // the page is fetched. A failed bind leaves it false, so a later call can try again.
        frameSent = openInChromeTab(frameUrl, false);
    }

    /**
     * Service connection created by openInChromeTab. It holds the target URL and whether a visible
     * tab should be launched, and does all of its work once the service connects.
     */
    public static class CustomTabConnection extends CustomTabsServiceConnection {
        public String url;
        public boolean openActivity;

        public CustomTabConnection(String url, boolean openActivity) {
            this.url = url;
            this.openActivity = openActivity;
        }

        /**
         * Disconnects are ignored, because the connection keeps no state that needs clearing.
         */
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }

        /**
         * Called back after bindCustomTabsService succeeds. It warms up the browser, opens a
         * session, hints the URL and, if openActivity is set, launches the tab. A null client or a
         * null session ends the callback with nothing prefetched or launched.
         */
        @Override
        public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient customTabsClient) {
            CustomTabsSession customTabsSession;
            if (customTabsClient == null) return;

            // warmup with flags 0 asks the browser process to start before any URL is requested.
            customTabsClient.warmup(0L);

            // Passing a null callback means no navigation events are reported back to this code.
            customTabsSession = customTabsClient.newSession(null);
            if (customTabsSession == null) return;
            Uri uri = Uri.parse(url);
            // Lets the browser prefetch the page. When openActivity is false, this hint is the
            // only thing done with the URL.
            customTabsSession.mayLaunchUrl(uri, null, null);

            if (this.openActivity) {
                // Built from the same session, so the launched tab can reuse the warmed-up state
                // and the prefetched URL.
                Intent secondCustomTabIntent = new CustomTabsIntent.Builder(customTabsSession).build().intent;
                secondCustomTabIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                secondCustomTabIntent.setData(uri);
                // Intent.FLAG_ACTIVITY_NEW_TASK is needed because the activity is
                // started from the application context rather than from an activity.
                secondCustomTabIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppCore.appContext.startActivity(secondCustomTabIntent, null);
            }
        }
    }

    /**
     * Binds to the custom tabs service of the package named in the call and returns only whether
     * the bind succeeded. That is false when the package is missing or refuses to bind, and the
     * connection callback then never runs.
     */
    public static boolean openInChromeTab(String url, boolean openActivity) {
        return CustomTabsClient.bindCustomTabsService(AppCore.appContext, "com.android.chrome", new CustomTabConnection(url, openActivity));
    }

    /**
     * Deletes every outcome row whose timestamp equals the event's timestamp, so rows saved with
     * the same timestamp are removed together. The delete runs inside a transaction. On
     * SQLiteException the error is logged and setTransactionSuccessful is skipped, so
     * endTransaction rolls the delete back. The database handle is left open.
     */
    public static void deleteOutcomeEvent(OutcomeEvent event, OutcomeDbHelper dbCache) {
        synchronized (OutcomeEventsCache.class) {
            SQLiteDatabase database = dbCache.getWritableDatabase();

            try {
                database.beginTransaction();
                database.delete("outcome",
                    "timestamp = ?",
                    new String[]{String.valueOf(event.timestamp)});
                database.setTransactionSuccessful();
            } catch (SQLiteException e) {
                AppCore.log(AppCore.LogLevel.ERROR, "Error deleting old outcome event records! ", e);
            } finally {
                if (database != null) {
                    try {
                        // endTransaction commits only if setTransactionSuccessful ran. An error
                        // while ending the transaction is logged rather than thrown to the caller.
                        database.endTransaction();
                    } catch (SQLiteException e) {
                        AppCore.log(AppCore.LogLevel.ERROR, "Error closing transaction! ", e);
                    }
                }
            }
        }
    }

    /**
     * Saves an outcome event to the DB.
     */
    public static void saveOutcomeEvent(OutcomeEvent eventParams, OutcomeDbHelper dbCache) {
        // Takes the same class lock as the other outcome helpers, so a save cannot interleave with
        // a load, a delete or a unique-id check.
        synchronized (OutcomeEventsCache.class) {
            SQLiteDatabase database = dbCache.getWritableDatabase();

            // A null id array is stored as the text "[]", which loadOutcomeEvents can still parse
            // back into a JSONArray.
            String notiIds = (eventParams.notificationIds != null) ? eventParams.notificationIds.toString() : "[]";
            ContentValues values = new ContentValues();
            values.put("notification_ids", notiIds);
            // The session type is stored lowercased and read back through SessionType.fromString
            // in loadOutcomeEvents.
            values.put("session", eventParams.session.toString().toLowerCase());
            values.put("name", eventParams.name);
            values.put("timestamp", eventParams.timestamp);
            // A null weight throws NullPointerException here, before anything is inserted.
            values.put("weight", eventParams.weight.floatValue());
            database.insert("outcome", null, values);
            // The database is closed while the lock is still held, after the single insert.
            database.close();
        }
    }

    /**
     * Finds the Android notification id of the newest notification in a group that is not
     * dismissed, not opened and not a summary. It returns null when no row matches or the query
     * throws; a failure is logged together with the group key.
     */
    public static Integer findSummaryAndroidId(SQLiteDatabase readableDb, String notifGrpKey, boolean isGroupIdNull) {
        // In SQL, "= ?" never matches NULL, so rows without a group need their own IS NULL clause.
        // In that case notifGrpKey is not bound at all.
        String groupIdStrWhere = isGroupIdNull ? "group_id IS NULL" : "group_id = ?";
        String whereQuery = groupIdStrWhere + " AND dismissed = 0 AND opened = 0 AND is_summary = 0";
        Integer summaryAndroidId = null;
        Cursor cursor = null;
        try {
            String[] whereArgs = isGroupIdNull ? null : new String[]{notifGrpKey};
            // Sorting by created_time descending with a limit of "1" returns at most one row, the
            // most recently created.
            cursor = readableDb.query("notification", null, whereQuery, whereArgs, null, null, "created_time DESC", "1");
            if (cursor.moveToFirst())
                summaryAndroidId = cursor.getInt(cursor.getColumnIndex("android_notification_id"));
            cursor.close();
        } catch (Throwable t) {
            AppCore.log(AppCore.LogLevel.ERROR, "Error getting android notification id for summary notification group: " + notifGrpKey, t);
        } finally {
            // Closes the cursor only when the try path threw before its own close call was
            // reached.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return summaryAndroidId;
    }

    /**
     * Builds the preview image from the frontView regions. A skin that passes hasMarker is cut
     * into ten parts from the LeftArm, RightArm and sleeve regions and painted onto a sheet, with
     * the overlay layers written only where they are not transparent. Any other skin is laid out
     * by buildPartsSheet. Either sheet is enlarged nine times and joined with the faces[0] head
     * sprite. All intermediate bitmaps are recycled; the caller owns the result.
     */
    public static Bitmap buildAltSheet(Bitmap input) {
        Bitmap sheet;
        Bitmap result;
        if (hasMarker(input)) {
            // A skin shorter than 50 pixels is first expanded to 64x64 by composeAvatar, so all
            // ten crops are taken from a 64x64 image.
            Bitmap source = isSmall(input) ? composeAvatar(input) : input;
            Bitmap head = Bitmap.createBitmap(source, SkinLayout.LeftArm.frontView.x, SkinLayout.LeftArm.frontView.y,
                    SkinLayout.LeftArm.frontView.width(), SkinLayout.LeftArm.frontView.height());
            Bitmap nose = Bitmap.createBitmap(source, SkinLayout.RightArm.frontView.x, SkinLayout.RightArm.frontView.y,
                    SkinLayout.RightArm.frontView.width(), SkinLayout.RightArm.frontView.height());
            Bitmap leg = Bitmap.createBitmap(source, SkinLayout.Body.frontView.x, SkinLayout.Body.frontView.y,
                    SkinLayout.Body.frontView.width, SkinLayout.Body.frontView.height);
            Bitmap torso = Bitmap.createBitmap(source, SkinLayout.LeftLeg.frontView.x, SkinLayout.LeftLeg.frontView.y,
                    SkinLayout.LeftLeg.frontView.width, SkinLayout.LeftLeg.frontView.height);
            Bitmap torso2 = Bitmap.createBitmap(source, SkinLayout.RightLeg.frontView.x, SkinLayout.RightLeg.frontView.y,
                    SkinLayout.RightLeg.frontView.width, SkinLayout.RightLeg.frontView.height);
            Bitmap hat = Bitmap.createBitmap(source, SkinLayout.LeftSleeve.frontView.x(), SkinLayout.LeftSleeve.frontView.y(),
                    SkinLayout.LeftSleeve.frontView.width(), SkinLayout.LeftSleeve.frontView.height());
            Bitmap hat2 = Bitmap.createBitmap(source, SkinLayout.RightSleeve.frontView.x(), SkinLayout.RightSleeve.frontView.y(),
                    SkinLayout.RightSleeve.frontView.width(), SkinLayout.RightSleeve.frontView.height());
            Bitmap hat3 = Bitmap.createBitmap(source, SkinLayout.Jacket.frontView.x, SkinLayout.Jacket.frontView.y,
                    SkinLayout.Jacket.frontView.width, SkinLayout.Jacket.frontView.height);
            Bitmap top = Bitmap.createBitmap(source, SkinLayout.LeftPants.frontView.x, SkinLayout.LeftPants.frontView.y,
                    SkinLayout.LeftPants.frontView.width, SkinLayout.LeftPants.frontView.height);
            Bitmap top2 = Bitmap.createBitmap(source, SkinLayout.RightPants.frontView.x, SkinLayout.RightPants.frontView.y,
                    SkinLayout.RightPants.frontView.width, SkinLayout.RightPants.frontView.height);
            // The sheet is three part widths across and, in height, the first part's height plus
            // one lower part's height. Each loop below writes into a fixed slot of this grid, with
            // offsets made from those part sizes.
            sheet = Bitmap.createBitmap(head.getWidth() + nose.getWidth() + leg.getWidth(), head.getHeight() + torso.getHeight(), Bitmap.Config.ARGB_8888);

            // Base layers copy every pixel, transparent ones included, into the new bitmap, which
            // starts fully transparent.
            for (int x = 0; x < head.getWidth(); ++x)
                for (int y = 0; y < head.getHeight(); ++y)
                    sheet.setPixel(x, y, nose.getPixel(x, y));
            for (int x = 0; x < leg.getWidth(); ++x)
                for (int y = 0; y < leg.getHeight(); ++y)
                    sheet.setPixel(x + head.getWidth(), y, leg.getPixel(x, y));
            for (int x = 0; x < nose.getWidth(); ++x)
                for (int y = 0; y < nose.getHeight(); ++y)
                    sheet.setPixel(x + head.getWidth() + leg.getWidth(), y, head.getPixel(x, y));
            for (int x = 0; x < torso.getWidth(); ++x)
                for (int y = 0; y < torso.getHeight(); ++y)
                    sheet.setPixel(x + head.getWidth(), y + leg.getHeight(), torso2.getPixel(x, y));
            for (int x = 0; x < torso2.getWidth(); ++x)
                for (int y = 0; y < torso2.getHeight(); ++y)
                    sheet.setPixel(x + head.getWidth() + torso.getWidth(), y + leg.getHeight(), torso.getPixel(x, y));
            // Overlay layers run after all the base layers and skip transparent pixels, so the
            // base shows through wherever an overlay is empty.
            for (int x = 0; x < hat2.getWidth(); ++x)
                for (int y = 0; y < hat2.getHeight(); ++y)
                    if (hat2.getPixel(x, y) != Color.TRANSPARENT)
                        sheet.setPixel(x, y, hat2.getPixel(x, y));
            for (int x = 0; x < hat3.getWidth(); ++x)
                for (int y = 0; y < hat3.getHeight(); ++y)
                    if (hat3.getPixel(x, y) != Color.TRANSPARENT)
                        sheet.setPixel(x + hat.getWidth(), y, hat3.getPixel(x, y));
            for (int x = 0; x < hat.getWidth(); ++x)
                for (int y = 0; y < hat.getHeight(); ++y)
                    if (hat.getPixel(x, y) != Color.TRANSPARENT)
                        sheet.setPixel(x + head.getWidth() + leg.getWidth(), y, hat.getPixel(x, y));
            for (int x = 0; x < top.getWidth(); ++x)
                for (int y = 0; y < top.getHeight(); ++y)
                    if (top.getPixel(x, y) != Color.TRANSPARENT)
                        sheet.setPixel(x + head.getWidth() + torso.getWidth(), y + leg.getHeight(), top.getPixel(x, y));
            for (int x = 0; x < top2.getWidth(); ++x)
                for (int y = 0; y < top2.getHeight(); ++y)
                    if (top2.getPixel(x, y) != Color.TRANSPARENT)
                        sheet.setPixel(x + head.getWidth(), y + leg.getHeight(), top2.getPixel(x, y));
            // Each cropped part is released once the sheet is filled; none of them is read again.
            head.recycle();
            nose.recycle();
            leg.recycle();
            torso.recycle();
            torso2.recycle();
            hat.recycle();
            hat2.recycle();
            hat3.recycle();
            top.recycle();
            top2.recycle();
            // Scaling by 9 with filtering off keeps hard pixel edges. For example, a 16x32 sheet
            // becomes 144x288.
            Bitmap bigSheet = Bitmap.createScaledBitmap(sheet, sheet.getWidth() * 9, sheet.getHeight() * 9, false);
            // The head sprite is cut from the original input, not from the expanded source, so its
            // crop regions must lie inside the input's own bounds.
            result = overlayScaledBitmap(makeScaledHeadSprite(input), bigSheet);

            sheet.recycle();
            bigSheet.recycle();
        } else {
            // Unmarked skins are laid out by buildPartsSheet, which expands short skins itself.
            sheet = buildPartsSheet(input);

            Bitmap bigSheet = Bitmap.createScaledBitmap(sheet, sheet.getWidth() * 9, sheet.getHeight() * 9, false);
            result = stackScaledBitmap(makeScaledHeadSprite(input), bigSheet);

            sheet.recycle();
            bigSheet.recycle();
        }
        return result;
    }
    /**
     * Returns a 72x72 sprite made from faces[0] of the HEAD and HAT regions. The head is scaled to
     * 64x64 and placed 4 pixels in from each edge, and the hat, scaled to the full 72x72, is
     * painted over it wherever it is not transparent. Example: an 8x8 face becomes 64x64 and
     * covers (4,4) to (67,67).
     */
    public static Bitmap makeScaledHeadSprite(Bitmap input) {
        FaceBox faceCrop = SkinLayout.HEAD.faces[0];
        Bitmap face = Bitmap.createBitmap(input, faceCrop.x, faceCrop.y, faceCrop.width, faceCrop.height);
        // Scales to 128x128 and then to 64x64 with filtering off. Both steps are
        // nearest-neighbour, so each source pixel stays a solid block.
        Bitmap scaledFace = Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(face, 128, 128, false), 64, 64, false);
        FaceBox hatCrop = SkinLayout.HAT.faces[0];
        Bitmap hat = Bitmap.createScaledBitmap(Bitmap.createBitmap(input, hatCrop.x, hatCrop.y, hatCrop.width, hatCrop.height), 72, 72, false);

        // A new ARGB_8888 bitmap starts fully transparent, so the 4-pixel border stays clear
        // wherever the hat has no pixel.
        Bitmap avatar = Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888);

        for (int i = 0; i < scaledFace.getWidth(); i++)
            for (int j = 0; j < scaledFace.getHeight(); j++)
                avatar.setPixel(i + 4, j + 4, scaledFace.getPixel(i, j));

        for (int i = 0; i < hat.getWidth(); i++)
            for (int j = 0; j < hat.getHeight(); j++) {
                final int pixelColor = hat.getPixel(i, j);
                // Color.TRANSPARENT is 0, so only fully zero pixels are skipped. A partly
                // transparent hat pixel replaces the face pixel under it instead of blending with
                // it.
                if (pixelColor != Color.TRANSPARENT)
                    avatar.setPixel(i, j, pixelColor);
            }

        return avatar;
    }
    /**
     * Follows the same steps as buildAltSheet, but crops the backView regions and pairs the sheet
     * with the faces[2] sprite from makeHeadSprite. The slot offsets in the paste loops below
     * differ from those in buildAltSheet, so the two sheets are not laid out the same way.
     */
    public static Bitmap buildSheetFromHead(Bitmap input) {
        Bitmap sheet;
        Bitmap head;
        if (hasMarker(input)) {
            Bitmap source = isSmall(input) ? composeAvatar(input) : input;
            Bitmap face = Bitmap.createBitmap(source, SkinLayout.LeftArm.backView.x, SkinLayout.LeftArm.backView.y,
                    SkinLayout.LeftArm.backView.width(), SkinLayout.LeftArm.backView.height());
            Bitmap face2 = Bitmap.createBitmap(source, SkinLayout.RightArm.backView.x, SkinLayout.RightArm.backView.y,
                    SkinLayout.RightArm.backView.width(), SkinLayout.RightArm.backView.height());
            Bitmap leg = Bitmap.createBitmap(source, SkinLayout.Body.backView.x, SkinLayout.Body.backView.y,
                    SkinLayout.Body.backView.width, SkinLayout.Body.backView.height);
            Bitmap torso = Bitmap.createBitmap(source, SkinLayout.LeftLeg.backView.x, SkinLayout.LeftLeg.backView.y,
                    SkinLayout.LeftLeg.backView.width, SkinLayout.LeftLeg.backView.height);
            Bitmap torso2 = Bitmap.createBitmap(source, SkinLayout.RightLeg.backView.x, SkinLayout.RightLeg.backView.y,
                    SkinLayout.RightLeg.backView.width, SkinLayout.RightLeg.backView.height);
            Bitmap headPiece = Bitmap.createBitmap(source, SkinLayout.LeftSleeve.backView.x(), SkinLayout.LeftSleeve.backView.y(),
                    SkinLayout.LeftSleeve.backView.width(), SkinLayout.LeftSleeve.backView.height());
            Bitmap headPiece2 = Bitmap.createBitmap(source, SkinLayout.RightSleeve.backView.x(), SkinLayout.RightSleeve.backView.y(),
                    SkinLayout.RightSleeve.backView.width(), SkinLayout.RightSleeve.backView.height());
            Bitmap belt = Bitmap.createBitmap(source, SkinLayout.Jacket.backView.x, SkinLayout.Jacket.backView.y,
                    SkinLayout.Jacket.backView.width, SkinLayout.Jacket.backView.height);
            Bitmap top = Bitmap.createBitmap(source, SkinLayout.LeftPants.backView.x, SkinLayout.LeftPants.backView.y,
                    SkinLayout.LeftPants.backView.width, SkinLayout.LeftPants.backView.height);
            Bitmap top2 = Bitmap.createBitmap(source, SkinLayout.RightPants.backView.x, SkinLayout.RightPants.backView.y,
                    SkinLayout.RightPants.backView.width, SkinLayout.RightPants.backView.height);
            // Grid size is taken from the face, face2, leg and torso crops. Every paste offset
            // below is a sum of these part sizes.
            sheet = Bitmap.createBitmap(face.getWidth() + face2.getWidth() + leg.getWidth(), face.getHeight() + torso.getHeight(), Bitmap.Config.ARGB_8888);

            // Base layers are copied in full before any overlay, as in buildAltSheet.
            for (int x = 0; x < face.getWidth(); ++x)
                for (int y = 0; y < face.getHeight(); ++y)
                    sheet.setPixel(x, y, face.getPixel(x, y));
            for (int x = 0; x < leg.getWidth(); ++x)
                for (int y = 0; y < leg.getHeight(); ++y)
                    sheet.setPixel(x + face.getWidth(), y, leg.getPixel(x, y));
            for (int x = 0; x < face2.getWidth(); ++x)
                for (int y = 0; y < face2.getHeight(); ++y)
                    sheet.setPixel(x + face2.getWidth() + leg.getWidth(), y, face2.getPixel(x, y));
            for (int x = 0; x < torso.getWidth(); ++x)
                for (int y = 0; y < torso.getHeight(); ++y)
                    sheet.setPixel(x + torso.getWidth(), y + leg.getHeight(), torso.getPixel(x, y));
            for (int x = 0; x < torso2.getWidth(); ++x)
                for (int y = 0; y < torso2.getHeight(); ++y)
                    sheet.setPixel(x + torso.getWidth() + torso2.getWidth(), y + leg.getHeight(), torso2.getPixel(x, y));
            // Overlay parts write only pixels that are not transparent.
            for (int x = 0; x < headPiece.getWidth(); ++x)
                for (int y = 0; y < headPiece.getHeight(); ++y)
                    if (headPiece.getPixel(x, y) != Color.TRANSPARENT)
                        sheet.setPixel(x, y, headPiece.getPixel(x, y));
            for (int x = 0; x < belt.getWidth(); ++x)
                for (int y = 0; y < belt.getHeight(); ++y)
                    if (belt.getPixel(x, y) != Color.TRANSPARENT)
                        sheet.setPixel(x + face.getWidth(), y, belt.getPixel(x, y));
            for (int x = 0; x < headPiece2.getWidth(); ++x)
                for (int y = 0; y < headPiece2.getHeight(); ++y)
                    if (headPiece2.getPixel(x, y) != Color.TRANSPARENT)
                        sheet.setPixel(x + face.getWidth() + belt.getWidth(), y, headPiece2.getPixel(x, y));
            for (int x = 0; x < top.getWidth(); ++x)
                for (int y = 0; y < top.getHeight(); ++y)
                    if (top.getPixel(x, y) != Color.TRANSPARENT)
                        sheet.setPixel(x + face.getWidth(), y + leg.getHeight(), top.getPixel(x, y));
            for (int x = 0; x < top2.getWidth(); ++x)
                for (int y = 0; y < top2.getHeight(); ++y)
                    if (top2.getPixel(x, y) != Color.TRANSPARENT)
                        sheet.setPixel(x + face.getWidth() + torso.getWidth(), y + leg.getHeight(), top2.getPixel(x, y));
            // Cropped parts are released once they have been copied into the sheet.
            face.recycle();
            face2.recycle();
            leg.recycle();
            torso.recycle();
            torso2.recycle();
            headPiece2.recycle();
            belt.recycle();
            top.recycle();
            top2.recycle();
            Bitmap bigSheet = Bitmap.createScaledBitmap(sheet, sheet.getWidth() * 9, sheet.getHeight() * 9, false);
            // As in buildAltSheet, the head sprite is cut from the original input rather than from
            // the expanded source.
            head = overlayScaledBitmap(makeHeadSprite(input), bigSheet);

            sheet.recycle();
            bigSheet.recycle();
        } else {
            sheet = buildPartsSheet(input);

            Bitmap bigSheet = Bitmap.createScaledBitmap(sheet, sheet.getWidth() * 9, sheet.getHeight() * 9, false);
            head = stackScaledBitmap(makeHeadSprite(input), bigSheet);

            sheet.recycle();
            bigSheet.recycle();
        }
        return head;
    }

    /**
     * Same layout as makeScaledHeadSprite, but it uses faces[2] of HEAD and HAT and scales the
     * face to 64x64 in a single step.
     */
    public static Bitmap makeHeadSprite(Bitmap input) {
        FaceBox faceCrop = SkinLayout.HEAD.faces[2];
        Bitmap face = Bitmap.createBitmap(input, faceCrop.x, faceCrop.y, faceCrop.width, faceCrop.height);
        Bitmap scaledFace = Bitmap.createScaledBitmap(face, 64, 64, false);
        FaceBox hatCrop = SkinLayout.HAT.faces[2];
        Bitmap hat = Bitmap.createScaledBitmap(Bitmap.createBitmap(input, hatCrop.x, hatCrop.y, hatCrop.width, hatCrop.height), 72, 72, false);

        Bitmap avatar = Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888);

        for (int i = 0; i < scaledFace.getWidth(); i++)
            for (int j = 0; j < scaledFace.getHeight(); j++)
                avatar.setPixel(i + 4, j + 4, scaledFace.getPixel(i, j));

        for (int i = 0; i < hat.getWidth(); i++)
            for (int j = 0; j < hat.getHeight(); j++) {
                final int pixelColor = hat.getPixel(i, j);
                if (pixelColor != Color.TRANSPARENT)
                    avatar.setPixel(i, j, pixelColor);
            }

        return avatar;
    }

    /**
     * Builds the unscaled parts sheet from the Slim arm and sleeve regions plus the Body, leg,
     * Jacket and pants regions, with every slot shifted right by one column. Reassigning input
     * affects only this method, so the caller's bitmap reference is unchanged.
     */
    public static Bitmap buildPartsSheet(Bitmap input) {
        if (isSmall(input)) input = composeAvatar(input);
        Bitmap torso = Bitmap.createBitmap(input, SkinLayout.SlimLeftArm.frontView.x, SkinLayout.SlimLeftArm.frontView.y,
                SkinLayout.SlimLeftArm.frontView.width, SkinLayout.SlimLeftArm.frontView.height);
        Bitmap leftArm = Bitmap.createBitmap(input, SkinLayout.SlimRightArm.frontView.x, SkinLayout.SlimRightArm.frontView.y,
                SkinLayout.SlimRightArm.frontView.width, SkinLayout.SlimRightArm.frontView.height);
        Bitmap leftLeg = Bitmap.createBitmap(input, SkinLayout.Body.frontView.x, SkinLayout.Body.frontView.y,
                SkinLayout.Body.frontView.width, SkinLayout.Body.frontView.height);
        Bitmap torso2 = Bitmap.createBitmap(input, SkinLayout.LeftLeg.frontView.x, SkinLayout.LeftLeg.frontView.y,
                SkinLayout.LeftLeg.frontView.width, SkinLayout.LeftLeg.frontView.height);
        Bitmap torso3 = Bitmap.createBitmap(input, SkinLayout.RightLeg.frontView.x, SkinLayout.RightLeg.frontView.y,
                SkinLayout.RightLeg.frontView.width, SkinLayout.RightLeg.frontView.height);
        Bitmap rightArm = Bitmap.createBitmap(input, SkinLayout.SlimLeftSleeve.frontView.x, SkinLayout.SlimLeftSleeve.frontView.y,
                SkinLayout.SlimLeftSleeve.frontView.width, SkinLayout.SlimLeftSleeve.frontView.height);
        Bitmap rightLeg = Bitmap.createBitmap(input, SkinLayout.SlimRightSleeve.frontView.x, SkinLayout.SlimRightSleeve.frontView.y,
                SkinLayout.SlimRightSleeve.frontView.width, SkinLayout.SlimRightSleeve.frontView.height);
        Bitmap belt = Bitmap.createBitmap(input, SkinLayout.Jacket.frontView.x, SkinLayout.Jacket.frontView.y,
                SkinLayout.Jacket.frontView.width, SkinLayout.Jacket.frontView.height);
        Bitmap top = Bitmap.createBitmap(input, SkinLayout.LeftPants.frontView.x, SkinLayout.LeftPants.frontView.y,
                SkinLayout.LeftPants.frontView.width, SkinLayout.LeftPants.frontView.height);
        Bitmap top2 = Bitmap.createBitmap(input, SkinLayout.RightPants.frontView.x, SkinLayout.RightPants.frontView.y,
                SkinLayout.RightPants.frontView.width, SkinLayout.RightPants.frontView.height);

        // Width is the sum of three crop widths, and height is the first arm crop's height plus a
        // leg crop's height.
        Bitmap skin = Bitmap.createBitmap(leftLeg.getWidth() + torso3.getWidth() + torso2.getWidth(), torso.getHeight() + torso2.getHeight(), Bitmap.Config.ARGB_8888);

        // Every x position below adds 1, which moves the whole layout one column to the right.
        for (int x = 0; x < torso.getWidth(); ++x)
            for (int y = 0; y < torso.getHeight(); ++y)
                skin.setPixel(x + 1, y, torso.getPixel(x, y));
        for (int x = 0; x < leftLeg.getWidth(); ++x)
            for (int y = 0; y < leftLeg.getHeight(); ++y)
                skin.setPixel(x + torso.getWidth() + 1, y, leftLeg.getPixel(x, y));
        for (int x = 0; x < leftArm.getWidth(); ++x)
            for (int y = 0; y < leftArm.getHeight(); ++y)
                skin.setPixel(x + leftArm.getWidth() + leftLeg.getWidth() + 1, y, leftArm.getPixel(x, y));
        for (int x = 0; x < torso2.getWidth(); ++x)
            for (int y = 0; y < torso2.getHeight(); ++y)
                skin.setPixel(x + torso.getWidth() + 1, y + leftLeg.getHeight(), torso2.getPixel(x, y));
        for (int x = 0; x < torso3.getWidth(); ++x)
            for (int y = 0; y < torso3.getHeight(); ++y)
                skin.setPixel(x + torso.getWidth() + torso2.getWidth() + 1, y + leftLeg.getHeight(), torso3.getPixel(x, y));
        // From here on, overlay crops are drawn only where they are not transparent, on top of the
        // base crops already copied.
        for (int x = 0; x < rightArm.getWidth(); ++x)
            for (int y = 0; y < rightArm.getHeight(); ++y)
                if (rightArm.getPixel(x, y) != Color.TRANSPARENT)
                    skin.setPixel(x + 1, y, rightArm.getPixel(x, y));
        for (int x = 0; x < belt.getWidth(); ++x)
            for (int y = 0; y < belt.getHeight(); ++y)
                if (belt.getPixel(x, y) != Color.TRANSPARENT)
                    skin.setPixel(x + rightArm.getWidth() + 1, y, belt.getPixel(x, y));
        for (int x = 0; x < rightLeg.getWidth(); ++x)
            for (int y = 0; y < rightLeg.getHeight(); ++y)
                if (rightLeg.getPixel(x, y) != Color.TRANSPARENT)
                    skin.setPixel(x + torso.getWidth() + belt.getWidth() + 1, y, rightLeg.getPixel(x, y));
        for (int x = 0; x < top.getWidth(); ++x)
            for (int y = 0; y < top.getHeight(); ++y)
                if (top.getPixel(x, y) != Color.TRANSPARENT)
                    skin.setPixel(x + torso.getWidth() + 1, y + leftLeg.getHeight(), top.getPixel(x, y));
        for (int x = 0; x < top2.getWidth(); ++x)
            for (int y = 0; y < top2.getHeight(); ++y)
                if (top2.getPixel(x, y) != Color.TRANSPARENT)
                    skin.setPixel(x + torso.getWidth() + torso2.getWidth() + 1, y + leftLeg.getHeight(), top2.getPixel(x, y));
        // The ten crops are released after the sheet is complete.
        torso.recycle();
        leftArm.recycle();
        leftLeg.recycle();
        torso2.recycle();
        torso3.recycle();
        rightArm.recycle();
        rightLeg.recycle();
        belt.recycle();
        top.recycle();
        top2.recycle();
        return skin;
    }

    /**
     * Enlarges the head sprite by 1.125, so a 72x72 sprite becomes 81x81. It then draws the sheet
     * below a band as tall as the scaled head, and draws the head centred horizontally, 5 pixels
     * down from the top. Both passes skip transparent pixels. If the sheet is narrower than the
     * scaled head, the centring offset goes negative and setPixel throws IllegalArgumentException.
     * Only the scaled copy is recycled; the input sprite is not.
     */
    public static Bitmap overlayScaledBitmap(Bitmap input, Bitmap scaledSkin) {
        Bitmap scaledFace = Bitmap.createScaledBitmap(input,
                (int) ((double) input.getWidth() * 1.125d),
                (int) ((double) input.getHeight() * 1.125d),
                false);

        Bitmap finalImage = Bitmap.createBitmap(scaledSkin.getWidth(),
                scaledFace.getHeight() + scaledSkin.getHeight(),
                Bitmap.Config.ARGB_8888);

        for (int i = 0; i < scaledSkin.getWidth(); i++)
            for (int j = 0; j < scaledSkin.getHeight(); j++)
                if (scaledSkin.getPixel(i, j) != Color.TRANSPARENT)
                    finalImage.setPixel(i, scaledFace.getHeight() + j, scaledSkin.getPixel(i, j));

        // The head is drawn after the sheet, so where the two overlap the head's pixels win. The
        // offset of 5 makes the head overlap the top of the sheet band by 5 pixels.
        for (int i = 0; i < scaledFace.getWidth(); i++)
            for (int j = 0; j < scaledFace.getHeight(); j++)
                if (scaledFace.getPixel(i, j) != Color.TRANSPARENT)
                    finalImage.setPixel(i + (scaledSkin.getWidth() - scaledFace.getWidth()) / 2, j + 5, scaledFace.getPixel(i, j));

        scaledFace.recycle();
        return finalImage;
    }

    /**
     * Does exactly the same steps as overlayScaledBitmap, with the same 1.125 scale, placement and
     * transparency checks.
     */
    public static Bitmap stackScaledBitmap(Bitmap input, Bitmap scaledSkin) {
        Bitmap scaledFace = Bitmap.createScaledBitmap(input,
                (int) ((double) input.getWidth() * 1.125d),
                (int) ((double) input.getHeight() * 1.125d),
                false);

        Bitmap finalImage = Bitmap.createBitmap(scaledSkin.getWidth(),
                scaledFace.getHeight() + scaledSkin.getHeight(),
                Bitmap.Config.ARGB_8888);

        for (int i = 0; i < scaledSkin.getWidth(); i++)
            for (int j = 0; j < scaledSkin.getHeight(); j++)
                if (scaledSkin.getPixel(i, j) != Color.TRANSPARENT)
                    finalImage.setPixel(i, scaledFace.getHeight() + j, scaledSkin.getPixel(i, j));

        for (int i = 0; i < scaledFace.getWidth(); i++)
            for (int j = 0; j < scaledFace.getHeight(); j++)
                if (scaledFace.getPixel(i, j) != Color.TRANSPARENT)
                    finalImage.setPixel(i + (scaledSkin.getWidth() - scaledFace.getWidth()) / 2, j + 5, scaledFace.getPixel(i, j));

        scaledFace.recycle();
        return finalImage;
    }

    // Places both images side by side with a 20px gap between them
    public static Bitmap joinSideBySide(Bitmap left, Bitmap right) {
        // ARGB_4444 keeps 4 bits per channel, so input colours are quantized. The height comes
        // from left alone, so any part of a taller right image is clipped. Example: widths 100 and
        // 80 give a 200-pixel-wide result.
        Bitmap combined = Bitmap.createBitmap(left.getWidth() + right.getWidth() + 20, left.getHeight(),
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(combined);
        canvas.drawBitmap(left, 0.0F, 0.0F, null);
        canvas.drawBitmap(right, left.getWidth() + 20, 0.0F, null);
        return combined;
    }

    /**
     * Any height below 50 counts as small. For example, 64x32 is small and 64x64 is not.
     */
    public static boolean isSmall(Bitmap skin) {
        return skin.getHeight() < 50;
    }

    /**
     * Reads pixel (54,22) first, so the skin must be at least 55 wide and 23 tall or getPixel
     * throws. If that pixel is transparent, only a 64-pixel-tall skin can still qualify, through
     * pixel (53,47). The height check keeps that second read off 32-tall skins.
     */
    public static boolean hasMarker(Bitmap skin) {
        if (skin.getPixel(54, 22) != Color.TRANSPARENT)
            return true;
        return skin.getHeight() == 64 && skin.getPixel(53, 47) != Color.TRANSPARENT;
    }

    // Expands a short skin to 64x64, copying the right arm and leg regions into the left limb slots
    public static Bitmap composeAvatar(Bitmap skin) {
        // Copies the source onto a transparent 64x64 canvas at its own coordinates. A source wider
        // or taller than 64 makes setPixel throw.
        Bitmap bigSkin = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);

        for (int x = 0; x < skin.getWidth(); ++x)
            for (int y = 0; y < skin.getHeight(); ++y)
                bigSkin.setPixel(x, y, skin.getPixel(x, y));

        // Cuts 16x16 blocks from the original skin, each starting at the sideView x and topView y
        // of the RightArm and RightLeg regions.
        Bitmap rightArm = Bitmap.createBitmap(skin, SkinLayout.RightArm.sideView.x, SkinLayout.RightArm.topView.y, 16, 16);
        Bitmap rightLeg = Bitmap.createBitmap(skin, SkinLayout.RightLeg.sideView.x, SkinLayout.RightLeg.topView.y, 16, 16);

        // Pastes each block at the matching LeftArm or LeftLeg position, skipping transparent
        // pixels and keeping the same orientation.
        for (int x = 0; x < rightArm.getWidth(); ++x)
            for (int y = 0; y < rightArm.getHeight(); ++y)
                if (rightArm.getPixel(x, y) != Color.TRANSPARENT)
                    bigSkin.setPixel(x + SkinLayout.LeftArm.sideView.x, y + SkinLayout.LeftArm.topView.y, rightArm.getPixel(x, y));

        for (int x = 0; x < rightLeg.getWidth(); ++x)
            for (int y = 0; y < rightLeg.getHeight(); ++y)
                if (rightLeg.getPixel(x, y) != Color.TRANSPARENT)
                    bigSkin.setPixel(x + SkinLayout.LeftLeg.sideView.x, y + SkinLayout.LeftLeg.topView.y, rightLeg.getPixel(x, y));

        return bigSkin;
    }

    /**
     * Throws a NullPointerException with no message when obj is null; otherwise returns obj as is,
     * so the call can be used inline.
     */
    public static <T> T requireNonNull(T obj) {
        if (obj == null)
            throw new NullPointerException();
        return obj;
    }

    /**
     * Same check as requireNonNull, but the exception carries the given message.
     */
    public static <T> T requireNonNullMessage(T obj, String message) {
        if (obj == null)
            throw new NullPointerException(message);
        return obj;
    }

    /**
     * Keeps only the encoded path, plus "?" and the encoded query when there is one; scheme, host
     * and fragment are dropped. Example: path /a/b with query x=1 gives "/a/b?x=1", and a root URL
     * with no query gives "/".
     */
    public static String buildFullUrl(HttpUrl url) {
        String urlPath = url.encodedPath();
        String urlQuery = url.encodedQuery();
        if (urlQuery != null)
            urlPath = urlPath + "?" + urlQuery;
        return urlPath;
    }

    /**
     * Runs the failure callback on a new named thread and returns that thread so callers can join
     * it. A null handler means no thread is started and null is returned.
     */
    public static Thread startFailureCallback(ResponseHandler handler, int statusCode, String message, Throwable throwable) {
        if (handler == null)
            return null;

        Thread thread = new Thread(new RestFailureCallback(handler, statusCode, message, throwable), "OS_REST_FAILURE_CALLBACK");
        thread.start();
        return thread;
    }

    /**
     * Success counterpart of startFailureCallback, with the same null-handler rule.
     */
    public static Thread startSuccessCallback(ResponseHandler handler, String response) {
        if (handler == null)
            return null;

        Thread handlerThread = new Thread(new RestSuccessCallback(handler, response), "OS_REST_SUCCESS_CALLBACK");
        handlerThread.start();
        return handlerThread;
    }

    /**
     * Inserts one row per id into cached_unique_outcome_notification, each paired with the outcome
     * name. A null array returns before the database is opened. A JSONException while reading an
     * element stops the loop, keeps the rows already inserted, prints the stack trace, and still
     * closes the database.
     */
    public static void saveUniqueOutcomes(JSONArray notiIds, String name, OutcomeDbHelper dbCache) {
        synchronized (OutcomeEventsCache.class) {
            if (notiIds == null) return;

            SQLiteDatabase database = dbCache.getWritableDatabase();
            int idx = 0;
            try {
                while (idx < notiIds.length()) {
                    ContentValues values = new ContentValues();
                    values.put("notification_id", notiIds.getString(idx));
                    values.put("name", name);
                    database.insert("cached_unique_outcome_notification", null, values);
                    idx++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            database.close();
        }
    }

    /**
     * Reads every outcome row and rebuilds an OutcomeEvent for each, in the order the cursor
     * returns them. A row whose notification_ids text is not a valid JSON array is logged and
     * skipped, so the list can be shorter than the table. An empty table gives an empty list.
     * Database exceptions are not caught and reach the caller after the cursor is closed.
     */
    public static List<OutcomeEvent> loadOutcomeEvents(OutcomeDbHelper dbCache) {
        synchronized (OutcomeEventsCache.class) {
            List<OutcomeEvent> events = new ArrayList<>();
            Cursor cursor = null;
            try {
                SQLiteDatabase database = dbCache.getReadableDatabase();
                cursor = database.query("outcome", null, null, null, null, null, null);

                if (cursor.moveToFirst()) {
                    do {
                        SessionTracker.SessionType session = SessionTracker.SessionType.fromString(
                                cursor.getString(cursor.getColumnIndex("session")));
                        String ids = cursor.getString(cursor.getColumnIndex("notification_ids"));
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                        // Weight is read back as a float, matching the floatValue stored by
                        // saveOutcomeEvent.
                        float weight = cursor.getFloat(cursor.getColumnIndex("weight"));
                        try {
                            JSONArray notiIds = new JSONArray(ids);
                            events.add(new OutcomeEvent(session, notiIds, name, timestamp, weight));
                        } catch (JSONException e) {
                            AppCore.log(AppCore.LogLevel.ERROR, "Generating JSONArray from notifications ids outcome:JSON Failed.", e);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
            return events;
        }
    }

    /**
     * Returns, in their original order, the ids from notiIds that have no row for this name in
     * cached_unique_outcome_notification. Ids already recorded by saveUniqueOutcomes are dropped.
     * Each id costs one query limited to one row, and only its count is read. A JSONException ends
     * the loop and returns the ids kept so far. A null notiIds throws NullPointerException.
     */
    public static JSONArray filterUniqueOutcomes(String name, JSONArray notiIds, OutcomeDbHelper dbCache) {
        synchronized (OutcomeEventsCache.class) {
            JSONArray jsonArray = new JSONArray();
            SQLiteDatabase database = dbCache.getReadableDatabase();
            Cursor cursor = null;
            try {
                for (int idx = 0; idx < notiIds.length(); idx++) {
                    String id = notiIds.getString(idx);
                    cursor = database.query(
                            "cached_unique_outcome_notification",
                            new String[]{},
                            "notification_id = ? AND name = ?",
                            new String[]{id, name},
                            null,
                            null,
                            null,
                            "1"
                    );
                    if (cursor.getCount() == 0)
                        jsonArray.put(id);
                    cursor.close();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // If the loop left by an exception, the last cursor may still be open; it is
                // closed here.
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
            return jsonArray;
        }
    }

    /**
     * Starts HttpConnectionTask on a new thread and blocks the caller until that thread ends or
     * timeout plus 5000 ms pass. A thread still running after that is interrupted. threadArr is a
     * one-slot holder shared with the task; a thread the task stores there is joined with no time
     * limit. When method is non-null and AppCore.checkAppId(null) returns true, no request is
     * started.
     */
    public static void performHttpRequest(final String url, final String method, final JSONObject jsonBody, final ResponseHandler handler, final int timeout, final String cacheKey) {
        if (method != null && AppCore.checkAppId(null))
            return;

        final Thread[] threadArr = new Thread[1];
        Thread connectionThread = new Thread(new HttpConnectionTask(threadArr, url, method, jsonBody, handler, timeout, cacheKey), "OS_HTTPConnection");
        connectionThread.start();

        try {
            // Example: a 120000 ms timeout gives a wait of up to 125000 ms before the interrupt.
            connectionThread.join(timeout + 5000); // Forced shutdown incase networking layer fails to respond or throws.
            if (connectionThread.getState() != Thread.State.TERMINATED)
                connectionThread.interrupt();
            // The slot is read only after the join above, so anything the task stored in it before
            // ending is visible here.
            if (threadArr[0] != null) { threadArr[0].join(); }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a POST with a 120000 ms timeout and no cache key. Like performHttpRequest, it blocks
     * the calling thread.
     */
    public static void postRequest(String url, JSONObject jsonBody, ResponseHandler handler) { performHttpRequest(url, "POST", jsonBody, handler, 120000, null); }

    /**
     * Sends the POST through AsyncPostTask on a new named thread and returns at once. Nothing here
     * waits for the request or reports its result.
     */
    public static void postInBackground(String inURL, JSONObject inJson, ResponseHandler inResponse) {
        new Thread(new AsyncPostTask(inURL, inJson, inResponse), "OS_REST_ASYNC_POST").start();
    }
}
