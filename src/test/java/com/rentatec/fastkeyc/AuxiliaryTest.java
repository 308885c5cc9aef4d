/*
 * Drives the screens reached from the main screen after a real login: the mine menu and logout,
 * the key list, listing, adding, renaming and deleting shares, and the help and feedback screens.
 * Each test starts from a fresh login, and the static ShareKeysActivity.keys_list, which the share
 * screens read and change, is reset first so no entries carry over. startFrom checks which screen
 * a button launched and builds it from the captured intent, letting tests walk a chain of screens
 * one by one.
 */
package com.rentatec.fastkeyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rentatec.fastkeyc.auxiliary.FeedbackActivity;
import com.rentatec.fastkeyc.auxiliary.ListKeysActivity;
import com.rentatec.fastkeyc.auxiliary.MineActivity;
import com.rentatec.fastkeyc.auxiliary.ShareKeyActivity;
import com.rentatec.fastkeyc.auxiliary.ShareKeyManageActivity;
import com.rentatec.fastkeyc.auxiliary.ShareKeysActivity;
import com.rentatec.fastkeyc.auxiliary.UsinghelpActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class AuxiliaryTest extends AppTestBase {
	static final String FRIEND = "13900139000";

	/** 手机通讯录: 联系人7 李四, 电话 13900139000 */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Phone queries carry "phones" in their path and get a number column; everything else
			// is treated as a contact lookup.
			if (uri.getPath().contains("phones")) {
				MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				// Only a selection ending in "= 7" yields a number, so only contact 7 has a phone.
				if (selection.endsWith("= 7")) phones.addRow(new Object[] { FRIEND });
				return phones;
			}
			MatrixCursor contact = new MatrixCursor(new String[] { ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID });
			// _ID echoes the last path segment, so picking .../contacts/7 returns id 7, which then
			// matches the phone query above.
			contact.addRow(new Object[] { "李四", uri.getLastPathSegment() });
			return contact;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	MainActivity main;

	@Before
	public void loginAndStartMain() throws Exception {
		// Reset before login so shares from an earlier test are gone.
		ShareKeysActivity.keys_list = new JSONArray();
		main = Robolectric.buildActivity(MainActivity.class, login(PHONE)).setup().get();
	}

	static <T extends Activity> T startFrom(Activity from, Class<T> to, int button) {
		click(from, button);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume, so the returned screen is resumed and its views
		// exist.
		return Robolectric.buildActivity(to, intent).setup().get();
	}

	/** 从主界面的分享按钮把第一把钥匙分享出去 */
	ShareKeyActivity share(String phone, String name) throws InterruptedException {
		// The share button lives on the main screen, so this needs the activity built in
		// loginAndStartMain.
		ShareKeyActivity share = startFrom(main, ShareKeyActivity.class, R.id.share_key);
		((EditText) share.findViewById(R.id.phone_number)).setText(phone);
		((EditText) share.findViewById(R.id.namestr)).setText(name);
		click(share, R.id.Submitbutton);
		waitFor(share::isFinishing);
		return share;
	}

	@Test
	public void mineOpensScreensAndLogsOut() {
		// Every startFrom clicks the same mine screen; each captured intent is consumed, so each
		// check sees only its own launch.
		MineActivity mine = startFrom(main, MineActivity.class, R.id.mine);
		assertNotNull(startFrom(mine, ListKeysActivity.class, R.id.keys_bt));
		assertNotNull(startFrom(mine, UsinghelpActivity.class, R.id.help_bt));
		assertNotNull(startFrom(mine, FeedbackActivity.class, R.id.feedback_bt));
		// Logout starts login and, through exit(), finishes the mine screen; main finishing too
		// shows exit() reaches the other registered screens.
		startFrom(mine, LoginActivity.class, R.id.logout_bt);
		assertTrue(mine.isFinishing());
		assertTrue(main.isFinishing());
		// The three checks match logout's three resets: stored data, user and key objects.
		assertEquals("", config().getData("Account"));
		assertEquals(0, SysApp.getMe().getUserInfo().UID);
		assertEquals(0, SysApp.getMe().getKeyObjs().size());
	}

	@Test
	public void myKeysOpenTheirShares() {
		// Built without main; the login in @Before has already stored the user's keys.
		ListKeysActivity keys = startFrom(Robolectric.buildActivity(MineActivity.class).setup().get(), ListKeysActivity.class, R.id.keys_bt);
		ListView list = keys.findViewById(R.id.listView1);
		// Two keys come from the test server's login reply; index 1 below is the second.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("阳光花园", ((TextView) row.findViewById(R.id.plot_name)).getText().toString());
		assertEquals("2号楼", ((TextView) row.findViewById(R.id.build_name)).getText().toString());
		row.performClick();
		assertStarted(keys, ShareKeysActivity.class);
		// Clicking the second row (index 1) must leave keying at 1.
		assertEquals(1, SysApp.getMe().getUserInfo().keying);
	}

	@Test
	public void sharesOfAKeyAreListed() throws Exception {
		share(FRIEND, "李四");
		// Clearing the list share() filled means the count check below proves this screen reloaded
		// it from the server.
		ShareKeysActivity.keys_list = new JSONArray();
		ShareKeysActivity shares = Robolectric.buildActivity(ShareKeysActivity.class).setup().get();
		ListView list = shares.findViewById(R.id.listView1);
		waitFor(() -> ShareKeysActivity.keys_list.length() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("李四", ((TextView) row.findViewById(R.id.keycard_name)).getText().toString());
		assertEquals(FRIEND, ((TextView) row.findViewById(R.id.keycard_phone)).getText().toString());
		assertNotNull(row.findViewById(R.id.keycard_img).getBackground());

		click(shares, R.id.share_key);
		Intent add = shadowOf(shares).getNextStartedActivityForResult().intent;
		assertEquals(ShareKeyActivity.class.getName(), add.getComponent().getClassName());
		row.performClick();
		ShadowActivity.IntentForResult manage = shadowOf(shares).getNextStartedActivityForResult();
		// The manage screen gets the row position as its ID; row 0 here.
		assertEquals(0, manage.intent.getIntExtra("ID", -1));
		Object before = list.getAdapter();
		// Result code 1, which the share screens return on success, makes the list set a new
		// adapter.
		shadowOf(shares).receiveResult(manage.intent, 1, new Intent());
		assertNotSame(before, list.getAdapter());

		// With nothing listening, reopening the screen hits a refused connection and must toast
		// the network error.
		fake(0, "");
		Robolectric.buildActivity(ShareKeysActivity.class).setup();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertToast(R.string.str_error_network);
	}

	@Test
	public void shareTakesAContactFromThePhone() throws Exception {
		// Registers the provider under the contacts authority so the app's contact queries reach
		// it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ShareKeyActivity share = startFrom(main, ShareKeyActivity.class, R.id.share_key);
		// Submitting with both fields empty toasts full_data.
		click(share, R.id.Submitbutton);
		assertToast(R.string.full_data);
		click(share, R.id.getlinkman);
		Intent pick = shadowOf(share).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returns contact 7's URI as the picked result, driving the two queries in Contacts.
		shadowOf(share).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals(FRIEND, ((EditText) share.findViewById(R.id.phone_number)).getText().toString());
		assertEquals("李四", ((EditText) share.findViewById(R.id.namestr)).getText().toString());
		click(share, R.id.Submitbutton);
		waitFor(share::isFinishing);
		// The screen finishes with result 1 and adds the new share at index 0 of keys_list.
		assertEquals(1, shadowOf(share).getResultCode());
		JSONObject added = ShareKeysActivity.keys_list.getJSONObject(0);
		assertEquals("1", added.getString("customer_keys_id"));
		assertEquals("李四", added.getString("getkey_pan"));
	}

	@Test
	public void shareIsRenamedAndDeleted() throws Exception {
		share(FRIEND, "李四");
		// ID 0 is the index of the share just added in keys_list.
		Intent intent = new Intent(main, ShareKeyManageActivity.class).putExtra("ID", 0);
		ShareKeyManageActivity manage = Robolectric.buildActivity(ShareKeyManageActivity.class, intent).setup().get();
		EditText name = manage.findViewById(R.id.nameEdit);
		// The name field stays hidden until modification is clicked.
		assertEquals(View.GONE, name.getVisibility());
		click(manage, R.id.modification);
		assertEquals(View.VISIBLE, name.getVisibility());
		// Submitting before a new name is typed toasts alter_hint.
		click(manage, R.id.Submitbutton);
		assertToast(R.string.alter_hint);
		name.setText("王五");
		click(manage, R.id.Submitbutton);
		waitFor(manage::isFinishing);
		assertEquals(1, shadowOf(manage).getResultCode());
		assertEquals("王五", ShareKeysActivity.keys_list.getJSONObject(0).getString("getkey_pan"));

		// A new manage screen is built, since the first one finished after renaming.
		manage = Robolectric.buildActivity(ShareKeyManageActivity.class, intent).setup().get();
		click(manage, R.id.Deletebutton);
		waitFor(manage::isFinishing);
		assertEquals(1, shadowOf(manage).getResultCode());
		// Deleting the only share empties keys_list.
		assertEquals(0, ShareKeysActivity.keys_list.length());
	}

	@Test
	public void helpAndFeedbackClose() {
		// Help closes with return_bt and feedback closes right away on Submitbutton; each shows
		// its own title in layout_name.
		Activity help = Robolectric.buildActivity(UsinghelpActivity.class).setup().get();
		assertEquals(help.getString(R.string.usinghelp_string), ((TextView) help.findViewById(R.id.layout_name)).getText().toString());
		click(help, R.id.return_bt);
		assertTrue(help.isFinishing());
		Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		assertEquals(feedback.getString(R.string.feedback_string), ((TextView) feedback.findViewById(R.id.layout_name)).getText().toString());
		click(feedback, R.id.Submitbutton);
		assertTrue(feedback.isFinishing());
	}
}
