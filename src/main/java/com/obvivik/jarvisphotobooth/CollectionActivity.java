/*
 * Lists the files in the saved-images directory as a two-column grid of thumbnails and opens
 * ResultActivity for the one tapped. onCreate resolves the directory through AppUtils, then
 * refreshGallery lists it and installs a new GalleryAdapter over that snapshot of names. The grid
 * does not watch the directory. It is rebuilt only in onCreate, and in onResume when another
 * screen has set AppUtils.galleryNeedsRefresh. onResume also shows a one-time snackbar when
 * AppUtils.imageDeleted is set, and both flags are cleared as they are read so each event is
 * handled once.
 */
package com.obvivik.jarvisphotobooth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvivik.jarvisphotobooth.utils.AppUtils;
import com.obvivik.jarvisphotobooth.utils.GridSpacingDecoration;

import java.io.File;

 public class CollectionActivity extends AppCompatActivity {

    private RecyclerView galleryView;
    /**
     * Set in onCreate before the first refreshGallery. GalleryAdapter builds every thumbnail path
     * and every click path from it, so it must name the same directory that was listed.
     */
    private String albumPath = "";
    private TextView emptyMessage;

    private ImageView backButton;


    /**
     * Replaces the whole adapter rather than updating the old one, so files added or removed since
     * the last call only appear after this runs. The empty message is only ever made visible here.
     */
    private void refreshGallery()
    {
        // Show the empty text if needed
        if (listImageNames().length == 0)
            emptyMessage.setVisibility(View.VISIBLE);

         // The adapter keeps this array for its lifetime. A deleted file stays in it until the
         // next refresh builds a new adapter.
         GalleryAdapter galleryAdapter = new GalleryAdapter(listImageNames());

         galleryView.setAdapter(galleryAdapter);


    }



    /**
     * Returns an empty array when the album directory does not exist or cannot be listed, so
     * callers can read length without a null check.
     */
    private String[] listImageNames(){
        File file = new File(albumPath);
        String[] retval;
        if (file.exists()) {
            // File.list() returns null if the path exists but is not a directory or cannot be
            // read; that counts as empty below.
            retval = file.list();
        } else {
            retval = new String[0];
        }

        return retval == null ? new String[0] : retval;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.collection_activity);


        backButton = (ImageView) findViewById(R.id.imageBack);

        galleryView = (RecyclerView) findViewById(R.id.rv_gallery);
        emptyMessage = (TextView)findViewById(R.id.txtnotavailable);


         // Two columns per row. The decoration added below puts a 1sdp gap around each cell.
         GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 2);

         galleryView.setLayoutManager(mLayoutManager);
         galleryView.addItemDecoration(new GridSpacingDecoration(getResources().getDimensionPixelSize(R.dimen._1sdp)));



        // Must run before refreshGallery, which lists albumPath.
        albumPath = AppUtils.getSavedDirectory(getApplicationContext());

        refreshGallery();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause()
    {

        super.onPause();
    }

    @Override
    public void onResume()
    {

        // ResultActivity sets these flags after a delete or a back press. Each flag is cleared
        // before it is acted on, so a later resume does not repeat the snackbar or the refresh.
        if (AppUtils.imageDeleted)
        {
            AppUtils.imageDeleted = false;
            AppUtils.showSnackbar(getString(R.string.deleteimagesuccess), this);
        }

        if (AppUtils.galleryNeedsRefresh)
        {
            AppUtils.galleryNeedsRefresh = false;
            refreshGallery();
        }

        super.onResume();

    }


    public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        String[] fileNames;

        public GalleryAdapter(String[] filenames) {
            this.fileNames = filenames;
        }



        @Override
        public int getItemCount() {
            return fileNames.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            ImageViewHolder imageViewHolder = (ImageViewHolder)holder;
            Glide.with(CollectionActivity.this).load("file://"+albumPath + "/"+ fileNames[position]).override(500,500).into(imageViewHolder.thumbnail);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false));
        }


        public class ImageViewHolder extends  RecyclerView.ViewHolder {


            ImageView thumbnail;

            public ImageViewHolder(View itemView) {
                super(itemView);

                thumbnail = (ImageView) itemView.findViewById(R.id.galleryimage);

                thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(CollectionActivity.this, ResultActivity.class);
                        intent.putExtra("imageUri", "file://"+albumPath + "/"+ fileNames[getAdapterPosition()]);
                        startActivity(intent);
                    }
                });

            }


        }

    }

}
