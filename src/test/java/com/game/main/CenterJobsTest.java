package com.game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrelin.model.center.widget.floatview.FloatItemView;
import com.obrelin.model.center.widget.floatview.FloatMenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import host.HostSession;

/** Unity's showUserCenter after login, and the floating logo's menu, open the center. */
@RunWith(RobolectricTestRunner.class)
public class CenterJobsTest {

    @Test
    public void userCenterOpensWithTheAccountAndFromTheLogo() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            String uid = Jobs.login(host);
            host.exec("showUserCenter u1");
            Jobs.tapRow(host, "Account info");
            List<String> info = Jobs.texts(host.topWindow());
            assertTrue(info.toString(), info.contains("UID") && info.contains(uid));
            host.exec("back");
            host.exec("tap ly_app_bar_close");

            // The floating logo shown since login: a tap opens its menu, whose first item is the center.
            FloatItemView logo = (FloatItemView) host.topWindow();
            logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0));
            logo.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5f, 5f, 0));
            host.settle();
            ViewGroup bar = (ViewGroup) host.topWindow();
            FloatMenuView menu = (FloatMenuView) bar.getChildAt(bar.getChildAt(0) instanceof FloatMenuView ? 0 : 1);
            menu.draw(new Canvas(Bitmap.createBitmap(menu.getWidth(), menu.getHeight(), Bitmap.Config.ARGB_8888)));
            menu.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, 5f, 5f, 0));
            host.settle();
            assertEquals("User center", ((TextView) host.find("ly_app_bar_title")).getText().toString());
        }
    }
}
