/*
 * The login screen checks the phone number and a code of at least four characters, then starts a
 * background thread that asks NetInterface, which is given mHandler, either to send a verification
 * code or to log in. mHandler handles the replies on the main thread: 181 for the code request,
 * 182 for login, and 20095 to 20098 for network errors shown as toasts. A successful code request
 * starts a 90-second countdown on the code button through mRefreshVerCode. A successful login
 * saves the account, UID and key list, then opens MainActivity. Pressing back twice within two
 * seconds exits every activity registered with ExitApplication.
 */
package com.rentatec.fastkeyc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rentatec.fastkeyc.data.KeyObj;
import com.rentatec.fastkeyc.tools.CustomProgressDialog;
import com.rentatec.fastkeyc.tools.ExitApplication;
import com.rentatec.fastkeyc.tools.JsonGet;
import com.rentatec.fastkeyc.tools.NetInterface;
import com.rentatec.fastkeyc.tools.Validate;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	/**
	 * Static, so all instances share it; the first back press sets it and a timer clears it 2000
	 * ms later.
	 */
	private static Boolean isExit = false;//用于判断两次点击退出app

	private EditText mPhoneView;
	private EditText mVerCodeView;
	private Button mVerCodeBnt;
	/**
	 * Seconds left in the code countdown; zero or less means no countdown is running, which
	 * mHandler checks before it re-enables the code button.
	 */
	private int iStep = 0;

	// 用于进度条显示
	private CustomProgressDialog progressDialog = null;

	/**
	 * Built by the successful login branch of mHandler and read by showActivety, so it must be set
	 * before showActivety is posted.
	 */
	private Intent mStarti;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		// 这个是关键 每个Activity都把自己添加进来 最后统一销毁
		ExitApplication.getInstance().addActivity(this);

		mPhoneView = (EditText) this.findViewById(R.id.PhoneeditText);
		mVerCodeView = (EditText) this.findViewById(R.id.VerCodeeditText);
		mVerCodeBnt = (Button) this.findViewById(R.id.VerCodebutton);

		progressDialog = CustomProgressDialog.createDialog(this);
	}

	public void ButtonClick(View v) {
		switch (v.getId()) {
		case R.id.Submitbutton:
			if (!Validate.isMobileNO(mPhoneView.getText().toString()))// 手机号不对
			{
				Toast.makeText(this, R.string.str_error_phone,
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (mVerCodeView.getText().toString().length() < 4)// 验证码错误
			{
				Toast.makeText(this, R.string.str_error_vercode,
						Toast.LENGTH_SHORT).show();
				break;
			}
			// The dialog is shown before the thread starts; mHandler dismisses it on any message
			// it receives.
			progressDialog
					.setMessage(getResources().getString(R.string.str_login_sys));
			progressDialog.show();
			new Thread(mLoginRun).start();
			break;
		case R.id.VerCodebutton:
			if (!Validate.isMobileNO(mPhoneView.getText().toString()))// 手机号不对
			{
				Toast.makeText(this, R.string.str_error_phone,
						Toast.LENGTH_SHORT).show();
				break;
			}
			// The button stays disabled while the code request is pending; mHandler enables it
			// again on a server error, a format error or a network error.
			mVerCodeBnt.setEnabled(false);
			new Thread(mGetVerCode).start();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeat events from a held key are ignored, so only a separate second press counts toward
		// exiting.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			exitBy2Click();
		}
		return false;
	}

	private void exitBy2Click() {

		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一下退出应用", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					// The timer cancels itself after its one run, so its thread does not stay
					// alive.
					tExit.cancel();
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
		} else {
			ExitApplication.getInstance().exit();

		}
	}

	/**
	 * 更新验证码显示
	 */
	private Runnable mRefreshVerCode = new Runnable() {

		@Override
		public void run() {
			// With iStep at 90, the text shows 90 and iStep drops to 89 before reposting; after
			// showing 1, iStep reaches 0 and the button is restored, so the countdown shows 90
			// down to 1 at one-second steps.
			mVerCodeBnt.setText(String.format(getResources().getString(
					R.string.login_reget_vercode), iStep));
			iStep--;
			if (iStep > 0) {
				mHandler.postDelayed(this, 1000);
			} else {
				mVerCodeBnt.setEnabled(true);
				mVerCodeBnt.setText(R.string.login_get_vercode);
			}

		}
	};

	private Runnable showActivety = new Runnable() {

		@Override
		public void run() {
			LoginActivity.this.startActivity(mStarti);
			LoginActivity.this.finish();
		}

	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			// A network failure may answer the code request, so the code button is enabled again
			// unless its countdown is running.
			if (msg.what >= 20095 && msg.what <= 20098 && iStep <= 0)
				mVerCodeBnt.setEnabled(true);
			switch (msg.what) {
			case 181:
				String errStr;
				// The reply must be a JSONObject; a result greater than zero means success, and
				// otherwise the server's error text is shown.
				JSONObject recRoot = (JSONObject) msg.obj;
				try {
					int result = JsonGet.getInt(recRoot, "result");
					if (result > 0) {
						mVerCodeBnt.setEnabled(false);
						iStep = 90;
						mHandler.post(mRefreshVerCode);
					} else {
						mVerCodeBnt.setEnabled(true);
						errStr = JsonGet.getUStr(recRoot, "error");
						Toast.makeText(LoginActivity.this, errStr,
								Toast.LENGTH_SHORT).show();
					}
				} catch (NumberFormatException e) {// json数据错误
					mVerCodeBnt.setEnabled(true);
					Toast.makeText(LoginActivity.this,
							R.string.str_error_data_format, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 182:
				recRoot = (JSONObject) msg.obj;
				try {
					int result = JsonGet.getInt(recRoot, "result");
					if (result > 0) {
						// Account and PassWord were filled in by mLoginRun before the request, so
						// here they are saved together with the UID from the reply.
						SysApp.getMe().getUserInfo().UID = JsonGet.getInt(recRoot, "user_table_id");						
						// 保存用户数据
						SysApp.getMe().getConfig()
								.saveData("UID", SysApp.getMe().getUserInfo().UID);
						SysApp.getMe()
								.getConfig()
								.saveData("Account",
										SysApp.getMe().getUserInfo().Account);
						SysApp.getMe()
								.getConfig()
								.saveData("PassWord",
										SysApp.getMe().getUserInfo().PassWord);
						try {
							// Each key entry gets a degree of 0 before it is wrapped in a KeyObj,
							// and the changed array is saved under "Keys". On a JSONException,
							// keys already added stay in the list and nothing is saved.
							JSONArray recData=recRoot.getJSONArray("infos");
							SysApp.getMe().KeyObjempty();
							for(int ii=0;ii<recData.length();ii++)
							{
								recData.getJSONObject(ii).put("degree", 0);
								SysApp.getMe().getKeyObjs().add(new KeyObj(recData.getJSONObject(ii)));
							}
							SysApp.getMe().getConfig().saveData("Keys", recData.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						int gatecount = 0;
						if (gatecount == 0) {
							mStarti = new Intent(LoginActivity.this,
									MainActivity.class);
							mStarti.putExtra("login", "login");
						} else {
							mStarti = new Intent(LoginActivity.this,
									MainActivity.class);
							mStarti.putExtra("login", "login");
						}
						// Posting lets this message finish first; showActivety then starts
						// MainActivity and finishes this screen so that it leaves the back stack.
						mHandler.post(showActivety);

					} else {
						errStr = JsonGet.getUStr(recRoot, "error");
						Toast.makeText(LoginActivity.this, errStr,
								Toast.LENGTH_SHORT).show();
					}
				} catch (NumberFormatException e) {// json数据错误
					Toast.makeText(LoginActivity.this,
							R.string.str_error_data_format, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 20095:// 网络频错误，设备错误
				Toast.makeText(LoginActivity.this, R.string.str_error_network,
						Toast.LENGTH_SHORT).show();
				break;
			case 20096:// 提交URL数据错误
				Toast.makeText(LoginActivity.this,
						R.string.str_error_net_submit, Toast.LENGTH_SHORT)
						.show();
				break;
			case 20097:// 网络IO错误
				Toast.makeText(LoginActivity.this, R.string.str_error_net_io,
						Toast.LENGTH_SHORT).show();
				break;
			case 20098:// URL错误
				Toast.makeText(LoginActivity.this, R.string.str_error_net_url,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;

			}
		}
	};

	/**
	 * 获取服务器验证
	 */
	Runnable mGetVerCode = new Runnable() {
		@Override
		public void run() {
			String phone = mPhoneView.getText().toString();
			NetInterface net = new NetInterface(mHandler);
			net.GetVerCode(181, phone);
		}
	};
	/**
	 * 请求服务器注册并登陆
	 */
	Runnable mLoginRun = new Runnable() {

		@Override
		public void run() {
			String phone = mPhoneView.getText().toString();
			String vercode = mVerCodeView.getText().toString();

			// 保存用户数据
			SysApp.getMe().getUserInfo().Account = phone;
			// The verification code is kept as the password and saved by the 182 branch after a
			// successful login.
			SysApp.getMe().getUserInfo().PassWord = vercode;
			NetInterface net = new NetInterface(mHandler);
			Map<String, String> datas = new HashMap<String, String>();
			net.Login(phone, vercode, datas);
		}
	};

}
