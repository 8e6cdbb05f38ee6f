/*
 * Shows a two-tab login and registration screen. attachBaseContext swaps in the SDK's context
 * wrapper. onCreate then builds a ViewPager backed by WecanLogInPagerAdapter and ties it to a
 * TabLayout, which takes its tab titles from the adapter. A boolean intent extra picks the
 * starting page, and the same flag later decides whether the on-screen back button only closes
 * this screen or also opens LoginMainActivity. On API 26 only, two reflection helpers test whether
 * the window theme is translucent or floating and, if so, clear the requested orientation before
 * the framework's onCreate runs.
 */
package com.fenranix.auth.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.adapter.WecanLogInPagerAdapter;
import com.fenranix.auth.wrapper.SuperSDKBaseContextWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WecanLoginCenterActivity extends AppCompatActivity {

    private Logger mLogger;

    /**
     * Key of the boolean extra read in onCreate; callers must use this exact string, and a missing
     * extra counts as false.
     */
    private static final String EXTRA_REGISTER_PAGE = "extra_register_pge";

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapping happens here, before any resource lookup, so the resource and layout
        // lookups made by this activity go through the wrapped context.
        super.attachBaseContext(SuperSDKBaseContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android 8.0 bug: screen orientation
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            // Runs before super.onCreate, so the orientation on this activity's ActivityInfo is
            // already cleared when the platform's check inside that call runs. If either
            // reflective step fails, the helpers return false and nothing is changed.
            boolean result = fixOrientation();
            Log.d("SuperSDK", "WecanLogin onCreate fixOrientation when Oreo, result = " + result);
        }

        super.onCreate(savedInstanceState);
        mLogger = SuperSDKManager.mLogger;
        setContentView(R.layout.protaitactivity_wecanlogin);
        // The adapter reads its tab titles from this activity's resources and hands its fragments
        // to the support FragmentManager.
        WecanLogInPagerAdapter pagerAdapter = new WecanLogInPagerAdapter(this, getSupportFragmentManager());
        mLogger.showLog(3, "Init PagerAdapter");
        ViewPager viewPager = findViewById(R.id.viewpager_main);
        viewPager.setAdapter(pagerAdapter);

        Intent parentIntent = getIntent();
        // Captured by the back-button listener below, so the value read here also governs what
        // that button does.
        boolean isRegister = parentIntent.getBooleanExtra(EXTRA_REGISTER_PAGE, false);

        if (isRegister) {
            viewPager.setCurrentItem(2);
        }

        TabLayout tabLayout = findViewById(R.id.tabs_main);
        // Must follow setAdapter: setupWithViewPager builds one tab per adapter page and uses
        // getPageTitle for the labels.
        tabLayout.setupWithViewPager(viewPager);
        mLogger.showLog(3, "Set view pager");

        ImageView backbutton = findViewById(R.id.btn_back);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(3, "Click back button");
                // When the screen was opened for registration, the button only finishes and
                // returns to whatever started this screen; otherwise it starts LoginMainActivity
                // first and then finishes.
                if (isRegister) {
                    mLogger.showLog(3, "Is form register");
                    finish();
                } else {
                    mLogger.showLog(3, "Is form Login view");
                    Intent intent = new Intent(WecanLoginCenterActivity.this,
                            LoginMainActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        });
    }

    /**
     * Unlike the on-screen back button, the system back key ignores the register flag and always
     * opens LoginMainActivity before finishing.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(WecanLoginCenterActivity.this, LoginMainActivity.class);
        startActivity(intent);
        finish();
    }


    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            // Reads the platform's internal Window styleable array by reflection; any exception
            // here or below is caught and printed, and the result stays false.
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable")
                    .getField("Window").get(null);

            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating",
                    TypedArray.class);
            m.setAccessible(true);
            // Static method, so it is invoked with a null receiver and given the theme's window
            // attributes obtained above.
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            ta.recycle();
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isTranslucentOrFloating;
    }


    private boolean fixOrientation() {
        try {
            // Reads Activity's private mActivityInfo field and changes its screenOrientation in
            // place; returns true only when the field was found and written.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
