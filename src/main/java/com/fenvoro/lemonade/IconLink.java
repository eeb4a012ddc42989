/*
 * Describes one page icon link: a type code from 0 to 4, a URL and a list of width-height sizes,
 * with the sizes exposed through IconSizes. findBestMatchedIcon chooses among several links. A
 * customized link wins outright; otherwise it picks the link that owns the size whose area is
 * closest to the desired area.
 */
package com.fenvoro.lemonade;

import android.graphics.Rect;

import androidx.annotation.Keep;

import unnamed.IconSizes;
import unnamed.IconSize;

@Keep
public class IconLink implements IconSizes {
    public static final Rect DESIRED_SHORTCUT_SIZE = new Rect(0, 0, 48, 48);
    private static final String LOGTAG = "com.fenvoro.lemonade.IconLink";

    public static final int ICON_LINK_TYPE_INVALID = 0;
    public static final int ICON_LINK_TYPE_FAVICON = 1;
    public static final int ICON_LINK_TYPE_TOUCH = 2;
    public static final int ICON_LINK_TYPE_TOUCH_PRECOMPOSED = 3;
    public static final int ICON_LINK_TYPE_CUSTOMIZED = 4;

    public final String url;
    public final int type;
    public final IconSize[] sizes;

    /**
     * The type is checked after it is assigned but before any other field is set. ws and hs are
     * paired by index, so hs needs at least ws.length entries, and any extra heights are ignored.
     */
    public IconLink(int type, String url, int[] ws, int[] hs) {
        this.type = type;
        if (type < ICON_LINK_TYPE_INVALID || type > ICON_LINK_TYPE_CUSTOMIZED)
            throw new IllegalArgumentException("Invalid type: " + type);
        this.url = url;
        // Both arrays are read here, so a null one fails before any size is built.
        int widthCount = ws.length;
        int heightCount = hs.length;
        IconSize[] sizes = new IconSize[ws.length];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = new IconSize(ws[i], hs[i]);
        }
        this.sizes = sizes;
    }

    @Override
    public int sizesCount() {
        return sizes.length;
    }

    @Override
    public IconSize getSize(int i) {
        return sizes[i];
    }

    public static IconLink findBestMatchedIcon(IconLink[] links, Rect desired, float scale) {
        // The first customized link returns at once, and no sizes are compared.
        for (int i = 0; i < links.length; i++) if (links[i].type == ICON_LINK_TYPE_CUSTOMIZED) return links[i];
        // Target area in pixels: the 48x48 DESIRED_SHORTCUT_SIZE at scale 2 gives 96 * 96 = 9216.
        int wanted = (int) (desired.height() * scale * (desired.width() * scale));
        // An empty array returns null.
        IconLink bestLink = links.length > 0 ? links[0] : null;
        // This holds the best area found so far. Starting at 0 means a size must come closer to
        // the target than an area of zero to replace links[0].
        int bestDelta = 0;
        for (int i = 0; i < links.length; i++) {
            IconLink link = links[i];
            for (int j = 0; j < link.sizesCount(); j++) {
                IconSize s = link.getSize(j);
                int area = s.width * s.height;
                // Strict less-than keeps the earlier link on ties. With target 9216, areas 4096
                // (off by 5120) and then 16384 (off by 7168) leave the 4096 link chosen.
                if (Math.abs(area - wanted) < Math.abs(bestDelta - wanted)) {
                    bestDelta = area;
                    bestLink = link;
                }
            }
        }
        return bestLink;
    }
}
