/*
 * Builds the drawer's views in code and reports item taps to whatever was passed to setCallbacks.
 * The header text comes from three pieces of state: loggedIn, userName and userPhone. Each setter
 * re-runs refresh. refresh does nothing until onCreateView has made the header, and onCreateView
 * then calls it once itself. setup must be given the drawer and the id of the view holding this
 * fragment. Until then isDrawerOpen reports false and closeDrawer does nothing.
 */
package callerapps.caller.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.storage.AppPreferences;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallLogListActivity;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.LoginScreenActivity;

/**
 * The main screen's drawer: a header with the signed-in user's name and phone (or a way to log in)
 * and the items 0 codes browser, 1 backup, 2 block, 3 settings, 4 share, 5 rate.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Null until setCallbacks is called; item taps before then only close the drawer.
     */
    private NavigationDrawerCallbacks callbacks;
    private DrawerLayout drawerLayout;
    /**
     * The view found by the fragment id in setup; DrawerLayout opens, closes and checks the drawer
     * by this view.
     */
    private View containerView;
    private TextView header;
    private boolean loggedIn;
    /**
     * Set by setUserInfo; while null, refresh falls back to the name saved under "user_name_save"
     * (and the phone to "user_no_save").
     */
    private String userName;
    private String userPhone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        header = new TextView(getActivity());
        // 16 dp in pixels. At density 2.0 this is 32 px, so the header gets 32 px at the sides and
        // bottom and 64 px on top.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        header.setPadding(pad, pad * 2, pad, pad);
        header.setTextColor(0xFFFFFFFF);
        header.setTextSize(18);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header only acts while logged out; once logged in, tapping it does nothing.
                if (!loggedIn) {
                    closeDrawer();
                    // Passes the call log list activity's class name to the login screen under the
                    // extra "loadClass".
                    startActivity(new Intent(getActivity(), LoginScreenActivity.class)
                            .putExtra("loadClass", CallLogListActivity.class.getName()));
                }
            }
        });
        root.addView(header);
        ListView list = new ListView(getActivity());
        // Positions reported to the callbacks follow the order of the drawer_items array, so
        // reordering that array changes what each position means.
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.drawer_items)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                closeDrawer();
                // Checked on each tap, since setCallbacks may run after the view exists.
                if (callbacks != null)
                    callbacks.onNavigationItemSelected(position);
            }
        });
        // Height 0 with weight 1 lets the list fill whatever height the header leaves.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // Shows state set before the view existed, because setter calls made earlier returned at
        // the null-header check.
        refresh();
        return root;
    }

    public void setup(int fragmentId, DrawerLayout drawer, Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        drawerLayout = drawer;
        // The toggle links the toolbar's button to the drawer, and syncState makes the button's
        // icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), drawer, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
    }

    public void setCallbacks(NavigationDrawerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void refresh() {
        // Before onCreateView there is no header, so the state is only stored and shown later.
        if (header == null)
            return;
        // The colour is read on every refresh, so a change to AppUtils.primaryColor appears on the
        // next refresh.
        header.setBackgroundColor(AppUtils.primaryColor);
        if (!loggedIn) {
            header.setText(R.string.drawer_login);
            return;
        }
        AppPreferences prefs = AppPreferences.getInstance(getActivity());
        // Each value falls back to the saved preference separately. A name set with a null phone
        // shows the name over the saved phone on two lines. An empty phone leaves only the name.
        String name = userName != null ? userName : prefs.getString("user_name_save", "");
        String phone = userPhone != null ? userPhone : prefs.getString("user_no_save", "");
        header.setText(phone == null || phone.isEmpty() ? name : name + "\n" + phone);
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
        refresh();
    }

    public void setUserInfo(String name, String phone) {
        userName = name;
        userPhone = phone;
        refresh();
    }

    public boolean isDrawerOpen() {
        // False until setup has run, whatever the drawer's real state.
        return drawerLayout != null && containerView != null && drawerLayout.isDrawerOpen(containerView);
    }

    public void closeDrawer() {
        if (drawerLayout != null && containerView != null)
            drawerLayout.closeDrawer(containerView);
    }
}
