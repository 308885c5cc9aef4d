/*
 * Main screen that shows each stored key as a page in a ViewPager, with a row of indicator dots,
 * and plays the selected key's value through SndApiHelper. onCreate raises media volume, then
 * either sends the user to LoginActivity or logs in again with saved credentials. It then rebuilds
 * the key list from the saved "Keys" JSON and checks for updates on a background thread. Network
 * and update results come back as Messages to mHandler, which stores login data, replaces the key
 * list and rebuilds the pages through show_key. The mIsplay and mIsskip flags are shared by
 * lifecycle callbacks, button clicks and the sound callback, and they decide whether playback
 * restarts when a page settles or focus returns.
 */
package com.rentatec.fastkeyc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentatec.fastkeyc.auxiliary.MineActivity;
import com.rentatec.fastkeyc.auxiliary.ShareKeyActivity;
import com.rentatec.fastkeyc.data.KeyObj;
import com.rentatec.fastkeyc.tools.Encrypt;
import com.rentatec.fastkeyc.tools.ExitApplication;
import com.rentatec.fastkeyc.tools.Information;
import com.rentatec.fastkeyc.tools.JsonGet;
import com.rentatec.fastkeyc.tools.NetInterface;
import com.rentatec.fastkeyc.tools.UpdateManager;
import com.key18.sndapi.SndApiHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	public static String TAG = "mainactivity";
	private Context context;
	private NetInterface mNetObj;
	private UpdateManager updatemanager;
	/**
	 * Update progress bar, built near the end of onCreate; messages 30002 and 30003 show and
	 * dismiss it, so it must exist before those messages are handled.
	 */
	public static ProgressDialog pBar;
	private ViewPager viewpager;

	/**
	 * One inflated page per key, or a single placeholder page when there are no keys; show_key
	 * replaces this list and the pager adapter reads it for its count and pages.
	 */
	private List<View> views;
	private LayoutInflater mInflater;
	/**
	 * Indicator dots kept index-for-index with views; the dot at the current page index gets the
	 * focused drawable.
	 */
	private List<ImageView> mImages;
	private LinearLayout mLinearLayout;
	private PagerAdapter mPagerAdapter;
	private TextView keyname;
	/**
	 * True after playback has been started by code or by the play button; the play button uses it
	 * to choose between starting and pausing.
	 */
	private boolean mIsplay = false;
	/**
	 * When true, the automatic restarts in onPageScrollStateChanged and onWindowFocusChanged are
	 * suppressed; it is set on navigation, on a user pause and on result 256, and cleared in
	 * onResume and on a user start.
	 */
	private boolean mIsskip = false;
	private String deviceid = "";

	private int maxVolume = 0;
	/**
	 * Media volume as it was before onCreate raised it; onMicResult and exitBy2Click put it back
	 * before exiting.
	 */
	private int currentVolume = 0;
	// 定义AudioManager  
	private  AudioManager mAudioManager;

	/**
	 * Only positive result codes are acted on: 1 counts a use of the current key and exits, 256
	 * stops playback and reports frequency, and any other positive value shows a mismatch toast.
	 */
	SndApiHelper mSndApiHelper = new SndApiHelper() {
		protected void onMicResult(int carr) {
			if (carr > 0) {
				// This locks the helper object itself, not the activity, because it sits inside
				// the anonymous SndApiHelper subclass.
				synchronized (this) {
					if (carr == 1) {

						try {
							// The JSON entry is chosen by keying, the page index last stored by
							// onPageScrollStateChanged; for example, a degree of 4 is written back
							// as 5.
							int degree=SysApp.getMe().getUserInfo().mKeyJSONs.getJSONObject(SysApp.getMe().getUserInfo().keying).getInt("degree");
							SysApp.getMe().getUserInfo().mKeyJSONs.getJSONObject(SysApp.getMe().getUserInfo().keying).put("degree",degree+1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Saving here lets the next onCreate rebuild the keys with the increased
						// degree, since the app exits right after this.
						SysApp.getMe().getConfig().saveData("Keys",SysApp.getMe().getUserInfo().mKeyJSONs.toString());
						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,currentVolume,0);
						ExitApplication.getInstance().exit();
					}else if (carr==256) {
						mIsskip = true;
						mIsplay = false;
						if (mSndApiHelper != null) mSndApiHelper.pause();
						// Posting runs Submit_hz on the thread that created mHandler rather than
						// inside this callback.
						mHandler.post(Submit_hz);
					}else {
					    Toast.makeText(MainActivity.this, R.string.key_mismatching, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};

	// ======================================================================
	// GUI Handler
	// ======================================================================
	Handler mHandler = new Handler() {
		// Dispatches on msg.what: 30001–30003 drive the update dialog, progress bar and install,
		// 501 and 182 are server replies, and 20095–20098 are network error toasts.
		public void handleMessage(Message msg) {
			try{
				String errStr;
				switch (msg.what) {
                    case 30001: {//提示更新
						showNoticeDialog();
					}
						break;
					case 30002: {
						pBar.show();
					}
						break;
					case 30003: {
						//安装下载的apk
						pBar.dismiss();
						// msg.obj is a file name relative to the external storage root; the
						// install intent starts only when that file exists, after which this
						// activity finishes.
						String fileName = (String)msg.obj;
						File apkfile = new File(Environment
								.getExternalStorageDirectory().toString(), fileName);
						if (apkfile.exists()) {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setDataAndType(
									Uri.parse("file://" + apkfile.toString()),
									"application/vnd.android.package-archive");
							startActivity(i);
							finish();
						}

					}
						break;
					// Reply to Submit_hz; on success the server's Use_frequency replaces the local
					// value and is saved.
					case 501: {
						JSONObject recRoot = (JSONObject)msg.obj;
						if (JsonGet.getInt(recRoot, "result")>0){
							SysApp.getMe().getUserInfo().frequency=JsonGet.getInt(recRoot,"Use_frequency");
							SysApp.getMe().getConfig().saveData("frequency", SysApp.getMe().getUserInfo().frequency);
					    } else {
						    errStr = JsonGet.getUStr(recRoot, "error");
						    Toast.makeText(MainActivity.this, errStr, Toast.LENGTH_SHORT).show();
					    }
					}
					break;
					// Reply carrying user_table_id, Use_frequency and the key list "infos"; on
					// success, the id, frequency and current in-memory account and password are
					// all saved before the keys are processed.
					case 182: {
						JSONObject recRoot = (JSONObject) msg.obj;
						if (JsonGet.getInt(recRoot, "result")>0){
							SysApp.getMe().getUserInfo().UID=JsonGet.getInt(recRoot, "user_table_id");
							SysApp.getMe().getUserInfo().frequency=JsonGet.getInt(recRoot,"Use_frequency");
							SysApp.getMe().getConfig().saveData("frequency",SysApp.getMe().getUserInfo().frequency);
							SysApp.getMe().getConfig().saveData("UID",SysApp.getMe().getUserInfo().UID);
							SysApp.getMe().getConfig().saveData("Account",SysApp.getMe().getUserInfo().Account);
							SysApp.getMe().getConfig().saveData("PassWord",SysApp.getMe().getUserInfo().PassWord);
							try {
								JSONArray recData = recRoot.getJSONArray("infos");
								// Copies the local degree into each incoming record whose key_id
								// matches a KeyObj ID, so use counts survive a refresh; for
								// example, server key 7 with local degree 3 is given degree 3.
								for (int i = 0; i < recData.length(); i++) {
									for (int k = 0; k < SysApp.getMe().getKeyObjs().size(); k++) {
										if (recData.getJSONObject(i).getInt("key_id")==SysApp.getMe().getKeyObjs().get(k).ID){
											recData.getJSONObject(i).put("degree",SysApp.getMe().getKeyObjs().get(k).degree);
										}
									}
								}
								// The degree-sorted array becomes mKeyJSONs and is what gets saved
								// under "Keys"; the KeyObj list below is built from recData.
								SysApp.getMe().getUserInfo().mKeyJSONs=Encrypt.sortJsonArrayByField(recData,"degree");
								SysApp.getMe().getConfig().saveData("Keys", SysApp.getMe().getUserInfo().mKeyJSONs.toString());
								// The old list is emptied first, so the KeyObj list holds exactly
								// the keys in this reply.
								SysApp.getMe().KeyObjempty();
								for(int i=0;i<recData.length();i++){
									SysApp.getMe().getKeyObjs().add(
											new KeyObj((JSONObject) recData.get(i)));
								}
								// Stored in seconds since the epoch and saved as a string, which
								// mLoginRun parses back with Long.parseLong.
								SysApp.getMe().getUserInfo().eset_time=System.currentTimeMillis()/1000;
								SysApp.getMe().getConfig().saveData("eset_time",SysApp.getMe().getUserInfo().eset_time+"");
								show_key();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Runs even when JSON parsing failed, so the pager recounts whatever
							// views show_key last built.
							mPagerAdapter.notifyDataSetChanged();
						}else {
							errStr = JsonGet.getUStr(recRoot, "error");
							Toast.makeText(MainActivity.this, errStr, Toast.LENGTH_SHORT).show();
						}
					}
						break;
					case 20098: {//Url错误
						Toast.makeText(MainActivity.this, R.string.str_error_net_url, Toast.LENGTH_SHORT).show();
					}
						break;
					case 20097: {//输入输出错误
						Toast.makeText(MainActivity.this, R.string.str_error_net_io, Toast.LENGTH_SHORT).show();
					}
						break;
					case 20096: {//数据提交错误
						Toast.makeText(MainActivity.this, R.string.str_error_net_submit, Toast.LENGTH_SHORT).show();
					}
						break;
					case 20095: {//网络错误
						Toast.makeText(MainActivity.this, R.string.str_error_network, Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
			
			catch (NumberFormatException e) {
				e.printStackTrace();
				Toast.makeText(MainActivity.this, R.string.str_error_data_format, Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Starts whatever Intent is in mStarti when it runs, so mStarti must be assigned before this
	 * is posted.
	 */
	Runnable showActivety = new Runnable() {
		@Override
		public void run() {
			startActivity(mStarti);
		}
	};
	Intent mStarti;
	/**
	 * Sends UID and frequency as strings under request code 501; the answer arrives as message
	 * 501.
	 */
	Runnable Submit_hz = new Runnable() {
		@Override
		public void run() {
			Map<String, String> datas = new HashMap<String, String>();
			datas.put("user_table_id", String.valueOf(SysApp.getMe().getUserInfo().UID));
			datas.put("Use_frequency", String.valueOf(SysApp.getMe().getUserInfo().frequency));
			mNetObj.Common(501, datas);
		}
	};

	/**
	 * Reloads the saved account, password, UID and eset_time into UserInfo, then sends the login
	 * with device details gathered from Build and Information.
	 */
	Runnable mLoginRun = new Runnable() {
		@Override
		public void run() {
			String phone = SysApp.getMe().getConfig().getData("Account");
			String vercode = SysApp.getMe().getConfig().getData("PassWord");
			String eset_timestr=SysApp.getMe().getConfig().getData("eset_time");
			try {
				// Any failure parsing the saved UID sends the user to LoginActivity and skips the
				// login request.
				SysApp.getMe().getUserInfo().UID=Integer.parseInt(SysApp.getMe().getConfig().getData("UID"));
			}
			catch (Exception e)
			{
				mStarti=new Intent(MainActivity.this, LoginActivity.class);
				mHandler.post(showActivety);
				return;
			}
			SysApp.getMe().getUserInfo().Account=phone;
			SysApp.getMe().getUserInfo().PassWord=vercode;
			try {
				SysApp.getMe().getUserInfo().eset_time=Long.parseLong(eset_timestr);
			}
			catch (Exception e)
			{
                // A missing or unparsable saved time falls back to 0.
                SysApp.getMe().getUserInfo().eset_time=0;
			}
			Map<String, String> datas = new HashMap<String, String>();
			datas.put("phone_modle", String.valueOf(Build.MODEL));
			datas.put("brand", String.valueOf(Build.BRAND));
			datas.put("cpu_brand", String.valueOf(Information.getCpuInfo().trim()));
			datas.put("cpu_frequency",String.valueOf(Information.getMaxCpuFreq()));
			datas.put("memory", String.valueOf(Information.getTotalMemory(context)));
			datas.put("System_version", String.valueOf(Build.VERSION.RELEASE));
			mNetObj.Login(phone, vercode,datas);
		}
	};

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ExitApplication.getInstance().addActivity(this);
		context = getApplicationContext();
		mNetObj = new NetInterface(mHandler);
		updatemanager = new UpdateManager(mHandler, context);

		//实例化AudioManager对象  
		mAudioManager =(AudioManager) getSystemService(Context.AUDIO_SERVICE); 
		//调用getStreamMaxVolume方法获得手机的最大音量  
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		//调用getStreamVolume方法获得手机当前媒体的音量  
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Integer math: with a maximum of 15, the target is 15*95/100 = 14, and volume is set only
		// if the current level is below 14, so it is never lowered.
		if (maxVolume*95/100>currentVolume) {
			//调用setStreamVolume方法来设置手机媒体的声音为95%  
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,maxVolume*95/100,0);  

		}
		// 判断是否已保存账号和密码
		if (!SysApp.getMe().getConfig().getData("Account").equals("")&&!SysApp.getMe().getConfig().getData("PassWord").equals("")) {
			// The login is posted only when the in-memory user is not yet filled in, for example
			// UID 0 on a fresh UserInfo; otherwise the saved data is used as it is.
			if (SysApp.getMe().getUserInfo().UID==0||SysApp.getMe().getUserInfo().Account.equals("")) {
				mHandler.post(mLoginRun);
			}
		}
		else {
			// With no saved credentials, the activity leaves before any view lookup, so nothing
			// below runs.
			startActivity(new Intent(MainActivity.this,LoginActivity.class));
			finish();
			return;
		}
		keyname = (TextView) findViewById(R.id.keyname);
		viewpager = (ViewPager) findViewById(R.id.main_viewpager);
		mLinearLayout = (LinearLayout) findViewById(R.id.spot_view);

		try {
			// If the saved JSON cannot be parsed, the exception skips KeyObjempty and the key list
			// keeps its previous contents.
			SysApp.getMe().getUserInfo().mKeyJSONs = new JSONArray(SysApp.getMe().getConfig().getData("Keys"));
			SysApp.getMe().KeyObjempty();
			for(int i=0;i<SysApp.getMe().getUserInfo().mKeyJSONs.length();i++){
				SysApp.getMe().getKeyObjs().add(
						new KeyObj((JSONObject) SysApp.getMe().getUserInfo().mKeyJSONs.get(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Must run before the adapter is set, because getCount reads views.
		show_key();
		mPagerAdapter = new PagerAdapter() {

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Pages are the views themselves, so identity comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Positions are reduced modulo the page count; with 3 views, position 4 maps to
				// view 1.
				if (views.get(position % views.size()) != null) {
					container.addView(views.get(position % views.size()));
				}
				return views.get(position % views.size());

			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}
		};
		viewpager.setAdapter(mPagerAdapter);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// 选中后图片变色
				for (ImageView imageView : mImages) {
					imageView.setImageResource(R.drawable.page_indicator);
				}

				// The label joins the estate and building names of the key at the selected page.
				keyname.setText(SysApp.getMe().getKeyObjs().get(position%views.size()).EstateName+SysApp.getMe().getKeyObjs().get(position%views.size()).BuildName);
				mImages.get(position % views.size()).setImageResource(R.drawable.page_indicator_focused);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// 滑动界面的时候的监听，状态有三种，一直不动静止的时候为0

				if (state == ViewPager.SCROLL_STATE_IDLE && mIsskip == false && SysApp.getMe().getKeyObjs().size() > 0) {
					// When scrolling stops, auto playback is not suppressed and keys exist,
					// playback is restarted for the current page's key, prefixed with "a" and with
					// the second argument true.
					mIsplay = false;
					if (mSndApiHelper != null) {mSndApiHelper.pause();
						mIsplay = true;
						mSndApiHelper.start();
						mSndApiHelper.clearCodes();
						mSndApiHelper.playCode("a" + SysApp.getMe().getKeyObjs().get(viewpager.getCurrentItem()).keyval, true);}
				}
				// Updated on every scroll-state change, even when playback is skipped; onMicResult
				// uses it to choose which key's degree to raise.
				SysApp.getMe().getUserInfo().keying = viewpager.getCurrentItem();
			}

		});// 滑动监听
		viewpager.setCurrentItem(0);

		// Built before the update thread starts, so update messages find it ready.
		pBar = new ProgressDialog(MainActivity.this);
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pBar.setTitle(getResources().getString(R.string.soft_update_ing));
		pBar.setProgressNumberFormat("");
		// 新开一个线程检查更新
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; its results reach the UI only through mHandler.
				updatemanager.checkUpdate();
			}
		}).start();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// This needs more than one key, because a single key is already started by show_key.
		if (hasFocus && mIsskip == false&&SysApp.getMe().getKeyObjs().size()>1) {
			mIsplay = false;
			if (mSndApiHelper != null) {mSndApiHelper.pause();
				mIsplay = true;
				mSndApiHelper.start();
				mSndApiHelper.clearCodes();
				mSndApiHelper.playCode("a"+SysApp.getMe().getKeyObjs().get(viewpager.getCurrentItem()).keyval, true);}
			
		}
	}

	/**
	 * Rebuilds the pages and dots from the shared key list. With no keys it adds one placeholder
	 * page and the "no_key" label; with exactly one key it starts playback at once with the second
	 * argument false. At least one dot is always added, so mImages.get(0) exists at the end.
	 */
	private void show_key() {
		// 适配器
		views = new ArrayList<View>();
		mInflater = getLayoutInflater();
		mImages = new ArrayList<ImageView>();
		String wtmpStr;
		// Old dots are removed first so that repeated calls from message 182 do not pile them up.
		mLinearLayout.removeAllViews();
		if (SysApp.getMe().getKeyObjs().size() == 0) {
			keyname.setText(getResources().getString(R.string.no_key));
			View key = mInflater.inflate(R.layout.activity_main_image, null);
			views.add(key);
			add_dot();
		} else {
			if (SysApp.getMe().getKeyObjs().size() == 1) {
				 wtmpStr = SysApp.getMe().getKeyObjs().get(0).keyval;
				if (mSndApiHelper != null) {mSndApiHelper.start();
					mSndApiHelper.clearCodes();
					mSndApiHelper.playCode("a" + wtmpStr, false);}
				mIsplay = true;
			}
			keyname.setText(SysApp.getMe().getKeyObjs().get(0).EstateName+SysApp.getMe().getKeyObjs().get(0).BuildName);
			for (int i = 0; i < SysApp.getMe().getKeyObjs().size(); i++) {
				View key = mInflater.inflate(R.layout.activity_main_image, null);
				views.add(key);
				add_dot();
			}
		}

		// The first dot starts focused, matching setCurrentItem(0).
		mImages.get(0).setImageResource(R.drawable.page_indicator_focused);
	}

	private void add_dot() {
		// 添加小点点
		ImageView img = new ImageView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The margin is in pixels, spacing each dot 20 px from the one before.
		layoutParams.setMargins(20, 0, 0, 0);
		img.setLayoutParams(layoutParams);
		img.setImageResource(R.drawable.page_indicator);
		mImages.add(img);
		mLinearLayout.addView(img);
	}

	// ======================================================================
	// Button event
	// ======================================================================
	public void ButtonClick(View v) {
		// Dispatches on the clicked view's id. Navigation sets mIsskip so the auto-restart hooks
		// stay quiet until onResume clears it.
		switch (v.getId()) {
		case R.id.share_key: {
			mIsskip = true;
			mStarti=new Intent(MainActivity.this, ShareKeyActivity.class);
			mHandler.post(showActivety);
		}
			break;
		case R.id.mine: {
			mIsskip = true;
			Intent intent = new Intent(MainActivity.this,
					MineActivity.class);
			startActivity(intent);
		}
			break;
		// Toggles playback for the current page; a user pause also sets mIsskip, so playback stays
		// stopped across page changes until the user starts it again.
		case R.id.control_play: {
			String wtmpStr;
			if (SysApp.getMe().getKeyObjs().size() > 0) {
				if (mIsplay == false) {
					wtmpStr = SysApp.getMe().getKeyObjs().get(viewpager.getCurrentItem()).keyval;
					if (mSndApiHelper != null) {mSndApiHelper.start();
						mSndApiHelper.clearCodes();
						mSndApiHelper.playCode("a" + wtmpStr, false);}
					mIsplay = true;
					mIsskip = false;
				} else {
					mIsskip = true;
					mIsplay = false;
					if (mSndApiHelper != null)
						mSndApiHelper.pause();
				}
			} else {
				Toast.makeText(MainActivity.this, R.string.no_key,
						Toast.LENGTH_SHORT).show();
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Asks whether to update now; the positive button starts UpdateManager.downloadApk and the
	 * negative button only closes the dialog.
	 */
	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MainActivity.this);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		builder.setPositiveButton(R.string.soft_update_updatebtn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						updatemanager.downloadApk();
					}
				});
		builder.setNegativeButton(R.string.soft_update_later,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to this screen clears any skip set by navigation or a user pause, so focus
		// gain can restart playback.
		mIsskip = false;
	}

	@Override
	protected void onPause() {
		// Playback is paused whenever the activity leaves the foreground, and mIsplay is cleared
		// so the play button starts it again.
		super.onPause();
		if (mSndApiHelper != null) {
			mIsplay = false;
			if (mSndApiHelper != null)
				mSndApiHelper.pause();
		}
	}
	
	@Override
	protected void onStop() {
		if (mSndApiHelper != null) {
			mIsplay = false;
			if (mSndApiHelper != null)
				mSndApiHelper.pause();
		}
		super.onStop();		
	}

	// ===========================================================================
	// 连续点击两次退出
	// ===========================================================================
	private static Boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first, non-repeat back press is counted, and super is never called, so false is
		// returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				exitBy2Click(); // 调用双击退出函数
			}
		}
		return false;
	}

	/**
	 * The first press sets isExit and schedules a reset after 2000 ms. A second press before then
	 * restores the original media volume and exits all activities registered with ExitApplication.
	 */
	private void exitBy2Click() {
		if (isExit==false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一下退出应用", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					tExit.cancel();
				}
			}, 2000); // 如果2秒钟内没有再按返回键，则取消退出

		} else {
			// 调用setStreamVolume方法来设置手机媒体的声音为原先状态 
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,currentVolume,0);   
			ExitApplication.getInstance().exit();
		}
	}

}
