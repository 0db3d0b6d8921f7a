/*
 * Shows a pull-to-refresh list of posts for one post status type inside MyPostsListActivity, which
 * it casts its host to. The status type passed to newInstance picks the row click listener from
 * the host. The host supplies the list adapter through setAdapter before the view is built. A
 * swipe asks the host to reload the posts, and the host calls update() to stop the refresh
 * spinner.
 */
package com.obvara.android.obvara.ui.myposts;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.widgets.Updateable;
import com.obvara.android.mito.model.Post;

public class PostListFragment extends Fragment implements Updateable {

    /**
     * Argument key for the status type name; onCreate turns the name back into a
     * Post.PostStatusType with valueOf.
     */
    private static final String POST_TYPE = "post_type";
    private MyPostsListActivity.OnPostClickListener itemClickListener;
    private SwipeRefreshLayout refreshLayout;
    private MyPostsListActivity listener;

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The reload is done by the host activity, which is expected to call update() when it
            // finishes.
            MyPostsListActivity postsListActivity = (MyPostsListActivity) getActivity();
            postsListActivity.loadPostsList();
        }
    };

    /**
     * postStatusType has to be the name of a Post.PostStatusType constant, since onCreate passes
     * it to valueOf, which throws IllegalArgumentException on any other name.
     */
    public static PostListFragment newInstance(String postStatusType) {
        PostListFragment fragment = new PostListFragment();
        Bundle args = new Bundle();
        args.putString(POST_TYPE, postStatusType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Read once in onCreateView, so an adapter set after the view exists is not attached to the
     * list.
     */
    protected BaseAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreate, so listener is set by the time onCreate asks it for a
        // click listener.
        listener = (MyPostsListActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String postType = getArguments().getString(POST_TYPE);
        itemClickListener = listener.getPostClickListenerForType(Post.PostStatusType.valueOf(postType));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.posts_list_fragment, container, false);
        ListView listView = (ListView) view.findViewById(R.id.items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshPosts);
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.WHITE, Color.BLUE, Color.WHITE);
        refreshLayout.setOnRefreshListener(onRefreshListener);
        return view;
    }

    public void setAdapter(BaseAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public void update() {
        // refreshLayout is assigned in onCreateView, so this is meant to be called only once the
        // view exists.
        refreshLayout.setRefreshing(false);
    }

}
