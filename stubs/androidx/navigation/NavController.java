// Stand-in for androidx.navigation's NavController: navigate(route) makes a destination the
// current one and tells the listeners, as the app's navigation does.
package androidx.navigation;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NavController {

    private final List<OnDestinationChangedListener> listeners = new CopyOnWriteArrayList<>();

    public void addOnDestinationChangedListener(OnDestinationChangedListener listener) {
        listeners.add(listener);
    }

    public void removeOnDestinationChangedListener(OnDestinationChangedListener listener) {
        listeners.remove(listener);
    }

    public void navigate(String route) {
        // Any route works here, with no back stack; androidx throws for a route that is not in its
        // graph.
        NavDestination destination = new NavDestination(route);
        for (OnDestinationChangedListener listener : listeners) {
            listener.onDestinationChanged(this, destination, null);
        }
    }

    public interface OnDestinationChangedListener {
        void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments);
    }
}
