/*
 * Shows one sticker category as a three-column grid of images read from the app's bundled assets,
 * and hands a tapped sticker to the hosting editor activity. onCreateView reads the category
 * argument and calls loadStickers, which picks a file-name list from StickerNames and attaches the
 * adapter. The adapter draws each name from stickers/<category>/ with Glide. A tap loads the full
 * image with Picasso and passes the bitmap and its asset path to showStickerDialog. The category
 * field is shared by binding and tapping, so it must be set before the adapter is attached.
 */
package com.obvivik.jarvisphotobooth.stickerui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.obvivik.jarvisphotobooth.ImageEditorActivity;
import com.obvivik.jarvisphotobooth.R;
import com.obvivik.jarvisphotobooth.stickers.StickerNames;
import com.obvivik.jarvisphotobooth.utils.AppUtils;

import java.util.ArrayList;

public class StickerFragment extends Fragment {

    RecyclerView recyclerView;
    String category;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragmentlayout, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_fullscore);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3 );
        recyclerView.setLayoutManager(gridLayoutManager);

        // The fragment must be given an arguments bundle holding "category", and the field is set
        // before loadStickers because the adapter builds asset paths from it.
        category = getArguments().getString("category");
        loadStickers(category);


        return rootView;
    }

    private void loadStickers(String category){
        // An unrecognised category keeps this empty list, so the grid shows no items. A null
        // category throws at the first equals call.
        ArrayList<String> filenames = new ArrayList<>();

        // The category names the asset folder and StickerNames supplies the file name. For
        // example, "decorations" with decorationCount 2 gives stickers/decorations/decoration1.png
        // and stickers/decorations/decoration2.png.
        if (category.equals("robotic")) {
            filenames = StickerNames.getRoboticNames();
        }else if(category.equals("characters")){
            filenames = StickerNames.getCharacterNames();
        }else if(category.equals("decorations")){
            filenames = StickerNames.getDecorationNames();
        }else if(category.equals("accessories")){
            filenames = StickerNames.getAccessoryNames();
        }else if(category.equals("premade")){
            filenames = StickerNames.getPremadeNames();
        }

        // Each call attaches a new adapter that holds the returned list directly.
        StickerAdapter stickerAdapter = new StickerAdapter(filenames);
        recyclerView.setAdapter(stickerAdapter);
    }


    public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<String> items;

        public StickerAdapter(ArrayList<String> stickernames) {
            items = stickernames;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // The thumbnail size in pixels is chosen for each bind: 180 on tablets and 350
            // otherwise.
            int dim;
            if(AppUtils.isTablet(getContext())){
                dim = 180;
            }else{
                dim = 350;
            }

            StickerViewHolder stickerViewHolder = (StickerViewHolder) holder;

            // Glide decodes the asset at dim by dim pixels. DiskCacheStrategy.RESULT stores the
            // resized result on disk, so later scrolls reuse it.
            Glide.with(getActivity())
                    .load("file:///android_asset/stickers/" + category + "/" + items.get(position))
                    .override(dim, dim)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(stickerViewHolder.imageView);



        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from( getContext());
            return new StickerViewHolder( inflater.inflate(R.layout.listimageitem, parent, false));
        }



        public class StickerViewHolder extends RecyclerView.ViewHolder  {

            ImageView imageView;

            public StickerViewHolder(View itemView) {
                super(itemView);
                // The image view is looked up once per holder. The click listener is also set
                // here, so it reads the position at tap time and not at bind time.
                imageView = (ImageView) itemView.findViewById(R.id.stickerimage);


                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The hosting activity must be an ImageEditorActivity, or the cast in the
                        // callback fails. The path is fixed at the tap, before the load finishes.
                        final String path = "stickers/" + category + "/" + items.get(getAdapterPosition());
                        // Picasso loads the full asset, not the grid thumbnail, and delivers it to
                        // the anonymous Target.
                        Picasso.with(getActivity()).load("file:///android_asset/" + path).into(new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap b, Picasso.LoadedFrom from) {
                                ((ImageEditorActivity)getActivity()).showStickerDialog(b, path);
                            }

                            // A failed load is ignored, so the tap has no visible effect.
                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {

                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                            }
                        });

                    }
                });
            }
        }



    }
}
