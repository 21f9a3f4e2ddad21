/*
 * Covers the photo upload flow from the my-page button through the storage permission, the gallery
 * pick, scaling and upload, to the photo shown back on the page. A temporary JPEG of a chosen size
 * is written and exposed through the Gallery content provider under the "media" authority. The
 * permission dialog is answered through Robolectric's shadow, and the pick result is fed back to
 * the activity once its ACTION_PICK intent appears among host.unhandled. The error test runs a
 * cancelled pick, an unreachable API, a refused update and a stale token, in that order, clearing
 * host.unhandled between steps so pick only matches the newest request.
 */
package com.quanodex.sfinder;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.quanodex.sfinder.activity.ImageUploadActivity;
import com.quanodex.sfinder.modules.start.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import static com.quanodex.sfinder.MePageTest.openMyPage;
import static com.quanodex.sfinder.MePageTest.toasted;
import static com.quanodex.sfinder.MePageTest.withNoReply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotoUploadTest extends AppTest {

    /**
     * The content URI returned as the picked image; its "media" authority matches the one Gallery
     * is registered under, so a query on it reaches Gallery.
     */
    private static final Uri PICKED = Uri.parse("content://media/external/images/media/7");

    /** The gallery's media store: the file path of the picked image, as its DATA column. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric builds the provider instance itself; photoOnDevice sets it
         * before registering the provider, and every query returns it.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the URI, projection or selection, the cursor has just the DATA column and
            // one row holding the file path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        // nothing else is asked of the gallery
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A photo of this size on the device, in the gallery. */
    private void photoOnDevice(int width, int height) throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        file.deleteOnExit();
        // An all-black RGB image of the given size is enough because only its dimensions are
        // checked; a 1600x900 source is later expected back as 800x450.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        Gallery.path = file.getAbsolutePath();
        Robolectric.buildContentProvider(Gallery.class).create("media");
    }

    /** Answers the gallery pick that the screen asked for, as the gallery does. */
    private void pick(Activity upload, int resultCode) {
        // The screen sends its pick asynchronously, so the helper waits until the newest unhandled
        // intent is an ACTION_PICK.
        host.runUntil(() -> !host.unhandled.isEmpty() && Intent.ACTION_PICK.equals(last().getAction()), 5000);
        Intent request = last();
        assertEquals(Intent.ACTION_PICK, request.getAction());
        // Clearing keeps a later pick from matching this already answered request.
        host.unhandled.clear();
        // The reply carries PICKED as its data, which the screen resolves through Gallery to the
        // file path.
        shadowOf(upload).receiveResult(request, resultCode, new Intent().setData(PICKED));
    }

    private Intent last() {
        return host.unhandled.get(host.unhandled.size() - 1);
    }

    private void answerPermission(Activity upload, int result) {
        ShadowActivity.PermissionsRequest asked = shadowOf(upload).getLastRequestedPermission();
        // Only the first requested permission is checked, and it must be READ_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // A grant is also recorded on the application, so later permission checks by the
            // screen see it; a denial only reports the result.
            shadowOf(host.application()).grantPermissions(asked.requestedPermissions);
        }
        // The test calls the callback itself with one result per requested permission, as the
        // framework does after the dialog.
        upload.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result});
    }

    @Test
    public void aPickedPhotoIsScaledUploadedAndShownOnMyPage() throws Exception {
        User me = register("Kati", 1);
        signIn(me);
        photoOnDevice(1600, 900);
        Activity page = openMyPage(host);
        page.findViewById(R.id.bt_imageupload).performClick();
        Activity upload = host.runUntilShowing(ImageUploadActivity.class, 5000);
        answerPermission(upload, PackageManager.PERMISSION_GRANTED);
        pick(upload, Activity.RESULT_OK);
        // The processing overlay is visible while the photo is being scaled and uploaded.
        assertEquals(View.VISIBLE, upload.findViewById(R.id.rlay_processing).getVisibility());

        // The activity finishes once the upload has completed, so finishing is the signal to check
        // the results.
        assertTrue(host.runUntil(upload::isFinishing, 15000));
        String url = storage().getString("profileImage", "");
        // The URL kept in local storage must be the same user_photo the backend reports for this
        // user.
        assertEquals(url, backend("user.me", me.session()).getJSONObject("meData").getString("user_photo"));
        BufferedImage stored = ImageIO.read(new URL(url));
        // The 1600x900 source is stored as 800x450: both sides halved, so the 16:9 ratio is kept.
        assertEquals("800x450", stored.getWidth() + "x" + stored.getHeight());

        // the stored photo, fitted to the view, replaces the 96 px placeholder
        ImageView photo = page.findViewById(R.id.iv_profileimage);
        // A BitmapDrawable as wide as the ImageView means the stored photo has loaded and been
        // fitted to the view.
        assertTrue(host.runUntil(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == photo.getWidth(), 10000));
    }

    @Test
    public void deniedStorageShowsTheEmptyViewAndASnackbarLeadingToTheAppSettings() throws Exception {
        signIn(register("Lili", 1));
        Activity upload = host.start(new Intent(context(), ImageUploadActivity.class));
        answerPermission(upload, PackageManager.PERMISSION_DENIED);
        // A short run lets the denial handling show the empty view and the snackbar.
        host.run(300);
        assertEquals(View.VISIBLE, upload.findViewById(R.id.rlay_empty).getVisibility());
        assertTrue(host.texts().contains(context().getString(R.string.tarhely_eleres_tiltva)));

        host.unhandled.clear();
        // The action id comes from the design support library, because that library builds the
        // snackbar.
        upload.findViewById(android.support.design.R.id.snackbar_action).performClick();
        host.run(100);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, host.unhandled.get(0).getAction());
        // The settings intent targets this app's details page through a package: URI.
        assertEquals("package:" + context().getPackageName(), host.unhandled.get(0).getDataString());
    }

    /** Opens the screen with storage allowed and answers its gallery pick. */
    private Activity upload(int resultCode) {
        Activity upload = host.start(new Intent(context(), ImageUploadActivity.class));
        pick(upload, resultCode);
        return upload;
    }

    @Test
    public void errorsOfThePhotoUpload() throws Exception {
        signIn(register("Mari", 1));
        photoOnDevice(300, 200);
        shadowOf(host.application()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A cancelled pick must leave the screen finishing immediately, before any upload.
        assertTrue(upload(Activity.RESULT_CANCELED).isFinishing());
        host.run(100);

        // withNoReply from MePageTest runs the block while the API cannot be reached; the screen
        // must finish and toast kommunikacios_hiba.
        withNoReply(() -> {
            Activity upload = upload(Activity.RESULT_OK);
            assertTrue(host.runUntil(upload::isFinishing, 10000));
            assertTrue(toasted(R.string.kommunikacios_hiba));
        });

        // This screen is left at its unanswered pick request while MePageTest.refuse is called for
        // smapiservice.updatephoto; afterwards it must already be finishing with the
        // muvelet_vegrehajtasa_nem_sikerult toast.
        Activity upload = host.start(new Intent(context(), ImageUploadActivity.class));
        MePageTest.refuse("smapiservice.updatephoto");
        host.run(100);
        assertTrue(upload.isFinishing());
        assertTrue(toasted(R.string.muvelet_vegrehajtasa_nem_sikerult));
        // Drops the unanswered pick request so the next pick call does not match it.
        host.unhandled.clear();

        // A stale token gets the upload refused as a session error, which must lead to
        // StartActivity and leave profileImage empty.
        storage().setString("profileToken", "stale");
        upload(Activity.RESULT_OK);
        assertNotNull(host.runUntilShowing(StartActivity.class, 10000));
        assertEquals("", storage().getString("profileImage", ""));
    }
}
