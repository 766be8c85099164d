package tag;

import java.util.ArrayList;

/**
 * The listeners a view keeps under its list tag (AppUtils.attachTagList).
 */
public final class ViewTagList {
    public final ArrayList items = new ArrayList();
}
