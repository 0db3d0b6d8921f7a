/*
 * Drives the drawer header and its content area: it places up to three group avatars, one large in
 * a left slot and two smaller ones at the right, and switches the child fragment below between
 * history, groups list and invite-me content. Slots are identified by X coordinate, not by view,
 * so after an animated swap a different view counts as the main slot; getPlaceHolder finds
 * whichever view is at a slot's X. Each avatar view carries its group ID as its tag, which
 * switchFragments and doAnimation read back. Slot positions are set in onCreateView and avatars
 * are drawn once on the first global layout. Later redraws come from changeGroup or from a
 * "redrawDrawerAvatars" broadcast.
 */
package com.obvara.android.obvara.drawer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.obvara.android.obvara.ObvaraMainActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.dao.GroupsDAO;
import com.obvara.android.obvara.helpers.BroadcastSender;
import com.obvara.android.obvara.helpers.ObvaraRequestQueue;
import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.model.Organization;
import com.obvara.android.obvara.profile.Profile;
import com.obvara.android.obvara.ui.FAQActivity;
import com.obvara.android.obvara.ui.InviteMeFragment;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.obvara.android.obvara.ui.settings.OrganizationSettingsActivity;
import com.obvara.android.obvara.util.ImageUtils;
import com.obvara.android.obvara.util.MitoUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Main fragment for the navigation drawer. The navigation drawer is divided by
 * four parts: The current group's information, the posts list, the groups list
 * and the upgradeLayout button.
 */
public class DrawerMainFragment extends Fragment {

	/**
	 * Duration in milliseconds of the avatar swap; the delayed redraw in changeGroup waits 500 ms,
	 * which is longer than this.
	 */
	public static final int ANIMATION_TIME = 400;
	/**
	 * Margin in dp; half of it becomes the main slot's left offset, and multiples of it separate
	 * the side slots from the drawer's right edge.
	 */
	public static final int DRAWER_MARGIN = 20;
	/**
	 * Used as the last loop index in drawGroupAvatars, so indices 0 to 2 and at most three
	 * avatars, and as the number of icon widths left of the first side slot.
	 */
	public static final int AVATAR_HEADERS_ITEMS = 2;

	/**
	 * The scale ration to change to the inactive groups avatars.
	 */
	public static final float SCALE_TO_VALUE = 0.5f;		
	/**
	 * Opens the subscription purchase flow from the upgrade row, which showOrHideUpgradeButton
	 * shows only to owners of a group on a free plan.
	 */
	private View.OnClickListener toUpgradeActivity = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AuthenticationManagerFactory.getAuthenticationManager(getActivity()).startBuySubscriptionActivity(getActivity());
			MitoAnimationHelper.slideInFromBottom(getActivity());
			
		}
	};
	private View.OnClickListener toSettings = new View.OnClickListener() {

		@Override
		public void onClick(View v) { 
			Intent i = new Intent();
			i.setClass(DrawerMainFragment.this.getActivity(), OrganizationSettingsActivity.class);
			startActivity(i);	
			MitoAnimationHelper.slideInFromBottom(getActivity());
		}
	};
	private View.OnClickListener sendFeedback = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(DrawerMainFragment.this.getActivity(), FAQActivity.class);
			startActivity(intent);
			MitoAnimationHelper.slideInFromBottom(getActivity());
		}
		
	};
	
	/**
	 * Registered on the activity in onViewCreated and unregistered in onDestroy; a matching
	 * broadcast refreshes both the avatars and the profile name.
	 */
	private BroadcastReceiver updateAvatarsBr = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("redrawDrawerAvatars".equals(intent.getAction())) {
				redrawHeader();
			}
		}
	};

	/**
	 * True while the content area shows the groups list or the invite-me fragment instead of
	 * history; switchFragments flips it at the end of every call.
	 */
	boolean showingGroupsContent;
	// Views
	private NetworkImageView mainPlaceHolder;
	private NetworkImageView firstPlaceHolder;
	private NetworkImageView secondPlaceHolder;
	// Positions on X axis on the screen for placeHolders
	private int firstPlaceHolderX;
	/**
	 * These are compared with views' getX in getPlaceHolder and doAnimation, so a slot is only
	 * recognised when a view sits exactly at its margin.
	 */
	private int secondPlaceHolderX;
	private int currentPlaceHolderX;
	/**
	 * Also the square size that downloaded avatar bitmaps are scaled to in setAvatar.
	 */
	private int inactiveIconSizeWidth;  // icon size of inactive groups
	private View.OnClickListener showGroupsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switchFragments();
		}
	};
	private static final String DRAWER_HISTORY_TAG = "drawer_history_content";
	private static final String DRAWER_GROUPS_CONTENT_TAG = "drawer_groups_content";
	private static final String DRAWER_INVITE_ME_CONTENT_TAG = "drawer_invite_me_content";

	/**
	 * Only placeholders that received a group in drawGroupAvatars get this listener, so the
	 * clicked view already carries a group ID tag.
	 */
	private View.OnClickListener changeGroupListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ImageView currPlaceHolder = (ImageView) v;
			doAnimation(currPlaceHolder);
		}
	};
	private GroupsDAO groupsDAO;
	private ObvaraMainActivity listener;
	/**
	 * Makes the global layout listener draw avatars only on the first layout pass; the listener
	 * itself stays registered.
	 */
	private boolean avatarsDrawed = false;


    /**
     * Runs the delayed redraw posted by changeGroup; onDestroyView clears its pending callbacks.
     */
    private Handler viewHandler = new Handler();


	/**
	 *  On fragment attached
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host is not an ObvaraMainActivity; changeGroup uses
		// this reference for contentChanged and closeDrawer.
		this.listener = (ObvaraMainActivity)activity;
		this.groupsDAO = new GroupsDAO(this.getActivity());		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {                             
		View v = inflater.inflate(R.layout.drawer_main_fragment, container, false);

		v.findViewById(R.id.show_groups_layout).setOnClickListener(showGroupsListener);
		mainPlaceHolder = (NetworkImageView) v.findViewById(R.id.current_group_avatar);
		firstPlaceHolder = (NetworkImageView) v.findViewById(R.id.first_group_avatar);
		secondPlaceHolder = (NetworkImageView) v.findViewById(R.id.second_group_avatar);
		
		showProfileInfo(v);                
		// The content area starts on history, which matches the initial false value of
		// showingGroupsContent.
		showMainContent();
		setAvatarsPositions();
		// Drawing waits for layout because getPlaceHolder compares getX with slot margins, and
		// getX only reflects those margins once the views are positioned.
		v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if(!avatarsDrawed){
					avatarsDrawed = true;
					drawGroupAvatars();
				}
			}
			
		});
	    
	    v.findViewById(R.id.feedback_row).setOnClickListener(sendFeedback);
	    v.findViewById(R.id.settings_row).setOnClickListener(toSettings);
	    // Called directly with v because getView() is still null inside onCreateView, so
	    // showProfileInfo skipped this step above.
	    showOrHideUpgradeButton(v);
		v.findViewById(R.id.upgradeButton).setOnClickListener(toUpgradeActivity);
		
		return v;                
	}

	/**
	 * From main content it shows the groups list, or the invite-me fragment with the bottom layout
	 * hidden when there is exactly one group; zero groups also counts as not one. From either of
	 * those it goes back to history and makes all three avatars visible again.
	 */
	public void switchFragments() {
		ImageView showGroupsIcon = ((ImageView) getView().findViewById(R.id.show_groups));
		String activeGroupID = groupsDAO.getActiveGroupID();

		String currentPlaceHolderTag = (String) mainPlaceHolder.getTag();
		String firstPlaceHolderTag = (String) firstPlaceHolder.getTag();
		String secondPlaceHolderTag = (String) secondPlaceHolder.getTag();
		
		View bottomLayout = getView().findViewById(R.id.bottomLayout);
		
		if (showingGroupsContent) {
			showGroupsIcon.setImageResource(R.drawable.icon_down_menu);
			showMainContent();
			bottomLayout.setVisibility(View.VISIBLE);
			mainPlaceHolder.setVisibility(ImageView.VISIBLE);
			firstPlaceHolder.setVisibility(ImageView.VISIBLE);
			secondPlaceHolder.setVisibility(ImageView.VISIBLE);
		} else {
			showGroupsIcon.setImageResource(R.drawable.icon_up_menu);
			boolean showGroupsFragment = groupsDAO.getAllGroups().size() != 1;
			if(showGroupsFragment){
				showGroupsContent();
				bottomLayout.setVisibility(View.VISIBLE);
				// While the list is open only the avatar tagged with the active group ID stays
				// visible; a placeholder that never got a group has a null tag and is hidden.
				mainPlaceHolder.setVisibility(activeGroupID.equals(currentPlaceHolderTag) ? ImageView.VISIBLE : ImageView.GONE);
				firstPlaceHolder.setVisibility(activeGroupID.equals(firstPlaceHolderTag) ? ImageView.VISIBLE : ImageView.GONE);
				secondPlaceHolder.setVisibility(activeGroupID.equals(secondPlaceHolderTag) ? ImageView.VISIBLE : ImageView.GONE);
			} else {
				bottomLayout.setVisibility(View.GONE);
				showInviteMeContent();
			}
		}
		showingGroupsContent = !showingGroupsContent;
	}	

	/*
	 *  Access each place holder and put it at a position.
	 */
	private void setAvatarsPositions() {
		RelativeLayout.LayoutParams currentPlaceHolderParams = (RelativeLayout.LayoutParams) mainPlaceHolder.getLayoutParams();

		// Half the margin converted to pixels; at density 2.0, 20 dp is 40 px, so the main slot
		// sits at X 20.
		currentPlaceHolderX = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DRAWER_MARGIN, getResources().getDisplayMetrics())  / 2);
		currentPlaceHolderParams.leftMargin = currentPlaceHolderX;
		mainPlaceHolder.setLayoutParams(currentPlaceHolderParams);
		float width = getResources().getDimension(R.dimen.drawer_width);
		
		// Decodes the drawable only to read its pixel width.
		inactiveIconSizeWidth = BitmapFactory.decodeResource(getResources(), R.drawable.icon_personal_avatar_small).getWidth();
		
		// Both side slots are measured back from the drawer width. The first leaves room for two
		// icons and three margins, the second for one icon and two margins, so the second lies one
		// icon width plus one margin to the right of the first.
		firstPlaceHolderX = (int) (width - inactiveIconSizeWidth * AVATAR_HEADERS_ITEMS - MitoUtils.dipToPixels(getActivity(), DRAWER_MARGIN*3));
		secondPlaceHolderX = (int) (width - inactiveIconSizeWidth  - MitoUtils.dipToPixels(getActivity(), DRAWER_MARGIN*2));
		

		RelativeLayout.LayoutParams firstPlaceHolderParams = (RelativeLayout.LayoutParams) firstPlaceHolder.getLayoutParams();
		firstPlaceHolderParams.leftMargin = firstPlaceHolderX;
		firstPlaceHolder.setLayoutParams(firstPlaceHolderParams);
		
		RelativeLayout.LayoutParams secondPlaceHolderParams = (RelativeLayout.LayoutParams) secondPlaceHolder.getLayoutParams();
		secondPlaceHolderParams.leftMargin = secondPlaceHolderX;
		secondPlaceHolder.setLayoutParams(secondPlaceHolderParams);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("redrawDrawerAvatars");		
		getActivity().registerReceiver(updateAvatarsBr, intentFilter);
	}

	/*
	 * Method that loads up to 3 groups into the first three placeholders. The
	 * active group is positioned at the left margin. All the others in the right
	 * position and scaled.
	 */	
	private void drawGroupAvatars() {
		// Sorted newest change time first, so index 0 goes into whichever view is in the main
		// slot; changeGroup updates the chosen group's change time before this runs.
		List<Group> allGroups = groupsDAO.getAllGroups();
		Collections.sort(allGroups, new GroupComparator());
		View showGroupsLayout = getView().findViewById(R.id.show_groups_layout);
		ImageView showGroups = (ImageView) getView().findViewById(R.id.show_groups);
		showGroups.setVisibility(ImageView.VISIBLE);
		showGroupsLayout.setOnClickListener(showGroupsListener);
		
		// Stops early when there are fewer than three groups; placeholders not reached keep their
		// earlier image, tag and listener.
		for (int i = 0; i <= AVATAR_HEADERS_ITEMS && i < allGroups.size(); i++) {
			Group g = allGroups.get(i);
			NetworkImageView currPlaceHolder = getPlaceHolder(i);
			currPlaceHolder.setOnClickListener(changeGroupListener);
			setAvatar(g, currPlaceHolder);
				
			// If the current group is active, scale!
			ImageView currentPlacedImageView = getPlaceHolder(0);
			int currPlaceHolderID = currPlaceHolder.getId();
			int currentPlacedImageViewID = currentPlacedImageView.getId();
			
			// These checks make repeated redraws settle at the same scales. The main-slot view
			// grows from 1.0 to 1.5 only if it is still at 1.0, and a side view shrinks by 0.5
			// only if it is not at 1.0, for example a view at 1.5 that has left the main slot.
			// Both checks read the current scale, not an animation's target.
			if(currPlaceHolderID == currentPlacedImageViewID){
				 //If it's the main avatar 
				if(currentPlacedImageView.getScaleX() == 1.0f){
					currentPlacedImageView.animate().scaleYBy(SCALE_TO_VALUE).scaleXBy(SCALE_TO_VALUE);
				}
			} else {
				if (currPlaceHolder.getScaleX() != 1.0f) {
					 // If it's a side avatar
					currPlaceHolder.animate().scaleYBy(-SCALE_TO_VALUE).scaleXBy(-SCALE_TO_VALUE);
				} 
			}
		}
	}

	/**
	 * An empty URL shows a default drawable. Otherwise the URL loads through the shared
	 * ImageLoader, and the listener scales each bitmap to an inactiveIconSizeWidth square and
	 * crops it to a circle. The tag is set in both branches.
	 */
	private void setAvatar(Group g, final NetworkImageView currPlaceHolder) {
		String url = g.getProfileImageURL();
		if (TextUtils.isEmpty(url)) {  // No avatar : set default drawables
			int defIv = g.isADefaultGroup() ? R.drawable.icon_personal_avatar_small
					: R.drawable.icon_enterprise_avatar_small;
			currPlaceHolder.setImageResource(defIv);
		} else {
			// Set up default and error drawables
			ImageLoader imageLoader = ObvaraRequestQueue.getInstance(getActivity()).getImageLoader();
			final int defaultIvRes = g.isADefaultGroup() ? R.drawable.icon_personal_avatar_small
					: R.drawable.icon_enterprise_avatar_small;
			currPlaceHolder.setDefaultImageResId(defaultIvRes);
			currPlaceHolder.setErrorImageResId(defaultIvRes);

			// Set listener for transforming avatar to circular bitmap on the fly
			currPlaceHolder.setImageListener(new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap bitmap) {
					// A null bitmap falls back to the same default used while loading and on
					// error.
					if (bitmap != null) {
						Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
								inactiveIconSizeWidth, inactiveIconSizeWidth, false);
						Bitmap circle = ImageUtils.getCircleBitmap(scaled);
						currPlaceHolder.setImageBitmap(circle);
					} else {
						currPlaceHolder.setImageResource(defaultIvRes);
					}
				}
			});

			currPlaceHolder.setResetImageUrl(url, imageLoader);
		}

		currPlaceHolder.setTag(g.getGroupID());
	}

	
	/**
	 * Does an X animation for the clicked avatar: moves it to the main position
	 * and scales it up; and does the inverse for the active avatar: moves it to
	 * the clicked avatar's position and scales it down. Lastly: changes the
	 * active group.
	 * 
	 * @param newGroupAvatar
	 */
	public void doAnimation(ImageView newGroupAvatar) {
		// For a click that is not on the main slot, both animations run for ANIMATION_TIME. The
		// main view moves to the clicked X and shrinks by 0.5, and the clicked view moves to the
		// main X and grows by 0.5, so scales 1.5 and 1.0 swap. changeGroup starts straight away,
		// without waiting for the animations to end.
		if (getView() == null)
			return;

		// If the same group was clicked
		if (newGroupAvatar.getX() == currentPlaceHolderX)
			return;

		// Both X values are read before either animation changes them, so each view moves to the
		// other's starting position.
		ImageView currentAvatar = getPlaceHolder(0);
		ViewPropertyAnimator currentAvatarAnimator = currentAvatar.animate();
		currentAvatarAnimator.setDuration(ANIMATION_TIME);
		//Move to the clicked avatar's position
		currentAvatarAnimator.x(newGroupAvatar.getX()).scaleYBy(-SCALE_TO_VALUE).scaleXBy(-SCALE_TO_VALUE); //-0.5f
		ViewPropertyAnimator fromAvatar = newGroupAvatar.animate();
		fromAvatar.setDuration(ANIMATION_TIME);
		
		//Move to the current avatar's position
		fromAvatar.x(currentAvatar.getX()).scaleXBy(SCALE_TO_VALUE).scaleYBy(SCALE_TO_VALUE); //+0.5f
		
		//Get the groupID from the clicked avatar (using the tag)		
		String newGroupTag = (String) newGroupAvatar.getTag();
		
		changeGroup(groupsDAO.getGroupByID(newGroupTag));		
	}
	
	
	// Returns the place holder currently located at the given slot (0 = main)
	private NetworkImageView getPlaceHolder(int order) {
		// Any order above 1 maps to the second slot. The float comparison needs an exact match,
		// and when neither side view is at the slot's X, mainPlaceHolder is returned; this is how
		// slot 0 resolves before any swap.
		NetworkImageView placeHolder;
		int slotX = 0;
		switch (order) {
		case 0:
			slotX = currentPlaceHolderX;
			break;
		case 1:
			slotX = firstPlaceHolderX;
			break;
		default:
			slotX = secondPlaceHolderX;
		}
				
		float viewX = slotX;			
				
		if(viewX == firstPlaceHolder.getX()){
			placeHolder = firstPlaceHolder;
		} else if (viewX == secondPlaceHolder.getX()){
			placeHolder = secondPlaceHolder;
		} else {
			placeHolder = mainPlaceHolder;
		}
		
		return placeHolder;
	}

	/**
	 * On group change, delete all the drafts.
	 * @param nextGroup
	 */
	protected void changeGroup(Group nextGroup) {
		//Delete the drafts
		BroadcastSender.deletePostObject(getActivity());
		
		// nextGroup must be non-null. updateChangeTime runs before the delayed drawGroupAvatars,
		// whose sort by change time decides which group fills the main slot.
		String id = nextGroup.getGroupID();
		
		groupsDAO.updateChangeTime(id);
		groupsDAO.setActiveGroup(id);
		
		UserProfileManager.getInstance(getActivity()).createFromDatabase(nextGroup);
		// Shows the name from the profile just rebuilt from nextGroup.
		showProfileInfo(getView());

		listener.contentChanged();
		
		// The 500 ms delay is longer than ANIMATION_TIME, so the swapped views reach their new X
		// positions before drawGroupAvatars matches slots by getX; the drawer closes after the
		// redraw.
		viewHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				drawGroupAvatars();
				listener.closeDrawer();

			}
		}, 500);	

		BroadcastSender.updateScheduledCount(getActivity().getApplicationContext());
	}
	
	protected void redrawHeader() {
		// A broadcast can arrive after the view is destroyed; the redraw is skipped then.
		if (getView() != null) {
			drawGroupAvatars();
			showProfileInfo(getView());
		}
	}

	/**
	 * This will clean the first layout parent and fill it with a new fragment
	 */
	public void showMainContent() {
		// Each call creates a new child fragment and replaces whatever is in drawer_content; the
		// tag lets onDrawerOpened find the history fragment later.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		Fragment f = new DrawerHistoryContentFragment();
		ft.replace(R.id.drawer_content, f, DRAWER_HISTORY_TAG);
		ft.commit();
	}

	private void showInviteMeContent() {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		Fragment f = new InviteMeFragment();
		ft.replace(R.id.drawer_content, f, DRAWER_INVITE_ME_CONTENT_TAG);
		ft.commit();		
	}

	
	private void showGroupsContent() {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		Fragment f = new DrawerGroupsContentFragment();
		ft.replace(R.id.drawer_content, f, DRAWER_GROUPS_CONTENT_TAG);
		ft.commit();
	}

	/*
	 * Sets up the current profile name.
	 */
	private void showProfileInfo(View v) {
		// With no current profile, neither the name nor the upgrade row changes.
		Profile profile = UserProfileManager.getInstance(getActivity()).getCurrentProfile();

		if (profile != null) {
			TextView tv = (TextView) v.findViewById(R.id.current_group_name);
			tv.setText(profile.getName());

			if (getView() != null) {
				showOrHideUpgradeButton(getView());
			}
		}
	}
	
	/**
	 * Shows the upgrade row only when the user owns the group and its organization exists with a
	 * free billing plan. No profile, no organization or a paid plan hides it. profile.getGroup()
	 * must not return null.
	 */
	public void showOrHideUpgradeButton(View v){
		boolean itsOwnerOfAnOrganization = false;
		Profile profile = UserProfileManager.getInstance(getActivity()).getCurrentProfile();
		
		if (profile != null) {
			Group group = profile.getGroup();
			
			Organization organization = group.getOrganization();
			boolean groupHavePlan = organization != null;
			boolean freePlanActived = groupHavePlan && organization.getBillingPlan().isFree();
			itsOwnerOfAnOrganization = group.itsMine() && groupHavePlan && freePlanActived;
		}
		
		v.findViewById(R.id.upgradeLayout).setVisibility(itsOwnerOfAnOrganization ? View.VISIBLE : View.GONE);
		
	}

	public void onDrawerOpened(){
		// The lookup finds nothing once the groups or invite-me fragment has replaced history, so
		// nothing is forwarded then.
		DrawerHistoryContentFragment f = (DrawerHistoryContentFragment) getChildFragmentManager().findFragmentByTag(DRAWER_HISTORY_TAG);
		if(f != null){
			f.onDrawerOpened();
		}
	}

	/**
	 * Comparator for a list storing groups.
	 * Last changed group first, in descending order
	 */
	public class GroupComparator implements Comparator<Group> {

		@Override
		public int compare(Group lhs, Group rhs) {
			// Uses explicit branches instead of subtracting the two longs, so a large difference
			// cannot overflow. For example, change times 100, 300 and 200 sort as 300, 200, 100.
			long lhChangeTime = lhs.getChangeTime();
			long rhChangeTime = rhs.getChangeTime();
			return lhChangeTime == rhChangeTime ? 0 :
					lhChangeTime < rhChangeTime ? 1 : -1;
		}
	}

	/**
	 * Also true while the invite-me fragment is shown, because switchFragments flips the flag on
	 * that path too.
	 */
	public boolean isShowingGroupsContent() {
		return showingGroupsContent;
	}


	@Override
	public void onDestroyView() {
		// Drops the pending runnable from changeGroup so drawGroupAvatars cannot run against a
		// null getView().
		viewHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onViewCreated.
		getActivity().unregisterReceiver(updateAvatarsBr);
	}

}
