/*
 * Shows a paged tutorial whose pages pair each image of one resource array with the text at the
 * same index of another. onCreate asks a DiskCacheManager to cache the images at screen size, and
 * the pager is only filled once the cache answers in onLruCache. The adapter then calls back
 * onGetItem to build each page fragment and onPagerViewCreated to fill its image and text. The
 * close button may open the main or login screen when the tutorial runs as the first-time flow,
 * then marks the tutorial as shown and finishes. The current page survives recreation through the
 * saved instance state.
 */
package br.com.galrodex.timwidget.timmusic.app.component.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.TimMenu;
import br.com.galrodex.timwidget.timmusic.adapter.SimpleFragmentStatePagerAdapter;
import br.com.galrodex.timwidget.timmusic.app.Actions;
import br.com.galrodex.timwidget.timmusic.app.asset.LayoutJSONObject;
import br.com.galrodex.timwidget.timmusic.facebook.User;
import br.com.galrodex.timwidget.timmusic.hardware.Screen;
import br.com.galrodex.timwidget.timmusic.persistence.DiskCacheManager;
import br.com.galrodex.timwidget.timmusic.persistence.preference.TutorialPreference;
import br.com.galrodex.timwidget.timmusic.task.BitmapWorkerTask;
import br.com.galrodex.timwidget.timmusic.ui.PageIndicator;
import br.com.galrodex.timwidget.timmusic.util.io.DiskLruImageCache;
import br.com.galrodex.timwidget.timmusic.util.ui.DrawableUtils;
import br.com.galrodex.timwidget.timmusic.util.ui.ImageUtils;

import org.json.JSONException;

/**
 * Exibe um tutorial com imagens e textos explicativos com a finalidade de auxiliar o usuário no primeiro uso do app.
 */
public class TutorialActivity extends FragmentActivity implements DiskCacheManager.CacheCallback, SimpleFragmentStatePagerAdapter.StateFragmentListener, SimpleFragmentStatePagerAdapter.OnViewCreatedListener, ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final String TAG = TutorialActivity.class.getSimpleName();

    private ViewPager pager;
    private PageIndicator pageIndicator;
    /**
     * Stays null until onLruCache; onPagerViewCreated reads it without a check, which relies on
     * the adapter being set only after this field.
     */
    private DiskLruImageCache diskLruImageCache;

    /**
     * Index i here matches texts[i]; the array is recycled in onDestroy and must not be read
     * afterwards.
     */
    private TypedArray images;
    private String[] texts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        images = getResources().obtainTypedArray(R.array.tutorial_images);
        texts = getResources().getStringArray(R.array.tutorial_texts);

        // Both arrays are indexed by the same pager position, so with 4 images and 3 texts, page 3
        // would have no text.
        if (images.length() != texts.length)
            throw new IllegalStateException("O número de imagens deve ser igual ao número de textos");

        pager = (ViewPager) findViewById(R.id.pager);
        // Registered so onPageSelected can move the indicator as the user swipes.
        pager.addOnPageChangeListener(this);

        pageIndicator = new PageIndicator((ViewGroup) findViewById(R.id.viewgroup_indicators));

        findViewById(R.id.button_tutorial_close).setOnClickListener(this);

        // Pages are not built here; they wait for the cache to call onLruCache.
        cacheImages();
    }

    private void cacheImages() {
        DiskCacheManager diskCacheManager = new DiskCacheManager(((TimMenu) getApplication()).getVersionCode(), this, getApplicationContext());

        // Holds one id per image; getResourceId yields 0 for an entry that is not a resource
        // reference.
        Integer[] imageResIds = new Integer[images.length()];

        for (int i = 0; i < images.length(); i++) {
            imageResIds[i] = images.getResourceId(i, 0);
        }

        Screen screen = Screen.getInstance(getApplicationContext());

        // Images are cached at the full screen size in pixels.
        diskCacheManager.cache(screen.metrics.widthPixels, screen.metrics.heightPixels, imageResIds);
    }

    @Override
    public void onLruCache(@NonNull DiskLruImageCache lruCache) {
        // A cache that answers after onDestroy finds the images recycled and the fragments gone.
        if (getSupportFragmentManager().isDestroyed()) {
            return;
        }

        // The lookup is null-checked, so a layout without this view still works.
        View progressBar = findViewById(R.id.progress_tutorial);

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        // Assigned before displayPages, because the adapter's view callbacks read this cache.
        diskLruImageCache = lruCache;

        displayPages();
    }

    private void displayPages() {
        // One indicator view is inflated per page.
        pageIndicator.inflateViews(
                R.layout.indicator,
                images.length(),
                true);

        // The page count comes from images, which the length check in onCreate ties to texts.
        SimpleFragmentStatePagerAdapter statePagerAdapter = new SimpleFragmentStatePagerAdapter(
                getSupportFragmentManager(),
                R.layout.item_tutorial,
                images.length());
        statePagerAdapter.setStateFragmentListener(this);
        statePagerAdapter.setOnViewCreatedListener(this);

        pager.setAdapter(statePagerAdapter);
    }

    @Override
    public Fragment onGetItem(int position) {
        PagerStateFragment pagerStateFragment = new PagerStateFragment();

        // The image id and text are added to the fragment's own arguments, so a fragment rebuilt
        // by the framework can reload its page in onViewStateRestored.
        pagerStateFragment.setArgs(position, R.layout.item_tutorial, this);

        Bundle args = pagerStateFragment.getArguments();

        args.putInt(PagerStateFragment.ARGS.IMAGE_RES_ID, images.getResourceId(position, 0));
        args.putString(PagerStateFragment.ARGS.TEXT, texts[position]);
        return pagerStateFragment;
    }

    @Override
    public void onPagerViewCreated(View itemView, int position) {
        // Cache keys are the resource id written in decimal, so id 42 is looked up as "42"; on a
        // miss the image is decoded from the resource in the background.
        Bitmap bitmap = diskLruImageCache.getBitmap(String.valueOf(images.getResourceId(position, 0)));

        if (bitmap != null) {
            ImageView imageView = (ImageView) itemView.findViewById(R.id.image_tutorial);

            imageView.setImageBitmap(bitmap);

        } else {
            displayImageFromResource(itemView, position);
        }

        ((TextView) itemView.findViewById(R.id.text_tutorial)).setText(texts[position]);

        Log.d(TAG, String.format("Página carregada; posição %s", position));
    }

    private void displayImageFromResource(View itemView, int position) {
        ImageView imageView = (ImageView) itemView.findViewById(R.id.image_tutorial);
        BitmapWorkerTask.loadBitmap(imageView, images.getResourceId(position, 0), false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // não implementar
    }

    @Override
    public void onPageSelected(int position) {
        // All indicators are switched off first so that only the selected one stays on.
        pageIndicator.disableChildren();
        pageIndicator.enableCurrentChild(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // não implementar
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores the page index written by onSaveInstanceState under the same key.
        pager.setCurrentItem(savedInstanceState.getInt(ARGS.POSITION));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_tutorial_close:
                // First-time flow and logged in leads to the main screen; first-time and not
                // logged in leads to login; otherwise the button only closes the tutorial.
                if (this.isDisplayingAsFirstTime() && User.isLoggedIn()) {
                    try {
                        displayMainScreen();
                    } catch (Exception e) {
                        // Esta exceção não deve ser lançada; se isso ocorrer a aplicação deve ser interrompida
                        throw new RuntimeException(e);
                    }

                } else if (this.isDisplayingAsFirstTime()) {
                    this.displayLoginScreen();
                }

                // Reached on every close, whatever screen was launched above.
                TutorialPreference tutorialPreference = new TutorialPreference(getApplicationContext());

                if (!tutorialPreference.hasShown()) {
                    // The flag is written once, only when it is not yet set.
                    tutorialPreference.setShown(true);
                }

                // Finishes in every branch so the tutorial leaves the back stack.
                finish();

        }

    }

    private boolean isDisplayingAsFirstTime() {
        // The action is checked for null first because an intent may carry none.
        return getIntent().getAction() != null && getIntent().getAction().equals(Actions.VIEW_TUTORIAL_FIRST_TIME);
    }

    /**
     * Inicia {@link MainActivity} se o usuário já estiver logado no Facebook
     */
    private void displayMainScreen() throws JSONException {
        TimMenu application = (TimMenu) getApplication();

        LayoutJSONObject jsonObject = application.getLayoutJsonObject();

        Intent mainIntent = new Intent(this, MainActivity.class);

        // The launcher receives the application's layout JSON and ads along with the intent.
        new MainActivityLauncher().launch(jsonObject, application.getAds(), mainIntent, getApplicationContext());
    }

    /**
     * Inicia {@link LoginActivity} se o usuário não estiver logado no Facebook
     */
    private void displayLoginScreen() {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        // Sets the START_MAIN extra that LoginActivity reads.
        loginIntent.putExtra(LoginActivity.EXTRAS.START_MAIN, true);
        startActivity(loginIntent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(ARGS.POSITION, pager.getCurrentItem());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored in the first-time flow, leaving the close button, which also records the
        // tutorial as shown, as the way out.
        if (!this.isDisplayingAsFirstTime()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Recycled after super.onDestroy; onLruCache checks whether the fragment manager is
        // destroyed, so a late cache answer does not read it.
        images.recycle();

        // Releases the drawables in the view tree under the container view.
        DrawableUtils.unbindDrawables(findViewById(R.id.container));
    }

    /**
     * One tutorial page; it keeps its image id and text from its arguments so it can fill itself
     * in again after a state restore.
     */
    public static final class PagerStateFragment extends SimpleFragmentStatePagerAdapter.StateFragment {

        private int imageResId;
        private String text;

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Read in onViewCreated, which the fragment lifecycle runs before onViewStateRestored,
            // so both fields are set when that method uses them.
            this.imageResId = getArguments().getInt(PagerStateFragment.ARGS.IMAGE_RES_ID);
            this.text = getArguments().getString(PagerStateFragment.ARGS.TEXT);
        }

        @Override
        public void onViewStateRestored(Bundle savedInstanceState) {
            super.onViewStateRestored(savedInstanceState);

            // Only on recreation from saved state; the image is loaded again, and the text set,
            // when the ImageView has no drawable attached.
            if (savedInstanceState != null) {
                ImageView imageView = (ImageView) getView().findViewById(R.id.image_tutorial);

                if (!ImageUtils.hasAttachedDrawable(imageView)) {
                    BitmapWorkerTask.loadBitmap(imageView, imageResId, false);
                    ((TextView) getView().findViewById(R.id.text_tutorial)).setText(text);
                }
            }
        }

    }

    private interface ARGS {

        /**
         * Bundle key shared by onSaveInstanceState and onRestoreInstanceState.
         */
        String POSITION = "position";
    }

}
