package unnamed;

import android.view.ViewGroup;

import java.util.List;

/**
 * The player's covers by key, in the order they were added, and the group value they share.
 */
public interface CoverManager {

    /** Adds (or replaces) a cover; it hears the current group values at once. */
    void addCover(String key, BaseCover cover);

    /**
     * In DefaultCoverManager, an unknown key is ignored.
     */
    void removeCover(String key);

    /**
     * One group value, shared by every cover of this manager.
     */
    GroupValue getGroupValue();

    /** The covers in insertion order. */
    List<BaseCover> getCovers();

    /** Places every cover's view in the container, or takes them out when it is null. */
    void attachTo(ViewGroup container);
}
