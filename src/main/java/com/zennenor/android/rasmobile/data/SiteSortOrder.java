package com.zennenor.android.rasmobile.data;

import java.util.Comparator;

/**
 * How the site list is ordered: by name, or favorites first and then by name. The direction
 * applies to the names.
 */
public class SiteSortOrder {

    public enum SortField {
        NAME,
        FAVORITE
    }

    /** Orders hosts by the field; names compare ignoring case. */
    public static Comparator<HostInfo> comparator(final SortField field, final boolean ascending) {
        return new Comparator<HostInfo>() {
            @Override
            public int compare(HostInfo a, HostInfo b) {
                if (field == SortField.FAVORITE && a.isFavorite() != b.isFavorite()) {
                    return a.isFavorite() ? -1 : 1;
                }
                int byName = a.getName().compareToIgnoreCase(b.getName());
                return ascending ? byName : -byName;
            }
        };
    }
}
