/*
 * Lets the user pick an image from the device gallery and scales it to fit 800 by 600. It then
 * encodes the image as an 80-quality JPEG in Base64 and sends it to the UpdatePhoto service with
 * the stored user id and token. READ_EXTERNAL_STORAGE is requested at start on API 23 and later,
 * and a refusal shows the empty layout and a snackbar that links to the app's settings.
 * startGallery is called from onCreate, onPostResume and the permission result, and the
 * galleryStarted flag lets the picker open once per activity instance. The upload reply arrives as
 * a local broadcast, handled only between onPostResume and onPause.
 */
package com.quanodex.sfinder.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quanodex.sfinder.R;
import com.quanodex.sfinder.modules.start.StartActivity;

import dw.msg.MsgResponse;
import dw.user.UpdatePhoto;
import dw.util.Storage;

import java.io.ByteArrayOutputStream;

public class ImageUploadActivity extends AppCompatActivity {

    private Context context;
    private Storage storage;

    private RelativeLayout rlay_processing;
    private RelativeLayout rlay_empty;

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private final int RC_READ_EXTERNAL_STORAGE = 2000;
    /**
     * Request code matched in onActivityResult for the gallery pick.
     */
    private static final int RC_GALLERY = 1000;
    /**
     * Set when the picker is launched and never cleared, so the repeated startGallery calls open
     * at most one picker, and returning from it does not reopen it.
     */
    private boolean galleryStarted = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();
        storage = new Storage(context);

        setContentView(R.layout.imageupload_layout);

        Toolbar toolbar = findViewById(R.id.tb_toolbar);
        assert toolbar != null;
        toolbar.setTitle("");
        toolbar.setLogo(R.drawable.toolbar_logo);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rlay_processing = findViewById(R.id.rlay_processing);
        rlay_empty = findViewById(R.id.rlay_empty);

        // Below API 23 the permission is granted at install time, so the gallery opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    String[] permissions = { android.Manifest.permission.READ_EXTERNAL_STORAGE };
                    ActivityCompat.requestPermissions(this, permissions, RC_READ_EXTERNAL_STORAGE);
                } else {
                    String[] permissions = { android.Manifest.permission.READ_EXTERNAL_STORAGE };
                    ActivityCompat.requestPermissions(this, permissions, RC_READ_EXTERNAL_STORAGE);
                }
            } else {
                startGallery();
            }
        } else {
            startGallery();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Does nothing once the picker has opened or while permission is missing.
        startGallery();

        // The action must match the one the upload service broadcasts on.
        LocalBroadcastManager.getInstance(context).registerReceiver(userUpdatephotoReceiver, new IntentFilter("smapiservice.updatephoto"));
    }

    @Override
    protected void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(context).unregisterReceiver(userUpdatephotoReceiver);
    }

    /**
     * On error code 0 it logs an "UploadPhoto" analytics event, stores the message's string extra
     * under "profileImage" and closes. Code 1 with extra 500 restarts at StartActivity in a
     * cleared task; other code 1 replies and code 2 toast and close.
     */
    private final BroadcastReceiver userUpdatephotoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A NullPointerException from a missing response or message is caught, and the
            // broadcast is ignored.
            try {
                MsgResponse msgResponse = (MsgResponse) intent.getSerializableExtra("response");

                if (msgResponse.getMsg().getError_code() == 0) {
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    Bundle analyticsBundle = new Bundle();
                    analyticsBundle.putString("type", "action");
                    mFirebaseAnalytics.logEvent("UploadPhoto", analyticsBundle);

                    storage.setString("profileImage", msgResponse.getMsg().getSextra());

                    finish();
                } else if (msgResponse.getMsg().getError_code() == 1 && msgResponse.getMsg().getIextra() != 500) {
                    Toast.makeText(context, getResources().getString(R.string.muvelet_vegrehajtasa_nem_sikerult), Toast.LENGTH_SHORT).show();

                    finish();
                } else if (msgResponse.getMsg().getError_code() == 1 && msgResponse.getMsg().getIextra() == 500) {
                    Intent start = new Intent(context, StartActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the current task, so pressing back does not
                    // return here.
                    start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(start);

                    finish();
                } else if (msgResponse.getMsg().getError_code() == 2) {
                    Toast.makeText(context, getResources().getString(R.string.kommunikacios_hiba), Toast.LENGTH_SHORT).show();

                    finish();
                }
            } catch (NullPointerException e) {}
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case RC_READ_EXTERNAL_STORAGE: {
                // An interrupted request delivers an empty grantResults, which is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startGallery();
                } else {
                    // The snackbar needs a view to anchor to; without rlay_content neither the
                    // snackbar nor the empty layout is shown.
                    RelativeLayout rlay_content = findViewById(R.id.rlay_content);
                    if (rlay_content != null) {
                        setEmpty();

                        Snackbar snackbar = Snackbar.make(rlay_content, getResources().getString(R.string.tarhely_eleres_tiltva), Snackbar.LENGTH_LONG)
                        .setActionTextColor(ContextCompat.getColor(context, R.color.colorAccent))
                        .setAction(getResources().getString(R.string.beallitasok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens this app's details page in system settings, where the
                                // permission can be granted by hand.
                                Intent settings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                                startActivity(settings);
                            }
                        });

                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorNavigationBar));
                        snackbar.show();
                    }
                }
            }

            break;
        }
    }

    private void startGallery() {
        // The result comes back in onActivityResult under RC_GALLERY.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && !galleryStarted) {
            galleryStarted = true;

            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(galleryIntent, RC_GALLERY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_GALLERY && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            // Resolves the picked content URI to a file path through the DATA column so
            // BitmapFactory can decode it. If the cursor or the decoded bitmap is null, nothing
            // further happens and the screen stays as it is.
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String imagePath = cursor.getString(columnIndex);

                cursor.close();

                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap != null) {
                    // The processing layout stays visible until the receiver closes the screen.
                    setProcessing();

                    // A 4000x3000 photo scales by 0.2 to 800x600, and a 1200x1600 one by 0.375 to
                    // 450x600.
                    Bitmap scaledBitmap = scaleBitmapAspect(bitmap, 800, 600);
                    // createBitmap may hand back the source itself when no scaling is needed
                    if (scaledBitmap != bitmap) {
                        bitmap.recycle();
                    }

                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // Base64.DEFAULT wraps the encoded text with newlines.
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);

                    String b64Image = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                    // The scaled bitmap is not needed once its bytes are encoded.
                    scaledBitmap.recycle();

                    startUpdatePhotoService(b64Image);
                }
            }
        } else {
            // A cancelled pick, a null result or another request code closes the activity.
            finish();
        }
    }

    /**
     * ScaleToFit.CENTER applies one factor to both axes, the smaller of the two target-to-source
     * ratios, so the image keeps its aspect ratio and one side lands exactly on its target. Small
     * images are scaled up as well: 400x300 becomes 800x600. Filtering smooths the resampling.
     */
    private Bitmap scaleBitmapAspect(Bitmap bitmap, int targetwidth, int targetheight) {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, targetwidth, targetheight), Matrix.ScaleToFit.CENTER);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private void startUpdatePhotoService(String b64image) {
        Intent updatephoto = new Intent(context, UpdatePhoto.class);
        // Uses the stored user id (0 if none) and token (empty if none); the activity listens for
        // the reply on smapiservice.updatephoto.
        updatephoto.putExtra("uid", String.valueOf(storage.getInt("profileUserId", 0)));
        updatephoto.putExtra("token", storage.getString("profileToken", ""));
        updatephoto.putExtra("b64image", b64image);
        ImageUploadActivity.this.startService(updatephoto);
    }

    /**
     * Used after a permission refusal, behind the snackbar.
     */
    private void setEmpty() {
        rlay_empty.setVisibility(View.VISIBLE);
        rlay_processing.setVisibility(View.GONE);
    }

    private void setProcessing() {
        rlay_empty.setVisibility(View.GONE);
        rlay_processing.setVisibility(View.VISIBLE);
    }
}
