// Stand-in for androidx.navigation's NavHostController, the NavController of a NavHost.
package androidx.navigation;

/**
 * Androidx's constructor takes a Context.
 */
public class NavHostController extends NavController {
}
