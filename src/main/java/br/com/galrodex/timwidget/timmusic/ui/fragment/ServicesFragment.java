/*
 * Builds a services screen from the fragment's arguments and loads a news feed into it. The
 * advertisements are sorted. Those whose view contains the carousel marker go into a banner pager
 * with page indicators, and the rest go into a grid together with the app bundles. At the same
 * time a news feed request is sent through NewsFeedAPI, with this fragment as the callback; the
 * update button's listener is removed while a request runs and set again in either callback.
 * Clicks from the grid, the update button and the article rows all pass through one listener into
 * onClick, which chooses the action by view id.
 */
package br.com.galrodex.timwidget.timmusic.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.adapter.AdvertisementPagerAdapter;
import br.com.galrodex.timwidget.timmusic.adapter.AppGridAdapter;
import br.com.galrodex.timwidget.timmusic.adserver.MobAdServer;
import br.com.galrodex.timwidget.timmusic.app.Actions;
import br.com.galrodex.timwidget.timmusic.app.asset.SourcesAsset;
import br.com.galrodex.timwidget.timmusic.app.component.activity.MainActivity;
import br.com.galrodex.timwidget.timmusic.google.analytics.GAManager;
import br.com.galrodex.timwidget.timmusic.model.Advertisement;
import br.com.galrodex.timwidget.timmusic.model.App;
import br.com.galrodex.timwidget.timmusic.model.Article;
import br.com.galrodex.timwidget.timmusic.model.NewsGender;
import br.com.galrodex.timwidget.timmusic.newsfeed.NewsFeedAPI;
import br.com.galrodex.timwidget.timmusic.task.BitmapWorkerTask;
import br.com.galrodex.timwidget.timmusic.ui.AppHub;
import br.com.galrodex.timwidget.timmusic.ui.PageIndicator;
import br.com.galrodex.timwidget.timmusic.ui.PagerManager;
import br.com.galrodex.timwidget.timmusic.ui.event.AdOnClickEvent;
import br.com.galrodex.timwidget.timmusic.ui.listener.NonMultiTappingOnClickListener;
import br.com.galrodex.timwidget.timmusic.update.LayoutDataHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ServicesFragment extends Fragment implements NonMultiTappingOnClickListener.OnClickListener,
        ViewPager.OnPageChangeListener, NewsFeedAPI.FeedCallback {

    /**
     * Handles taps on grid items whose object is an Advertisement.
     */
    private final AdOnClickEvent adOnClickEvent = new AdOnClickEvent();

    /**
     * One shared listener, given to the grid adapter, the update button and each article row; it
     * forwards clicks to this fragment's onClick.
     */
    private final NonMultiTappingOnClickListener onClickListener =
            new NonMultiTappingOnClickListener(this);

    private View progressBar;

    private TextView errorMessage;

    private View updateButton;

    private GAManager gaManager;

    /**
     * Created only when there are carousel ads, so onStart and onStop check it for null before
     * touching auto-swipe.
     */
    private PagerManager pagerManager;

    /**
     * Set together with pagerManager; it is only used from onPageSelected, which is only
     * registered when the pager exists.
     */
    private PageIndicator pageIndicator;

    private LayoutDataHelper layoutDataHelper;

    private AppHub appHub;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The helpers are built on attach, because onViewCreated already needs layoutDataHelper to
        // convert the bundles into apps.
        gaManager = GAManager.getInstance(context.getApplicationContext());
        layoutDataHelper = new LayoutDataHelper(context.getApplicationContext());
        appHub = new AppHub(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is passed only for layout parameters; the fragment manager attaches the
        // view itself.
        return inflater.inflate(R.layout.fragment_services, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.services_banner_pager);
        // The pager starts hidden and only displayBannerPager makes it visible, so with no
        // carousel ads it stays gone.
        viewPager.setVisibility(View.GONE);

        progressBar = view.findViewById(R.id.services_feed_loading);
        errorMessage = (TextView) view.findViewById(R.id.feed_error_message);
        // The error text is prepared here but stays hidden until onArticlesError shows it.
        errorMessage.setText(getString(R.string.error_downloading, "as notícias"));

        // A copy, so the carousel ads removed below stay in the arguments for a recreated view.
        ArrayList<Advertisement> advertisements = new ArrayList<>(getArguments().<Advertisement>getParcelableArrayList(MainActivity.EXTRAS.SERVICES));
        // Sorting first keeps both the carousel and the grid in the Advertisement natural order,
        // because the split below does not reorder items.
        Collections.sort(advertisements);

        // Extrai os banners da lista de 'advertisements' , permitindo que apenas os apps que ficarão
        // dentro do grid sejam exibidos.

        ArrayList<Advertisement> pagerAds = new ArrayList<>();
        // Removing through the iterator avoids a ConcurrentModificationException. Example: sorted
        // [A carousel, B, C carousel] gives pagerAds [A, C] and leaves [B] for the grid.
        for (Iterator<Advertisement> iterator = advertisements.iterator(); iterator.hasNext(); ) {
            Advertisement advertisement = iterator.next();
            if (advertisement.getView().contains(SourcesAsset.CAROUSEL_COMPONENT)) {
                pagerAds.add(advertisement);
                iterator.remove();
            }
        }

        if (!pagerAds.isEmpty()) displayBannerPager(pagerAds, view);

        // The grid is always built, even when every advertisement went to the carousel, because it
        // also holds the apps.
        displayGrid(advertisements, view);

        updateButton = view.findViewById(R.id.update_news);
        updateButton.setOnClickListener(onClickListener);

        // The spinner stays visible until displayNewsFeed or onArticlesError hides it.
        progressBar.setVisibility(View.VISIBLE);
        downloadNewsFeed();

        String intentAction = getActivity().getIntent().getAction();
        // The fragment registers with the layout update observer only on a fresh creation, not on
        // a restore, and only when the activity was started with the update-layout action. This
        // means a recreated view does not register again.
        if (savedInstanceState == null && intentAction != null && intentAction.equals(Actions.UPDATE_LAYOUT)) {
            MainActivity.getLayoutUpdateObserver().setFragment(this);
        }
    }

    /**
     * Inicia o carrossel de imagens.
     * @param pagerAds Lista de 'advertisements' que possuem a tag 'carrossel' no valor de seu atributo 'view'.
     */
    @SuppressWarnings("unchecked")
    private void displayBannerPager(ArrayList<Advertisement> pagerAds, View fragmentView) {
        // Each element is read as a Bundle and turned into an App, in the same order as the array.
        Parcelable[] banners = getArguments().getParcelableArray(MainActivity.EXTRAS.SERVICES_BANNERS);

        // Converte um array de Parcelable em uma lista de App
        ArrayList<App> bannerApps = new ArrayList<>();
        for (Parcelable bannerParcelable : banners) {
            bannerApps.add(layoutDataHelper.toApp((Bundle) bannerParcelable));
        }

        AdvertisementPagerAdapter pagerAdapter = new AdvertisementPagerAdapter(pagerAds, bannerApps);

        ViewGroup indicators = (ViewGroup) fragmentView.findViewById(R.id.viewgroup_services_indicators);
        pageIndicator = new PageIndicator(indicators);
        // The dot count matches the adapter's page count, so each page has one indicator.
        pageIndicator.inflateViews(R.layout.indicator, pagerAdapter.getCount(), true);

        ViewPager viewPager = (ViewPager) fragmentView.findViewById(R.id.services_banner_pager);
        viewPager.setVisibility(View.VISIBLE);

        pagerManager = new PagerManager(viewPager, pagerAdapter);
        // This fragment receives page changes so it can move the indicator and report ad views.
        pagerManager.addOnPageChangeListeners(this);
    }

    /**
     * @param advertisements Lista de 'advertisements' sem a tag 'carrossel' no valor do atributo 'view'.
     */
    @SuppressWarnings("unchecked")
    private void displayGrid(ArrayList<Advertisement> advertisements, View fragmentView) {
        // The app list is stored as a Serializable ArrayList of Bundles, which is why the cast is
        // unchecked.
        ArrayList<Bundle> appsList = (ArrayList<Bundle>) getArguments().getSerializable(MainActivity.EXTRAS.SERVICES_APPS);

        ArrayList<App> apps = new ArrayList<>();
        for (int i = 0; i < appsList.size(); i++) {
            App app = layoutDataHelper.toApp(appsList.get(i));
            apps.add(app);
        }

        // Advertisements come first, then apps, in one mixed list; onClick tells them apart with
        // instanceof on the holder's object.
        ArrayList<Object> items = new ArrayList<>();
        items.addAll(advertisements);
        items.addAll(apps);

        AppGridAdapter gridAdapter = new AppGridAdapter(items);
        gridAdapter.setItemOnClickListener(onClickListener); // fornece acesso aos itens do grid

        GridView servicesGrid = (GridView) fragmentView.findViewById(R.id.services_grid);
        servicesGrid.setAdapter(gridAdapter);
    }

    private void downloadNewsFeed() {
        // The listener is removed so a second tap cannot start another request while one is
        // running; both feed callbacks set it again.
        updateButton.setOnClickListener(null);
        NewsFeedAPI newsFeedAPI = new NewsFeedAPI(this, getContext().getApplicationContext());
        newsFeedAPI.requestArticles();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (pagerManager != null) {
            // Auto-swipe starts on every onStart, because onStop turns it off.
            pagerManager.enableAutoSwipe(6000, 3000);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Método não utilizado
    }

    @Override
    public void onPageSelected(int position) {
        // All indicators are turned off and then the current one is turned on, so only the
        // selected page's dot is active.
        pageIndicator.disableChildren();
        pageIndicator.enableCurrentChild(position);

        ViewPager viewPager = pagerManager.getViewPager();
        if (viewPager != null) {
            AdvertisementPagerAdapter pagerAdapter = (AdvertisementPagerAdapter) viewPager.getAdapter();
            // The image view for this position may be null. An impression is sent only when its
            // tag is an Advertisement, and this happens each time the page is selected, including
            // by auto-swipe.
            ImageView imageView = pagerAdapter.getImageViews().get(position);
            Object tag;
            if (imageView != null) {
                tag = imageView.getTag();
            } else {
                tag = null;
            }
            if (tag instanceof Advertisement) {
                Advertisement advertisement = (Advertisement) tag;
                MobAdServer.getInstance().sendUserView(advertisement.getUserViewUrl(), getContext().getApplicationContext(), null);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Método não utilizado
    }

    /**
     * Método acionado ao clicar em algum item do grid, como botões de serviço ou botão de
     * visualização de informações dos aplicativos.
     *
     * @param v View de botão.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_app_action:
            case R.id.viewgroup_item_grid:
                // Both ids carry an AppGridAdapter.ViewHolder as their tag, whose object is either
                // an App or an Advertisement.
                AppGridAdapter.ViewHolder viewHolder = (AppGridAdapter.ViewHolder) v.getTag();
                if (viewHolder.getObject() instanceof App) {
                    App app = viewHolder.getApp();
                    appHub.launchWebBrowser(app);
                    // Records the service tap in analytics under the app's name.
                    gaManager.sendEvent("icone_servico", "service_", app.getName());

                } else if (viewHolder.getObject() instanceof Advertisement) {
                    adOnClickEvent.performAdEvent(viewHolder.getObject(), getActivity());
                }
                break;

            case R.id.button_app_info:
                // Shows the info screen for the App held by the tapped item's holder.
                App app = ((AppGridAdapter.ViewHolder) v.getTag()).getApp();
                appHub.displayAppScreen(app, null, null);
                break;

            case R.id.update_news:
                // Before retrying, the old rows are cleared and any earlier error is hidden, so
                // only the new result is shown.
                removeNewsFeed(getView()); // remove o feed anterior
                if (errorMessage.getVisibility() == View.VISIBLE) {
                    errorMessage.setVisibility(View.GONE);
                }
                progressBar.setVisibility(View.VISIBLE);
                downloadNewsFeed();
                break;

            case R.id.item_service_feed:  // Clique em algum item do feed de noticias
                // Article rows are tagged with their Article in UIHelper.getArticleView, and only
                // rows with a URL get this listener.
                Article article = (Article) v.getTag();
                displayArticlePage(article);
                gaManager.sendEvent("noticias", null, article.getMessage());
                break;
        }
    }

    /**
     * Static so it can take whichever root view the caller has; it only clears the feed when it
     * has children.
     */
    private static void removeNewsFeed(View fragmentView) {
        ViewGroup newsFeed = (ViewGroup) fragmentView.findViewById(R.id.services_feed);
        if (newsFeed.getChildCount() > 0) {
            newsFeed.removeAllViews();
        }
    }

    private void displayArticlePage(Article article) {
        Intent articleIntent = new Intent(Intent.ACTION_VIEW);
        // Opens the article URL in whatever activity handles ACTION_VIEW for it.
        articleIntent.setData(Uri.parse(article.getUrl()));
        startActivity(articleIntent);
    }

    /**
     * Método implementado via interface para uso do {@link NewsFeedAPI}.
     */
    @Override
    public void onArticlesError() {
        // Hides the spinner, shows the error and sets the update listener again so the user can
        // retry.
        progressBar.setVisibility(View.GONE);
        errorMessage.setVisibility(View.VISIBLE);
        updateButton.setOnClickListener(onClickListener);
    }

    /**
     * Método implementado via interface para uso do {@link NewsFeedAPI}.
     */
    @Override
    public void onArticles(@NonNull List<Article> articles) {
        View fragmentView = getView();
        // The callback can arrive after the view is destroyed or the fragment is detached; the
        // result is then dropped, but the update listener is still set again.
        if (fragmentView != null && isAdded()) { // garante que a view ja foi inicializada e o fragment ta associado a activity
            removeNewsFeed(fragmentView);
            displayNewsFeed(articles, fragmentView);
        }
        updateButton.setOnClickListener(onClickListener);
    }

    private void displayNewsFeed(List<Article> articles, View fragmentView) {
        progressBar.setVisibility(View.GONE);
        ViewGroup newsFeed = (ViewGroup) fragmentView.findViewById(R.id.services_feed);

        // A new helper is made each time the feed is shown, and it holds the shared click listener
        // only weakly.
        UIHelper uiHelper = new UIHelper();
        uiHelper.setArticleOnClickListener(onClickListener);

        // Rows are added in the order the API returned them.
        for (Article article : articles) {
            View articleView = uiHelper.getArticleView(article, newsFeed);
            newsFeed.addView(articleView);
        }

        newsFeed.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (pagerManager != null) {
            pagerManager.disableAutoSwipe();
        }
    }

    /**
     * Inflates one feed row per article and fills its labels, icon, relative time and click
     * behaviour.
     */
    private static final class UIHelper {

        /**
         * If this reference has been cleared, rows are built without a click listener.
         */
        private WeakReference<View.OnClickListener> articleClickListenerReference;

        View getArticleView(Article article, ViewGroup newsFeedView) {
            View articleView = LayoutInflater.from(newsFeedView.getContext())
                    .inflate(R.layout.item_service_feed, newsFeedView, false);

            TextView gender = (TextView) articleView.findViewById(R.id.service_gender);
            gender.setText(article.getGender().getValue());

            TextView message = (TextView) articleView.findViewById(R.id.service_text_message);
            message.setText(article.getMessage());

            TextView category = (TextView) articleView.findViewById(R.id.text_item_services_category);
            category.setText(article.getCategory());

            TextView releaseTime = (TextView) articleView.findViewById(R.id.service_release_time);
            displayTimeAgoFormat(releaseTime, article);

            ImageView iconView = (ImageView) articleView.findViewById(R.id.image_item_services_icon);
            // A bitmap that came with the article takes priority and gets a grey border frame. If
            // there is none, GENERAL and SPORTS articles get a bundled icon, and any other gender
            // leaves the icon unset.
            if (article.getImage() != null && article.getImage().getBitmap() != null) {
                Bitmap iconBitmap = article.getImage().getBitmap();
                iconView.setImageBitmap(iconBitmap);

                View iconFrame = articleView.findViewById(R.id.frame_item_services_icon);
                iconFrame.setBackgroundResource(R.drawable.shape_border_grey);

            } else if (article.getGender() == NewsGender.GENERAL) {
                BitmapWorkerTask.loadBitmap(iconView, R.drawable.icon_noticias, true);

            } else if (article.getGender() == NewsGender.SPORTS) {
                BitmapWorkerTask.loadBitmap(iconView, R.drawable.icon_esportes, true);
            }

            // Rows without a URL get no listener, so a tap never reaches displayArticlePage with a
            // null URL.
            if (article.getUrl() != null) {
                View.OnClickListener articleClickListener = articleClickListenerReference.get();
                if (articleClickListener != null) {
                    articleView.setOnClickListener(articleClickListener);
                }
            }

            // onClick reads this tag to find the Article for the tapped row.
            articleView.setTag(article);
            return articleView;
        }

        /**
         * Exibe o tempo em que a notícia foi publicada. Ex.: 20 horas atrás.
         */
        static void displayTimeAgoFormat(TextView releaseTime, Article article) {
            try {
                Date now = new Date();
                // The time is shown relative to now, rounded to minutes; for example, a release
                // twenty hours earlier is shown as "20 hours ago" in the device locale.
                CharSequence relativeTimeSpan = DateUtils.getRelativeTimeSpanString(
                        article.getReleaseTime().getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS);
                releaseTime.setText(relativeTimeSpan);

            } catch (NullPointerException e) {
                // A missing release time throws a NullPointerException, which is caught here and
                // leaves the label empty.
                releaseTime.setText(null);
            }
        }

        void setArticleOnClickListener(View.OnClickListener onClickListener) {
            // Only a weak reference is kept; the listener itself is a final field of the fragment,
            // so it lives as long as the fragment does.
            articleClickListenerReference = new WeakReference<>(onClickListener);
        }
    }
}
