/*
 * Hosts the online part of the game: a toolbar, a navigation drawer and one content area that
 * shows the lobby, the leaderboard or the hall of fame. Drawer item taps go to
 * onNavigationItemSelected, which swaps fragments through changeFragment. changeFragment also sets
 * the toolbar title and rebuilds the options menu, so the room menu appears only while the lobby
 * is shown. Room menu actions send requests through the application's shared clientHandler.
 */
package com.Tellalor.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.Tellalor.MyApplication;
import com.Tellalor.R;
import com.Tellalor.ui.fragment.HallOfFameFragment;
import com.Tellalor.ui.fragment.LeadersFragment;
import com.Tellalor.ui.fragment.LobbyFragment;
import com.Tellalor.ui.fragment.NavDrawerFragment;
import com.Tellalor.util.Device;
import com.Tellalor.util.Views;

public class OnlineActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Starts this activity from any context with a plain intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, OnlineActivity.class);
        context.startActivity(intent);
    }

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle navToggle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        drawerLayout = findViewById(R.id.drawer);

        setSupportActionBar(toolbar);

        // The toggle draws the hamburger/arrow icon on the toolbar and opens or closes the drawer;
        // it must be registered as a drawer listener so the icon tracks the drawer's slide.
        navToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        navToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.white));
        drawerLayout.addDrawerListener(navToggle);

        NavDrawerFragment drawer = (NavDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.frg_nav_drawer);
        // The drawer fragment or its view may be absent, for example with a layout that does not
        // declare it, so the width is set only when both exist.
        if ((drawer != null) && (drawer.getView() != null)) {
            ViewGroup.LayoutParams params = drawer.getView().getLayoutParams();
            params.width = this.calcDrawerWidth();
            drawer.getView().setLayoutParams(params);
        }
        if (MyApplication.AD) {
        }
        // On recreation the fragment manager restores the previous content fragment itself, so the
        // lobby is shown by default only on first launch.
        if (savedInstanceState == null) {
            showRoom();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result;
        // The menu depends on which fragment is visible: the room menu is inflated only while the
        // lobby fragment is attached; otherwise the menu is emptied. Both branches return true, so
        // the menu is always shown.
        Fragment roomFragment = getSupportFragmentManager().findFragmentByTag(LobbyFragment.TAG);
        if (roomFragment != null) {
            this.getMenuInflater().inflate(R.menu.menu_room, menu);
            result = true;
        } else {
            menu.clear();
            result = true;
        }
        return result;
    }

    public void setToolbarTitle(String title) {
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setTitle(title);
        }
    }

    private void changeFragment(Fragment newFragment, String tag, String title) {
        // If a fragment with this tag is already attached, nothing happens, so choosing the
        // current drawer item does not rebuild the screen or reset its title.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            setToolbarTitle(title);
            // commitNow runs the replace at once, so the invalidateOptionsMenu call that follows
            // already finds the new fragment by tag in onPrepareOptionsMenu.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, newFragment, tag).commitNow();
            invalidateOptionsMenu();
        }
    }

    private void showRoom() {
        changeFragment(LobbyFragment.newInstance(), LobbyFragment.TAG, getString(R.string.room));
    }

    private void showLeaders() {
        changeFragment(LeadersFragment.newInstance(), LeadersFragment.TAG, getString(R.string.leaderboard));
    }

    private void showHallOfFame() {
        changeFragment(HallOfFameFragment.newInstance(), HallOfFameFragment.TAG, getString(R.string.hall));
    }

    /**
     * Sync the toggle state after onRestoreInstanceState has occurred.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        navToggle.syncState();
    }

    /**
     * Drawer width: the portrait screen width minus 60dp, at most six times 60dp.
     */
    private int calcDrawerWidth() {
        // Example: a 1080 px wide portrait screen at density 3 gives 60 dp = 180 px, so min(1080 -
        // 180, 180 * 6) = 900 px. On a 2000 px wide screen the cap applies: min(1820, 1080) = 1080
        // px.
        Point pDisplaySize = Device.portraitDisplaySize(this);
        int maxWidth = Views.dipToPixels(this, 60) * 6;
        return Math.min(pDisplaySize.x - Views.dipToPixels(this, 60), maxWidth);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_nav_drawer__hall:
                showHallOfFame();
                break;
            case R.id.menu_nav_drawer__leaders:
                showLeaders();
                break;
            case R.id.menu_nav_drawer__room:
                showRoom();
                break;
            // Logging out only finishes this activity; it sends nothing to the server here.
            case R.id.menu_nav_drawer__logout:
                this.finish();
                break;
            default:
                break;
        }
        // The drawer is closed for every item, including unknown ones, and returning true marks
        // the tapped item as selected.
        drawerLayout.closeDrawer(Gravity.LEFT);
        return true;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        // Nothing to do.
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Refresh asks the server for the current room's info, and change asks for the list of
            // rooms; replies come back through the client handler's listeners, not here.
            case R.id.menu_room__refresh:
                MyApplication.getApplication().clientHandler.sendROOM_INFO();
                break;
            case R.id.menu_room__change:
                MyApplication.getApplication().clientHandler.sendROOMS_LIST();
                break;
        }
        // True is returned for every item, so the superclass handler is never called, even for
        // items not listed above.
        return true;
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
