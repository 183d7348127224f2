/*
 * Wraps an Android LocaleList behind the LocaleListHolder interface; ApiHelper converts it from
 * any object in the constructor. Every query except toLanguageTags goes through an ApiHelper
 * static that takes the wrapped list. getLocaleList hands that list back as a plain Object.
 */
package unnamed;

import android.os.LocaleList;

import java.util.Locale;

/**
 * Implementation of {@link LocaleListHolder} that delegates to
 * {@link android.os.LocaleList}.
 */
public final class LocaleListWrapper implements LocaleListHolder {
    public final LocaleList localeList;

    public LocaleListWrapper(Object localeList) {
        this.localeList = ApiHelper.toLocaleList(localeList);
    }

    @Override
    public final Object getLocaleList() {
        return localeList;
    }

    @Override
    public final Locale get(int index) {
        return ApiHelper.getLocale(localeList, index);
    }

    @Override
    public final boolean isEmpty() {
        return ApiHelper.isLocaleListEmpty(localeList);
    }

    @Override
    public final int size() {
        return ApiHelper.localeListSize(localeList);
    }

    @Override
    public final String toLanguageTags() {
        return localeList.toLanguageTags();
    }

    @Override
    public final int hashCode() {
        return ApiHelper.localeListHashCode(localeList);
    }

    @Override
    public final boolean equals(Object other) {
        // Equality depends on the wrapped lists alone. The other holder's list is read through
        // getLocaleList and compared with this one by ObjectUtils.areEqual.
        Object value = ((LocaleListHolder) other).getLocaleList();
        return ObjectUtils.areEqual(value, localeList);
    }

    @Override
    public final String toString() {
        return ApiHelper.localeListToString(localeList);
    }
}
