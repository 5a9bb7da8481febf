/*
 * Builds a menu screen from the fragment's arguments: a profile card or a connect prompt, an
 * optional offer view, two app cards and two image banners. On API level M and above, onCreateView
 * asks for contacts and storage permissions. The permission callback then either starts the
 * matching cursor loaders or turns the card into a denial placeholder, while onStart starts
 * loaders for any permission not still listed as denied. onLoadFinished writes contact and image
 * counts into the card views at index 0 and index 1. All clicks pass through one
 * NonMultiTappingOnClickListener into onClick, and access-token changes switch between the two
 * profile cards.
 */
package br.com.galrodex.timwidget.timmusic.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.TimMenu;
import br.com.galrodex.timwidget.timmusic.app.Actions;
import br.com.galrodex.timwidget.timmusic.app.component.activity.LoginActivity;
import br.com.galrodex.timwidget.timmusic.app.component.activity.MainActivity;
import br.com.galrodex.timwidget.timmusic.app.component.activity.OfferActivity;
import br.com.galrodex.timwidget.timmusic.facebook.AccessTokenListener;
import br.com.galrodex.timwidget.timmusic.facebook.FacebookAPI;
import br.com.galrodex.timwidget.timmusic.facebook.ProfilePicturePostAction;
import br.com.galrodex.timwidget.timmusic.facebook.User;
import br.com.galrodex.timwidget.timmusic.google.analytics.Event;
import br.com.galrodex.timwidget.timmusic.google.analytics.GAManager;
import br.com.galrodex.timwidget.timmusic.model.Advertisement;
import br.com.galrodex.timwidget.timmusic.model.App;
import br.com.galrodex.timwidget.timmusic.model.Offer;
import br.com.galrodex.timwidget.timmusic.network.HTTPRequestManager;
import br.com.galrodex.timwidget.timmusic.os.PackageSearch;
import br.com.galrodex.timwidget.timmusic.os.Version;
import br.com.galrodex.timwidget.timmusic.os.app.Contacts;
import br.com.galrodex.timwidget.timmusic.os.app.MediaGallery;
import br.com.galrodex.timwidget.timmusic.ui.AppCard;
import br.com.galrodex.timwidget.timmusic.ui.BitmapFilePostAction;
import br.com.galrodex.timwidget.timmusic.ui.event.ActionViewOnClickEvent;
import br.com.galrodex.timwidget.timmusic.ui.listener.NonMultiTappingOnClickListener;
import br.com.galrodex.timwidget.timmusic.update.LayoutDataHelper;
import br.com.galrodex.timwidget.timmusic.util.ui.ImageUtils;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.facebook.login.widget.ProfilePictureView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment serves as its own loader callbacks, click target and access-token listener, so all
 * three roles share the card lists and views held in the fields below.
 */
public class MyMenuFragment
        extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor>,
                   NonMultiTappingOnClickListener.OnClickListener,
                   AccessTokenListener.TokenListener {

    /**
     * Is {@code true} if the current device's API version is &gt;
     * {@link Build.VERSION_CODES#LOLLIPOP_MR1}, otherwise {@code false}.
     */
    private static final boolean ANDROID_M_COMPATIBLE =
            Version.isCompatibleWith(Build.VERSION_CODES.M);

    /**
     * App models for the cards, in display order, filled by displayCards. Index 0 is read as the
     * contacts card and index 1 as the gallery card when a permission is denied.
     */
    private ArrayList<App> cardsInfos;

    /**
     * Card views in the same order as cardsInfos. Contact and image counts and denial placeholders
     * are written into these by index, so they must hold the first two cards before any loader
     * reports or any permission result arrives.
     */
    private ArrayList<View> cardsViews;

    /**
     * Only one of this and loggedOutCard is made visible at a time, by showLoggedInCard or
     * showLoggedOutCard.
     */
    private View loggedInCard;

    private View loggedOutCard;

    /**
     * Keeps the internal and external image counts between the two gallery loader callbacks, so
     * that the shown total can be refreshed after either one reports.
     */
    private MediaGallery mediaGallery;

    /**
     * Permissions still denied. It is only created on the API level M path, which is also the only
     * path in onStart that reads it. Entries are removed as grants arrive, so onStart later starts
     * loaders just for granted permissions.
     */
    private ArrayList<String> nonGrantedPermissions;

    /**
     * Built with this fragment as its token listener and unregistered in onDestroy.
     */
    private final AccessTokenListener accessTokenListener = new AccessTokenListener(this);

    /**
     * A single listener is shared by the connect button, the logged-in card, the offer view and
     * both banners, so every tap ends in onClick and is dispatched there by view id.
     */
    private final NonMultiTappingOnClickListener onClickListener = new NonMultiTappingOnClickListener(this);

    /**
     * Google Analytics manager.
     */
    private GAManager gaManager;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, with
     * data passed only through arguments.
     */
    public MyMenuFragment() {
        super();
    }

    /**
     * Called when a {@code Fragment} is first attached to its {@link Context}.
     * {@code onAttach(Context)} is called before the {@code Fragment}’s {@code onCreate} method has been called.
     *
     * @param context The {@link Context} to which this Fragment is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both helpers take the application context rather than the activity, so they do not keep
        // a reference to the activity.
        this.mediaGallery = new MediaGallery(context.getApplicationContext());
        this.gaManager = GAManager.getInstance(context.getApplicationContext());
    }

    /**
     * This provides a default implementation of calling {@code onCreateView}. A view is only created if
     * the fragment is within a container. If this is the case, allocates and returns it.
     *
     * @param inflater The {@code LayoutInflater} object that can be used to inflate any views in the fragment.
     * @param container If non-null, this is the parent view that the fragment’s UI should be attached to.
     *                  The fragment should not add the view itself, but this can be used to generate the
     *                  LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state.
     *                           This is the Bundle of previously saved data.
     *
     * @return Returns the view for this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View fragmentView = inflater.inflate(R.layout.fragment_my_menu, container, false);
        this.loggedOutCard = fragmentView.findViewById(R.id.user_logged_out_card);
        this.loggedInCard = fragmentView.findViewById(R.id.user_logged_in_card);

        // The logged-out card is filled in on every creation, even when the user is logged in, so
        // it is ready if onAccessTokenChanged later shows it.
        setUserLoggedOutResources();
        ProfilePictureView profilePicture = (ProfilePictureView) fragmentView.findViewById(R.id.mymenu_facebook_profile_picture);
        Bitmap userIconBitmap = ImageUtils.toBitmap(getResources().getDrawable(R.drawable.icon_user));
        // The bundled user icon is the fallback picture shown when no profile picture is set.
        profilePicture.setDefaultProfilePicture(userIconBitmap);

        if(User.isLoggedIn()) {
            showLoggedInCard(fragmentView);
        }
        else {
            showLoggedOutCard();
        }

        LayoutDataHelper layoutDataHelper = new LayoutDataHelper(getContext().getApplicationContext());

        // getArguments must hold the OFFERS, MY_MENU, MY_MENU_CARDS and both banner keys, since
        // each one is read without a null check.
        Bundle offer = getArguments().getParcelable(MainActivity.EXTRAS.OFFERS);
        ViewGroup fragmentContainer = (ViewGroup) fragmentView.findViewById(R.id.content);

        List<Advertisement> advertisements = getArguments().getParcelableArrayList(MainActivity.EXTRAS.MY_MENU);

        Advertisement advertisement;

        // Only the first advertisement is used. An empty list means no offer view is added.
        if(advertisements.isEmpty())
            advertisement = null;
        else
            advertisement = advertisements.get(0);

        if(advertisement != null) {
            // The advertisement is paired with the offer converted from the OFFERS bundle and
            // inserted into the content container.
            displayOffer(advertisement, layoutDataHelper.toOffer(offer), fragmentContainer);
        }

        // Each entry is cast to a Bundle inside displayCards.
        Parcelable[] cards = getArguments().getParcelableArray(MainActivity.EXTRAS.MY_MENU_CARDS);
        displayCards(cards, layoutDataHelper, fragmentContainer);

        // Below API level M, permissions are granted at install time, so no request is made and
        // onStart loads data directly.
        if(ANDROID_M_COMPATIBLE) {
            requestRuntimePermissions();
        }

        displayTimBrazilBanner(layoutDataHelper, fragmentView);
        displayTimStoreBanner(layoutDataHelper, fragmentView);

        return fragmentView;
    }

    /**
     * Fills the footer of the logged-out card with an icon, a message formatted with the app name
     * and a visible connect button. The button's id, button_footer_install, is what routes its tap
     * to displayLoginScreen in onClick.
     */
    private void setUserLoggedOutResources() {
        ((ImageView)loggedOutCard.findViewById(R.id.image_footer_icon)).setImageResource(R.drawable.icon_facebook);

        TextView facebookCardMessage = (TextView) loggedOutCard.findViewById(R.id.connect_to_facebook);
        facebookCardMessage.setText(getString(R.string.connect_to_facebook, getString(R.string.app_name)));

        TextView clickToConnectText = (TextView) loggedOutCard.findViewById(R.id.text_footer_description);
        clickToConnectText.setText(R.string.click_to_connect);

        Button connectButton = (Button) loggedOutCard.findViewById(R.id.button_footer_install);
        connectButton.setText(R.string.connect);
        connectButton.setOnClickListener(this.onClickListener);
        connectButton.setVisibility(View.VISIBLE);
    }

    /**
     * The profile picture is set through a posted action, so it runs after the view is laid out.
     * The card also becomes clickable so onClick can open the user's profile, and its visibility
     * is swapped with the logged-out card at the end.
     */
    private void showLoggedInCard(View fragmentView) {
        ProfilePictureView profilePicture = (ProfilePictureView) fragmentView.findViewById(R.id.mymenu_facebook_profile_picture);
        profilePicture.post(new ProfilePicturePostAction(profilePicture));

        String userId = User.getId();

        // Without a user id there is no picture address to build, so the background image is left
        // unchanged.
        if(userId != null) {
            NetworkImageView facebookBackground = (NetworkImageView) fragmentView.findViewById(R.id.mymenu_facebook_background);
            // File.separator is "/" on Android and serves as the URL path separator. For example,
            // user id 42 gives GRAPH_URL + "/42/picture?type=large".
            String profilePictureLink = FacebookAPI.GRAPH_URL + File.separator + userId + File.separator + "picture?type=large";
            ImageLoader imageLoader = HTTPRequestManager.getInstance(getContext().getApplicationContext()).getImageLoader();
            facebookBackground.setImageUrl(profilePictureLink, imageLoader);
        }

        TextView userName = (TextView) fragmentView.findViewById(R.id.mymenu_facebook_user_name);
        userName.setText(User.getName());

        this.loggedInCard.setOnClickListener(this.onClickListener);
        this.loggedInCard.setVisibility(View.VISIBLE);
        this.loggedOutCard.setVisibility(View.GONE);
    }

    private void showLoggedOutCard() {
        this.loggedInCard.setVisibility(View.GONE);
        this.loggedOutCard.setVisibility(View.VISIBLE);
    }

    /**
     * The offer view is built with the shared click listener, so a tap on it reaches the
     * image_offer case. Its layout params are cast to LinearLayout.LayoutParams to add a top
     * margin, and the view is inserted at index 1, right after the container's first child.
     */
    private void displayOffer(Advertisement advertisement, Offer offer, ViewGroup container) {
        OfferActivity.UIHelper offerUiHelper = new OfferActivity.UIHelper();
        View offerView = offerUiHelper.getOfferView(advertisement, offer, container, this.onClickListener);
        offerUiHelper.setOfferViewDimensions(offerView, 0, 1);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) offerView.getLayoutParams();
        layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.margin_content), 0, 0);

        container.addView(offerView, 1);
    }

    /**
     * Both lists are recreated on each call, so they always match the cards of the current view. A
     * card's index in the loop is also its index in both lists.
     */
    private void displayCards(Parcelable[] cards, LayoutDataHelper layoutDataHelper, ViewGroup container) {
        cardsInfos = new ArrayList<>();
        cardsViews = new ArrayList<>();

        for(int i = 0; i < cards.length; i++) {
            AppCard appCard = null;
            Bundle card = (Bundle) cards[i];

            // Position 0 gets a white background and position 1 gets the gray color resource.
            switch(i) {
                case 0:
                    appCard = new AppCard(container, card, layoutDataHelper, Color.WHITE);
                    break;
                case 1:
                    appCard = new AppCard(container, card, layoutDataHelper,
                            getActivity().getResources().getColor(R.color.gray));
                    break;
            }

            // We need these views to retrieve the OS information later, when the user grant
            // or deny access to these informations.
            cardsViews.add(appCard.getView());

            // We need these app cards to know which cards we have when we show
            // the permission denial placeholder.
            cardsInfos.add(appCard.getCard());

            // The index i + 2 places card 0 at position 2 and card 1 at position 3, after the
            // children at positions 0 and 1.
            container.addView(appCard.getView(), i + 2);
        }
    }

    /**
     * Collects which of the two permissions are still missing. If none are missing, no permission
     * callback will come, so registration with the layout update observer for UPDATE_LAYOUT
     * happens here. Otherwise it happens in onRequestPermissionsResult after the user answers.
     */
    private void requestRuntimePermissions() {
        this.nonGrantedPermissions = new ArrayList<>();

        if(ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            this.nonGrantedPermissions.add(Manifest.permission.READ_CONTACTS);
        }

        if(ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            this.nonGrantedPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if(this.nonGrantedPermissions.isEmpty()) {
            String intentAction = getActivity().getIntent().getAction();
            if(Actions.UPDATE_LAYOUT.equals(intentAction)) {
                MainActivity.getLayoutUpdateObserver().setFragment(this);
            }
        }
        else {
            // Request code 2: cards permissions request
            requestPermissions(nonGrantedPermissions.toArray(new String[nonGrantedPermissions.size()]), TimMenu.RequestCodes.MY_MENU_PERMISSIONS);
        }
    }

    /**
     * initLoader reuses a running loader with the same id, so repeated calls from onStart and from
     * the permission callback do not start duplicates.
     */
    @RequiresPermission(allOf = {Manifest.permission.READ_CONTACTS})
    private void loadContactsData() {
        // Loader 1: contacts
        getLoaderManager().initLoader(Contacts.LOADER_ID, null, this);
    }

    @RequiresPermission(allOf = {Manifest.permission.READ_EXTERNAL_STORAGE})
    private void loadMediaGalleryData() {
        // Loader 2: internal gallery images, loader 3: external gallery images
        getLoaderManager().initLoader(MediaGallery.INTERNAL_LOADER_ID, null, this);
        // Internal and external images use separate loaders, and each result refreshes the same
        // gallery count.
        getLoaderManager().initLoader(MediaGallery.EXTERNAL_LOADER_ID, null, this);
    }

    /**
     * Only MY_MENU_PERMISSIONS is handled. Once the grants and denials are applied, the fragment
     * registers with the layout update observer when the activity was started with UPDATE_LAYOUT.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch(requestCode) {
            case TimMenu.RequestCodes.MY_MENU_PERMISSIONS:
                respondToCardsPermissionsRequest(permissions, grantResults);
                String intentAction = getActivity().getIntent().getAction();

                if(Actions.UPDATE_LAYOUT.equals(intentAction)) {
                    MainActivity.getLayoutUpdateObserver().setFragment(this);
                }
                break;
        }
    }

    /**
     * permissions and grantResults are parallel arrays. A grant removes the permission from
     * nonGrantedPermissions and starts its loader right away. A denial turns card 0 (contacts) or
     * card 1 (storage) into a placeholder. Empty arrays change nothing.
     */
    private void respondToCardsPermissionsRequest(@NonNull String[] permissions,
                                                  @NonNull int[] grantResults) {
        for(int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];

            switch(permission) {
                case Manifest.permission.READ_CONTACTS:
                    if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        this.nonGrantedPermissions.remove(Manifest.permission.READ_CONTACTS);
                        loadContactsData();
                    }
                    else {
                        // READ_CONTACTS denied.
                        displayPermissionDenialPlaceholder(this.cardsViews.get(0), this.cardsInfos.get(0));
                    }
                    break;

                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        this.nonGrantedPermissions.remove(Manifest.permission.READ_EXTERNAL_STORAGE);
                        loadMediaGalleryData();
                    }
                    else {
                        // READ_EXTERNAL_STORAGE denied.
                        displayPermissionDenialPlaceholder(this.cardsViews.get(1), this.cardsInfos.get(1));
                    }
                    break;
            }
        }
    }

    /**
     * Replaces the card's count with the app's denial text in a smaller font, upper-cases the app
     * name for the label and loads the denial icon from its file path after layout.
     */
    private void displayPermissionDenialPlaceholder(View cardView, App app) {
        ImageView cardIcon = (ImageView) cardView.findViewById(R.id.image_card_icon);
        TextView cardFeatureLabel = (TextView) cardView.findViewById(R.id.text_card_feature_label);
        TextView cardFeatureValue = (TextView) cardView.findViewById(R.id.text_card_feature_value);

        cardFeatureLabel.setText(app.getName().toUpperCase());
        cardFeatureValue.setText(app.getValueDeny());
        // The integer resource is used as a size in scaled pixels.
        cardFeatureValue.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                getResources().getInteger(R.integer.textsize_runtime_regular_smaller));
        cardIcon.post(new BitmapFilePostAction(cardIcon,
                app.getIconDeny().getPath(), false));
    }

    /**
     * The App is stored as the view's tag so onClick can read its URL and name. The image loads
     * from a file path after layout.
     */
    private void displayTimBrazilBanner(LayoutDataHelper layoutDataHelper, View fragmentView) {
        Parcelable banner = getArguments().getParcelable(MainActivity.EXTRAS.MY_MENU_BANNER_1);

        App timBrazilBannerApp = layoutDataHelper.toApp((Bundle)banner);
        ImageView timBrazilView = (ImageView)fragmentView.findViewById(R.id.image_mymenu_banner);
        timBrazilView.setContentDescription(timBrazilBannerApp.getName());
        timBrazilView.setTag(timBrazilBannerApp);
        timBrazilView.post(new BitmapFilePostAction(timBrazilView,
                timBrazilBannerApp.getImageResource().getPath(), false));
        timBrazilView.setOnClickListener(this.onClickListener);
    }

    private void displayTimStoreBanner(LayoutDataHelper layoutDataHelper, View fragmentView) {
        Parcelable timStoreBanner = getArguments().getParcelable(MainActivity.EXTRAS.MY_MENU_BANNER_2);

        App timStoreBannerApp = layoutDataHelper.toApp((Bundle)timStoreBanner);
        ImageView timStoreView = (ImageView)fragmentView.findViewById(R.id.viewgroup_mymenu_timstore_banner);
        timStoreView.setContentDescription(timStoreBannerApp.getName());
        timStoreView.setTag(timStoreBannerApp);
        timStoreView.post(new BitmapFilePostAction(timStoreView, timStoreBannerApp.getImageResource().getPath(), false));
        // Only this second banner gets a background drawable.
        timStoreView.setBackgroundResource(R.drawable.layout_banner_mymenu2);
        timStoreView.setOnClickListener(this.onClickListener);
    }

    /**
     * Registers with the layout update observer only below API level M, and only on first creation
     * with the UPDATE_LAYOUT action. On API level M and above, the permission path registers
     * instead, so each path registers once.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String intentAction = getActivity().getIntent().getAction();
        if(!ANDROID_M_COMPATIBLE && savedInstanceState == null &&
                Actions.UPDATE_LAYOUT.equals(intentAction)) {
            MainActivity.getLayoutUpdateObserver().setFragment(this);
        }
    }

    /**
     * Called when the Fragment is visible to the user.
     */
    @Override
    public void onStart() {
        // On API level M and above, nonGrantedPermissions was already built in onCreateView. Each
        // loader starts only when its permission is not listed, and loaders for later grants are
        // started by respondToCardsPermissionsRequest instead.
        super.onStart();

        if(ANDROID_M_COMPATIBLE) {
            if(this.nonGrantedPermissions.isEmpty()) {
                loadContactsData();
                loadMediaGalleryData();
            }
            else {
                if(!this.nonGrantedPermissions.contains(Manifest.permission.READ_CONTACTS)) {
                    loadContactsData();
                }
                if(!this.nonGrantedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    loadMediaGalleryData();
                }
            }
        }
        else {
            // Install-time permissions already cover both reads below API level M.
            loadContactsData();
            loadMediaGalleryData();
        }
    }

    /**
     * Reached from the connect button on the logged-out card.
     */
    private void displayLoginScreen() {
        Intent loginFromMenuIntent = new Intent(getActivity(), LoginActivity.class);
        startActivity(loginFromMenuIntent);
    }

    /**
     * Maps each loader id to its cursor query. Any other id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader;

        switch(id) {
            case Contacts.LOADER_ID:
                Contacts contacts = new Contacts(getContext().getApplicationContext());
                loader = contacts.loadAllContacts();
                break;

            case MediaGallery.INTERNAL_LOADER_ID:
                loader = this.mediaGallery.loadAllInternalImages();
                break;

            case MediaGallery.EXTERNAL_LOADER_ID:
                loader = this.mediaGallery.loadAllExternalImages();
                break;

            default:
                loader = null;
                break;
        }

        return loader;
    }

    /**
     * A null cursor is ignored. Each loader is destroyed once its count is read, so the next
     * onStart's initLoader creates a new one and queries again, refreshing the counts.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if(data == null) {
            return;
        }

        switch(loader.getId()) {
            case Contacts.LOADER_ID:
                displayNumberOfContacts(data.getCount());
                getLoaderManager().destroyLoader(Contacts.LOADER_ID);
                break;

            case MediaGallery.INTERNAL_LOADER_ID:
                // The count is stored before display, so getAllImagesCount reflects it. The shown
                // total is updated again when the other gallery loader reports.
                this.mediaGallery.setInternalImagesCount(data.getCount());
                displayNumberOfGalleryImages();
                getLoaderManager().destroyLoader(MediaGallery.INTERNAL_LOADER_ID);
                break;

            case MediaGallery.EXTERNAL_LOADER_ID:
                this.mediaGallery.setExternalImagesCount(data.getCount());
                displayNumberOfGalleryImages();
                getLoaderManager().destroyLoader(MediaGallery.EXTERNAL_LOADER_ID);
        }
    }

    /**
     * Cursors are not kept after onLoadFinished, so there is nothing to release here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @SuppressLint("SetTextI18n")
    private void displayNumberOfContacts(int numberOfContacts)
    {
        String s;
        // The plural string is used only above 1, so 0 and 1 take the singular. For example, 5
        // shows "5 " followed by contact_plural, and 1 shows "1 " followed by contact.
        if(numberOfContacts > 1)
            s = getString(R.string.contact_plural);
        else
            s = getString(R.string.contact);

        TextView featureView = (TextView) this.cardsViews.get(0).findViewById(R.id.text_card_feature_value);
        featureView.setText(numberOfContacts + " " + s);
    }

    @SuppressLint("SetTextI18n")
    private void displayNumberOfGalleryImages() {
        String s;
        // Same rule as for contacts, applied to the combined image count shown on card 1.
        if(this.mediaGallery.getAllImagesCount() > 1)
            s = getString(R.string.image_plural);
        else
            s = getString(R.string.image);

        TextView featureView = (TextView) this.cardsViews.get(1).findViewById(R.id.text_card_feature_value);
        featureView.setText(mediaGallery.getAllImagesCount() + " " + s);
    }

    /**
     * Called when a view has been clicked.
     *
     * @param view The view that was clicked.
     */
    @Override
    public void onClick(View view) {
        // One event object is created per tap and used by whichever case runs.
        ActionViewOnClickEvent actionViewOnClickEvent = new ActionViewOnClickEvent();

        switch(view.getId()) {
            case R.id.user_logged_in_card:
                String userPageUrl = User.getPageUrl();

                // The profile opens only when a page URL is known, but the analytics hit is sent
                // either way.
                if(userPageUrl != null) {
                    displayFacebookProfile(actionViewOnClickEvent, userPageUrl);
                }

                HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder(Event.BUTTON_PRESS.toString(), "banner");
                Tracker tracker = this.gaManager.getTracker();
                tracker.send(eventBuilder.build());
                break;

            case R.id.image_mymenu_banner:
                // The tag set in displayTimBrazilBanner supplies the URL to open and the name sent
                // to analytics.
                App timBrazilBannerApp = (App) view.getTag();
                actionViewOnClickEvent.performAction(timBrazilBannerApp.getUrl(), this.getActivity());
                this.gaManager.sendEvent("banner", "banner_", timBrazilBannerApp.getName());
                break;

            case R.id.viewgroup_mymenu_timstore_banner:
                // The tag set in displayTimStoreBanner supplies the URL and the analytics label.
                App timStoreBannerApp = (App) view.getTag();
                actionViewOnClickEvent.performAction(timStoreBannerApp.getUrl(), this.getActivity());
                this.gaManager.sendEvent("banner", "banner_", timStoreBannerApp.getName());
                break;

            case R.id.image_offer:
                // The tag is read as an Offer, and its getUrl_meumenu address is the one opened.
                Offer offer = (Offer) view.getTag();
                actionViewOnClickEvent.performAction(offer.getUrl_meumenu(), this.getActivity());
                this.gaManager.sendEvent("oferta", "ofertas_", offer.getTitle());
                break;

            // The connect button on the logged-out card opens the login screen and records a
            // facebook_login event.
            case R.id.button_footer_install:
                displayLoginScreen();
                eventBuilder = new HitBuilders.EventBuilder(Event.BUTTON_PRESS.toString(), "facebook_login");
                tracker = this.gaManager.getTracker();
                tracker.send(eventBuilder.build());
                break;
        }
    }

    /**
     * Uses the graph profile path plus the user id when the Facebook app is installed and enabled,
     * and the page URL otherwise. If no activity handles the chosen address, the page URL is tried
     * once more, and a second ActivityNotFoundException is not caught.
     */
    private void displayFacebookProfile(@NonNull ActionViewOnClickEvent onClickEvent, String userPageUrl) {
        String facebookPackageName = FacebookAPI.getApp().getPackageName();
        PackageSearch packageSearch = new PackageSearch(getContext().getApplicationContext().getPackageManager());

        final String userProfileAddress;
        if(packageSearch.isPackageInstalled(facebookPackageName) &&
           packageSearch.isPackageEnabled(facebookPackageName)) {
            userProfileAddress = FacebookAPI.GRAPH_PATHS.USER_PROFILE + User.getId();
        }
        else {
            userProfileAddress = userPageUrl;
        }

        try {
            onClickEvent.performAction(userProfileAddress, this.getContext());
        }
        catch(ActivityNotFoundException e) {
            onClickEvent.performAction(userPageUrl, this.getContext());
        }
    }

    /**
     * Called when the access token changes.
     *
     * @see AccessTokenListener
     */
    @Override
    public void onAccessTokenChanged() {
        // isAdded guards against token changes arriving while the fragment is not attached. The
        // logged-in card is rebuilt only when it is not already visible, so repeated changes do
        // not reload the pictures.
        if(isAdded()) {
            if(User.isLoggedIn()) {
                if(this.loggedInCard.getVisibility() != View.VISIBLE) {
                    showLoggedInCard(getView());
                }
            }
            else {
                showLoggedOutCard();
            }
        }
    }

    /**
     * Called when Fragment is no longer in use.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops token callbacks once the fragment is destroyed.
        this.accessTokenListener.unregister();
    }
}
