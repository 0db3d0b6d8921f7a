/*
 * Shows the signed-in user's posts in four swipeable pages (published, scheduled, failed,
 * removed), each with a tab. On resume, when a reload is due, it sends an authenticated POST
 * through a loader, parses the JSON reply into Post objects and sorts each one into exactly one
 * status map. The loader callbacks then re-sort the maps and notify the list adapters, which read
 * the maps by position. Tapping a row opens the detail screen for a result that decides whether
 * the next resume reloads. Removing a scheduled post sends a second request and then reloads the
 * whole list.
 */
package com.obvara.android.obvara.ui.myposts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.ui.myposts.detail.MyPostDetailActivity;
import com.obvara.android.obvara.widgets.ObvaraTabManager;
import com.obvara.android.obvara.widgets.views.ObvaraTab;
import com.obvara.android.mito.MitoActionBarActivity;
import com.obvara.android.mito.authentication.AuthenticationManager;
import com.obvara.android.mito.authentication.AuthenticationManagerFactory;
import com.obvara.android.mito.helpers.MitoVersionManager;
import com.obvara.android.mito.http.ObvaraResponse;
import com.obvara.android.mito.http.HttpLoader;
import com.obvara.android.mito.model.Post;
import com.obvara.android.mito.ui.MitoActivityIndicator;
import com.obvara.android.mito.ui.MitoAnimationHelper;
import com.obvara.android.mito.webservice.WSHelper;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPostsListActivity extends MitoActionBarActivity implements LoaderManager.LoaderCallbacks<ObvaraResponse>{
    /**
     * Number of pages the pager reports; it must match the four positions handled in
     * PostListPagerAdapter.getItem, or extra positions would get a null fragment.
     */
    private static final int CANT_SLIDES_POST_LIST = 4;
    /**
     * Holds the activity so anonymous and inner classes can pass it as a Context to intents and
     * animation helpers.
     */
    private MyPostsListActivity instance;

    /**
     * Page and tab index of the published list. The four constants must stay in the same order as
     * the tabs added in createTabs and the cases in getItem, because one index drives both the
     * pager and the tab manager.
     */
    private final int SUCCESS_POSTS = 0;
    private final int SCHEDULED_POSTS = 1;
    private final int FAILED_POSTS = 2;
    private final int REMOVED_POSTS = 3;

    /**
     * Every parsed post keyed by post id. LinkedHashMap keeps insertion order, so position-based
     * lookups follow the server order until a map is replaced by its sorted copy.
     */
    private LinkedHashMap<String, Post> allPosts;
    /**
     * The four status maps are disjoint subsets of allPosts, refilled on each successful parse.
     * After sorting they are replaced by new map instances, so other code must always read the
     * fields and never hold an older reference.
     */
    private LinkedHashMap<String, Post> successPost;
    private LinkedHashMap<String, Post> failedPost;
    private LinkedHashMap<String, Post> scheduledPost;
    private LinkedHashMap<String, Post> removedPost;

    private MitoActivityIndicator activityIndicator;

    private ObvaraTabManager tabManager;
    private ViewPager viewPager;

    private PostListAdapter successPostAdapter;
    private PostListAdapter scheduledPostAdapter;
    private PostListAdapter failedPostAdapter;
    private PostListAdapter removedPostAdapter;

    private View.OnClickListener onSuccessFullTabListener;
    private View.OnClickListener onScheduledTabListener;
    private View.OnClickListener onFailedTabListener;
    private View.OnClickListener onRemovedTabListener;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    /**
     * Starts true so the first onResume loads the list. After that, onActivityResult sets it from
     * the detail screen's result.
     */
    private boolean shouldReloadList;

    /**
     * Loader ids are the ordinals of these constants, so reordering them changes which id each
     * request uses.
     */
    public enum Loaders {
        LOAD_ALL_POSTS,
        REMOVE_SCHEDULED_POST
    }

    /**
     * Listeners are built here, before onCreate assigns viewPager and tabManager. This works only
     * because they dereference those fields when a click or page change happens, which is after
     * the views exist.
     */
    public MyPostsListActivity() {
        instance = this;
        onSuccessFullTabListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(SUCCESS_POSTS);
            }
        };

        onScheduledTabListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(SCHEDULED_POSTS);
            }
        };

        onFailedTabListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(FAILED_POSTS);
            }
        };

        onRemovedTabListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(REMOVED_POSTS);
            }
        };

        onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {}

            @Override
            public void onPageSelected(int i) {
                // Keeps the highlighted tab in step when the user swipes instead of tapping a tab.
                tabManager.setSelectedTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        };

        shouldReloadList = true;
    }

    @Override
    public String getScreenName() {
        return "post_list";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before createTabs, which looks up the tab views by id.
        setContentView(R.layout.my_posts_activity);

        activityIndicator = new MitoActivityIndicator(this);
        // The progress indicator can be dismissed by the user, and the request keeps running after
        // that.
        activityIndicator.setCancelable(true);

        allPosts = new LinkedHashMap<>();
        successPost = new LinkedHashMap<>();
        failedPost = new LinkedHashMap<>();
        scheduledPost = new LinkedHashMap<>();
        removedPost = new LinkedHashMap<>();
        // The tab manager must exist before createTabs registers the four tabs with it.
        tabManager = new ObvaraTabManager(); createTabs();

        successPostAdapter = new PostListAdapter(this, Post.PostStatusType.SUCCESS_POST);
        failedPostAdapter = new PostListAdapter(this, Post.PostStatusType.FAILED_POST);
        scheduledPostAdapter = new PostListAdapter(this, Post.PostStatusType.SCHEDULED_POST);
        removedPostAdapter = new PostListAdapter(this, Post.PostStatusType.REMOVED_POST);

        viewPager = (ViewPager)findViewById(R.id.my_posts_view_pager);
        // With four pages and a limit of 3 on each side, every page stays alive whichever page is
        // current. Their fragments and adapters therefore persist across swipes.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new PostListPagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(onPageChangeListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 405 is the request code used when opening the detail screen. Any result other than
        // cancelled causes a reload on the next onResume, and a cancel suppresses it. Results with
        // other request codes leave the flag unchanged.
        if(requestCode == 405){
            shouldReloadList = resultCode != RESULT_CANCELED;
        }
    }

    /**
     * Chooses the listener by the enum's position: positions 0 to 3 each get a listener for a
     * fixed status type, and any other position returns null.
     */
    protected OnPostClickListener getPostClickListenerForType(Post.PostStatusType postStatusType) {
        switch (postStatusType.ordinal()) {
            case 0:
                return new OnPostClickListener(Post.PostStatusType.SUCCESS_POST);
            case 1:
                return new OnPostClickListener(Post.PostStatusType.SCHEDULED_POST);
            case 2:
                return new OnPostClickListener(Post.PostStatusType.FAILED_POST);
            case 3:
                return new OnPostClickListener(Post.PostStatusType.REMOVED_POST);
        }

        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts are reloaded only when the flag is set. The first resume always reloads because
        // the constructor sets it to true.
        if(shouldReloadList){
            activityIndicator.show();
            loadPostsList();
        }
    }

    /**
     * Builds an authenticated remove request for one post id and runs it under the remove loader
     * id. restartLoader discards any earlier request with that id, so a second removal replaces a
     * pending one.
     */
    private void removeScheduledPost(String postId) {

        Locale currentLocale =  this.getResources().getConfiguration().locale;
        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(this.getApplicationContext());
        String accessToken = authenticationManager.getAccessToken();

        Bundle args = WSHelper.getRemoveSchedulePostRequest(accessToken, postId, currentLocale.toString());
        getSupportLoaderManager().restartLoader(Loaders.REMOVE_SCHEDULED_POST.ordinal(), args, this);
    }

    /**
     * Fetches every post with the current access token and locale string. Using restartLoader
     * instead of initLoader forces a fresh request on each call rather than returning a cached
     * result.
     */
    protected void loadPostsList() {

        Locale currentLocale =  this.getResources().getConfiguration().locale;
        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(this.getApplicationContext());
        String accessToken = authenticationManager.getAccessToken();

        Bundle args = WSHelper.getAllPostsRequest(accessToken, currentLocale.toString());

        getSupportLoaderManager().restartLoader(Loaders.LOAD_ALL_POSTS.ordinal(), args, this);
    }

    @Override
    public Loader<ObvaraResponse> onCreateLoader(int loader, Bundle args) {
        // Both loader ids build the same kind of POST loader from the uri and parameter bundle
        // that WSHelper packed into args. A missing uri key, null args or an unknown id returns
        // null.
        if(Loaders.LOAD_ALL_POSTS.ordinal() == loader) {
            if(args != null && args.containsKey("com.obvara.android.arg.uri")) {
                Uri action = args.getParcelable("com.obvara.android.arg.uri");
                Bundle params = args.getParcelable("com.obvara.android.arg.params");
                return new HttpLoader(this, HttpLoader.HTTPVerb.POST, action, params);
            }
        }else if(Loaders.REMOVE_SCHEDULED_POST.ordinal() == loader){
            if(args != null && args.containsKey("com.obvara.android.arg.uri")) {
                Uri action = args.getParcelable("com.obvara.android.arg.uri");
                Bundle params = args.getParcelable("com.obvara.android.arg.params");
                return new HttpLoader(this, HttpLoader.HTTPVerb.POST, action, params);
            }
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<ObvaraResponse> loaderResponseLoader, ObvaraResponse loaderResponse) {
        boolean validResponse;
        // The response is dispatched on the loader id given in restartLoader.
        if(Loaders.LOAD_ALL_POSTS.ordinal() == loaderResponseLoader.getId()){
            // Notifying the pager makes it call getItemPosition for each live fragment, which
            // calls update on it.
            viewPager.getAdapter().notifyDataSetChanged();
            validResponse = parsePostsResponse(loaderResponse);
            activityIndicator.hide();
            // A missing, empty or unparsable response closes the screen rather than showing empty
            // lists.
            if(!validResponse){
                finish();
            }
        }else if(Loaders.REMOVE_SCHEDULED_POST.ordinal() == loaderResponseLoader.getId()){
            // The content of the removal response is not inspected; any finished removal triggers
            // a full reload so the lists match the server.
            activityIndicator.hide();
            activityIndicator.show();
            loadPostsList();
        }
    }

    /**
     * Returns true only when the reply is a JSON object containing a "posts" array. Any other
     * shape or a parse exception returns false, which makes onLoadFinished close the activity.
     */
    private boolean parsePostsResponse(ObvaraResponse loaderResponse) {
        if(loaderResponse == null || loaderResponse.getData() == null || loaderResponse.getData().length() == 0) {
            return false;
        }

        try {
            JSONObject response = new JSONObject(loaderResponse.getData());
            JSONArray postsJson = response.optJSONArray("posts");

            // The maps are cleared only once a posts array is present, so a bad reply leaves the
            // previous lists untouched.
            if(postsJson != null) {
                if(allPosts != null){
                    allPosts.clear();
                }

                if(removedPost != null){
                    removedPost.clear();
                }

                if(successPost != null){
                    successPost.clear();
                }

                if(failedPost != null){
                    failedPost.clear();
                }

                if(scheduledPost != null){
                    scheduledPost.clear();
                }

                for (int i = 0; i < postsJson.length(); ++i) {
                    JSONObject postJson = postsJson.optJSONObject(i);

                    if(postJson != null) {
                        // Entries that are not objects, or that lack a required field, give a null
                        // post and are skipped without failing the whole list.
                        Post post = createPostFromJSON(postJson);
                        if(post != null){
                            // A duplicate post id overwrites the earlier Post but keeps the
                            // position of the first occurrence.
                            allPosts.put(post.getPostId(), post);
                            // Checks run in this order, so a post that is both deleted and
                            // published lands only in removedPost. A post matching none of the
                            // four flags appears only in allPosts and is counted in no tab.
                            if (post.isDeleted()) {
                                removedPost.put(post.getPostId(), post);
                            } else if (post.isPublished()) {
                                successPost.put(post.getPostId(), post);
                            } else if (post.isWithError()) {
                                failedPost.put(post.getPostId(), post);
                            } else if (post.isScheduled()) {
                                scheduledPost.put(post.getPostId(), post);
                            }
                        }
                    }
                }

                // Runs before sorting; it depends only on whether the scheduled map is empty. For
                // example, a reply holding one scheduled and five published posts opens the
                // scheduled tab.
                setCurrenTab();

                // Published, removed and failed lists use reversed comparison and scheduled uses
                // natural order, in each case by Post's own compareTo.
                successPost = sortByDateDesc(successPost);
                removedPost = sortByDateDesc(removedPost);
                failedPost = sortByDateDesc(failedPost);
                scheduledPost = sortByDateAsc(scheduledPost);

                successPostAdapter.notifyDataSetChanged();
                failedPostAdapter.notifyDataSetChanged();
                scheduledPostAdapter.notifyDataSetChanged();
                removedPostAdapter.notifyDataSetChanged();

                // The scheduled count is stored in a shared singleton so other screens can read
                // it.
                long scheduledCount = scheduledPost.size();
                MitoVersionManager.getInstance(this.getApplicationContext()).setSchedulePostCount(scheduledCount);
                return true;
            }
        } catch (Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e );
            Crashlytics.logException(e);
        }
        return false;
    }

    /**
     * Selects both the tab and the page so they stay consistent; the scheduled tab wins whenever
     * it has any post.
     */
    private void setCurrenTab(){
        if(scheduledPost.size() >0){
            tabManager.setSelectedTab(SCHEDULED_POSTS);
            viewPager.setCurrentItem(SCHEDULED_POSTS);
        }else{
            tabManager.setSelectedTab(SUCCESS_POSTS);
            viewPager.setCurrentItem(SUCCESS_POSTS);
        }
    }

    @Override
    public void onLoaderReset(Loader<ObvaraResponse> loaderResponseLoader) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-out transition runs after the activity begins finishing.
        MitoAnimationHelper.slideOut(instance);
    }

    /**
     * Tab views come from the activity layout. They are added in the same order as the page index
     * constants, so tabManager.setSelectedTab(i) and viewPager.setCurrentItem(i) refer to the same
     * list.
     */
    private void createTabs() {
        ObvaraTab succesTab = (ObvaraTab)findViewById(R.id.success_posts_list);
        succesTab.setTabImage(R.drawable.success_post_item_selector);

        ObvaraTab scheduleTab = (ObvaraTab)findViewById(R.id.schedule_posts_list);
        scheduleTab.setTabImage(R.drawable.scheduled_post_item_selector);

        ObvaraTab failedTab = (ObvaraTab)findViewById(R.id.failed_posts_list);
        failedTab.setTabImage(R.drawable.failed_post_item_selector);

        ObvaraTab removedTab = (ObvaraTab)findViewById(R.id.removed_posts_list);
        removedTab.setTabImage(R.drawable.removed_post_item_selector);

        succesTab.setOnClickListener(onSuccessFullTabListener);
        scheduleTab.setOnClickListener(onScheduledTabListener);
        failedTab.setOnClickListener(onFailedTabListener);
        removedTab.setOnClickListener(onRemovedTabListener);

        tabManager.addTab(succesTab);
        tabManager.addTab(scheduleTab);
        tabManager.addTab(failedTab);
        tabManager.addTab(removedTab);
    }

    /**
     * Fields read with get* are required: a missing postid, message, networks, date or status
     * throws, is logged to the crash reporter and yields null. The three has_* flags are optional
     * and default to false.
     */
    private Post createPostFromJSON(JSONObject json) {
        // The date must match this pattern, including a numeric zone offset such as +0000. A
        // mismatch makes parse throw and the post is dropped.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        Post post = null;
        try {

            String postID = json.getString("postid");
            String message = json.getString("message");
            JSONArray networks = json.getJSONArray("networks");
            String date = json.getString("date");
            boolean hasVideo = json.optBoolean("has_video", false);
            boolean hasPhoto = json.optBoolean("has_photo", false);
            boolean hasSong = json.optBoolean("has_song", false);
            String status = json.getString("status");

            post = new Post(postID, null);
            post.setMessage(message);
            post.setNetworks(networks);
            post.setDate(sdf.parse(date));
            post.setHasVideo(hasVideo);
            post.setHasPhoto(hasPhoto);
            post.setHasSong(hasSong);
            post.setStatus(status);
        } catch (Exception e) {
            post = null;
            Log.e("OBVARA ANDROID ", "Caught Exception", e );
            Crashlytics.logException(e);
        }
        return post;
    }

    /**
     * Any enum constant other than the four listed falls back to the size of allPosts.
     */
    public int getCountOfPostForType(Post.PostStatusType type) {
        int size;
        switch (type) {
            case FAILED_POST:
                size = failedPost.size();
                break;
            case SCHEDULED_POST:
                size = scheduledPost.size();
                break;
            case SUCCESS_POST:
                size = successPost.size();
                break;
            case REMOVED_POST:
                size = removedPost.size();
                break;
            default:
                size = allPosts.size();
                break;
        }

        return size;
    }

    /**
     * Walks the chosen map's values in iteration order, so lookup is linear in the list size. For
     * example, index 2 in a map of five posts returns the third value. A negative index or one at
     * or past the size returns null.
     */
    public Post getPostForTypeAndIndex(Post.PostStatusType type, int index) {
        Collection<Post> postCollection;

        switch (type) {
            case FAILED_POST:
                postCollection = failedPost.values();
                break;
            case SCHEDULED_POST:
                postCollection = scheduledPost.values();
                break;
            case SUCCESS_POST:
                postCollection = successPost.values();
                break;
            case REMOVED_POST:
                postCollection = removedPost.values();
                break;
            default:
                postCollection = allPosts.values();
                break;
        }

        int i = 0;
        for(Post post : postCollection) {
            if(i == index) {
                return post;
            }

            i++;
        }

        return null;
    }

    /**
     * Returns 0 when the post is neither failed nor published. getView uses that 0 to hide the
     * status icon.
     */
    private int getPostResourceImageForStatus(Post post) {
        if(post.isWithError()) {
            return R.drawable.canceled_icon;
        }else if(post.isPublished()) {
            return R.drawable.check_icon;
        }

        return 0;
    }

    /**
     * Any content type other than photo, song or video, including null, gets the generic app icon.
     */
    private int getPostResourceImageForType(Post.PostContentType postContentType) {
        int postImageType;
        if(postContentType == Post.PostContentType.PHOTO){
            postImageType = R.drawable.image_attached;
        }else if(postContentType == Post.PostContentType.SONG){
            postImageType = R.drawable.song_attached;
        }else if(postContentType == Post.PostContentType.VIDEO){
            postImageType = R.drawable.video_attached;
        }else{
            postImageType = R.drawable.obvara_icon;
        }

        return postImageType;
    }

    /**
     * Each page gets a new fragment bound to one of the four adapters created in onCreate. The
     * fragments only display the adapters, which read the activity's maps.
     */
    public class PostListPagerAdapter extends FragmentPagerAdapter {

        public PostListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public PostListFragment getItem(int position) {

            // A position outside 0 to 3 leaves this null, so getCount must not exceed four.
            PostListFragment fragment = null;

            switch(position) {
                case SUCCESS_POSTS:
                    fragment = PostListFragment.newInstance(Post.PostStatusType.SUCCESS_POST.name());
                    fragment.setAdapter(successPostAdapter);
                    break;
                case SCHEDULED_POSTS:
                    fragment = PostListFragment.newInstance(Post.PostStatusType.SCHEDULED_POST.name());
                    fragment.setAdapter(scheduledPostAdapter);
                    break;
                case FAILED_POSTS:
                    fragment = PostListFragment.newInstance(Post.PostStatusType.FAILED_POST.name());
                    fragment.setAdapter(failedPostAdapter);
                    break;
                case REMOVED_POSTS:
                    fragment = PostListFragment.newInstance(Post.PostStatusType.REMOVED_POST.name());
                    fragment.setAdapter(removedPostAdapter);
                    break;
            }

            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            PostListFragment f = (PostListFragment)object;
            if (f != null) {
                f.update();
            }
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            return CANT_SLIDES_POST_LIST;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    private void showDeletePostDialog(final int position, final Post.PostStatusType postType) {
        // Resolved by position in the given type's current ordering.
        final Post post = getPostForTypeAndIndex(postType, position);
        new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle(R.string.obvara)
                .setMessage(R.string.do_you_want_to_remove_this_scheduled_post)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activityIndicator.setTemporalMessage(getResources().getString(R.string.removing_post));
                        // The post is looked up when the dialog opens, so a later reload or
                        // re-sort does not change which post is removed.
                        activityIndicator.show();
                        removeScheduledPost(post.getPostId());
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                })
                .show();
    }

    /**
     * Reads its rows live from the activity maps for a fixed status type. Its count and items
     * therefore change after each parse, and notifyDataSetChanged is needed for the list to show
     * them.
     */
    public class PostListAdapter extends BaseAdapter {
        private Context context;
        private final Post.PostStatusType type;

        public PostListAdapter(Context context, Post.PostStatusType type) {
            this.context = context;
            this.type = type;
        }

        @Override
        public int getCount() {
            return getCountOfPostForType(type);
        }

        @Override
        public Object getItem(int pos) {
            return getPostForTypeAndIndex(type, pos);
        }

        @Override
        public long getItemId(int pos) {
            // The row position doubles as the id, so ids are not stable across a reload or a
            // re-sort.
            return pos;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup parent) {
            View postCell = view;
            PostHolder postItemHolder = null;

            // A new cell stores its child views in a holder tag. Recycled cells reuse that tag, so
            // views are looked up once per cell rather than once per bind.
            if(view == null) {
                postCell = new PostItemCell(context);
                PostItemCell postCellView = (PostItemCell)postCell;

                postItemHolder = new PostHolder();
                postItemHolder.typeImage = postCellView.getTypeImage();
                postItemHolder.messageText = postCellView.getMessageText();
                postItemHolder.dateText = postCellView.getDateText();
                postItemHolder.statusImage = postCellView.getStatusImage();
                postItemHolder.removeImage = postCellView.getRemoveImage();
                postCell.setTag(postItemHolder);
            }

            Post post = getPostForTypeAndIndex(type, pos);
            postItemHolder = (PostHolder)postCell.getTag();
            int res = getPostResourceImageForType(post.getPostContentType());
            postItemHolder.typeImage.setImageResource(res);
            postItemHolder.messageText.setText(post.getMessage());

            String dateStr = post.getDateString();
            postItemHolder.dateText.setText(dateStr);

            postItemHolder.statusImage.setImageResource(getPostResourceImageForStatus(post));
            // The remove icon is shown for any scheduled post, but a click handler is attached
            // only in the scheduled list's adapter.
            postItemHolder.removeImage.setVisibility(post.isScheduled() ? View.VISIBLE : View.GONE);

            if(type == Post.PostStatusType.SCHEDULED_POST){
                // The listener captures this row's position and type, and is replaced each time a
                // recycled cell is rebound.
                postItemHolder.removeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDeletePostDialog(pos, type);
                    }
                });
            }

            // The status icon is set a second time here together with its visibility. A zero
            // resource hides the icon, so published and failed rows show one and other rows do
            // not.
            res = getPostResourceImageForStatus(post);
            if(res != 0) {
                postItemHolder.statusImage.setImageResource(res);
                postItemHolder.statusImage.setVisibility(View.VISIBLE);
            }else {
                postItemHolder.statusImage.setVisibility(View.GONE);
            }

            return postCell;
        }

        /**
         * Caches a cell's child views so rebinding a recycled row avoids repeated view lookups.
         */
        private class PostHolder {
            public ImageView typeImage;
            public TextView messageText;
            public TextView dateText;
            public ImageView statusImage;
            public ImageView removeImage;
        }
    }

    /**
     * A row view that inflates the item layout into itself and keeps references to its five child
     * views for the adapter's holder.
     */
    public class PostItemCell extends RelativeLayout {
        public ImageView typeImage;
        public TextView messageText;
        public TextView dateText;
        public ImageView statusImage;
        public ImageView removeImage;

        public ImageView getTypeImage() {
            return typeImage;
        }

        public TextView getMessageText() {
            return messageText;
        }

        public TextView getDateText() {
            return dateText;
        }

        public ImageView getStatusImage() {
            return statusImage;
        }

        public ImageView getRemoveImage(){
            return removeImage;
        }

        /**
         * The one- and two-argument constructors both delegate to the three-argument form, so
         * every path inflates the layout.
         */
        public PostItemCell(Context context) {
            this(context, null);
        }

        public PostItemCell(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public PostItemCell(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            View v = inflateView(context);
            statusImage = (ImageView)v.findViewById(R.id.postItemStatusIcon);
            removeImage = (ImageView)v.findViewById(R.id.postItemRemoveIcon);
            dateText = (TextView)v.findViewById(R.id.postItemDate);
            messageText = (TextView)v.findViewById(R.id.postItemMessage);
            typeImage = (ImageView)v.findViewById(R.id.postItemTypeIcon);
        }

        private View inflateView(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // With a root given and attachToRoot true, inflate returns this cell, so the
            // findViewById calls above search the cell's own children.
            return inflater.inflate(R.layout.post_list_item, this, true);
        }
    }

    /**
     * Opens the detail screen for the tapped row, resolving the post by the list position within
     * its status type.
     */
    public class OnPostClickListener implements AdapterView.OnItemClickListener {

        private final Post.PostStatusType postType;

        public OnPostClickListener(Post.PostStatusType postType) {
            this.postType = postType;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

            // The position must index the same ordering the adapter displayed, which holds as long
            // as the maps are not replaced between showing and tapping.
            Post post = getPostForTypeAndIndex(postType, pos);
            Intent intent = new Intent(instance, MyPostDetailActivity.class);
            intent.putExtra("POST_ID", post.getPostId());
            intent.putExtra("POST_SOCKET_URL", post.getSocketUrl());
            intent.putExtra("POST_STATUS", post.getStatus());
            intent.putExtra("POST_MESSAGE", post.getMessage());
            intent.putExtra("POST_DATE", post.getDateString());
            intent.putExtra("POST_CONTENT_TYPE", post.getPostContentType().toString());
            // The detail screen's result comes back in onActivityResult under the same request
            // code, which decides whether the list reloads on return.
            startActivityForResult(intent, 405);

            MitoAnimationHelper.slideIn(instance);

        }
    }

    /**
     * Copies the map's entries into a list, sorts them by the values' compareTo, and rebuilds a
     * new LinkedHashMap in that order. Collections.sort is stable, so equal values keep their
     * previous relative order. The input map is not changed.
     */
    public static <K, V extends Comparable<? super V>> LinkedHashMap<K, V>
    sortByDateAsc(LinkedHashMap<K, V> map) {
        List<Map.Entry<K, V>> list =
                new LinkedList<>( map.entrySet() );
        Collections.sort( list, new Comparator<Map.Entry<K, V>>()
        {
            @Override
            public int compare( Map.Entry<K, V> o1, Map.Entry<K, V> o2 )
            {
                return ( o1.getValue()).compareTo( o2.getValue() );
            }
        } );

        LinkedHashMap<K, V> result = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : list){
            result.put( entry.getKey(), entry.getValue() );
        }
        return result;
    }

    /**
     * Same as sortByDateAsc except that the comparison is reversed by swapping the arguments,
     * giving descending order while keeping ties in their previous order.
     */
    public static <K, V extends Comparable<? super V>> LinkedHashMap<K, V>
    sortByDateDesc(LinkedHashMap<K, V> map) {
        List<Map.Entry<K, V>> list =
                new LinkedList<>( map.entrySet() );
        Collections.sort( list, new Comparator<Map.Entry<K, V>>()
        {
            @Override
            public int compare( Map.Entry<K, V> o1, Map.Entry<K, V> o2 )
            {
                return ( o2.getValue()).compareTo( o1.getValue() );
            }
        } );

        LinkedHashMap<K, V> result = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : list){
            result.put( entry.getKey(), entry.getValue() );
        }
        return result;
    }
}
