/*
 * Shows the posts of one post status type in a swipe-refreshable list whose adapter is supplied
 * from outside, and relies on the hosting PostsHistoryActivity for data, paging state and loading.
 * Scrolling to the end of a completely filled page asks the activity for the next page, and
 * pulling down asks it to reload from page 0. update() stops the refresh spinner. Tapping a row
 * opens PostDetailActivity for that post. setAdapter has to be called before the view is created,
 * because onCreateView hands the adapter to the list at that point.
 */
package com.obvara.android.obvara.ui.posts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.model.Post;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.obvara.android.obvara.ui.posts.detail.PostDetailActivity;
import com.obvara.android.obvara.widgets.Updateable;

/**
 * Fragment containing list of posts as its content.
 * Implements "paged" loading of messages in the history. It will load the list of posts for the defined
 * type in packs of 20 items.
 */
public class PostListFragment extends ListFragment implements Updateable {

    //number of posts to load per pack of items
    private static final int RESULTS_BY_PAGE = 20;
    //field for post type ( sent, scheduled, etc.)
    private static final String POST_TYPE = "post_type";

    /**
     * Set only through setAdapter; if that has not happened before onCreateView, the list gets a
     * null adapter.
     */
    protected BaseAdapter adapter;
    private PostsHistoryActivity listener;
    /**
     * Keeps bursts of onScroll callbacks from firing several page loads at once; it is cleared by
     * a one-second timer, not when the load finishes.
     */
    private boolean loading = false;

    private SwipeRefreshLayout refreshLayout;

    //Creates a new instance of the fragment
    public static PostListFragment newInstance(String postType) {
        // Keeping the type in the arguments Bundle lets it survive when the system recreates the
        // fragment.
        PostListFragment fragment = new PostListFragment();
        Bundle args = new Bundle();
        args.putString(POST_TYPE, postType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that is not a PostsHistoryActivity makes this cast throw ClassCastException.
        listener = (PostsHistoryActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.posts_list_fragment, container, false);
        setListAdapter(adapter);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshPosts);
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.WHITE, Color.BLUE, Color.WHITE);
        refreshLayout.setOnRefreshListener(onRefreshListener);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The stored string must be the name of a Post.PostStatusType constant, since
        // onListItemClick passes it to valueOf.
        String postType = getArguments().getString(POST_TYPE);
        String emptyMessageForType = ((PostsHistoryActivity) getActivity()).getEmptyMessageForType(postType);
        ListView listView = getListView();
        // The list shows this view instead of rows whenever the adapter reports no items.
        listView.setEmptyView(view.findViewById(android.R.id.empty));
        TextView emptyView = (TextView) view.findViewById(android.R.id.empty);
        emptyView.setText(emptyMessageForType);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True once the last visible row is the last item; for example, rows 30 to 39
                // visible out of 40 gives 30 + 10 == 40.
                boolean endOfList = (firstVisibleItem + visibleItemCount == totalItemCount);
                // With page number 2, a full page means exactly 40 items; 35 items means the last
                // page came back short, so nothing more is requested. Zero items and a pending
                // request are both excluded.
                boolean fullPageLoaded = totalItemCount == listener.getPageNum() * RESULTS_BY_PAGE
                        && !listener.isLastHistoryRequestEmpty() && totalItemCount != 0
                        && !loading;
                if (endOfList && fullPageLoaded) {
                    loading = true;
                    listener.loadPostsList(true, listener.getPageNum());
                    // The Handler is created on the UI thread, so the reset below also runs there,
                    // 1000 ms later.
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loading = false;
                        }
                    }, 1000);

                }
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        String postType = getArguments().getString(POST_TYPE);
        // The row position is used directly as the index into the activity's posts for this type;
        // valueOf throws IllegalArgumentException for an unknown type name.
        Post post = ((PostsHistoryActivity) getActivity()).getPostForTypeAndIndex(Post.PostStatusType.valueOf(postType), position);
        Intent intent = new Intent(getActivity(), PostDetailActivity.class);
        intent.putExtra("POST_ID", post.getPostId());
        intent.putExtra("default_message", post.getMessage());
        intent.putExtra("POST_STATUS", post.getStatus());
        intent.putExtra("POST_DATE", post.getDateString());
        intent.putExtra("POST_CONTENT_TYPE", post.getPostContentType().toString());
        intent.putExtra("post_impl_url", post.getImplUrl());
        // Started from the activity, so the result is returned to the activity's
        // onActivityResult, not to this fragment.
        getActivity().startActivityForResult(intent, PostDetailActivity.NOTIFY_CHANGE_ON_POST);
        // Runs right after the start request so the detail screen slides in.
        MitoAnimationHelper.slideIn(getActivity());
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Passing false with page 0 reloads from the first page instead of appending.
            listener.loadPostsList(false, 0);
        }
    };

    @Override
    public void update() {
        // refreshLayout is assigned in onCreateView, so calling this before the view exists throws
        // NullPointerException.
        refreshLayout.setRefreshing(false);
    }
}
