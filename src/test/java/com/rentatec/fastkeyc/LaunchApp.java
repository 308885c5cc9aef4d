/*
 * Builds MainActivity from the package's launcher intent, and if that screen finished and started
 * another, builds the next screen instead; only one such hop is followed. It then walks the
 * window's view tree depth first and prints each visible TextView, buttons and edit fields
 * included, and makes no assertions.
 */
package com.rentatec.fastkeyc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 在Robolectric里像手机桌面那样启动应用 (先启动钥匙服务器替身), 印出打开的界面上的文字。
 * 不是测试: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Intent next = shadowOf(screen).getNextStartedActivity();
		if (screen.isFinishing() && next != null) {
			// The next screen's class comes from the intent's component name, hence the unchecked
			// cast.
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			screen = Robolectric.buildActivity(type, next).setup().get();
		}
		System.out.println("[" + screen.getClass().getSimpleName() + "]");
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			// Empty text falls back to the hint in parentheses; an empty field with no hint prints
			// (null).
			System.out.println(text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
