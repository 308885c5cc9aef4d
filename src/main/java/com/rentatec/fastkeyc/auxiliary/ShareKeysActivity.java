/*
 * Shows the people a key has been shared with and lets the user share it again or manage one
 * share. onCreate takes the current key from SysApp, using the user's keying value, titles the
 * screen with its estate and building names, attaches CardAdapter and starts request 311 on a new
 * thread. mHandler, passed to NetInterface, handles code 311 carrying the reply JSON and codes
 * 20095–20098 as network errors shown in toasts. A successful reply replaces the static keys_list
 * and notifies the adapter, which reads that list directly for its rows. A row tap opens
 * ShareKeyManageActivity and the share button opens ShareKeyActivity, both with request code 1.
 */
package com.rentatec.fastkeyc.auxiliary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentatec.fastkeyc.R;
import com.rentatec.fastkeyc.SysApp;
import com.rentatec.fastkeyc.data.KeyObj;
import com.rentatec.fastkeyc.tools.JsonGet;
import com.rentatec.fastkeyc.tools.NetInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareKeysActivity extends Activity
{
	private TextView layout_name;
	private ListView listView;
	private CardAdapter mCardAdapter;
	// 界面数据
	static public JSONArray keys_list = new JSONArray();
	private KeyObj currentkey;
	private NetInterface mNetObj; // 网络对象
	private int key_id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharekeys);
		// Keeps the soft keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Must exist before getPhoneList runs, since the worker thread sends through it.
		mNetObj = new NetInterface(mHandler);
		currentkey = SysApp.getMe().getKeyObjs()
				.get(SysApp.getMe().getUserInfo().keying);

		layout_name = (TextView) findViewById(R.id.layout_name);
		layout_name.setText(currentkey.EstateName + currentkey.BuildName);

		listView = (ListView) findViewById(R.id.listView1);
		mCardAdapter = new CardAdapter(this);
		listView.setAdapter(mCardAdapter);

		// Runs after the adapter is attached, so the reply handler always has an adapter to
		// notify.
		getPhoneList();
	}

	/**
	 * Built without a Looper during activity construction, so it is bound to the main thread and
	 * handleMessage may touch views.
	 */
	Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				switch (msg.what)
				{
				case 311:
				{
					JSONObject recRoot = (JSONObject) msg.obj;
					int result = JsonGet.getInt(recRoot, "result");
					// A result of zero or below counts as failure and shows the server's error
					// text instead of changing the list.
					if (result > 0)
					{
						// A missing or non-array infos value throws JSONException, which the catch
						// below turns into the data analysis toast.
						JSONArray recData = recRoot.getJSONArray("infos");
						// Replaces the whole list rather than appending to it.
						keys_list = recData;
						mCardAdapter.notifyDataSetChanged();
					} else
					{
						String errStr = JsonGet.getUStr(recRoot, "error");
						Toast.makeText(ShareKeysActivity.this, errStr, Toast.LENGTH_SHORT)
								.show();
					}
				}
					break;
				case 20095:
				{
					Toast toast = Toast.makeText(ShareKeysActivity.this,
							R.string.str_error_network, Toast.LENGTH_SHORT);
					// Where the toast has a view (recent Android versions give text toasts none), this
					// assumes it is a LinearLayout whose first child is its TextView, and enlarges
					// that text to 25.
					LinearLayout linearLayout = (LinearLayout) toast.getView();
					if (linearLayout != null) {
						TextView messageTextView = (TextView) linearLayout
								.getChildAt(0);
						messageTextView.setTextSize(25);
					}
					toast.show();
				}
					break;
				case 20098:
					Toast.makeText(ShareKeysActivity.this,
							R.string.str_error_net_url, Toast.LENGTH_SHORT).show();
					break;
				case 20097:
					Toast.makeText(ShareKeysActivity.this,
							R.string.str_error_net_io, Toast.LENGTH_SHORT).show();
					break;
				case 20096:
					Toast.makeText(ShareKeysActivity.this,
							R.string.str_error_net_submit, Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (NumberFormatException e)
			{
				e.printStackTrace();
				Toast.makeText(ShareKeysActivity.this,
						R.string.str_error_data_format, Toast.LENGTH_SHORT).show();
			} catch (JSONException e)
			{
				e.printStackTrace();
				Toast.makeText(ShareKeysActivity.this,
						R.string.str_error_data_analyze, Toast.LENGTH_SHORT).show();
			}
		}

	};

	/**
	 * 非阻塞网络发送
	 */
	private void getPhoneList()
	{
		// Sends the request off the UI thread; every call starts a fresh thread.
		Thread t = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				Map<String, String> datas = new HashMap<String, String>();
				// The request carries user_table_id taken from the user's UID and key_id taken
				// from the current key.
				datas.put("user_table_id",
						String.valueOf(SysApp.getMe().getUserInfo().UID));
				datas.put("key_id", String.valueOf(currentkey.ID));
				mNetObj.Common(311, datas);
			}
		});
		t.start();
	}

	/**
	 * Switches on the clicked view's id; ids other than the two handled are ignored.
	 */
	public void ButtonClick(View v)
	{
		switch (v.getId())
		{
		case R.id.share_key:
			Intent resultIntent = new Intent(this, ShareKeyActivity.class);
			startActivityForResult(resultIntent, 1);
			break;

		case R.id.return_bt:
			finish();
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 acts, whatever the request code, so a result from either child screen
		// counts. The new adapter reads the same static keys_list and no new request is sent.
		if (resultCode == 1)
		{
			mCardAdapter = new CardAdapter(this);
			listView.setAdapter(mCardAdapter);
		}
	}

	/**
	 * Caches a row's child views so findViewById runs only when a row is first inflated.
	 */
	public final class ListItemHolder
	{
		public ImageView imageView1;
		public TextView text1;
		public TextView text2;
	}

	public class CardAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		/**
		 * Six card images, cycled by row position.
		 */
		private int[] images =
		{ R.drawable.card1, R.drawable.card2, R.drawable.card3,
				R.drawable.card4, R.drawable.card5, R.drawable.card6 };

		public CardAdapter(Context context)
		{

			mInflater = LayoutInflater.from(context);
		}

		public int getCount()
		{

			return keys_list.length();
		}

		public Object getItem(int index)
		{
			Object reob = null;
			// An index past the end, or a failing lookup, yields null instead of throwing.
			if (index < keys_list.length())
			{
				try
				{
					reob = keys_list.get(index);
				} catch (JSONException e)
				{
				}
			}
			return reob;
		}

		public long getItemId(int arg0)
		{

			// Every row reports id 0; rows are identified by position instead.
			return 0;
		}

		public View getView(final int position,
				View convertView, ViewGroup parent)
		{
			ListItemHolder holder;
			if (convertView == null)
			{
				holder = new ListItemHolder();
				convertView = mInflater.inflate(
						R.layout.view_sharekey_item, null);
				holder.imageView1 = (ImageView) convertView
						.findViewById(R.id.keycard_img);
				holder.text1 = (TextView) convertView
						.findViewById(R.id.keycard_name);
				holder.text2 = (TextView) convertView
						.findViewById(R.id.keycard_phone);
				convertView.setTag(holder);
			} else
			{
				holder = (ListItemHolder) convertView.getTag();
			}
			// For example, position 7 gives 7 % 6 = 1, which selects card2.
			int series = position % 6;
			holder.imageView1.setBackgroundDrawable(getResources().getDrawable(
					images[series]));
			try
			{
				// If either field is missing, the exception is printed and that text keeps its old
				// value, which for a recycled row belongs to an earlier row.
				holder.text1.setText(keys_list.getJSONObject(position)
						.getString("getkey_pan"));
				holder.text2.setText(keys_list.getJSONObject(position)
						.getString("phone"));
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			convertView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(ShareKeysActivity.this,
							ShareKeyManageActivity.class);
					// The extra is the row's position in keys_list, not a server id.
					i.putExtra("ID", position);
					startActivityForResult(i, 1);
				}
			});

			return convertView;
		}

	}

}
