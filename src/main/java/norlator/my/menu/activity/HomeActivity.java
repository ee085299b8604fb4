/*
 * Hosts three tabbed fragments in a ViewPager and turns header taps into screen changes.
 * HomePagerAdapter decides which fragment sits at each position and what its tab says, and the
 * adapter is set first so that setupWithViewPager finds those titles when it builds the tabs. The
 * account link checks the stored user id to choose between sign-in and the account screen.
 */
package norlator.my.menu.activity;

import norlator.my.menu.R;
import norlator.my.menu.fragment.CuisinesFragment;
import norlator.my.menu.fragment.NearMeFragment;
import norlator.my.menu.fragment.RestaurantsFragment;
import norlator.my.menu.utils.AppConstants;
import norlator.my.menu.utils.PrefStorage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The browsing home: restaurants, near me and cuisines tabs, with header links to search, the
 * user's orders, the account (sign in first for a guest) and the info page. The fragments start
 * SortFilterActivity themselves, so its results reach them through FragmentActivity.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    Context mContext;
    PrefStorage prefStorage;
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mContext = this;
        prefStorage = new PrefStorage(mContext);

        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        findViewById(R.id.img_search).setOnClickListener(this);
        findViewById(R.id.tv_my_orders).setOnClickListener(this);
        findViewById(R.id.tv_account).setOnClickListener(this);
        findViewById(R.id.tv_why_my_menu).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_search:
                startActivity(new Intent(mContext, SearchRestaurantActivity.class));
                break;
            case R.id.tv_my_orders:
                startActivity(new Intent(mContext, MyOrderDetailActivity.class));
                break;
            case R.id.tv_account:
                // An empty stored user id marks a guest, who is sent to SignInActivity; any other
                // value opens AccountActivity. Nothing here finishes this screen, so pressing back
                // returns to the tabs.
                if (prefStorage.getValueString(AppConstants.UserPrefKey.USER_ID).isEmpty()) {
                    startActivity(new Intent(mContext, SignInActivity.class));
                } else {
                    startActivity(new Intent(mContext, AccountActivity.class));
                }
                break;
            case R.id.tv_why_my_menu:
                startActivity(new Intent(mContext, WhyMyMenuActivity.class));
                break;
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when the fragment manager does not already hold the
     * fragment for a position, so each tab's fragment is normally built once and then reused.
     */
    private class HomePagerAdapter extends FragmentPagerAdapter {

        HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 falls to default, giving the restaurants tab; the order here must match
            // getPageTitle so that each tab label sits over its own fragment.
            switch (position) {
                case 1:
                    return new NearMeFragment();
                case 2:
                    return new CuisinesFragment();
                default:
                    return new RestaurantsFragment();
            }
        }

        @Override
        public int getCount() {
            // Three pages, positions 0 to 2, matching the cases in getItem and getPageTitle.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 1:
                    return getString(R.string.home_tab_near_me);
                case 2:
                    return getString(R.string.home_tab_cuisines);
                default:
                    return getString(R.string.home_tab_restaurants);
            }
        }
    }
}
