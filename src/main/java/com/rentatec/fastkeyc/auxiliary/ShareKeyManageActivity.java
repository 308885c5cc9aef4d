/*
 * Shows one share from ShareKeysActivity.keys_list, selected by the ID extra, and lets the user
 * rename it or delete it. Rename and delete are runnables posted to mHandler, and they send code
 * 371 or 351 through NetInterface with the share's customer_keys_id. The handler receives the
 * reply as a message with the same code. On success, a rename updates the entry in the static
 * keys_list, while a delete replaces keys_list with a new array that lacks the entry. Either way,
 * result 1 is then set and the screen closes. keyjson is loaded once in onCreate and both
 * runnables read it, so they depend on that load having worked.
 */
package com.rentatec.fastkeyc.auxiliary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rentatec.fastkeyc.R;
import com.rentatec.fastkeyc.SysApp;
import com.rentatec.fastkeyc.tools.ExitApplication;
import com.rentatec.fastkeyc.tools.JsonGet;
import com.rentatec.fastkeyc.tools.NetInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareKeyManageActivity extends Activity {

	private Context context;
	private int position = 0;
	private TextView PhoneeditText;
	private TextView nameText;
	private EditText nameEdit;
	private JSONObject keyjson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharekeymanage);

		ExitApplication.getInstance().addActivity(this);
		TextView layout_name = (TextView) findViewById(R.id.layout_name);
		nameText = (TextView) findViewById(R.id.nameText);
		PhoneeditText = (TextView) findViewById(R.id.PhoneeditText);
		nameEdit = (EditText) findViewById(R.id.nameEdit);

		context = getApplicationContext();
		mNetObj = new NetInterface(mHandler);

		Intent i = getIntent();
		// position is the index into ShareKeysActivity.keys_list, taken from the "ID" extra and 0 if
		// it is missing.
		position = i.getIntExtra("ID", 0);

		try {
			// A JSONException here, for example from an index past the end of the list, is only
			// logged, and the setText calls after it are skipped.
			keyjson = ShareKeysActivity.keys_list.getJSONObject(position);
		
		layout_name.setText(keyjson.getString("getkey_pan"));
		nameText.setText(keyjson.getString("getkey_pan"));
		nameEdit.setText(keyjson.getString("getkey_pan"));
		PhoneeditText.setText(keyjson.getString("phone"));
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}

	public void ButtonClick(View v) {
		switch (v.getId()) {
		case R.id.return_bt:
			finish();
			break;
		case R.id.Submitbutton:
			try {
			// A rename is sent only when the edited name is non-empty and differs from the stored
			// getkey_pan; otherwise an alter_hint toast is shown.
			if (nameEdit.getText().toString().equals("") || nameEdit.getText().toString().equals(keyjson.getString("getkey_pan"))) {
				Toast.makeText(ShareKeyManageActivity.this, R.string.alter_hint,
						Toast.LENGTH_SHORT).show();
				break;
			} else
				mHandler.post(Alterkeyname);
				// After the rename is posted, the edit field stops taking focus until modification
				// is pressed again.
				nameEdit.setFocusable(false);
				break;
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
				break;
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
			
		case R.id.modification:
			// Swaps the name label for the edit field, gives the field focus and puts the cursor
			// at the end of the current text.
			nameText.setVisibility(View.GONE);
			nameEdit.setVisibility(View.VISIBLE);
			nameEdit.setFocusable(true);
			nameEdit.setFocusableInTouchMode(true);
			nameEdit.requestFocus();
			nameEdit.setSelection(nameEdit.getText().toString().length());
			break;
		case R.id.Deletebutton:
			// Posts the delete request straight away; the share is identified only by keyjson's
			// customer_keys_id.
			mHandler.post(DeleteKey);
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
				switch (msg.what) {
				case 371:
					JSONObject recRoot1 = (JSONObject) msg.obj;
					// A result of 0 or less shows the reply's error text and keeps the screen
					// open, as the delete case does.
					if (JsonGet.getInt(recRoot1, "result") <= 0) {
						String errStr = JsonGet.getUStr(recRoot1, "error");
						Toast.makeText(ShareKeyManageActivity.this, errStr,
								Toast.LENGTH_SHORT).show();
						break;
					} else {
						for (int i = 0; i < ShareKeysActivity.keys_list
								.length(); i++) {
							// Only the entry at position gets the new name; the other entries are left
							// as they were.
							if (i == position)
								try {
									// The new name is read from nameEdit again when the reply
									// arrives, not taken from the value that was sent.
									ShareKeysActivity.keys_list.getJSONObject(i)
											.put("getkey_pan",
													nameEdit.getText()
															.toString());
								
								} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// Result code 1 is set after both a successful rename and a successful
						// delete.
						Intent resultIntent = new Intent();
						setResult(1, resultIntent);
						ShareKeyManageActivity.this.finish();
						break;
					}
				case 351:
					JSONObject recRoot2 = (JSONObject) msg.obj;
					if (JsonGet.getInt(recRoot2, "result") <= 0) {
						String errStr = JsonGet.getUStr(recRoot2, "error");
						Toast.makeText(ShareKeyManageActivity.this, errStr,
								Toast.LENGTH_SHORT).show();
						break;
					} else {

						// The list is rebuilt without the entry at position, so later indexes shift
						// down by one. For example, with three entries and position 1, the old entries
						// 0 and 2 become 0 and 1.
						JSONArray jsonArray = new JSONArray();
						
						for (int i = 0; i < ShareKeysActivity.keys_list.length(); i++) {
							if (i != position)
								try {
									jsonArray.put(ShareKeysActivity.keys_list
											.getJSONObject(i));
								} catch (JSONException e) {
									e.printStackTrace();
								}
						}
						// The static field now points to the new array, so any code still holding
						// the old array reference still sees the deleted entry.
						ShareKeysActivity.keys_list=jsonArray;
						Intent resultIntent2 = new Intent();
						setResult(1, resultIntent2);
						ShareKeyManageActivity.this.finish();
						break;
					}
				case 20095:
					Toast.makeText(ShareKeyManageActivity.this,
							R.string.str_error_network, Toast.LENGTH_SHORT)
							.show();
					break;
				case 20096:
					Toast.makeText(ShareKeyManageActivity.this,
							R.string.str_error_net_submit, Toast.LENGTH_SHORT)
							.show();
					break;
				case 20097:
					Toast.makeText(ShareKeyManageActivity.this,
							R.string.str_error_net_io, Toast.LENGTH_SHORT)
							.show();
					break;
				case 20098:
					Toast.makeText(ShareKeyManageActivity.this,
							R.string.str_error_net_url, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
			} catch (NumberFormatException e) {
				// A NumberFormatException raised while handling any message is reported as a data
				// format toast.
				e.printStackTrace();
				Toast.makeText(ShareKeyManageActivity.this,
						R.string.str_error_data_format, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	private NetInterface mNetObj; /** 网络接口对象 **/
	/** 发送修改钥匙昵称(bname) 接口 **/
	Runnable Alterkeyname = new Runnable() {
		@Override
		public void run() {
			Map<String, String> datas = new HashMap<String, String>();
			datas.put("user_table_id",
					String.valueOf(SysApp.getMe().getUserInfo().UID));
			try {
				// If keyjson has no customer_keys_id, the exception is only logged and the request
				// is sent without that field.
				datas.put("customer_keys_id", String.valueOf(keyjson.get("customer_keys_id")));
			} catch (JSONException e) {

				e.printStackTrace();
			}
			// bname carries the new name taken from nameEdit.
			datas.put("bname", String.valueOf(nameEdit.getText().toString()));
			mNetObj.Common(371, datas);

		}
	};
	/** 删除分享钥匙 接口 **/
	Runnable DeleteKey = new Runnable() {
		@Override
		public void run() {
			Map<String, String> datas = new HashMap<String, String>();
			datas.put("user_table_id",
					String.valueOf(SysApp.getMe().getUserInfo().UID));
			try {
				datas.put("customer_keys_id", String.valueOf(keyjson.get("customer_keys_id")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only the user id and the share's customer_keys_id are sent to delete it.
			mNetObj.Common(351, datas);

		}
	};

}
