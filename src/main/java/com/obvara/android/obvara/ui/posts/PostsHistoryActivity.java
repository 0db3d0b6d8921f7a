/*
 * Shows the user's post history in four swipeable pages (published, scheduled, failed, removed),
 * each linked to a tab. onResume calls loadPostsList, which restarts an HttpLoader with a request
 * bundle. onLoadFinished parses the JSON "posts" and "scheduled_posts" arrays into per-status
 * LinkedHashMaps keyed by post id, then notifies the four list adapters. The adapters read rows
 * back through getCountOfPostForType and getPostForTypeAndIndex, so those maps are the state
 * shared between the loader callbacks and the lists. Removing a scheduled post goes from a
 * confirmation dialog to a delete loader, then to a reload from page 0.
 */
package com.obvara.android.obvara.ui.posts;

import android.content.Context;
import android.content.Intent;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.MitoActionBarActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.api.RequestsHelper;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.helpers.BroadcastSender;
import com.obvara.android.obvara.http.HttpLoader;
import com.obvara.android.obvara.http.HttpResponse;
import com.obvara.android.obvara.model.Post;
import com.obvara.android.obvara.profile.Profile;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.obvara.android.obvara.ui.posts.detail.PostDetailActivity;
import com.obvara.android.obvara.util.DialogUtils;
import com.obvara.android.obvara.widgets.ObvaraTabManager;
import com.obvara.android.obvara.widgets.views.ObvaraTab;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostsHistoryActivity extends MitoActionBarActivity implements LoaderManager.LoaderCallbacks<HttpResponse> {

    /**
     * Bundle key read by onCreateLoader to decide whether the loader shows its loading indicator;
     * loadPostsList writes it into every list request.
     */
    public static final String SHOW_LOADING = "show_loading";
    /**
     * Intent extra read in onCreate to pick the starting page. When it is absent, the published
     * page (SUCCESS_POST.ordinal()) is used.
     */
    public static final String TAB_POSITION_EXTRA = "tab_position_extra";
    /**
     * Page indices: getItem builds pages in this order and createTabs adds tabs in this order, so
     * index i means the same list for the pager and the tab manager.
     */
    public static final int SUCCESS_POSTS = 0;
    public static final int SCHEDULED_POSTS = 1;
    public static final int FAILED_POSTS = 2;
    public static final int REMOVED_POSTS = 3;
    /**
     * Number of pager pages. onCreate keeps this minus one pages offscreen, so all four fragments
     * stay alive together.
     */
    private static final int CANT_SLIDES_POST_LIST = 4;
    private PostListAdapter successPostAdapter;
    private PostListAdapter failedPostAdapter;
    private PostListAdapter scheduledPostAdapter;
    private PostListAdapter removedPostAdapter;
    /**
     * History page requested last. loadPostsList sets it before the request, and onLoadFinished
     * increments it after each successful parse. After page 0 loads it reads 1, the next page to
     * ask for.
     */
    private int pageNum = 0;
    /**
     * Each tab click only moves the pager; onPageSelected then updates the tab manager, so tab
     * selection always follows the pager.
     */
    private View.OnClickListener onSuccessFullTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            viewPager.setCurrentItem(SUCCESS_POSTS);
        }
    };
    private View.OnClickListener onScheduledTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            viewPager.setCurrentItem(SCHEDULED_POSTS);
        }
    };
    private View.OnClickListener onFailedTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            viewPager.setCurrentItem(FAILED_POSTS);
        }
    };
    private View.OnClickListener onRemovedTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            viewPager.setCurrentItem(REMOVED_POSTS);
        }
    };
    private ViewPager viewPager;
    private ObvaraTabManager tabManager;
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int i) {
            tabManager.setSelectedTab(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };
    /**
     * Every parsed history post, keyed by post id. The three maps below hold subsets, and a post
     * that is neither deleted, published nor with error appears only here. A repeated id across
     * pages replaces the earlier entry.
     */
    private LinkedHashMap<String, Post> allPosts = new LinkedHashMap<String, Post>();
    private LinkedHashMap<String, Post> successPost = new LinkedHashMap<String, Post>();
    /**
     * Filled only from the "scheduled_posts" array, never from "posts", so these entries are not
     * in allPosts.
     */
    private LinkedHashMap<String, Post> scheduledPost = new LinkedHashMap<String, Post>();
    private LinkedHashMap<String, Post> failedPost = new LinkedHashMap<String, Post>();
    private LinkedHashMap<String, Post> removedPost = new LinkedHashMap<String, Post>();
    /**
     * True at creation so the first onResume loads page 0. It is cleared after that load, and
     * onActivityResult can set it again.
     */
    private boolean shouldLoadPosts = true;

    /**
     * Set to true when a history page returns an empty "posts" array. A first-page response sets
     * it back to false.
     */
    private boolean lastHistoryRequestEmpty;

    /**
     * Copies the entries into a list and sorts them by the values' own compareTo, then rebuilds a
     * new LinkedHashMap in that order. The input map is left as is, so callers must keep the
     * returned map. Collections.sort is stable, so equal values keep their previous relative
     * order.
     */
    public static <K, V extends Comparable<? super V>> LinkedHashMap<K, V> sortByDateAsc(LinkedHashMap<K, V> map) {
        List<Map.Entry<K, V>> list = new LinkedList<Map.Entry<K, V>>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<K, V>>() {
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
                return o1.getValue().compareTo(o2.getValue());
            }
        });
        LinkedHashMap<K, V> result = new LinkedHashMap<K, V>();
        for (Map.Entry<K, V> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /**
     * Same as sortByDateAsc with the compare operands swapped, which gives the reverse ordering.
     * Ties still keep their previous order.
     */
    public static <K, V extends Comparable<? super V>> LinkedHashMap<K, V> sortByDateDesc(LinkedHashMap<K, V> map) {
        List<Map.Entry<K, V>> list = new LinkedList<Map.Entry<K, V>>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<K, V>>() {
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
                return (o2.getValue()).compareTo(o1.getValue());
            }
        });
        LinkedHashMap<K, V> result = new LinkedHashMap<K, V>();
        for (Map.Entry<K, V> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tab manager must exist before createTabs registers tabs. The four adapters must
        // exist before the pager adapter is set, because getItem hands them to the fragments it
        // creates.
        setContentView(R.layout.my_posts_activity);
        tabManager = new ObvaraTabManager();
        createTabs();
        successPostAdapter = new PostListAdapter(this, Post.PostStatusType.SUCCESS_POST);
        failedPostAdapter = new PostListAdapter(this, Post.PostStatusType.FAILED_POST);
        scheduledPostAdapter = new PostListAdapter(this, Post.PostStatusType.SCHEDULED_POST);
        removedPostAdapter = new PostListAdapter(this, Post.PostStatusType.REMOVED_POST);
        viewPager = (ViewPager) findViewById(R.id.my_posts_view_pager);
        viewPager.setOffscreenPageLimit(CANT_SLIDES_POST_LIST - 1);
        viewPager.setAdapter(new PostListPagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(onPageChangeListener);
        // The position is not range-checked. The same value goes to both the pager and the tab
        // manager, so they start in agreement.
        int tab_position = getIntent().getIntExtra(TAB_POSITION_EXTRA, Post.PostStatusType.SUCCESS_POST.ordinal());
        viewPager.setCurrentItem(tab_position);
        tabManager.setSelectedTab(tab_position);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For the post detail request, a cancelled result skips the reload on the next resume. Any
        // other result makes onResume fetch page 0 again.
        if (requestCode == PostDetailActivity.NOTIFY_CHANGE_ON_POST) {
            shouldLoadPosts = (resultCode != RESULT_CANCELED);
        }
    }

    /**
     * Loads page 0 with a loading dialog only when the flag is set. The flag is cleared right
     * away, so returning from other screens does not reload unless onActivityResult asked for it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (shouldLoadPosts) {
            loadPostsList(true, 0);
            shouldLoadPosts = false;
        }
    }

    /**
     * Builds a delete request for the current user, organization and group, then runs it on its
     * own loader id. onLoadFinished reacts to that id by reloading page 0.
     */
    private void removeScheduledPost(String postId) {
        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext());
        final String userID = authenticationManager.getUserID();
        final String accessToken = authenticationManager.getAccessToken();
        Profile profile = UserProfileManager.getInstance(this).getCurrentProfile();
        String groupId = profile.getGroupID();
        String organizationId = profile.getOrganizationID();
        Bundle bundleRequest = RequestsHelper.getDeletePostRequest(accessToken, userID, organizationId, groupId, postId);
        getSupportLoaderManager().restartLoader(Loaders.REMOVE_SCHEDULED_POST.ordinal(), bundleRequest, this);
    }

    /**
     * Stores p as pageNum before requesting, because onLoadFinished compares pageNum with 0 to
     * decide whether to wipe the maps. restartLoader replaces any load running under the same id.
     */
    protected void loadPostsList(boolean showLoadingDialog, int p) {
        pageNum = p;
        Profile profile = UserProfileManager.getInstance(this).getCurrentProfile();
        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext());
        final String accessToken = authenticationManager.getAccessToken();
        final String id = authenticationManager.getUserID();
        String groupId = profile.getGroupID();
        String organizationId = profile.getOrganizationID();
        Bundle bundleRequest = RequestsHelper.getAllPostsRequest(accessToken, id, organizationId, groupId, pageNum);
        bundleRequest.putBoolean(SHOW_LOADING, showLoadingDialog);
        getSupportLoaderManager().restartLoader(Loaders.LOAD_ALL_POSTS.ordinal(), bundleRequest, this);
    }

    /**
     * The indicator flag defaults to false when the bundle lacks it. Only the delete loader gets
     * the "removing post" message.
     */
    @Override
    public Loader<HttpResponse> onCreateLoader(int id, Bundle args) {
        HttpLoader httpLoader = new HttpLoader(this, args);
        httpLoader.setLoadingEnabled(args.getBoolean(SHOW_LOADING, false));
        if (Loaders.REMOVE_SCHEDULED_POST.ordinal() == id) {
            httpLoader.setLoadingTemporalmessage(R.string.removing_post);
        }
        return httpLoader;
    }

    @Override
    public void onLoadFinished(Loader<HttpResponse> loader, HttpResponse result) {
        try {
            if (Loaders.LOAD_ALL_POSTS.ordinal() == loader.getId()) {
                if (result.getCode() == 200) {
                    // Makes the pager call getItemPosition on each page, which calls update() on
                    // that fragment.
                    viewPager.getAdapter().notifyDataSetChanged();
                    final JSONObject jsonObject = new JSONObject(result.getData());
                    // getJSONArray throws JSONException if either key is missing or not an array.
                    // The catch below then shows a generic error toast and logs it.
                    JSONArray postsJsonArray = jsonObject.getJSONArray("posts");
                    JSONArray postsScheduledJsonArray = jsonObject.getJSONArray("scheduled_posts");
                    if (pageNum == 0) {
                        allPosts.clear();
                        successPost.clear();
                        failedPost.clear();
                        removedPost.clear();
                        scheduledPost.clear();
                        lastHistoryRequestEmpty = false;
                    }
                    if (postsJsonArray.length() == 0) {
                        lastHistoryRequestEmpty = true;
                    }
                    parsePostsResponse(postsJsonArray, postsScheduledJsonArray);
                    incrementPageNum();

                }
            } else if (Loaders.REMOVE_SCHEDULED_POST.ordinal() == loader.getId()) {
                // The delete loader reloads from page 0 whatever the response code was, so the
                // lists reflect the server state afterwards.
                loadPostsList(true, 0);
            }
        } catch (JSONException exception) {
            String errorMessage = getString(R.string.generic_request_error);
            Toast.makeText(PostsHistoryActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            Log.e("OBVARA ANDROID ", errorMessage, exception);
            Crashlytics.getInstance().core.logException(exception);
        }
        // Runs on every path, including errors and non-200 responses, so each list re-reads the
        // maps.
        successPostAdapter.notifyDataSetChanged();
        failedPostAdapter.notifyDataSetChanged();
        scheduledPostAdapter.notifyDataSetChanged();
        removedPostAdapter.notifyDataSetChanged();
    }

    /**
     * Sorts history posts into removed, published or failed, checked in that order, so a deleted
     * post that is also published counts as removed. Each map is then re-sorted as a whole, so
     * entries merged from several pages end up in one order. The scheduled count on the current
     * profile's group is updated and broadcast. Any exception returns false, and the maps may then
     * hold part of the page.
     */
    private boolean parsePostsResponse(JSONArray postsJsonArray, JSONArray postsScheduledJsonArray) {
        try {

            for (int i = 0; i < postsJsonArray.length(); i++) {
                // optJSONObject gives null for entries that are not objects; those entries, and
                // those createPostFromJSON rejects, are skipped without failing the page.
                JSONObject jsonObject = postsJsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    Post post = createPostFromJSON(jsonObject);
                    if (post != null) {
                        allPosts.put(post.getPostId(), post);
                        if (post.isDeleted()) {
                            removedPost.put(post.getPostId(), post);
                        } else if (post.isPublished()) {
                            successPost.put(post.getPostId(), post);
                        } else if (post.isWithError()) {
                            failedPost.put(post.getPostId(), post);
                        }
                    }
                }
            }

            for (int i = 0; i < postsScheduledJsonArray.length(); i++) {
                JSONObject jsonObject = postsScheduledJsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    Post scheduledPost = createPostFromJSON(jsonObject);
                    if (scheduledPost != null) {
                        this.scheduledPost.put(scheduledPost.getPostId(), scheduledPost);
                    }
                }
            }

            // The sort methods return new maps, so the fields are reassigned. Published, removed
            // and failed posts use the descending order, scheduled posts the ascending one.
            successPost = sortByDateDesc(successPost);
            removedPost = sortByDateDesc(removedPost);
            failedPost = sortByDateDesc(failedPost);
            scheduledPost = sortByDateAsc(scheduledPost);

            Profile profile = UserProfileManager.getInstance(getApplicationContext()).getCurrentProfile();
            // The count covers every scheduled post loaded so far, not just this page.
            profile.getGroup().setScheduledCount(scheduledPost.size());
            BroadcastSender.updateScheduledCount(this);

            return true;
        } catch (Exception exception) {
            Log.e("OBVARA ANDROID ", "Caught Exception", exception);
            Crashlytics.getInstance().core.logException(exception);
            return false;
        }
    }

    @Override
    public void onLoaderReset(Loader<HttpResponse> loader) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MitoAnimationHelper.slideOutFromTop(this);
    }

    @Override
    public String getScreenName() {
        return "post_list";
    }

    /**
     * Looks up the four tab views, sets their selector images and click listeners, and registers
     * them in pager-page order so tab index matches page index.
     */
    private void createTabs() {

        ObvaraTab firstTab = (ObvaraTab) findViewById(R.id.success_posts_list);
        firstTab.setTabImage(R.drawable.success_post_item_selector);

        ObvaraTab secondTab = (ObvaraTab) findViewById(R.id.schedule_posts_list);
        secondTab.setTabImage(R.drawable.scheduled_post_item_selector);

        ObvaraTab thirdTab = (ObvaraTab) findViewById(R.id.failed_posts_list);
        thirdTab.setTabImage(R.drawable.failed_post_item_selector);

        ObvaraTab fourthTab = (ObvaraTab) findViewById(R.id.removed_posts_list);
        fourthTab.setTabImage(R.drawable.removed_post_item_selector);

        firstTab.setOnClickListener(onSuccessFullTabListener);
        secondTab.setOnClickListener(onScheduledTabListener);
        thirdTab.setOnClickListener(onFailedTabListener);
        fourthTab.setOnClickListener(onRemovedTabListener);

        tabManager.addTab(firstTab);
        tabManager.addTab(secondTab);
        tabManager.addTab(thirdTab);
        tabManager.addTab(fourthTab);
    }

    /**
     * post_id, networks, date, status and post_impl_url are required: a missing one throws and the
     * method returns null. The media flags use optBoolean, so they are false when absent. The
     * message comes only from the first entry of the networks array.
     */
    private Post createPostFromJSON(JSONObject jsonObject) {
        Post post = null;
        try {
            String postId = jsonObject.getString(PostI.postID);
            JSONArray postsJsonArray = jsonObject.getJSONArray(PostI.networks);
            String postDate = jsonObject.getString(PostI.date);
            boolean hasSong = jsonObject.optBoolean(PostI.hasSong);
            boolean hasPhoto = jsonObject.optBoolean(PostI.hasPhoto);
            boolean hasVideo = jsonObject.optBoolean(PostI.hasVideo);
            boolean hasYoutubeVideo = jsonObject.optBoolean(PostI.has_youtube_video);
            String status = jsonObject.getString(PostI.status);
            String postImplUrl = jsonObject.getString(PostI.postImplUrl);
            post = new Post(postId, postImplUrl);
            JSONObject netWorksJsonObject = postsJsonArray.optJSONObject(0);
            if (netWorksJsonObject != null) {
                post.setMessage(netWorksJsonObject.optString(PostI.message));
            }
            post.setNetworks(postsJsonArray);
            // The pattern ends with a numeric zone offset such as +0000. A date string that does
            // not match makes parse throw, and the post is dropped.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
            Date date = dateFormat.parse(postDate);
            post.setDate(date);
            // A post counts as video when either has_video or has_youtube_video is true.
            post.setHasVideo(hasVideo || hasYoutubeVideo);
            post.setHasPhoto(hasPhoto);
            post.setHasSong(hasSong);
            post.setStatus(status);
        } catch (Exception exception) {
            post = null;
            Log.e("OBVARA ANDROID ", "Caught Exception", exception);
            Crashlytics.getInstance().core.logException(exception);
        }

        return post;
    }

    /**
     * Backs PostListAdapter.getCount. Any type without its own case counts all history posts.
     */
    public int getCountOfPostForType(Post.PostStatusType type) {
        int count;

        switch (type) {
            case SCHEDULED_POST:
                count = scheduledPost.size();
                break;
            case FAILED_POST:
                count = failedPost.size();
                break;
            case SUCCESS_POST:
                count = successPost.size();
                break;
            case REMOVED_POST:
                count = removedPost.size();
                break;
            default:
                count = allPosts.size();
                break;
        }
        return count;
    }

    /**
     * Walks the chosen map's values in their current order until it reaches position, so each
     * lookup costs O(position). A position that is negative or past the end returns null.
     */
    public Post getPostForTypeAndIndex(Post.PostStatusType type, int position) {
        Collection<Post> collectionToIterate;

        switch (type) {
            case SCHEDULED_POST:
                collectionToIterate = scheduledPost.values();
                break;
            case SUCCESS_POST:
                collectionToIterate = successPost.values();
                break;
            case REMOVED_POST:
                collectionToIterate = removedPost.values();
                break;
            case FAILED_POST:
                collectionToIterate = failedPost.values();
                break;
            default:
                collectionToIterate = allPosts.values();
                break;
        }

        int i = 0;
        for (Post currentPost : collectionToIterate) {
            if (i == position) {
                return currentPost;
            }
            i++;
        }
        return null;
    }

    /**
     * Takes the enum name string that getItem passes to PostListFragment.newInstance. Any string
     * that matches none of the first three, including null, gets the removed-posts message.
     */
    protected String getEmptyMessageForType(String type) {
        if (Post.PostStatusType.SUCCESS_POST.name().equals(type)) {
            return getString(R.string.empty_posts);
        } else if (Post.PostStatusType.SCHEDULED_POST.name().equals(type)) {
            return getString(R.string.empty_scheduled_posts);
        } else if (Post.PostStatusType.FAILED_POST.name().equals(type)) {
            return getString(R.string.empty_failed_posts);
        } else {
            return getString(R.string.empty_removed_posts);
        }
    }

    /**
     * 0 means "no status icon"; getView hides the status view in that case. Error is checked
     * before published.
     */
    private int getPostResourceImageForStatus(Post currentPost) {
        if (currentPost.isWithError()) {
            return R.drawable.canceled_icon;
        } else if (currentPost.isPublished()) {
            return R.drawable.check_icon;
        }
        return 0;
    }

    /**
     * Picks the attachment icon from the content type. Any other value, including null, gets the
     * app icon.
     */
    private int getPostResourceImageForType(Post.PostContentType postContentType) {
        if (postContentType == Post.PostContentType.PHOTO) {
            return R.drawable.image_attached;
        } else if (postContentType == Post.PostContentType.SONG) {
            return R.drawable.song_attached;
        } else if (postContentType == Post.PostContentType.VIDEO) {
            return R.drawable.video_attached;
        }
        return R.drawable.obvara_icon;
    }

    /**
     * Resolves the post when the dialog opens. Confirming deletes it by id; cancelling does
     * nothing.
     */
    private void showDeletePostDialog(final int position, final Post.PostStatusType postType) {
        final Post post = getPostForTypeAndIndex(postType, position);
        DialogUtils.showDialogCancelDone(this,
                getString(R.string.obvara),
                getString(R.string.do_you_want_to_remove_this_scheduled_post),
                R.string.yes,
                R.string.no,
                new DialogUtils.OnDoneClickListener() {

                    @Override
                    public void onClickDoneDialog() {
                        removeScheduledPost(post.getPostId());
                    }
                }, new DialogUtils.OnCancelClickListener() {

                    @Override
                    public void onClickCancelDialog() {
                    }
                });
    }

    /**
     * Ordinals serve as loader ids (0 for listing, 1 for delete), so reordering the constants
     * changes the ids used by the three loader callbacks.
     */
    public enum Loaders {
        LOAD_ALL_POSTS,
        REMOVE_SCHEDULED_POST
    }

    /**
     * After a successful list load this is the next page to request, because onLoadFinished
     * increments it.
     */
    public int getPageNum() {
        return pageNum;
    }

    public void incrementPageNum() {
        pageNum++;
    }

    /**
     * Lets callers stop asking for more pages once a history page came back empty.
     */
    public boolean isLastHistoryRequestEmpty() {
        return lastHistoryRequestEmpty;
    }

    /**
     * JSON field names read by createPostFromJSON.
     */
    public interface PostI {
        String postID = "post_id";
        String postImplUrl = "post_impl_url";
        String networks = "networks";
        String message = "message";
        String date = "date";
        String hasSong = "has_song";
        String hasPhoto = "has_photo";
        String hasVideo = "has_video";
        String has_youtube_video = "has_youtube_video";
        String status = "status";
    }

    /**
     * Row views cached in the row's tag, so getView only looks them up once per cell.
     */
    private class PostHolder {
        public ImageView typeImage;

        public TextView messageText;

        public TextView dateText;

        public ImageView statusImage;
        public ImageView removeImage;
    }

    /**
     * List row that inflates post_list_item into itself and keeps references to its child views
     * for PostHolder.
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

        public ImageView getRemoveImage() {
            return removeImage;
        }

        public PostItemCell(Context context) {
            this(context, null);
        }

        public PostItemCell(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public PostItemCell(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            View view = inflateView(context);
            statusImage = (ImageView) view.findViewById(R.id.postItemStatusIcon);
            removeImage = (ImageView) view.findViewById(R.id.postItemRemoveIcon);
            dateText = (TextView) view.findViewById(R.id.postItemDate);
            messageText = (TextView) view.findViewById(R.id.postItemMessage);
            typeImage = (ImageView) view.findViewById(R.id.postItemTypeIcon);
        }

        private View inflateView(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // attachToRoot is true, so the returned view is this cell, and the lookups in the
            // constructor search its own children.
            return inflater.inflate(R.layout.post_list_item, this, true);
        }
    }

    /**
     * Fixed set of four list fragments, each wired to one of the activity's adapters.
     */
    public class PostListPagerAdapter extends FragmentPagerAdapter {

        public PostListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            PostListFragment postListFragment = (PostListFragment) object;
            if (postListFragment != null) {
                postListFragment.update();
            }
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return CANT_SLIDES_POST_LIST;
        }

        @Override
        public PostListFragment getItem(int position) {
            PostListFragment postListFragment = null;
            switch (position) {
                case 0:
                    postListFragment = PostListFragment.newInstance(Post.PostStatusType.SUCCESS_POST.name());
                    postListFragment.setAdapter(successPostAdapter);
                    break;
                case 1:
                    postListFragment = PostListFragment.newInstance(Post.PostStatusType.SCHEDULED_POST.name());
                    postListFragment.setAdapter(scheduledPostAdapter);
                    break;
                case 2:
                    postListFragment = PostListFragment.newInstance(Post.PostStatusType.FAILED_POST.name());
                    postListFragment.setAdapter(failedPostAdapter);
                    break;
                case 3:
                    postListFragment = PostListFragment.newInstance(Post.PostStatusType.REMOVED_POST.name());
                    postListFragment.setAdapter(removedPostAdapter);
                    break;
            }
            return postListFragment;
        }
    }

    /**
     * Stores only its type and reads the activity's maps on every call, so notifyDataSetChanged
     * after the maps change is all it needs to refresh.
     */
    public class PostListAdapter extends BaseAdapter {

        private final Post.PostStatusType type;
        private Context context;

        public PostListAdapter(Context context, Post.PostStatusType type) {
            this.context = context;
            this.type = type;
        }

        @Override
        public int getCount() {
            return getCountOfPostForType(type);
        }

        @Override
        public Object getItem(int i) {
            return getPostForTypeAndIndex(type, i);
        }

        /**
         * The id is the row position, so it changes when a reload reorders the list.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup viewGroup) {
            PostHolder postHolder;
            if (view == null) {
                view = new PostItemCell(context);
                postHolder = new PostHolder();
                PostItemCell postItemCell = (PostItemCell) view;
                postHolder.typeImage = postItemCell.getTypeImage();
                postHolder.messageText = postItemCell.getMessageText();
                postHolder.dateText = postItemCell.getDateText();
                postHolder.statusImage = postItemCell.getStatusImage();
                postHolder.removeImage = postItemCell.getRemoveImage();
                view.setTag(postHolder);
            }

            Post currentPost = getPostForTypeAndIndex(type, pos);
            postHolder = (PostHolder) view.getTag();
            postHolder.typeImage.setImageResource(getPostResourceImageForType(currentPost.getPostContentType()));
            postHolder.messageText.setText(currentPost.getMessage());
            String postDate = currentPost.getDateString();
            postHolder.dateText.setText(postDate);

            postHolder.statusImage.setImageResource(getPostResourceImageForStatus(currentPost));

            // The remove icon shows only for scheduled posts, and only the scheduled list attaches
            // the click listener that opens the delete dialog.
            postHolder.removeImage.setVisibility(currentPost.isScheduled() ? View.VISIBLE : View.GONE);
            if (type == Post.PostStatusType.SCHEDULED_POST) {
                postHolder.removeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog looks the post up by this position when it opens, so it
                        // removes the post shown in this row even if the list changes meanwhile.
                        showDeletePostDialog(pos, type);
                    }
                });
            }

            // Example: a scheduled post is neither with error nor published, so the resource is 0
            // and the status icon is hidden. A failed post gets the canceled icon made visible.
            if (getPostResourceImageForStatus(currentPost) != 0) {
                postHolder.statusImage.setImageResource(getPostResourceImageForStatus(currentPost));
                postHolder.statusImage.setVisibility(View.VISIBLE);
            } else {
                postHolder.statusImage.setVisibility(View.GONE);
            }

            return view;
        }
    }
}
