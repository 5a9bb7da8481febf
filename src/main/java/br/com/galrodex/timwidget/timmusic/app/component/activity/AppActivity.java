/*
 * Shows one app's details (name, icon, description) with an action button labelled Open, Enable or
 * Install from what the package manager reports for that app, plus a Facebook share button. When
 * launched with the TIM torcedor list action, it hides the main button, greys out share and lists
 * several apps, each with its own action button; tapping an item opens a fresh single-app instance
 * of this screen. A PackageReceiver watching the shown apps relabels buttons on package changes.
 * It is registered on creation or restore, its list is saved with state, and it is unregistered on
 * destroy.
 */
package br.com.galrodex.timwidget.timmusic.app.component.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.InputFilter;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.app.Actions;
import br.com.galrodex.timwidget.timmusic.app.component.receiver.PackageReceiver;
import br.com.galrodex.timwidget.timmusic.facebook.AccessTokenListener;
import br.com.galrodex.timwidget.timmusic.facebook.FacebookAPI;
import br.com.galrodex.timwidget.timmusic.facebook.Publisher;
import br.com.galrodex.timwidget.timmusic.facebook.User;
import br.com.galrodex.timwidget.timmusic.google.analytics.GAManager;
import br.com.galrodex.timwidget.timmusic.model.App;
import br.com.galrodex.timwidget.timmusic.model.SpecialTreatment;
import br.com.galrodex.timwidget.timmusic.ui.ActionBarCustomizer;
import br.com.galrodex.timwidget.timmusic.ui.AppHub;
import br.com.galrodex.timwidget.timmusic.ui.listener.NonMultiTappingOnClickListener;
import br.com.galrodex.timwidget.timmusic.update.LayoutDataHelper;

import com.facebook.CallbackManager;

import java.util.ArrayList;

public class AppActivity extends ActionBarActivity implements NonMultiTappingOnClickListener.OnClickListener,
        PackageReceiver.PackageListener, AccessTokenListener.TokenListener, Publisher.PublishCallback {

    /**
     * Intent and saved-state keys. APP carries the App shown and is reused as its saved-state key.
     * APPLICATIONS_TIM_TORCEDOR carries a list of Bundles that LayoutDataHelper converts to App.
     */
    public interface EXTRAS {
        String APP = "app";
        String APPLICATIONS_TIM_TORCEDOR = "applications-tim-torcedor";
    }

    /**
     * Saved-state key for the receiver's app list, read back in onRestoreInstanceState.
     */
    private interface ARGS {
        String APPS = "applications";
    }

    private final static String TAG = AppActivity.class.getSimpleName();

    /**
     * Its token callback lands in onAccessTokenChanged; it is unregistered in onDestroy.
     */
    private final AccessTokenListener accessTokenListener = new AccessTokenListener(this);
    /**
     * Receives Facebook activity results forwarded from onActivityResult.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();
    /**
     * One listener shared by every clickable view here; it forwards clicks to onClick(View), which
     * tells them apart by view id.
     */
    private final NonMultiTappingOnClickListener onClickListener = new NonMultiTappingOnClickListener(this);

    private GAManager gaManager;
    private PackageReceiver packageReceiver;
    private AppHub appHub;
    /**
     * The app whose details are shown and whose name and URL the share flow uses; in list mode
     * each child app lives only in view tags.
     */
    private App app;

    private Button mainActionButton;
    /**
     * Set only in list mode by displayAppsList; it holds item views and dividers and is scanned by
     * getActionButtonViewByTag.
     */
    private ViewGroup appsListContainer;
    /**
     * Created when a publish starts and dismissed by either publish callback.
     */
    private ProgressDialog publishProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app);
        
        gaManager = GAManager.getInstance(getApplicationContext());
        appHub = new AppHub(this);
        // Saved state wins over the intent, so a recreated screen keeps the app it had.
        app = savedInstanceState == null ?
                (App) getIntent().getParcelableExtra(EXTRAS.APP) :
                (App) savedInstanceState.getParcelable(EXTRAS.APP);

        displayTimMenuActionBar();
        displayDetails();

        // Only read in list mode; a plain app screen does not use this extra.
        ArrayList<Bundle> timTorcedorApps = getIntent().getParcelableArrayListExtra(EXTRAS.APPLICATIONS_TIM_TORCEDOR);
        LayoutDataHelper layoutDataHelper = new LayoutDataHelper(getApplicationContext());

        ViewGroup appMainView = (ViewGroup) findViewById(R.id.viewgroup_app_main);
        // Looked up before the branch because hideMainAppActionButton also works on this field.
        mainActionButton = (Button) appMainView.findViewById(R.id.button_app_action);

        if (isTimTorcedorAction()) {
            hideMainAppActionButton();
            displayAppsList(timTorcedorApps, layoutDataHelper);

        } else {
            displayMainActionButton();
        }

        // The receiver is registered here only on a fresh start. After recreation
        // onRestoreInstanceState registers it with the saved list, so it is not registered twice.
        if (savedInstanceState == null) {
            ArrayList<App> apps = new ArrayList<>();

            // In list mode the receiver watches every listed app instead of the parent app;
            // otherwise it watches only the shown app.
            if (isTimTorcedorAction()) {
                for (Bundle appBundle : timTorcedorApps)
                    apps.add(layoutDataHelper.toApp(appBundle));

            } else {
                apps.add(app);
            }

            registerPackageReceiver(apps);
        }
    }

    private void displayTimMenuActionBar() {
        ActionBar actionBar = getSupportActionBar();
        ActionBarCustomizer.customizeAsInnerActivity(actionBar);

        // The back button is found inside the action bar's custom view rather than the activity
        // layout.
        View backButton = actionBar.getCustomView().findViewById(R.id.ibutton_action_bar_back);
        backButton.setOnClickListener(onClickListener);
    }

    private void displayDetails() {
        ((TextView) findViewById(R.id.text_app_name)).setText(app.getName());
        ((ImageView) findViewById(R.id.image_app_icon)).setImageDrawable(app.getImageResourceAsDrawable());
        ((TextView) findViewById(R.id.text_app_description)).setText(app.getDescription());

        Button shareButton = (Button) findViewById(R.id.button_facebook_share);
        shareButton.setText(getString(R.string.share).toUpperCase());
        shareButton.setOnClickListener(onClickListener);
    }
    
    private boolean isTimTorcedorAction() {
        // List mode depends solely on the intent action, so a screen started by
        // displayNewScreenInstance, which sets no action, is always single-app.
        return Actions.VIEW_TIM_TORCEDOR_LIST.equals(getIntent().getAction());
    }

    private void hideMainAppActionButton() {
        ViewGroup appMainView = (ViewGroup) findViewById(R.id.viewgroup_app_main);

        // Hides the main button and its divider, removes the share click handler, greys share out,
        // and sets its layout params to wrap-content centered horizontally.
        mainActionButton.setVisibility(View.GONE);
        appMainView.findViewById(R.id.divider_vertical).setVisibility(View.GONE);

        Button shareButton = (Button) findViewById(R.id.button_facebook_share);
        shareButton.setTextColor(getResources().getColor(R.color.gray_dark));
        shareButton.setOnClickListener(null);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shareButton.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }

    private void displayAppsList(ArrayList<Bundle> timTorcedorApps, LayoutDataHelper layoutDataHelper) {
        ViewGroup appContainer = (ViewGroup) findViewById(R.id.viewgroup_app_container);
        // Inflated with the container as parent but not attached, so its MarginLayoutParams exist
        // for the top margin before it is added at the end.
        View appsListView = getLayoutInflater().inflate(R.layout.viewgroup_apps_list, appContainer, false);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) appsListView.getLayoutParams();
        layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.margin_content), 0, 0);

        // Assigned before the loop because displayAppItem inflates into and adds to this field.
        appsListContainer = (ViewGroup) appsListView.findViewById(R.id.viewgroup_apps_list_container);

        // Dividers go only between items: for 3 apps the container gets item, divider, item,
        // divider, item.
        for (int i = 0; i < timTorcedorApps.size(); i++) {
            App app = layoutDataHelper.toApp(timTorcedorApps.get(i));
            displayAppItem(app);

            // Caso não seja o último aplicativo da lista, inclui um separador (divider)
            if (!(i + 1 == timTorcedorApps.size())) {
                View divider = getLayoutInflater().inflate(R.layout.view_divider, appsListContainer, false);
                appsListContainer.addView(divider);
            }
        }

        appContainer.addView(appsListView);
    }

    private void displayAppItem(App app) {
        View appItemView = getLayoutInflater().inflate(R.layout.item_apps_list, appsListContainer, false);

        ((TextView) appItemView.findViewById(R.id.text_app_name)).setText(app.getName());

        // The label follows the package manager: installed and enabled gives Open, installed but
        // disabled gives Enable, anything else gives Install; onClick repeats the same test when
        // tapped.
        Button actionButton = (Button) appItemView.findViewById(R.id.button_app_action);
        PackageManager packageManager = getPackageManager();

        if (app.isInstalled(packageManager) && app.isEnabled(packageManager))
            displayStartActionButton(actionButton);

        else if (app.isInstalled(packageManager))
            displayEnableActionButton(actionButton);

        else
            displayInstallActionButton(actionButton);

        // onClick reads the button's tag. The item's tag is read by onClick's list-item case and
        // by getActionButtonViewByTag, which skips dividers because they carry no App tag.
        actionButton.setTag(app);
        actionButton.setOnClickListener(onClickListener);

        appItemView.setTag(app);
        appItemView.setOnClickListener(onClickListener);

        appsListContainer.addView(appItemView);
    }

    private void displayMainActionButton() {
        PackageManager packageManager = getPackageManager();

        // Same three-way labelling as a list item, applied to the single main button.
        if (app.isInstalled(packageManager) && app.isEnabled(packageManager))
            displayStartActionButton(mainActionButton);

        else if (app.isInstalled(packageManager))
            displayEnableActionButton(mainActionButton);

        else
            displayInstallActionButton(mainActionButton);

        mainActionButton.setTag(app);
        mainActionButton.setOnClickListener(onClickListener);
    }

    /**
     * Install and Enable share the same color selector; Open uses a plain light-blue color.
     */
    private void displayInstallActionButton(Button actionButton) {
        actionButton.setText(R.string.install);
        actionButton.setTextColor(getResources().getColorStateList(R.color.selector_blue_blue_light));
    }

    private void displayStartActionButton(Button actionButton) {
        actionButton.setText(R.string.open);
        actionButton.setTextColor(getResources().getColor(R.color.light_blue));
    }

    private void displayEnableActionButton(Button actionButton) {
        actionButton.setText(R.string.enable);
        actionButton.setTextColor(getResources().getColorStateList(R.color.selector_blue_blue_light));
    }

    /**
     * Creates a receiver over the given apps and registers it with the filter PackageReceiver
     * supplies; the field is later used by onSaveInstanceState and onDestroy.
     */
    private void registerPackageReceiver(ArrayList<App> apps) {
        // Registra o PackageReceiver em AppActivity
        packageReceiver = new PackageReceiver(apps, this);
        registerReceiver(packageReceiver, PackageReceiver.getFilter());
        Log.i(TAG, PackageReceiver.TAG + " registrado em " + TAG);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Registers the receiver again after recreation, using the list saved under ARGS.APPS.
        registerPackageReceiver(savedInstanceState.getParcelableArrayList(ARGS.APPS));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_app_action:
                // This local shadows the app field for the rest of the switch, which is why the
                // share case writes this.app and the list-item case reuses app.
                App app = (App) view.getTag();

                // Installed and enabled launches the app; installed but disabled sends the user to
                // its Play Store page; not installed falls through to the next checks.
                if (app.isInstalled(getPackageManager()) && app.isEnabled(getPackageManager())) {
                    appHub.launch(app);

                } else if (app.isInstalled(getPackageManager())) {
                    appHub.launchGooglePlayStore(app);

                } else if (app.getPackageName() == null || app.getPackageName().trim().isEmpty() ||
                                app.getPackageName().equals(SpecialTreatment.TIM_APPS_CLUB_PACKAGE_NAME)) {
                    // Taken when the package name is null or blank, or equals the TIM apps club
                    // package; both cases open the browser.
                    appHub.launchWebBrowser(app);

                    // Inside this branch a non-blank name can only be the TIM apps club package,
                    // logged as an app icon event; a blank or null one is logged as a service icon
                    // event.
                    if (app.getPackageName() != null && !app.getPackageName().trim().isEmpty()) {
                        gaManager.sendEvent("icone_aplicativo", "apps_", app.getName());
                    } else {
                        gaManager.sendEvent("icone_servico", "service_", app.getName());
                    }

                } else {
                    // Any other uninstalled app with a real package name goes to the Play Store.
                    appHub.launchGooglePlayStore(app);
                }
                break;

            case R.id.button_facebook_share:
                // Logged in with publish permission opens the share dialog. Logged in without it
                // requests permission, and onAccessTokenChanged may then open the dialog. Not
                // logged in shows an error.
                if (User.isLoggedIn() && User.hasPublishPermission()) {
                    displayShareDialog();

                } else if (User.isLoggedIn()) {
                    FacebookAPI.requestPublishPermission(this);

                } else {
                    // Usuário não conectado ao Facebook
                    displayShareErrorDialog();
                }
                // Sent on every share tap whichever branch ran, named after the screen's own app.
                gaManager.sendEvent("apps_compartilhar", "apps_compartilhar_", this.app.getName());
                break;

            // A list item tap opens a new screen for that child app.
            case R.id.viewgroup_apps_list_item:
                app = (App) view.getTag();
                displayNewScreenInstance(app);
                break;

            case R.id.ibutton_action_bar_back:
                finish();
                break;
        }
    }

    private void displayShareDialog() {
        AlertDialog.Builder shareDialog = new AlertDialog.Builder(this);
        shareDialog.setTitle(R.string.share_on_facebook);
        shareDialog.setIcon(R.drawable.icon_facebook);

        EditText messageEdit = new EditText(this);
        // Caps the message at 1024 characters and the field at 200 pixels of height.
        messageEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1024) });
        messageEdit.setMaxHeight(200);
        messageEdit.setHint(R.string.say_something);
        shareDialog.setView(messageEdit);

        // Back and outside taps do nothing, so only the two buttons respond.
        shareDialog.setCancelable(false);

        ShareDialogEvent shareDialogEvent = new ShareDialogEvent(messageEdit);
        shareDialog.setPositiveButton(getString(R.string.share), shareDialogEvent);
        shareDialog.setNegativeButton(getString(android.R.string.cancel), shareDialogEvent);
        shareDialog.show();
    }

    /**
     * Handles both dialog buttons, reading the typed text at click time from the EditText it was
     * built with.
     */
    private final class ShareDialogEvent implements DialogInterface.OnClickListener {
        private final EditText messageEdit;

        private ShareDialogEvent(EditText messageEdit) {
            this.messageEdit = messageEdit;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Trimmed first, so a message of only spaces counts as empty.
            String message = messageEdit.getText().toString().trim();

            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    // Usuário clicou em "Compartilhar"
                    if (message.isEmpty()) {
                        // Mensagem não foi digitada pelo usuário
                        messageEdit.requestFocus();
                        Toast.makeText(AppActivity.this, R.string.type_something, Toast.LENGTH_SHORT).show();

                    } else {
                        // The progress dialog opens before publishing because the publish
                        // callbacks dismiss it; the trimmed message is published with the shown
                        // app's URL.
                        displayPublishProgressDialog();
                        Publisher publisher = new Publisher(AppActivity.this);
                        publisher.publish(message, app.getUrl());
                    }
                    break;

                case AlertDialog.BUTTON_NEGATIVE:
                    // Usuário clicou em "Cancelar"
                    dialog.dismiss();
                    break;
            }
        }
    }

    private void displayShareErrorDialog() {
        AlertDialog shareErrorDialog = new AlertDialog.Builder(this)
                .setPositiveButton(getString(android.R.string.ok), null)
                .create();
        shareErrorDialog.setMessage(getString(R.string.error_not_logged_in));
        shareErrorDialog.setCancelable(true);
        shareErrorDialog.setCanceledOnTouchOutside(true);
        // Shown before the message TextView is looked up, because the dialog's views exist only
        // once it has been shown.
        shareErrorDialog.show();

        // Centraliza o texto na AlertDialog
        final TextView textDialog = (TextView) shareErrorDialog.findViewById(android.R.id.message);
        textDialog.setGravity(Gravity.CENTER_HORIZONTAL);

        shareErrorDialog.show();
    }

    private void displayNewScreenInstance(App app) {
        // No action is set, so the new screen runs in single-app mode; the child takes the
        // parent's image resource before being put in the APP extra.
        Intent appIntent = new Intent(this, AppActivity.class);
        app.setImageResource(this.app.getImageResource());
        appIntent.putExtra(EXTRAS.APP, app);
        startActivity(appIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the Facebook CallbackManager can handle results of Facebook requests.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPackageStatusChanged(App app, PackageReceiver.PackageStatus packageStatus) {
        Button actionButton;
        // In list mode the button is found by package name among the items; otherwise the main
        // button is the only one.
        if (isTimTorcedorAction())
            actionButton = getActionButtonViewByTag(app);
        else
            actionButton = mainActionButton;

        // DISABLED shows Enable, UNINSTALLED shows Install, and any other status shows Open.
        if (packageStatus == PackageReceiver.PackageStatus.DISABLED)
            displayEnableActionButton(actionButton);

        else if (packageStatus == PackageReceiver.PackageStatus.UNINSTALLED)
            displayInstallActionButton(actionButton);

        else
            displayStartActionButton(actionButton);
    }

    private Button getActionButtonViewByTag(App app) {
        // Walks items and dividers, comparing only children tagged with an App, by package name.
        // For example, with item A, a divider, then item B, a change for B returns B's button at
        // index 2.
        for (int i = 0; i < appsListContainer.getChildCount(); i++) {
            View appItemView = appsListContainer.getChildAt(i);
            Object tag = appItemView.getTag();

            if (tag instanceof App) {
                App listApp = (App) tag;
                if (app.getPackageName().equals(listApp.getPackageName()))
                    return (Button) appItemView.findViewById(R.id.button_app_action);
            }
        }

        // Reached when no listed item has the changed package; the event is thrown as an unchecked
        // exception, not ignored.
        throw new AndroidRuntimeException("A app atualizada não equivalale a nenhum dos aplicativos da lista");
    }

    /**
     * Not cancelable, so it stays until onPublishFailed or onPublishSuccessful dismisses it.
     */
    void displayPublishProgressDialog() {
        publishProgressDialog = new ProgressDialog(this);
        publishProgressDialog.setTitle(R.string.share);
        publishProgressDialog.setIcon(R.drawable.icon_facebook);
        publishProgressDialog.setMessage(getString(R.string.publishing));
        publishProgressDialog.setCancelable(false);
        publishProgressDialog.show();
    }

    @Override
    public void onAccessTokenChanged() {
        // Opens the share dialog only once the token shows both login and publish permission;
        // other token changes are ignored.
        if (User.isLoggedIn() && User.hasPublishPermission())
            displayShareDialog();
    }

    @Override
    public void onPublishFailed() {
        // Closes the progress dialog, reports the failure, and asks User to refresh the token.
        publishProgressDialog.dismiss();
        Toast.makeText(this, R.string.error_publishing_fail, Toast.LENGTH_LONG).show();
        User.updateToken();
    }

    @Override
    public void onPublishSuccessful() {
        publishProgressDialog.dismiss();
        displayShareSuccessDialog();
    }

    private void displayShareSuccessDialog() {
        AlertDialog shareSuccessDialog = new AlertDialog.Builder(this)
                .setPositiveButton(getString(android.R.string.ok), null)
                .create();
        // The success message is formatted with the shown app's name.
        shareSuccessDialog.setMessage(getString(R.string.share_successful, app.getName()));
        shareSuccessDialog.setCancelable(true);
        // Unlike the error dialog, an outside tap does not close it; back still does.
        shareSuccessDialog.setCanceledOnTouchOutside(false);
        shareSuccessDialog.show();

        // Centraliza o texto na AlertDialog
        final TextView textDialog = (TextView) shareSuccessDialog.findViewById(android.R.id.message);
        textDialog.setGravity(Gravity.CENTER_HORIZONTAL);

        shareSuccessDialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(EXTRAS.APP, app);
        // Copies the receiver's current list for onRestoreInstanceState; packageReceiver is
        // already set by onCreate or onRestoreInstanceState.
        ArrayList<App> apps = new ArrayList<>(packageReceiver.getApps());
        outState.putSerializable(ARGS.APPS, apps);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Remove o PackageReceiver de AppActivity
        unregisterReceiver(packageReceiver);
        // Stops token callbacks so onAccessTokenChanged cannot open dialogs on a destroyed screen.
        accessTokenListener.unregister();
        Log.i(TAG, PackageReceiver.TAG + " removido de " + TAG);
    }
}
