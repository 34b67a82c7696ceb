/*
 * Models storage folders as a tree held in flat lists. Singleton roots are internal storage at
 * depth 0, and external and SD card storage at depth 1 under it. Folder items sit at depth 2 or
 * more, and their parent links form the tree. listRoots builds the starting list. The static
 * helpers walk a flat list through parent links to uncheck or expand subtrees and to test for
 * checked items. Folder items can also create, test for and delete a .nomedia marker inside their
 * own folder.
 */
package unnamed;

import android.content.Context;

import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class StorageItem {
    /**
     * Static caches filled on first use from the given context's strings and kept for the life of
     * the process.
     */
    private static StorageItem internalStorage;
    private static StorageItem externalStorage;
    private static StorageItem sdCardStorage;
    private static StorageItem mediaStorage;
    public boolean checked;
    public int depth;
    public boolean expanded;
    public File file;
    public StorageItem parent;
    public boolean hasSubfolders;
    public boolean subfoldersLoaded;
    public String name;
    /**
     * -1 for plain folders, 1 to 3 for the internal, external and SD card roots, and 4 for the
     * media folder item.
     */
    public int type;

    /**
     * Used only for the three roots, which have no file.
     */
    private StorageItem(final int type, final String name, final int depth, final StorageItem parent) {
        super();
        this.type = type;
        this.name = name;
        this.depth = depth;
        this.parent = parent;
    }

    /**
     * Known folders are placed directly under the SD card root at depth 2.
     */
    public StorageItem(final Context context, final File file) {
        super();
        this.type = -1;
        this.name = file.getName();
        this.file = file;
        this.depth = 2;
        this.parent = getSdCardStorage(context);
    }

    private StorageItem(final Context context, final String name, final File file) {
        super();
        this.type = 4;
        this.name = name;
        this.file = file;
        this.depth = 2;
        this.parent = getSdCardStorage(context);
    }

    /**
     * Depth follows the parent's depth, so a child of a depth-2 folder gets depth 3.
     */
    public StorageItem(final File file, final StorageItem parent) {
        super();
        this.type = -1;
        this.name = file.getName();
        this.file = file;
        this.depth = parent.depth + 1;
        this.parent = parent;
    }

    /**
     * The order is internal, external, SD card, the media folder, then the other known folders
     * sorted by name.
     */
    public static List listRoots(final Context context) {
        final List list = new ArrayList();
        list.add(getInternalStorage(context));
        list.add(getExternalStorage(context));
        list.add(getSdCardStorage(context));
        list.addAll(listSubStorages(context));
        return list;
    }

    /**
     * Recurses only from non-nested items, so starting at the internal root it clears external and
     * SD card and their depth-2 children, and stops there. Children are found by equals, not by
     * identity.
     */
    public static void uncheckDescendants(final StorageItem storageItem, final List<StorageItem> list) {
        if (!storageItem.isNested()) {
            final Iterator<StorageItem> iterator = list.iterator();
            while (iterator.hasNext()) {
                final StorageItem child = iterator.next();
                if (child.parent != null && child.parent.equals(storageItem)) {
                    child.checked = false;
                    StorageItem.uncheckDescendants(child, list);
                }
            }
        }
    }

    public static void sortByName(final List list) {
        // Collections.sort is stable, so items the comparator treats as equal keep their order.
        Collections.sort(list, new Comparator() {
            @Override
            public final int compare(final Object left, final Object right) {
                int result = 0;
                final StorageItem leftItem = (StorageItem)left;
                final StorageItem rightItem = (StorageItem)right;
                if (leftItem != null && rightItem != null && leftItem.isNested() && rightItem.isNested() && leftItem.name != null && rightItem.name != null) {
                    // compareTo is case-sensitive, so "Zeta" sorts before "alpha".
                    result = leftItem.name.compareTo(rightItem.name);
                }
                return result;
            }
        });
    }

    /**
     * For every item found in selected by equals, the item and all its ancestors are expanded,
     * then its descendants reachable through non-nested levels. An empty selection changes
     * nothing.
     */
    public static void expandSelectedPaths(final List<StorageItem> selected, final List<StorageItem> items) {
        if (!selected.isEmpty()) {
            for (final StorageItem storageItem : items) {
                if (selected.contains(storageItem)) {
                    storageItem.expanded = true;
                    for (StorageItem ancestor = storageItem; ancestor != null; ancestor = ancestor.parent) {
                        ancestor.expanded = true;
                    }
                    expandDescendants(storageItem, items);
                }
            }
        }
    }

    public static StorageItem getInternalStorage(final Context context) {
        if (StorageItem.internalStorage == null) {
            StorageItem.internalStorage = new StorageItem(1, context.getString(R.string.storage_label_internalstorage), 0, null);
        }
        return StorageItem.internalStorage;
    }

    private static void expandDescendants(final StorageItem storageItem, final List<StorageItem> list) {
        if (!storageItem.isNested()) {
            final Iterator<StorageItem> iterator = list.iterator();
            while (iterator.hasNext()) {
                final StorageItem child = iterator.next();
                if (child.parent != null && child.parent.equals(storageItem)) {
                    child.expanded = true;
                    expandDescendants(child, list);
                }
            }
        }
    }

    /**
     * Stops at the first checked item. An empty list gives false.
     */
    public static boolean hasChecked(final List<StorageItem> list) {
        final Iterator<StorageItem> iterator = list.iterator();
        boolean checked = false;
        while (iterator.hasNext()) {
            if (iterator.next().checked) {
                checked = true;
                break;
            }
        }

        return checked;
    }

    public static StorageItem getExternalStorage(final Context context) {
        if (StorageItem.externalStorage == null) {
            StorageItem.externalStorage = new StorageItem(2, context.getString(R.string.storage_label_externalstorage), 1, getInternalStorage(context));
        }
        return StorageItem.externalStorage;
    }

    /**
     * True only if a single item is both checked and expanded.
     */
    public static boolean hasCheckedExpanded(final List<StorageItem> list) {
        final Iterator<StorageItem> iterator = list.iterator();
        boolean checked = false;
        while (iterator.hasNext()) {
            final StorageItem storageItem = iterator.next();
            if (storageItem.checked && storageItem.expanded) {
                checked = true;
                break;
            }
        }

        return checked;
    }

    public static StorageItem getSdCardStorage(final Context context) {
        if (StorageItem.sdCardStorage == null) {
            StorageItem.sdCardStorage = new StorageItem(3, context.getString(R.string.storage_label_sdcardstorage), 1, getInternalStorage(context));
        }
        return StorageItem.sdCardStorage;
    }

    public static StorageItem getMediaStorage(final Context context) {
        if (StorageItem.mediaStorage == null) {
            StorageItem.mediaStorage = new StorageItem(context, context.getString(R.string.storage_label_mediaFolder), PhotoCryptUtils.getSavedCameraDir(context));
        }
        return StorageItem.mediaStorage;
    }

    private File getNoMediaFile() {
        return new File(new StringBuilder().append(file).append(File.separator).append(".nomedia").toString());
    }

    private static List listSubStorages(final Context context) {
        final List<File> knownFolders = PhotoCryptUtils.getKnownFolders(context);
        final ArrayList<StorageItem> list = new ArrayList<StorageItem>();
        for (final File file : knownFolders) {
            // The saved camera folder is left out here because it is added separately as the media
            // item.
            if (!file.getAbsolutePath().equals(PhotoCryptUtils.getSavedCameraDir(context).getAbsolutePath())) {
                list.add(new StorageItem(context, file));
            }
        }
        sortByName(list);
        // Inserted after sorting so the media folder always comes first.
        list.add(0, getMediaStorage(context));
        return list;
    }

    public final boolean isNested() {
        return this.depth >= 2;
    }

    /**
     * Any error is logged and reported as false.
     */
    public final boolean hasNoMediaFile() {
        boolean exists = false;
        try {
            exists = this.getNoMediaFile().exists();
        }
        catch (Exception e) {
            LogUtil.error(e);
        }
        return exists;
    }

    public final boolean createNoMediaFile() {
        boolean result;
        try {
            // createNewFile returns false if the marker already exists.
            result = this.getNoMediaFile().createNewFile();
        }
        catch (Exception e) {
            LogUtil.error(e);
            result = false;
        }
        return result;
    }

    public final boolean deleteNoMediaFile() {
        boolean result;
        try {
            // delete returns false if there was no marker.
            result = this.getNoMediaFile().delete();
        }
        catch (Exception e) {
            LogUtil.error(e);
            result = false;
        }
        return result;
    }

    @Override
    public final boolean equals(final Object o) {
        boolean equals = true;
        if (this == o) {
            equals = true;
        }
        else if (o == null) {
            equals = false;
        }
        else if (this.getClass() != o.getClass()) {
            equals = false;
        }
        else {
            final StorageItem storageItem = (StorageItem)o;
            if (this.type != storageItem.type) {
                equals = false;
            }
            else if (this.depth != storageItem.depth) {
                equals = false;
            }
            else {
                if (this.file == null) {
                    if (storageItem.file != null) {
                        return false;
                    }
                }
                else if (!this.file.equals(storageItem.file)) {
                    return false;
                }
                if (this.name == null) {
                    if (storageItem.name != null) {
                        equals = false;
                    }
                }
                else if (!this.name.equals(storageItem.name)) {
                    equals = false;
                }
            }
        }
        return equals;
    }

    @Override
    public final int hashCode() {
        int nameHash = 0;
        int fileHash;
        if (this.file == null) {
            fileHash = 0;
        }
        else {
            fileHash = this.file.hashCode();
        }
        // Uses only file and name, which equal items always share, so it agrees with equals. With
        // both null the result is 31 times 31, which is 961.
        final int fileTerm = (fileHash + 31) * 31;
        if (this.name != null) {
            nameHash = this.name.hashCode();
        }
        return fileTerm + nameHash;
    }

    @Override
    public final String toString() {
        // Gives "path - name", or just the name when there is no file.
        String prefix;
        if (this.file == null) {
            prefix = "";
        }
        else {
            prefix = new StringBuilder().append(this.file.getAbsolutePath()).append(" - ").toString();
        }
        return new StringBuilder().append(prefix).append(this.name).toString();
    }

}
