/*
 * Shares the key chosen through the shared keying index with a person identified by a phone number
 * and a name, which can be typed or picked from contacts. On submit the inputs are checked, and
 * then the ShareKey runnable is posted to mHandler, which sends the request through NetInterface
 * with code 341. The handler receives the reply as message 341 carrying a JSONObject. On success
 * it appends the new share to the static ShareKeysActivity.keys_list if that list exists, sets
 * result 1 and closes the screen. onCreate must run first, because it sets currentkey and creates
 * mNetObj, and the runnable uses both.
 */
package com.rentatec.fastkeyc.auxiliary;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rentatec.fastkeyc.R;
import com.rentatec.fastkeyc.SysApp;
import com.rentatec.fastkeyc.data.KeyObj;
import com.rentatec.fastkeyc.tools.ExitApplication;
import com.rentatec.fastkeyc.tools.JsonGet;
import com.rentatec.fastkeyc.tools.NetInterface;
import com.rentatec.fastkeyc.tools.Validate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareKeyActivity extends Activity {
	private Context context;
	private TextView PhoneeditText;
	private TextView nameText;
	private EditText phone_number;
	private EditText namestr;
	private KeyObj currentkey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharekey);

		ExitApplication.getInstance().addActivity(this);
		// The key is selected by the keying index in the shared user info, not by an intent extra;
		// an index outside the key list makes get throw.
		currentkey = SysApp.getMe().getKeyObjs().get(
				SysApp.getMe().getUserInfo().keying);

		TextView layout_name = (TextView) findViewById(R.id.layout_name);
		layout_name.setText(currentkey.EstateName + currentkey.BuildName);
		phone_number = (EditText) findViewById(R.id.phone_number);
		namestr = (EditText) findViewById(R.id.namestr);

		context = getApplicationContext();
		mNetObj = new NetInterface(mHandler);

	}

	public void ButtonClick(View v) {
		switch (v.getId()) {
		case R.id.return_bt:
			finish();
			break;
		case R.id.Submitbutton:
			// Submitting needs a phone number that passes Validate.isMobileNO and a non-empty
			// name; otherwise a full_data toast is shown and no request is sent.
			if (!Validate.isMobileNO(phone_number.getText().toString())
					|| namestr.getText().toString().equals("")) {
				Toast.makeText(this, R.string.full_data,
						Toast.LENGTH_SHORT).show();

			} else {
				// Posting to the handler makes the request run on the main thread after this click
				// handler returns.
				mHandler.post(ShareKey);
			}

			break;
		case R.id.getlinkman:

			// Request code 0 is passed, but onActivityResult checks only the result code.
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI), 0);

			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result other than RESULT_OK, such as a cancelled pick, leaves both fields unchanged.
		switch (resultCode) {
		case RESULT_OK:

			ContentResolver contentResolver = getContentResolver();
			// URI
			Uri contactData = data.getData();

			// 查询就是游标
			Cursor cursor = this.managedQuery(contactData, null, null,
					null, null);

			// The picked contact's row supplies its display name and its _ID, and the _ID is then
			// used to query that contact's phone rows.
			cursor.moveToFirst();
			String username = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			String contactId = cursor
					.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

			// 得到联系人PHONE
			Cursor phone = contentResolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);

			// If the contact has several numbers, each one overwrites the field in turn, so the
			// last row's number is kept; if it has none, neither field is changed.
			while (phone.moveToNext()) {

				String usernumber = phone
						.getString(phone
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				phone_number.setText(usernumber);
				namestr.setText(username);
			}
			phone.close();
			break;

		default:
			break;
		}

	}

	/** Handler处理服务器返回的异步请求内容 **/
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// msg.what carries the request code: 341 matches the code ShareKey passes to
				// Common, and each of the other listed codes shows its own network error toast.
				switch (msg.what) { 
				case 341:
					JSONObject recRoot = (JSONObject) msg.obj;
					// A result of 0 or less counts as failure, so the reply's error text is shown
					// and the screen stays open for another try.
					if (JsonGet.getInt(recRoot, "result") <= 0) {
						String errStr = JsonGet.getUStr(recRoot, "error");
						Toast.makeText(ShareKeyActivity.this, errStr,
								Toast.LENGTH_SHORT).show();
						break;
					} else {
						
					       try{
					           // The share is added only if the static list already exists. Its id
					           // comes from the reply's infos object, and its name and phone come
					           // from the current inputs.
					           if(ShareKeysActivity.keys_list!=null){
					        	   JSONObject Dataobj = new JSONObject(
											JsonGet.getStr(recRoot, "infos"));
									JSONObject keyjson = new JSONObject();
									keyjson.put("customer_keys_id",	
											JsonGet.getStr(Dataobj,	"customer_keys_id"));
									keyjson.put("getkey_pan",namestr.getText().toString());
									keyjson.put("phone",phone_number.getText().toString());
									
					               ShareKeysActivity.keys_list.put(keyjson);
					           }
					       }catch(JSONException e){
					           e.printStackTrace();
					       }
						Intent resultIntent1 = new Intent();
						// Result code 1 is set after any successful reply, whether or not the list
						// was updated.
						setResult(1, resultIntent1);
						ShareKeyActivity.this.finish();
						break;
					}

				case 20095:
					Toast.makeText(ShareKeyActivity.this, R.string.str_error_network,
							Toast.LENGTH_SHORT).show();
					break;
				case 20096:
					Toast.makeText(ShareKeyActivity.this, R.string.str_error_net_submit,
							Toast.LENGTH_SHORT).show();
					break;
				case 20097:
					Toast.makeText(ShareKeyActivity.this, R.string.str_error_net_io,
							Toast.LENGTH_SHORT).show();
					break;
				case 20098:
					Toast.makeText(ShareKeyActivity.this, R.string.str_error_net_url,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				Toast.makeText(ShareKeyActivity.this, R.string.str_error_data_format,
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private NetInterface mNetObj; /** 网络接口对象 **/
	/** 发送分享钥匙 接口 **/
	Runnable ShareKey = new Runnable() {
		@Override
		public void run() {
			// Values are read from the inputs when the runnable runs, not when Submit was clicked;
			// customer_keys_id is taken from the key's contact_id field.
			Map<String, String> datas = new HashMap<String, String>();
			datas.put("user_table_id",String.valueOf(SysApp.getMe().getUserInfo().UID));
			datas.put("customer_id", String.valueOf(currentkey.customer_id));
			datas.put("customer_keys_id",String.valueOf(currentkey.contact_id));
			datas.put("phone",String.valueOf(phone_number.getText().toString()));		
			datas.put("estate_account_id",String.valueOf(currentkey.EID));
			datas.put("getkey_pan",String.valueOf(namestr.getText().toString()));		
			 mNetObj.Common(341, datas);
			}
	};

}
