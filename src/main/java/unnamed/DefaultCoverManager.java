/*
 * Keeps covers in a linked map alongside one shared group value. Adding a cover removes any old
 * one under the same key, hands the new one the group value and replays current values to it. It
 * then re-stacks every view in the last container given.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Covers by key in insertion order. In the container they stack by level, then by insertion, so a
 * touch-everywhere cover (level 0) stays under the buttons of the others.
 */
public class DefaultCoverManager implements CoverManager {

    private final Map<String, BaseCover> covers = new LinkedHashMap<>();
    private final GroupValue groupValue = new GroupValue(this);
    private ViewGroup container;

    @Override
    public void addCover(String key, BaseCover cover) {
        // Removing first detaches a replaced cover's view and moves the key to the end of the
        // order, since putting an existing key into a LinkedHashMap keeps its old position.
        removeCover(key);
        covers.put(key, cover);
        cover.groupValue = groupValue;
        groupValue.replayTo(cover);
        // Before any container is given this stores null again and only takes views out of their
        // parents.
        attachTo(container);
    }

    @Override
    public void removeCover(String key) {
        BaseCover cover = covers.remove(key);
        if (cover != null) {
            detach(cover.getView());
        }
    }

    @Override
    public GroupValue getGroupValue() {
        return groupValue;
    }

    @Override
    public List<BaseCover> getCovers() {
        return new ArrayList<>(covers.values());
    }

    @Override
    public void attachTo(ViewGroup container) {
        this.container = container;
        // Two passes, level 0 then level 1, so level-0 views are added first and drawn beneath.
        // Covers with any other level are not added by this loop.
        for (int level = 0; level <= 1; level++) {
            for (BaseCover cover : covers.values()) {
                if (cover.getLevel() != level) {
                    continue;
                }
                View view = cover.getView();
                // Each view is detached before being added again, since a view that already has a
                // parent cannot be added to another.
                detach(view);
                if (container != null) {
                    container.addView(view, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        }
    }

    static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
