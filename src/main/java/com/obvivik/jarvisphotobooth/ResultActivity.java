/*
 * Shows one saved image from the "imageUri" extra in a zoomable PhotoView and offers share, edit
 * and delete. Delete asks for confirmation, finds the image's MediaStore row by file path and
 * deletes it through the content provider. It then sets AppUtils.imageDeleted and
 * galleryNeedsRefresh, so CollectionActivity shows a message and relists its directory when it
 * resumes. Leaving with back also sets galleryNeedsRefresh, so the grid is relisted after any
 * visit.
 */
package com.obvivik.jarvisphotobooth;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import uk.co.senab.photoview.PhotoView;
import com.obvivik.jarvisphotobooth.utils.AppUtils;

import java.io.File;

/**
 * Shows a saved image and lets the user share, edit or delete it.
 */
public class ResultActivity extends AppCompatActivity {


    private ImageView backButton;

    private String imagePath;

    private void shareImage() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // Shared as received, as a file: URI.
        Uri uri = Uri.parse(imagePath);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        Intent chooser = Intent.createChooser(intent, "Share image using");
        startActivity(chooser);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super, which finishes this activity. CollectionActivity reads it in onResume.
        AppUtils.galleryNeedsRefresh = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.result_activity);

        Intent intent = getIntent();
        imagePath = intent.getStringExtra("imageUri");

        PhotoView imageView = (PhotoView) findViewById(R.id.iv_dis);
        TextView viewImageShareButton = (TextView) findViewById(R.id.viewimage_share);
        TextView viewImageDeleteButton = (TextView) findViewById(R.id.viewimage_delete);
        TextView viewImageEditButton = (TextView) findViewById(R.id.viewimage_edit);


        backButton = (ImageView) findViewById(R.id.imageBack);


        viewImageDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder aDialog = new AlertDialog.Builder(ResultActivity.this)
                        .setTitle(getString(R.string.deleteimagetitle))
                        .setMessage(getString(R.string.deleteimageprompt));

                aDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        File file = new File(imagePath.substring(7));
                        String[] projection = { MediaStore.Images.Media._ID };

                        // Match on the file path
                        String selection = MediaStore.Images.Media.DATA + " = ?";
                        String[] selectionArgs = new String[] { file.getAbsolutePath() };

                        // Query for the ID of the media matching the file path
                        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        ContentResolver contentResolver = getContentResolver();
                        Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
                        // If no row matches, nothing is deleted, no flag is set and the activity
                        // stays open.
                        if (c.moveToFirst()) {
                            // We found the ID. Deleting the item via the content provider will also remove the file
                            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                            contentResolver.delete(deleteUri, null, null);

                            // CollectionActivity.onResume clears these flags, shows the delete
                            // snackbar and rebuilds its list.
                            AppUtils.imageDeleted = true;
                            AppUtils.galleryNeedsRefresh = true;
                            finish();

                        }
                        c.close();
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
        });

        viewImageEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            Intent intent = new Intent(ResultActivity.this, ImageEditorActivity.class);
                // The editor gets the same URI string this screen received.
                intent.putExtra("imageUri",imagePath);

                startActivity(intent);

            }
        });



        // getStringExtra gives null when the extra is missing; the view is then left without an
        // image.
        if (!TextUtils.isEmpty(imagePath)) {
            imageView.setImageURI(Uri.parse(imagePath));
        }

        viewImageShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });


    }




    @Override
    public void onPause()
    {

        super.onPause();
    }

    @Override
    public void onResume()
    {

        super.onResume();
    }

}
