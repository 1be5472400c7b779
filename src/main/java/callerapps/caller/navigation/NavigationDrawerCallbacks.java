package callerapps.caller.navigation;

/** Told which drawer item the user picked. */
public interface NavigationDrawerCallbacks {
    void onNavigationItemSelected(int position);
}
