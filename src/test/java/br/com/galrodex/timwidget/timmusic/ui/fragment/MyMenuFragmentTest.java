/*
 * Robolectric tests of the My Menu tab, in a logged-in state with the permissions granted and a
 * logged-out state with them refused. openMyMenu opens the main screen, checks the two permissions
 * the tab asks for and answers them with the given result before the fragment's view is read. The
 * logged-in test first registers DeviceItems for contacts and media, starts the ad handler and
 * logs in, then waits for the counts, the user header, the offer tile and the banner. cardValue
 * reads a card's value text by its child index in the content group, and assertImage compares a
 * file's decoded width with the bitmap a view shows.
 */
package br.com.galrodex.timwidget.timmusic.ui.fragment;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.galrodex.timwidget.timmusic.Await;
import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.StartUpTest;
import br.com.galrodex.timwidget.timmusic.app.component.activity.LoginActivity;
import br.com.galrodex.timwidget.timmusic.app.component.activity.MainActivity;
import br.com.galrodex.timwidget.timmusic.app.component.activity.MainActivityTest;
import br.com.galrodex.timwidget.timmusic.facebook.User;
import br.com.galrodex.timwidget.timmusic.os.LayoutDirectory;

import com.facebook.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import stubs.AdServer;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyMenuFragmentTest {

	/** The device's contacts (3) and images (2 internal, 5 external), as their providers list them. */
	public static final class DeviceItems extends ContentProvider {

		/**
		 * The row count is chosen by the URI: the contacts authority gives 3, a media URI whose
		 * first path segment is "internal" gives 2, and any other gives 5. So internal and
		 * external images together give 2 + 5 = 7, the "7 imagens" the test waits for. Each row
		 * holds just its index under "_id".
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			int rows = ContactsContract.AUTHORITY.equals(uri.getAuthority()) ? 3
					: "internal".equals(uri.getPathSegments().get(0)) ? 2 : 5;
			MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
			for (int i = 0; i < rows; i++) {
				cursor.addRow(new Object[] {i});
			}
			return cursor;
		}

		/**
		 * Returning true reports the provider as loaded.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * The remaining methods return null or 0 and store nothing; only query produces rows.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void loggedInUserSeesNameOfferCountsAndBanners() throws Exception {
		// One class answers both authorities, because query tells them apart by the URI's
		// authority and path.
		Robolectric.setupContentProvider(DeviceItems.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(DeviceItems.class, MediaStore.AUTHORITY);
		AdServer ads = StubServer.start().handler("ads.example");
		// The ad's view count is read before the menu opens, so the later wait can require that it
		// grew.
		int offerViews = ads.views("2");
		LoginManager.getInstance().logIn(Collections.singletonList("public_profile"), null);
		// Login happens before the main screen opens, and the test waits until User.isLoggedIn
		// holds.
		Await.until("login", User::isLoggedIn);

		View menu = openMyMenu(PackageManager.PERMISSION_GRANTED);
		ViewGroup content = (ViewGroup) menu.findViewById(R.id.content);
		// The counts arrive asynchronously. Children 2 and 3 of the content group are the contacts
		// card and the images card.
		Await.until("counts", () -> "3 contatos".equals(cardValue(content, 2)) && "7 imagens".equals(cardValue(content, 3)));

		assertEquals(View.GONE, menu.findViewById(R.id.user_logged_out_card).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.user_logged_in_card).getVisibility());
		assertEquals("Maria Souza", ((TextView) menu.findViewById(R.id.mymenu_facebook_user_name)).getText().toString());
		ImageView picture = (ImageView) menu.findViewById(R.id.mymenu_facebook_background);
		// The profile picture loads asynchronously, so the test polls until the view holds a
		// bitmap drawable.
		Await.until("the user's Graph picture", () -> picture.getDrawable() instanceof BitmapDrawable);

		// The offer tile shows the meu_menu ad's image from the ad server, which counts its view.
		ImageView offer = (ImageView) content.getChildAt(1);
		// Child 1 of the content group must be the offer image view, checked by its id.
		assertEquals(R.id.image_offer, offer.getId());
		// Both conditions must hold together: the image is shown and the server has counted at
		// least one more view of ad "2".
		Await.until("offer image", () -> offer.getDrawable() instanceof BitmapDrawable && ads.views("2") > offerViews);

		// The banners are the layout directory's images.
		File dir = LayoutDirectory.getDir(RuntimeEnvironment.getApplication());
		// The banner is compared with the mdpi file in the layout directory, by width only.
		assertImage(new File(dir, "images/mdpi/banner_tim.png"), (ImageView) menu.findViewById(R.id.image_mymenu_banner));
	}

	@Test
	public void loggedOutUserDenyingPermissionsSeesDenyTextsAndConnect() throws Exception {
		// Here no provider is registered and no login is made, so the state is logged out with
		// both permissions refused.
		View menu = openMyMenu(PackageManager.PERMISSION_DENIED);
		ViewGroup content = (ViewGroup) menu.findViewById(R.id.content);
		// The deny text is asserted at once, without waiting, so it must already be set when the
		// result handling returns.
		assertEquals("Acesso não permitido", cardValue(content, 2));
		assertEquals("Acesso não permitido", cardValue(content, 3));

		assertEquals(View.GONE, menu.findViewById(R.id.user_logged_in_card).getVisibility());
		menu.findViewById(R.id.button_footer_install).performClick();
		// StartUpTest.nextScreen yields the intent of the screen started by the footer button.
		assertEquals(LoginActivity.class.getName(), StartUpTest.nextScreen().getComponent().getClassName());
	}

	/** Opens the main screen and answers the My Menu tab's permission prompt. */
	private static View openMyMenu(int answer) throws Exception {
		MainActivity main = MainActivityTest.openMainScreen();
		// The last permission request recorded for the activity must ask for exactly these two
		// permissions, in this order.
		String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
		assertEquals(Arrays.asList("android.permission.READ_CONTACTS", "android.permission.READ_EXTERNAL_STORAGE"),
				Arrays.asList(asked));
		int[] results = new int[asked.length];
		// Every requested permission gets the same answer.
		Arrays.fill(results, answer);
		if (answer == PackageManager.PERMISSION_GRANTED) {
			// Only a grant also changes the application's permission state, so the later
			// permission state matches the answer; a refusal leaves both ungranted.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
		}
		// The result goes back with the request code the activity used, as the system would
		// deliver it.
		main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, asked, results);
		return ApplicationsFragmentTest.tab(main, MyMenuFragment.class).getView();
	}

	private static String cardValue(ViewGroup content, int index) {
		// Each card has a text_card_feature_value view. A content child without one would fail
		// here with a null.
		return ((TextView) content.getChildAt(index).findViewById(R.id.text_card_feature_value)).getText().toString();
	}

	private static void assertImage(File file, ImageView view) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile only fills in the size fields of options and
		// decodes no bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		Await.until("image " + file.getName(), () -> view.getDrawable() instanceof BitmapDrawable);
		// This fails if the file could not be read, so the width comparison cannot pass on an
		// empty size.
		assertTrue(options.outWidth > 0);
		assertEquals(options.outWidth, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
	}
}
