/*
 * Keeps a browsing history as parallel arrays of URLs and titles plus a current index, and carries
 * it across processes as a Parcelable. Appending drops everything after the current entry, back
 * and next only move the index, and the URL getters return an empty string for any index outside
 * the array. writeToParcel and CREATOR share one order: the index, the count, then each URL
 * followed by its title.
 */
package com.fenvoro.lemonade;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class NavigationHistoryInfo implements Parcelable {
    /**
     * Moved without bounds checks by the navigation methods; the URL getters guard against it
     * leaving the array.
     */
    public int mCurrentIndex;
    public String[] mUrl;
    /**
     * Parallel to mUrl; every reader indexes it with mUrl's indices and length.
     */
    public String[] mTitle;

    public static final Parcelable.Creator<NavigationHistoryInfo> CREATOR =
            new Parcelable.Creator<NavigationHistoryInfo>() {
                @Override
                public NavigationHistoryInfo createFromParcel(Parcel in) {
                    int currentIndex = in.readInt();
                    int size = in.readInt();
                    String[] url = new String[size];
                    String[] title = new String[size];
                    for(int i = 0; i < size; i++) {
                        url[i] = in.readString();
                        title[i] = in.readString();
                    }
                    // The constructor takes titles before URLs, the reverse of the parcel order.
                    return new NavigationHistoryInfo(currentIndex, title, url);
                }

                @Override
                public NavigationHistoryInfo[] newArray(int size) {
                    return new NavigationHistoryInfo[size];
                }
            };

    public NavigationHistoryInfo(int currentIndex, String[] title, String[] url) {
        this.mCurrentIndex = currentIndex;
        this.mTitle = title;
        this.mUrl = url;
    }

    // Append new history after the current index
    public void appendNewHistory(String url, String title) {
        // With 5 entries at index 1, the new arrays have 3 slots: entries 0 and 1 are copied, the
        // new page goes to slot 2 and the index becomes 2. An index of -1 gives a history of one
        // entry.
        String[] newUrls = new String[mCurrentIndex + 2];
        String[] newTitles = new String[mCurrentIndex + 2];

        for (int i = 0; i < mCurrentIndex + 1; i++) {
            newUrls[i] = mUrl[i];
            newTitles[i] = mTitle[i];
        }
        newUrls[mCurrentIndex + 1] = url;
        newTitles[mCurrentIndex + 1] = title;
        mUrl = newUrls;
        mTitle = newTitles;

        mCurrentIndex ++;
    }

    /**
     * Neither navigation method checks bounds; a getter then returns an empty string for an index
     * outside the array.
     */
    public void onNavigationBack() {
        mCurrentIndex --;
    }

    public void onNavigationNext() {
        mCurrentIndex ++;
    }

    public String getCurrentUrl() {
        // An index out of range gives an empty string instead of an exception.
        if ((mCurrentIndex < 0) || (mCurrentIndex >= mUrl.length)) return "";
        return mUrl[mCurrentIndex];
    }

    public String getNextUrl() {
        int nextIndex = mCurrentIndex + 1;
        if ((nextIndex < 0) || (nextIndex >= mUrl.length)) return "";
        return mUrl[nextIndex];
    }

    public String getPrevUrl() {
        int prevIndex = mCurrentIndex - 1;
        if ((prevIndex < 0) || (prevIndex >= mUrl.length)) return "";
        return mUrl[prevIndex];
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Locale.ENGLISH keeps the digits the same whatever the default locale.
        sb.append(String.format(Locale.ENGLISH, "NavigationHistoryInfo - mCurrentIndex[%d]\n", mCurrentIndex));
        int length = mUrl.length;
        for (int i = 0; i < length; i++) {
            sb.append(String.format(Locale.ENGLISH, "\thistory[%d] url[%s] title[%s]\n", i, mUrl[i], mTitle[i]));
        }
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCurrentIndex);
        int length = mUrl.length;
        dest.writeInt(length);
        for(int i = 0; i < length; i++) {
            dest.writeString(mUrl[i]);
            dest.writeString(mTitle[i]);
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }
}
