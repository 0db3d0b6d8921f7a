/*
 * Shows the photo-quality choices for the default group of the organization named in the launching
 * intent, marks the current one and hands a changed choice back to the caller. The group's stored
 * quality key seeds both the starting key and the checked key. The adapter maps list positions 0
 * to 6 onto the enum constants. A tap stores the tapped constant's key and refreshes the list so
 * the check mark moves. On back, the two keys are compared to choose RESULT_OK with the new key or
 * RESULT_CANCELED.
 */
package com.obvara.android.obvara.ui.settings.photos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvara.android.obvara.MitoActionBarActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.dao.GroupsDAO;
import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.ui.MitoAnimationHelper;

public class PhotoSettings extends MitoActionBarActivity {
    /**
     * Extra name under which onBackPressed returns the chosen key as an int.
     */
    public static String QUALITY_EXTRA = "quality_extra";

    private PhotosQualityAdapter listAdapter;
    private ListView listView;
    /**
     * Key of the checked option, not a list position; getView compares each row's key against it.
     */
    private int selectedItemKey;
    /**
     * Key as stored in the group when the screen opened; onBackPressed compares against it to
     * decide whether anything changed.
     */
    private int initialQualityKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_settings_activity);

        // The "selectedOrganization" extra selects whose default group's setting is shown.
        String orgId = getIntent().getExtras().getString("selectedOrganization");
        GroupsDAO groupsDAO = new GroupsDAO(this);
        Group group = groupsDAO.getDefaultGroup(orgId);
        initialQualityKey = (int)group.getPhotoQualityKey();
        // Any stored key other than 1, 2, 3, 4, 5 or 8 becomes the best-quality key 0; for example
        // a stored 6 checks the best row here while initialQualityKey keeps 6, so leaving without
        // a tap returns RESULT_OK with 0.
        selectedItemKey = qualityKeyToSelectedItem(group.getPhotoQualityKey());

        listView = (ListView) findViewById(R.id.photos_settings_listview);
        listAdapter = new PhotosQualityAdapter();


        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                PhotoQuality item = (PhotoQuality) listAdapter.getItem(position);
                selectedItemKey = item.getKey();
                // Rebinds every visible row so only the row whose key equals the new key shows as
                // selected.
                listAdapter.notifyDataSetChanged();
            }

        });
    }

    @Override
    public void onBackPressed() {
        boolean keyChanged = initialQualityKey !=selectedItemKey;
        if (keyChanged) {
            Intent data = new Intent();
            data.putExtra(QUALITY_EXTRA, selectedItemKey);
            // The result must be set before super.onBackPressed finishes the activity.
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
        MitoAnimationHelper.slideOut(this);
    }

    /**
     * Compares the float key against each int key and returns that same key on a match, so it only
     * folds unknown values onto 0.
     */
    private int qualityKeyToSelectedItem(float qualityKey) {
        if (qualityKey == PhotoQuality.PHOTO_1MP.getKey())
            return PhotoQuality.PHOTO_1MP.getKey();
        else if (qualityKey == PhotoQuality.PHOTO_2MP.getKey())
            return PhotoQuality.PHOTO_2MP.getKey();
        else if (qualityKey == PhotoQuality.PHOTO_3MP.getKey())
            return PhotoQuality.PHOTO_3MP.getKey();
        else if (qualityKey == PhotoQuality.PHOTO_4MP.getKey())
            return PhotoQuality.PHOTO_4MP.getKey();
        else if (qualityKey == PhotoQuality.PHOTO_5MP.getKey())
            return PhotoQuality.PHOTO_5MP.getKey();
        else if (qualityKey == PhotoQuality.PHOTO_8MP.getKey())
            return PhotoQuality.PHOTO_8MP.getKey();
        else
            return PhotoQuality.PHOTO_BEST_MP.getKey();
    }

    @Override
    public String getScreenName() {
        return "photo_settings";
    }

    /**
     * Row view references are kept in the row's tag so findViewById runs only when a row is first
     * inflated.
     */
    private class ItemHolder {
        public TextView name;
        public ImageView selectIcon;
        public TextView description;
    }

    private class PhotosQualityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Must equal the number of positions getItem distinguishes.
            return PhotoQuality.count();
        }

        @Override
        public Object getItem(int position) {
            // Order is 1, 2, 3, 4, 5, 8 MP, then best; any position of 6 or more yields best.
            if (position == 0) {
                return PhotoQuality.PHOTO_1MP;
            }
            else if (position == 1) {
                return PhotoQuality.PHOTO_2MP;
            }
            else if (position == 2) {
                return PhotoQuality.PHOTO_3MP;
            }
            else if (position == 3) {
                return PhotoQuality.PHOTO_4MP;
            }
            else if (position == 4) {
                return PhotoQuality.PHOTO_5MP;
            }
            else if (position == 5) {
                return PhotoQuality.PHOTO_8MP;
            }
            else {
                return PhotoQuality.PHOTO_BEST_MP;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates and builds a holder only when no recycled row is supplied; recycled rows
            // reuse the holder in their tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) PhotoSettings.this.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.checkeable_item_row, parent, false);
                ItemHolder holder = new ItemHolder();
                holder.name = (TextView) convertView.findViewById(R.id.bName);
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.selected);
                holder.description = (TextView) convertView.findViewById(R.id.bUrl);
                convertView.setTag(holder);
            }

            ItemHolder holder = (ItemHolder) convertView.getTag();

            PhotoQuality item = (PhotoQuality)getItem(position);

            // The icon's selected state is what marks the current choice.
            holder.selectIcon.setSelected(item.getKey() == selectedItemKey);

            String name = item.getText(PhotoSettings.this.getInstance());

            // An empty label hides the name view rather than showing a blank line.
            if (!TextUtils.isEmpty(name)) {
                holder.name.setVisibility(View.VISIBLE);
                holder.name.setText(name);
            } else {
                holder.name.setVisibility(View.GONE);
            }

            // Only the name is shown, so it is stretched to fill the row and the description view
            // is hidden.
            holder.name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            holder.description.setVisibility(View.GONE);

            holder.name.setText(name);

            return convertView;
        }
    }

    /**
     * Each constant carries a size in megapixels, a label resource and the key stored with a
     * group; best quality uses infinity as its size and 0 as its key.
     */
    public enum PhotoQuality {

        PHOTO_1MP(1.0f, R.string.photos_1MP, 1),
        PHOTO_2MP(2.0f, R.string.photos_2MP, 2),
        PHOTO_3MP(3.0f, R.string.photos_3MP, 3),
        PHOTO_4MP(4.0f, R.string.photos_4MP, 4),
        PHOTO_5MP(5.0f, R.string.photos_5MP, 5),
        PHOTO_8MP(8.0f, R.string.photos_8MP, 8),
        PHOTO_BEST_MP(Float.POSITIVE_INFINITY, R.string.photos_Best_MP, 0);

        float value;
        int textId;
        int key;

        /**
         * The third argument becomes the key, not the enum's ordinal: PHOTO_8MP has ordinal 5 but
         * key 8.
         */
        private PhotoQuality(float value, int textId, int ordinal) {
            this.value = value;
            this.textId = textId;
            this.key = ordinal;
        }

        public int getKey() {
            return key;
        }

        public String getText(Context context) {
            return context.getResources().getString(textId);
        }

        public float getValue() {
            return value;
        }

        /**
         * Looks up a label by megapixel size; any size other than the six listed ones, including
         * infinity, gets the best-quality label.
         */
        public static String getTextForQualityInMP(Context context, float value) {
            if (value == PHOTO_1MP.getValue())
                return context.getResources().getString(PHOTO_1MP.textId);
            else if (value == PHOTO_2MP.getValue())
                return context.getResources().getString(PHOTO_2MP.textId);
            else if (value == PHOTO_3MP.getValue())
                return context.getResources().getString(PHOTO_3MP.textId);
            else if (value == PHOTO_4MP.getValue())
                return context.getResources().getString(PHOTO_4MP.textId);
            else if (value == PHOTO_5MP.getValue())
                return context.getResources().getString(PHOTO_5MP.textId);
            else if (value == PHOTO_8MP.getValue())
                return context.getResources().getString(PHOTO_8MP.textId);
            else
                return context.getResources().getString(PHOTO_BEST_MP.textId);
        }

        /**
         * Fixed at 7, the number of constants; the adapter's row count comes from here.
         */
        public static int count() {
            return 7;
        }
    }
}
