// Stand-in for androidx.navigation's NavDestination: a destination and its route.
package androidx.navigation;

public class NavDestination {

    private final String route;

    /**
     * Androidx's constructor takes a navigator name, not a route.
     */
    public NavDestination(String route) {
        this.route = route;
    }

    public String getRoute() {
        return route;
    }
}
