/*
 * Shows the personal menu screen and routes its buttons: back finishes it, three buttons open the
 * key list, help and feedback screens, and logout resets the session before returning to login.
 * The screen registers with ExitApplication so that logout's exit() can finish it along with the
 * other registered screens.
 */
package com.rentatec.fastkeyc.auxiliary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rentatec.fastkeyc.LoginActivity;
import com.rentatec.fastkeyc.R;
import com.rentatec.fastkeyc.SysApp;
import com.rentatec.fastkeyc.data.UserInfo;
import com.rentatec.fastkeyc.tools.ExitApplication;

/**
 * 我的: 我的钥匙, 使用帮助, 意见反馈, 退出登录
 */
public class MineActivity extends Activity {

	private TextView layout_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);

		ExitApplication.getInstance().addActivity(this);
		layout_name = (TextView) findViewById(R.id.layout_name);
		layout_name.setText(getResources().getString(R.string.mine_string));
	}

	public void ButtonClick(View v) {
		switch (v.getId()) {
		case R.id.return_bt:
			finish();
			break;
		case R.id.keys_bt:
			startActivity(new Intent(MineActivity.this, ListKeysActivity.class));
			break;
		case R.id.help_bt:
			startActivity(new Intent(MineActivity.this, UsinghelpActivity.class));
			break;
		case R.id.feedback_bt:
			startActivity(new Intent(MineActivity.this, FeedbackActivity.class));
			break;
		case R.id.logout_bt:
			// 清除本地数据和用户, 回到登录
			SysApp.getMe().getConfig().emptydata();
			SysApp.getMe().setUser(new UserInfo());
			SysApp.getMe().KeyObjempty();
			// startActivity only queues the launch, so the login screen is created after exit()
			// has finished and cleared the registered screens.
			startActivity(new Intent(MineActivity.this, LoginActivity.class));
			ExitApplication.getInstance().exit();
			break;
		default:
			break;
		}
	}
}
