/*
 * Google+ post editor built on the shared custom post screen, adding a location map, a circles
 * picker and a friends mention picker as child fragments found by tag. Footer buttons go through
 * onClick, which shows or hides these children, and onShow reacts when one appears. Focusing the
 * text field hides the map and circles panels and copies any circle choice into the post's
 * customizations. A text watcher added in onResume and removed in onPause re-runs the friends
 * query after each edit while that picker is visible. As FriendsListener it stores picked mentions
 * on the post object and hides the picker on dismiss.
 */
package com.obvara.android.mito.plugins.impl.googleplus.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.model.Circle;
import com.obvara.android.mito.plugins.impl.googleplus.GooglePlusPlugin;
import com.obvara.android.mito.plugins.impl.googleplus.GooglePlusPostCustomizations;
import com.obvara.android.mito.plugins.ui.custompost.CustomPostFooterFragment;
import com.obvara.android.mito.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.mito.plugins.ui.custompost.MitoChildFragment;
import com.obvara.android.mito.plugins.ui.custompost.ShareYourLocationFragment;
import com.obvara.android.mito.post.MitoNetworkPostCustomizations;
import com.obvara.android.mito.post.MitoPostObject;
import com.obvara.android.mito.settings.googleplus.GooglePlusCirclesFragment;
import com.obvara.android.mito.util.ViewUtils;
import com.obvara.android.mito.widgets.MapSupporter;
import com.obvara.android.mito.widgets.OnShowCallBack;
import com.obvara.mito.R;

import java.util.List;

public class GooglePlusPostFragment extends CustomPostFragment implements MapSupporter, OnShowCallBack, FriendsListener {
  /**
   * Handlers find the current child instances by these tags, so each tag must match the one used
   * when the child was added.
   */
  private static final String FRIENDS_FRAGMENT = "friends_fragment";
  private static final String CIRCLES_FRAGMENT = "circles_fragment";
  private static final String MAP_GOOGLEPLUS_FRAGMENT = "map_googleplus_fragment";

  @Override
  public String getScreenName() {
    return "googleplus_custom_post";
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Focusing the text field closes the map and circles panels in one animated transaction,
    // saving the circles picker's selection first.
    postEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasfocus) {
        if (hasfocus) {
          FragmentManager fragmentManager = getChildFragmentManager();
          Fragment fragment = fragmentManager.findFragmentByTag(MAP_GOOGLEPLUS_FRAGMENT);
          GooglePlusCirclesFragment circlesFragment = (GooglePlusCirclesFragment) fragmentManager
              .findFragmentByTag(CIRCLES_FRAGMENT);
          // Only acts when one of the two panels is showing, and the footer must have a view
          // before the transaction is built.
          if (fragment != null && fragment.isVisible() || circlesFragment != null && circlesFragment.isVisible()) {
            CustomPostFooterFragment footer = (CustomPostFooterFragment) getChildFragmentManager().findFragmentById(
                R.id.customFooter);

            if (footer != null && footer.getView() != null) {
              FragmentTransaction ft = fragmentManager.beginTransaction();
              ft.setCustomAnimations(R.anim.start, R.anim.end, R.anim.start, R.anim.end);
              if (fragment != null && fragment.isVisible()) {
                ft.hide(fragment);
              }
              if (circlesFragment != null && circlesFragment.isVisible()) {
                ft.hide(circlesFragment);

                // The picker's circles are copied to the post before it hides, so the choice made
                // there is kept.
                if (circlesFragment.getCircles() != null) {
                  GooglePlusPostCustomizations customObject = (GooglePlusPostCustomizations) getCustomPostObject();
                  customObject.setCircles(circlesFragment.getCircles());
                }
              }

              ft.commit();
              // Runs the committed hide at once instead of leaving it queued.
              fragmentManager.executePendingTransactions();
            }
          }
          updateButtonsStatus(getView());
        }
      }
    });
    // The shared length view counts against a limit of 140 characters.
    obvaraTextLenghtView.setMaxText(140);
  }

  /**
   * Marks the circles button selected when the post's selected circles differ from the plugin's
   * selection; with no circles on the post the button is left as it was.
   */
  private void updateButtonsStatus(View view) {
    //Update circles button status
    View buttonCircles = view.findViewById(R.id.buttonCircles);
    GooglePlusPostCustomizations customObject = (GooglePlusPostCustomizations) getCustomPostObject();
    if (customObject != null && !customObject.getCircles().isEmpty()) {
      GooglePlusPlugin plugin = (GooglePlusPlugin) getMitoPlugin();
      List<Circle> customCircles = customObject.getSelectedCircles();
      List<Circle> pluginselectedCircles = plugin.getSelectedCircles();
      buttonCircles.setSelected(!customCircles.equals(pluginselectedCircles));
    }
  }

  /**
   * Shows the post's share-location flag on the location button; onPause writes the button state
   * back into that flag.
   */
  private void updateLocationIcon(View view) {
    View locationButton = view.findViewById(R.id.buttonLocation);
    locationButton.setSelected(((GooglePlusPostCustomizations) getCustomPostObject()).isShareLocation());
  }

  @Override
  public Class<? extends CustomPostFooterFragment> getCustomFooterClass() {
    return GooglePlusFooterFragment.class;
  }

  @Override
  public void onShow() {
    super.onShow();
    // Button states are refreshed from the post object each time this screen is shown.
    updateLocationIcon(getView());
    updateButtonsStatus(getView());
    updateLocationIcon(getView());
  }

  /**
   * Re-runs the friends query after each edit, but only while the friends picker is visible, so
   * typing filters the list live.
   */
  private TextWatcher friendsTextWatcher = new TextWatcher() {

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void afterTextChanged(Editable arg0) {
      GooglePlusFriendsFragment fragment = (GooglePlusFriendsFragment) getChildFragmentManager().findFragmentByTag(
          FRIENDS_FRAGMENT);
      if (fragment != null && fragment.isVisible()) {
        fragment.query();
      }
    }
  };

  @Override
  public void onResume() {
    super.onResume();
    // Removing before adding keeps the watcher from being registered twice if onResume runs again
    // without onPause.
    postEditText.removeTextChangedListener(friendsTextWatcher);
    postEditText.addTextChangedListener(friendsTextWatcher);
  }

  @Override
  public void onPause() {
    super.onPause();

    // While paused, edits no longer trigger queries, and the location button's state is saved into
    // the post customizations.
    postEditText.removeTextChangedListener(friendsTextWatcher);

    if (getView() != null) {
      View locationButton = getView().findViewById(R.id.buttonLocation);

      MitoNetworkPostCustomizations customObject = getCustomPostObject();
      if (customObject != null) {
        ((GooglePlusPostCustomizations) customObject).setShareLocation(locationButton.isSelected());
      }
    }
  }

  @Override
  public void onClick(View v) {
    int viewId = v.getId();
    if (viewId == R.id.buttonLocation) {
      CustomPostFooterFragment footer = (CustomPostFooterFragment) getChildFragmentManager().findFragmentById(
          R.id.customFooter);

      // showSliderFragment is called for the map when it does not exist yet, or when its
      // visibility disagrees with the button's selected state; if they already agree, nothing
      // happens.
      if (footer.getView() != null) {
        View button = footer.getView().findViewById(R.id.buttonLocation);
        Fragment mapFragment = getChildFragmentManager().findFragmentByTag(MAP_GOOGLEPLUS_FRAGMENT);
        if (mapFragment == null) {
          showSliderFragment(ShareYourLocationFragment.class, MAP_GOOGLEPLUS_FRAGMENT, this);
        } else if (button.isSelected() && !mapFragment.isVisible()) {
          showSliderFragment(ShareYourLocationFragment.class, MAP_GOOGLEPLUS_FRAGMENT, this);
        } else if (!button.isSelected() && mapFragment.isVisible()) {
          showSliderFragment(ShareYourLocationFragment.class, MAP_GOOGLEPLUS_FRAGMENT, this);
        }
      }
    } else if (viewId == R.id.buttonCircles) {
      GooglePlusCirclesFragment circlesFragment = (GooglePlusCirclesFragment) getChildFragmentManager()
          .findFragmentByTag(CIRCLES_FRAGMENT);
      // The circles picker is created on the first click and added under its tag.
      if (circlesFragment == null) {
        circlesFragment = GooglePlusCirclesFragment.newInstance(true, false,
            getString(R.string.circles_for_this_post));
        addSelectionFragment(circlesFragment, CIRCLES_FRAGMENT);
      }

      GooglePlusPostCustomizations customObject = (GooglePlusPostCustomizations) getCustomPostObject();
      // If the picker is showing and the post has no circles of its own, the picker's choice is
      // copied to the post only when it differs from the plugin's selection.
      if (circlesFragment.isVisible() && customObject.getCircles().isEmpty()) {
        GooglePlusPlugin plugin = (GooglePlusPlugin) getMitoPlugin();
        List<Circle> customCircles = circlesFragment.getCircles();
        List<Circle> pluginselectedCircles = plugin.getSelectedCircles();
        if (!customCircles.equals(pluginselectedCircles))
          customObject.setCircles(customCircles);
      }

      handleFragmentsSlides(this, circlesFragment, CIRCLES_FRAGMENT);
    } else if (viewId == R.id.buttonFriends) {
      // The button's selected state picks the direction: selected opens the picker in the
      // container and starts a query at the cursor, otherwise the picker closes and the counter
      // shows again. startQuery needs the fragment under FRIENDS_FRAGMENT to exist once
      // showSliderFragment returns.
      if (v.isSelected()) {
        hideCountViewRunnable.run();
        getView().findViewById(R.id.container).setVisibility(View.VISIBLE);
        showSliderFragment(GooglePlusFriendsFragment.class, FRIENDS_FRAGMENT, this, R.id.container);
        startQuery();
      } else {
        dismissFriends();
        showCountViewRunnable.run();
      }
    } else {
      super.onClick(v);
    }
  }

  /**
   * Hides the friends picker's progress bar, and does nothing if the picker was never created.
   */
  public void dismissProgress() {
    GooglePlusFriendsFragment fragment = (GooglePlusFriendsFragment) getChildFragmentManager().findFragmentByTag(
        FRIENDS_FRAGMENT);
    if (fragment != null) {
      fragment.dismissProgress();
    }
  }

  @Override
  public void onTurnOffLocation() {
    // Calls the map slider toggle and deselects the location button, so the next onPause saves
    // location sharing as off.
    showSliderFragment(ShareYourLocationFragment.class, MAP_GOOGLEPLUS_FRAGMENT, this);
    if (getView() != null) {
      getView().findViewById(R.id.buttonLocation).setSelected(false);
    }

  }

  @Override
  public void onShow(MitoChildFragment childFragment) {
    // The friends and hashtag pickers need typing, so the field keeps focus and the keyboard; any
    // other child hides the keyboard and shows the counter again.
    if (childFragment.getButtonID() == R.id.buttonFriends || childFragment.getButtonID() == R.id.buttonShowHashTags) {
      postEditText.requestFocus();
      ViewUtils.showKeyboard(getActivity(), postEditText);
    } else {
      showCountViewRunnable.run();
      postEditText.clearFocus();
      ViewUtils.hideKeyboard(getActivity(), postEditText);
    }
    if (childFragment.getButtonID() == R.id.buttonCircles) {
      GooglePlusCirclesFragment CircleFragment = (GooglePlusCirclesFragment) childFragment;
      GooglePlusPostCustomizations customObject = (GooglePlusPostCustomizations) MitoPostObject.getInstance(
          getActivity().getApplicationContext()).getCustomPostForNetwork(getMitoPlugin().kind(), getMitoPlugin());
      List<Circle> circles = customObject.getCircles();
      // A post with no circles yet gets a new Circle built from each of the plugin's circles
      // before they are loaded into the picker.
      if (circles.isEmpty()) {
        GooglePlusPlugin googleplusPlugin = (GooglePlusPlugin) MitoEngine.getInstance(getActivity()).getPluginByKind(
            "googleplus");
        for (Circle circle : googleplusPlugin.getCirclesList()) {
          Circle circ = new Circle(circle);
          circles.add(circ);
        }
      }
      CircleFragment.loadCircles(circles);
    } 
  }

  @Override
  public void onDismiss() {
    if (getView() != null) {
      getView().findViewById(R.id.buttonFriends).setSelected(false);
    }
    dismissFriends();
  }

  /**
   * The friends fragment must already be added under its tag; it gets the post field and this
   * fragment as its listener.
   */
  public void startQuery() {
    GooglePlusFriendsFragment fragment = (GooglePlusFriendsFragment) getChildFragmentManager().findFragmentByTag(
        FRIENDS_FRAGMENT);
    fragment.onStartQuery(postEditText, this);
  }

  /**
   * Forwards a re-query to the friends picker if it exists; any exception is only reported to
   * Crashlytics.
   */
  public void query() {
    try {
      GooglePlusFriendsFragment fragment = (GooglePlusFriendsFragment) getChildFragmentManager().findFragmentByTag(
          FRIENDS_FRAGMENT);
      if (fragment != null) {
        fragment.query();
      }
    } catch (Exception e) {
      Crashlytics.logException(e);
    }

  }

  /**
   * Hides both the container and the picker; getView must be non-null here.
   */
  private void dismissFriends() {
    getView().findViewById(R.id.container).setVisibility(View.GONE);
    hideFragmentByTag(FRIENDS_FRAGMENT);
  }

  @Override
  public void addItem(String itemName, String id) {
    // Stores a picked mention on the post's customizations by ID and display name.
    GooglePlusPostCustomizations customObject = (GooglePlusPostCustomizations) getCustomPostObject();
    customObject.addMention(id, itemName);
  }

  @Override
  public void handleBackPressed() {
    // After the base handling, Back also closes a visible friends picker through onDismiss, which
    // deselects its button.
    super.handleBackPressed();

    GooglePlusFriendsFragment friendsFragment = (GooglePlusFriendsFragment) getChildFragmentManager()
        .findFragmentByTag(FRIENDS_FRAGMENT);
    if (friendsFragment != null && friendsFragment.isVisible()) {
      onDismiss();
    }
  }
}
