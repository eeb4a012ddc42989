/*
 * Builds and backs the dropdown for a page context menu. MenuBuilder.build reads the bit flags and
 * strings of a ContextMenuParams and collects MenuItem entries section by section: link, edit,
 * selection, then image. It records the item indices where separators go and passes both lists,
 * with the optional title, to a new ContextMenuAdapter. The adapter reports each row's menu id as
 * its item id, serves the title header at position -1 and recolours every row's label.
 */
package com.fenvoro.lemonade;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.ArraySet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvoro.puffinChatGPT.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.chromium.ui.DropdownAdapter;

import unnamed.ContextMenuParams;
import unnamed.MenuItem;

public final class ContextMenuAdapter extends DropdownAdapter {
    // Menu item ids.
    private static final int MENU_TOP_MESSAGE = 0;
    private static final int MENU_GO_BACK = 1;
    private static final int MENU_GO_FORWARD = 2;
    private static final int MENU_RELOAD = 3;
    private static final int MENU_BOOKMARK_THIS_PAGE = 4;
    private static final int MENU_OPEN_LINK_IN_NEW_TAB = 5;
    private static final int MENU_COPY_LINK = 6;
    private static final int MENU_SAVE_LINK = 7;
    private static final int MENU_EDIT_COPY = 8;
    private static final int MENU_TEXT_SEARCH = 9;
    private static final int MENU_SAVE_IMAGE = 10;
    private static final int MENU_OPEN_IMAGE_IN_NEW_TAB = 11;
    private static final int MENU_SHARE_IMAGE = 12;
    private static final int MENU_EDIT_UNDO = 13;
    private static final int MENU_EDIT_REDO = 14;
    private static final int MENU_EDIT_CUT = 15;
    private static final int MENU_EDIT_PASTE = 16;
    private static final int MENU_EDIT_SELECT_ALL = 17;
    private static final int MENU_COPY_IMAGE = 18;
    private static final int MENU_COPY_LINK_TEXT = 19;

    // Bits of ContextMenuParams.sourceFlags.
    private static final int SOURCE_CONTEXT_LINK = 0x4;
    private static final int SOURCE_CONTEXT_SELECTION = 0x10;
    private static final int SOURCE_CONTEXT_EDIT = 0x20;

    // Bits of ContextMenuParams.editFlags.
    private static final int CAN_UNDO = 0x1;
    private static final int CAN_REDO = 0x2;
    private static final int CAN_CUT = 0x4;
    private static final int CAN_COPY = 0x8;
    private static final int CAN_PASTE = 0x10;
    private static final int CAN_SELECT_ALL = 0x40;

    /**
     * Same list the superclass received; getItemId indexes it directly, so positions match the
     * order in which the builder added items.
     */
    public List<MenuItem> items;
    /**
     * Null when no title is given; otherwise a header row with id MENU_TOP_MESSAGE, which getItem
     * returns for position -1.
     */
    public MenuItem headerItem;

    /**
     * Items must be MenuItem instances; getItemId reads each one as a MenuItem.
     */
    public ContextMenuAdapter(Context context, List items, Set dividerIndices,
            String title) {
        super(context, items, dividerIndices);
        this.items = items;
        if (title != null) {
            headerItem = new MenuItem(title, MENU_TOP_MESSAGE, true);
            headerItem.header = true;
        }
    }

    @Override
    public long getItemId(int position) {
        // Returns the menu id, for example MENU_RELOAD (3), rather than the position, so the id
        // stays the same whatever rows come before it.
        return items.get(position).id;
    }

    @Override
    public Object getItem(int position) {
        return position == -1 ? headerItem : super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret = super.getView(position, convertView, parent);
        // Expects the superclass row to contain a dropdown_label TextView; the colour list is set
        // on every call, so recycled convertViews get it too.
        TextView text = ret.findViewById(R.id.dropdown_label);
        Context ctx = ret.getContext();
        text.setTextColor(ctx.getResources().getColorStateList(R.color.menu_text_color_list));
        return ret;
    }

    /**
     * Each build starts a fresh item list, so a single builder can be reused.
     */
    public final static class MenuBuilder {
        public Context context;
        public ArrayList menuItems;
        public Resources resources;

        public MenuBuilder(Activity ctx) {
            context = ctx;
        }

        /**
         * canShowStandardItems, canGoBack and canGoForward matter only when no section adds an
         * item.
         */
        public final ContextMenuAdapter build(ContextMenuParams menu, boolean canShowStandardItems,
                boolean canGoBack, boolean canGoForward) {
            // resources and menuItems are set here, before any addItem call; calling addItem on a
            // builder that has never built would use null fields.
            resources = context.getResources();
            menuItems = new ArrayList();
            // Holds indices into menuItems: a separator at n sits before item n.
            ArraySet separatorPositions = new ArraySet();
            // Link menu
            if ((menu.sourceFlags & SOURCE_CONTEXT_LINK) != 0) {
                LemonUtilities.getDelegate();
                addItem(MENU_OPEN_LINK_IN_NEW_TAB,
                        R.string.cmenu_open_link_in_new_tab, true);
                if (menu.canCopy) {
                    addItem(MENU_COPY_LINK,
                            R.string.cmenu_copy_link, true);

                    // Copy link text needs copying allowed and a non-empty linkText; linkText must
                    // not be null.
                    if (!menu.linkText.isEmpty()) {
                        addItem(MENU_COPY_LINK_TEXT,
                                R.string.cmenu_copy_link_text, true);
                    }
                }
                LemonUtilities.getDelegate();
                addItem(MENU_SAVE_LINK,
                        R.string.cmenu_save_link, true);
                LemonUtilities.getDelegate();
            }
            // Edit menu
            if ((menu.sourceFlags & SOURCE_CONTEXT_EDIT) != 0) {
                // Edit items appear whenever the edit bit is set, and the editFlags bits only
                // decide whether each is enabled; cut and copy also need canCopy, and paste needs
                // canPaste, to appear at all.
                addItem(MENU_EDIT_UNDO, R.string.undo,
                        (menu.editFlags & CAN_UNDO) != 0);
                addItem(MENU_EDIT_REDO, R.string.redo,
                        (menu.editFlags & CAN_REDO) != 0);
                if (menu.canCopy) {
                    addItem(MENU_EDIT_CUT, R.string.cut,
                            (menu.editFlags & CAN_CUT) != 0);
                }
                if (menu.canCopy) {
                    addItem(MENU_EDIT_COPY, R.string.copy,
                            (menu.editFlags & CAN_COPY) != 0);
                }
                if (menu.canPaste) {
                    addItem(MENU_EDIT_PASTE, R.string.paste,
                            (menu.editFlags & CAN_PASTE) != 0);
                }
                addItem(MENU_EDIT_SELECT_ALL, R.string.select_all,
                        (menu.editFlags & CAN_SELECT_ALL) != 0);
            }
            // Selection menu
            if ((menu.sourceFlags & SOURCE_CONTEXT_SELECTION) != 0) {
                // A separator goes at the current size only if an earlier section added items, so
                // the menu never starts with a separator.
                if (menuItems.size() > 0) {
                    separatorPositions.add(menuItems.size());
                }
                // Add the copy menu item if an item wasn't already added in the
                // edit menu.
                if (menu.canCopy && (menu.sourceFlags & SOURCE_CONTEXT_EDIT) == 0) {
                    // When both the edit and selection bits are set, only the edit section's copy
                    // entry exists, so Copy is not listed twice.
                    addItem(MENU_EDIT_COPY, R.string.copy, true);
                }

                // Replace newlines in the selected text with spaces.
                String trimmedSelectedText = menu.selectionText;
                trimmedSelectedText = trimmedSelectedText.replace('\n', ' ');
                // Trim long chunk of text.
                String shortenedSelectedText;
                // Example: a 40-character selection keeps its first 27 characters plus "..." for
                // 30 in all; text of 30 characters or fewer passes unchanged.
                if (trimmedSelectedText.length() > 30) {
                    shortenedSelectedText = trimmedSelectedText.substring(0, 27) + "...";
                } else {
                    shortenedSelectedText = trimmedSelectedText;
                }
                String searchText = resources.getString(R.string.search);
                // The label is the search string, a space, then the text in double quotes.
                shortenedSelectedText = String.format("%s \"%s\"", searchText,
                        shortenedSelectedText);
                MenuItem searchMenuItem = new MenuItem(shortenedSelectedText, MENU_TEXT_SEARCH,
                        true);
                // Added directly rather than through addItem because its label is built text, not
                // a resource id.
                menuItems.add(searchMenuItem);
            }
            // Image menu
            if ((menu.sourceFlags & 320) != 0) {
                // Same separator rule as the selection section; this section is chosen by testing
                // sourceFlags against the literal mask 320.
                if (menuItems.size() > 0) {
                    separatorPositions.add(menuItems.size());
                }
                if (menu.canCopy) {
                    addItem(MENU_COPY_IMAGE, R.string.cmenu_copy_image, true);
                }
                LemonUtilities.getDelegate();
                addItem(MENU_SAVE_IMAGE,
                        R.string.cmenu_save_image, true);
                // Open image in new tab needs a non-empty srcUrl, which must not be null.
                if (!menu.srcUrl.isEmpty()) {
                    LemonUtilities.getDelegate();
                    addItem(MENU_OPEN_IMAGE_IN_NEW_TAB, R.string.cmenu_open_image_in_new_tab,
                            true);
                }
                LemonUtilities.getDelegate();
                // Share is offered only for a non-zero imageType.
                if (menu.imageType != 0) {
                    addItem(MENU_SHARE_IMAGE, R.string.cmenu_share_image,
                            true);
                }
            }
            // Fallback menu: Back, Forward, Reload, a separator at index 3, then Bookmark; Back
            // and Forward are shown disabled rather than left out when navigation is not possible.
            if (menuItems.size() == 0 && canShowStandardItems) {
                addItem(MENU_GO_BACK, R.string.back, canGoBack);
                addItem(MENU_GO_FORWARD, R.string.forward, canGoForward);
                addItem(MENU_RELOAD, R.string.reload, true);
                separatorPositions.add(menuItems.size());
                addItem(MENU_BOOKMARK_THIS_PAGE, R.string.bookmark_this_page, true);
            }
            // A null title leaves the adapter without a header.
            return new ContextMenuAdapter(context, menuItems, separatorPositions, menu.title);
        }

        /**
         * Looks up the label by resource id and appends, so items keep the order of the calls.
         */
        public final void addItem(int menuEntry, int resourceId, boolean enabled) {
            String text = resources.getString(resourceId);
            MenuItem menuItem = new MenuItem(text, menuEntry, enabled);
            menuItems.add(menuItem);
        }
    }
}
