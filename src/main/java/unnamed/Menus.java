/*
 * Copies R.menu.menu_main into a constant named mainMenu.
 */
package unnamed;

import com.nimblesoft.equalizervideo.R;

public final class Menus {
    public static final int mainMenu = R.menu.menu_main;
}
