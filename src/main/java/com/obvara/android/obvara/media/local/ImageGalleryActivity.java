/*
 * onCreate wires the grid and its tap listener, then requests the read permission that fits the
 * SDK level; loadImages fills two parallel lists from MediaStore, which the inner adapter reads
 * for thumbnails and item ids. selectedPosition is the state shared by the tap listener, the
 * adapter's highlight and addMediaObjectToPostObject. startActionMode gets 1 when an image is
 * selected and 0 otherwise, both on each tap and on every resume.
 */
package com.obvara.android.obvara.media.local;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.obvara.android.obvara.MitoMediaActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.post.MediaObject;
import com.obvara.android.obvara.post.PostObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the device's images, newest first. A tap selects one image (another tap on it clears
 * the choice); closing the contextual bar attaches the selected image to the post as a local
 * photo.
 */
public class ImageGalleryActivity extends MitoMediaActivity {

    /**
     * Matched in onRequestPermissionsResult to recognise this activity's own permission request.
     */
    private static final int REQUEST_READ_IMAGES = 9;

    /**
     * imageIds and imagePaths are parallel: index i in both describes the same image, so they are
     * always appended together.
     */
    private final List<Long> imageIds = new ArrayList<>();
    private final List<String> imagePaths = new ArrayList<>();
    /**
     * -1 means no image is selected; otherwise it indexes both lists.
     */
    private int selectedPosition = -1;
    private GalleryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);

        adapter = new GalleryAdapter();
        GridView grid = (GridView) findViewById(R.id.image_gallery_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping 3 while 3 is selected gives -1; tapping 5 while 3 is selected gives 5.
                selectedPosition = selectedPosition == position ? -1 : position;
                adapter.notifyDataSetChanged();
                startActionMode(selectedPosition < 0 ? 0 : 1);
            }
        });

        // From SDK 33 the image-specific permission is requested; earlier levels ask for external
        // storage.
        String permission = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES" : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_READ_IMAGES);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On denial, or an empty result when the dialog is cancelled, nothing loads and the grid
        // stays empty.
        if (requestCode == REQUEST_READ_IMAGES && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the contextual bar to match the current selection when the screen comes back.
        startActionMode(selectedPosition < 0 ? 0 : 1);
    }

    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the lists, and so the grid, empty.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                // Column indexes 0 and 1 follow the projection order _ID, DATA.
                imageIds.add(cursor.getLong(0));
                imagePaths.add(cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        // The lists fill after the adapter was set, so the grid must be told to redraw.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void addMediaObjectToPostObject() {
        // Without a selection nothing is attached.
        if (selectedPosition >= 0) {
            PostObject.getInstance(this).addMediaObject(
                    MediaObject.makeLocalMediaObject(MediaObject.MediaType.LOCAL_PHOTO, imagePaths.get(selectedPosition)));
        }
    }

    @Override
    public String getScreenName() {
        return "image_gallery";
    }

    /**
     * Square thumbnails; the selected one is framed in the theme colour.
     */
    private class GalleryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return imagePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The MediaStore id doubles as the adapter's item id.
            return imageIds.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views from this adapter are always the ImageViews made below.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                int size = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
                imageView = new ImageView(ImageGalleryActivity.this);
                imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // The mini thumbnail is fetched from MediaStore by image id each time a cell is bound.
            imageView.setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(),
                    imageIds.get(position), MediaStore.Images.Thumbnails.MINI_KIND, null));
            boolean selected = position == selectedPosition;
            // Colour 0 and zero padding reset a recycled cell that may have been drawn as
            // selected.
            imageView.setBackgroundColor(selected ? getResources().getColor(R.color.blue_indicator) : 0);
            int padding = selected ? getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing) : 0;
            imageView.setPadding(padding, padding, padding, padding);
            return imageView;
        }
    }
}
