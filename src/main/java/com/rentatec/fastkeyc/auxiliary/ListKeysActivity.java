/*
 * Lists the keys held by the app-wide SysApp instance, with an estate name and a building name on
 * each row, and opens the share screen when a row is tapped. The adapter reads
 * SysApp.getMe().getKeyObjs() on every call rather than keeping its own copy. Tapping a row stores
 * its position in the user info's keying field before starting ShareKeysActivity, so the chosen
 * index travels through that shared field rather than through an intent extra.
 */
package com.rentatec.fastkeyc.auxiliary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentatec.fastkeyc.R;
import com.rentatec.fastkeyc.SysApp;

public class ListKeysActivity extends Activity{

	private TextView layout_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listkeys);
		
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); //设置输入法模式
	
		layout_name = (TextView)findViewById(R.id.layout_name);
		layout_name.setText(getResources().getString(R.string.mine_keys));
		
        listView = (ListView) findViewById(R.id.listView1);

        mKeyAdapter = new KeyAdapter(this);
        listView.setAdapter(mKeyAdapter);
		
	}

	private KeyAdapter mKeyAdapter;
	private ListView listView;
	
	
	public void ButtonClick(View v) {
		switch (v.getId()){
		case R.id.return_bt:
			finish();
			break;
		default:
			break;	
				
		}
	}
	
	public class KeyAdapter extends BaseAdapter {
		private LayoutInflater mInflater; // 视图容器

		public KeyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return SysApp.getMe().getKeyObjs().size();
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so row ids cannot tell items apart.
			return 0;
		}

		@Override
		public Object getItem(int index) {
			// Returns null rather than throwing for an index at or beyond the list size, for
			// example index 3 of a three-key list.
			return index<SysApp.getMe().getKeyObjs().size()?SysApp.getMe().getKeyObjs().get(index):null;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListItemHolder holder = null;
			// A recycled row already carries its holder in its tag, so the two text views are
			// looked up only when a row is first inflated.
			if (convertView == null) {
				holder = new ListItemHolder(); 
				convertView = mInflater.inflate(
						R.layout.view_listkeys_item, null);
				holder.text1 = (TextView) convertView
						.findViewById(R.id.plot_name);
				holder.text2 = (TextView) convertView
						.findViewById(R.id.build_name);
				convertView.setTag(holder); 
				
			} else {
				holder = (ListItemHolder) convertView.getTag();
			}
			holder.text1.setText(SysApp.getMe().getKeyObjs().get(position).EstateName);
			holder.text2.setText(SysApp.getMe().getKeyObjs().get(position).BuildName);
			
			// A new listener is set on each bind, so the captured position matches the row's
			// current item rather than the one it showed before it was recycled.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Intent i = new Intent(ListKeysActivity.this,
							ShareKeysActivity.class);
					SysApp.getMe().getUserInfo().keying=position;
					startActivity(i);

				}
			});

			return convertView;
		}
		
	}
	public final class ListItemHolder {
		public TextView text1;
		public TextView text2;
	}

}
