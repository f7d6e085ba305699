/*
 * Pairs a display name with a FilterUtils filter type for use in the filter list.
 */
package creatives.com.ghostphotoeditor.Utils;

public class FilterItem {
    private FilterUtils.FilterType type;
    private String name;

    public FilterItem(String name, FilterUtils.FilterType type, int resId) {
        this.type = type;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public FilterUtils.FilterType getType() {
        return type;
    }


}
