/*
 * Shows a grid of album files from one storage root and lets the user sort them, filter them by
 * encryption state, select or unselect them all, and switch roots through the action bar's list
 * navigation. onCreate either starts a login activity for a result or, when busy is already true,
 * calls initViews directly. onActivityResult calls initViews after a successful login. Creating
 * the options menu runs refreshAlbum, which lists the roots on a worker thread and then installs
 * the navigation adapter. The navigation callback that follows leads to loadFiles through
 * selectSource. Listing and sorting run on worker threads and post back through handler to rebuild
 * AlbumAdapter and refresh the count and empty views. The pieces share storage, storageRoots, the
 * list behind getAllFiles, sortType, sortOrder, encryptationFilter, the static currentIndex and
 * the inherited busy flag.
 */
package br.com.ralvofen.picturesprotectorlimited.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.Action;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.EncryptationType;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.SortOrder;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.SortType;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.AlbumAdapter;
import unnamed.AppPrefs;
import unnamed.FolderListAdapter;
import unnamed.ItemClickListener;
import unnamed.ItemDialog;
import unnamed.ItemListController;
import unnamed.ItemTypeClickListener;
import unnamed.ListEntry;
import unnamed.DialogMenuItem;
import unnamed.PhotoCryptUtils;
import unnamed.StorageItem;

public class AlbumActivity extends AbstractAlbumActivity implements ActionBar.OnNavigationListener {

    /**
     * Read from the "PARAM_IS_ORIGIN_CAMERA_ACTIVITY" intent extra and false when that extra is
     * absent. finish clears busy only when both this flag and loginChecked are false.
     */
    private boolean originCameraActivity;
    private boolean loginChecked;

    /**
     * Views are looked up lazily. The buttons are bound in initViews, and the other views are
     * bound by their getters, so each findViewById call happens at most once per field.
     */
    private TextView sortButton;
    private TextView encryptionButton;
    private TextView selectButton;
    private TextView actionsButton;
    private GridView gridView;
    private TextView emptyView;
    private TextView countView;

    /**
     * These dialogs stay null until initViews builds them. The button listeners set up in the same
     * call only show them.
     */
    AlertDialog sortDialog;
    AlertDialog filterDialog;
    AlertDialog selectDialog;

    /**
     * Holds one entry per sort key. The active key's plain entry is replaced by its Asc or Desc
     * variant placed first. Each item's type is a MenuDialog ordinal, and the sort listener
     * dispatches on it.
     */
    ItemListController sortMenu;
    /**
     * Plain entries pass -1 in the slot where the Asc variants pass ic_check and the Desc variants
     * pass ic_check_reverse.
     */
    private DialogMenuItem sortByName;
    DialogMenuItem sortNameAsc;
    DialogMenuItem sortNameDesc;
    private DialogMenuItem sortByDate;
    DialogMenuItem sortDateAsc;
    DialogMenuItem sortDateDesc;
    private DialogMenuItem sortBySize;
    DialogMenuItem sortSizeAsc;
    DialogMenuItem sortSizeDesc;
    private DialogMenuItem sortByType;
    DialogMenuItem sortTypeAsc;
    DialogMenuItem sortTypeDesc;

    AlbumAdapter albumAdapter;
    private LayoutInflater layoutInflater;

    /**
     * True from refreshAlbum until the next onNavigationItemSelected call consumes it.
     */
    private boolean refreshPending;

    /**
     * Lazy lookup shared by initViews and updateEncryptionIcon, so the icon can be set even before
     * initViews binds the click listener.
     */
    private TextView getEncryptionButton() {
        if (encryptionButton == null) {
            encryptionButton = findViewById(R.id.imageEncryption);
        }
        return encryptionButton;
    }

    /**
     * Runs on each call from onCreate (when busy) and from onActivityResult after login. Each run
     * re-binds the listeners, rebuilds all three dialogs, resets storage to external storage and
     * resets the filter to ALL.
     */
    private void initViews() {
        if (layoutInflater == null) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        if (sortButton == null) {
            sortButton = findViewById(R.id.imageSort);
        }
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortDialog.show();
            }
        });

        getEncryptionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDialog.show();
            }
        });



        if (selectButton == null) {
            selectButton = findViewById(R.id.imageSelect);
        }

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDialog.show();
            }
        });

        if (actionsButton == null) {
            actionsButton = findViewById(R.id.imageOptionsMenu);
        }

        actionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectedMenu();
            }
        });

        // Only the list mode is set here. The navigation adapter and callbacks are supplied later
        // by refreshAlbum.
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Starting root. refreshAlbum keeps it only if it appears among the listed roots.
        storage = StorageItem.getExternalStorage(this);

        encryptationFilter = EncryptationType.ALL;
        updateEncryptionIcon();


        final Resources resources = getResources();
        // Each sort key has three items: a plain one, an ascending one and a descending one. The
        // last argument, a MenuDialog ordinal, becomes the item's type, which identifies it in
        // removeItemById and in the click listener.
        sortByName = new DialogMenuItem(resources,  R.string.sort_by_name,  R.drawable.ic_sort_by_name,  -1, MenuDialog.SORT_NAME.ordinal());
        sortNameAsc = new DialogMenuItem(resources,  R.string.sort_by_name,  R.drawable.ic_sort_by_name,  R.drawable.ic_check, MenuDialog.SORT_NAME_ASC.ordinal());
        sortNameDesc = new DialogMenuItem(resources,  R.string.sort_by_name, R.drawable.ic_sort_by_name,  R.drawable.ic_check_reverse, MenuDialog.SORT_NAME_DESC.ordinal());

        sortByDate = new DialogMenuItem(resources,  R.string.sort_by_date, R.drawable.ic_sort_by_date, -1, MenuDialog.SORT_DATE.ordinal());
        sortDateAsc = new DialogMenuItem(resources, R.string.sort_by_date, R.drawable.ic_sort_by_date,   R.drawable.ic_check, MenuDialog.SORT_DATE_ASC.ordinal());
        sortDateDesc = new DialogMenuItem(resources, R.string.sort_by_date, R.drawable.ic_sort_by_date,   R.drawable.ic_check_reverse, MenuDialog.SORT_DATE_DESC.ordinal());

        sortBySize = new DialogMenuItem(resources,  R.string.sort_by_size, R.drawable.ic_sort_by_size,  -1, MenuDialog.SORT_SIZE.ordinal());
        sortSizeAsc = new DialogMenuItem(resources,  R.string.sort_by_size, R.drawable.ic_sort_by_size, R.drawable.ic_check, MenuDialog.SORT_SIZE_ASC.ordinal());
        sortSizeDesc = new DialogMenuItem(resources,  R.string.sort_by_size, R.drawable.ic_sort_by_size, R.drawable.ic_check_reverse, MenuDialog.SORT_SIZE_DESC.ordinal());

        sortByType = new DialogMenuItem(resources,  R.string.sort_by_type, R.drawable.ic_sort_by_type,  -1, MenuDialog.SORT_TYPE.ordinal());
        sortTypeAsc = new DialogMenuItem(resources,  R.string.sort_by_type, R.drawable.ic_sort_by_type,  R.drawable.ic_check, MenuDialog.SORT_TYPE_ASC.ordinal());
        sortTypeDesc = new DialogMenuItem(resources,  R.string.sort_by_type, R.drawable.ic_sort_by_type,   R.drawable.ic_check_reverse, MenuDialog.SORT_TYPE_DESC.ordinal());


        // The filter and select entries carry MenuDialog ordinals as ids, and the listeners below
        // match clicks against them.
        ListEntry itemAll = new ListEntry(getString(R.string.menu_filter_all), resources.getDrawable(R.drawable.ic_filter_all), MenuDialog.ENCRYPTATION_TYPE_ALL.ordinal(), PhotoCryptUtils.fromHtmlResource(this, R.string.info_filter_all));
        ListEntry itemEncrypted = new ListEntry(getString(R.string.menu_filter_encrypt), resources.getDrawable(R.drawable.ic_filter_encrypted), MenuDialog.ENCRYPT.ordinal(), PhotoCryptUtils.fromHtmlResource(this, R.string.info_filter_encrypt));
        ListEntry itemInvisible = new ListEntry(getString(R.string.invisible), resources.getDrawable(R.drawable.ic_filter_invisible), MenuDialog.INVISIBLE.ordinal(), PhotoCryptUtils.fromHtmlResource(this, R.string.info_filter_invisible));
        ListEntry itemVisible = new ListEntry(getString(R.string.menu_filter_visible), resources.getDrawable(R.drawable.ic_filter_visible), MenuDialog.VISIBLE.ordinal(), PhotoCryptUtils.fromHtmlResource(this, R.string.info_filter_visible));

        ListEntry selectAll = new ListEntry(getString(R.string.selectAll), resources.getDrawable(R.drawable.ic_select_all), MenuDialog.SELECT_ALL.ordinal(), PhotoCryptUtils.fromHtmlResource(this, R.string.selectAllInfo));
        ListEntry unselectAll = new ListEntry(getString(R.string.unselectAll), resources.getDrawable(R.drawable.ic_unselect_all), MenuDialog.UNSELECT_ALL.ordinal(), PhotoCryptUtils.fromHtmlResource(this, R.string.unselectAllInfo));

        // Menu order before the saved state is applied: name, date, size, type.
        sortMenu = new ItemListController(this);
        sortMenu.addItem(sortByName);
        sortMenu.addItem(sortByDate);
        sortMenu.addItem(sortBySize);
        sortMenu.addItem(sortByType);

        // Restores the saved sort. Example: for saved DATE with DESC, sortByDate is removed and
        // sortDateDesc is put first, giving date-desc, name, size, type. If the saved type matches
        // none of the four keys, the plain menu stays as it is.
        sortType = AppPrefs.getSortType(this);
        sortOrder = AppPrefs.getSortOrder(this);

        if (sortType.equals(SortType.NAME)) {
            sortMenu.removeItemById(sortByName.type);
            if (sortOrder.equals(SortOrder.ASC)) {
                sortMenu.addItemFirst(sortNameAsc);
            }else {
                sortMenu.addItemFirst(sortNameDesc);
            }
        }else if (sortType.equals(SortType.DATE)) {
            sortMenu.removeItemById(sortByDate.type);
            if (sortOrder.equals(SortOrder.ASC)) {
                sortMenu.addItemFirst(sortDateAsc);
            }else {
                sortMenu.addItemFirst(sortDateDesc);
            }
        }else if (sortType.equals(SortType.SIZE)) {
            sortMenu.removeItemById(sortBySize.type);
            if (sortOrder.equals(SortOrder.ASC)) {
                sortMenu.addItemFirst(sortSizeAsc);
            }else {
                sortMenu.addItemFirst(sortSizeDesc);
            }
        }else if (sortType.equals(SortType.TYPE)) {
            sortMenu.removeItemById(sortByType.type);
            if (sortOrder.equals(SortOrder.ASC)) {
                sortMenu.addItemFirst(sortTypeAsc);
            }else {
                sortMenu.addItemFirst(sortTypeDesc);
            }
        }

        //ORDENACAO
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(sortMenu.activity, android.R.style.Theme_Dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(themeWrapper);
        builder.setTitle(getString(R.string.menu_sort));
        builder.setCancelable(true);
        // which is a position in the adapter. It is turned into the item's type because entries
        // move to the front after each pick, so positions do not stay tied to one entry.
        builder.setAdapter(sortMenu.adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sortMenu.listener.onItemClick(((DialogMenuItem) sortMenu.adapter.getItem(which)).type);
            }
        });
        builder.setInverseBackgroundForced(true);
        AlertDialog dialog = builder.create();
        // The dialog can be dismissed by a tap outside it, as well as through setCancelable(true).
        dialog.setCanceledOnTouchOutside(true);
        sortDialog = dialog;

        //FILTRO
        ItemDialog filterMenu = new ItemDialog(this);
        filterMenu.addItem(itemAll);
        filterMenu.addItem(itemEncrypted);
        filterMenu.addItem(itemInvisible);
        filterMenu.addItem(itemVisible);
        filterDialog = filterMenu.createDialog(getString(R.string.menu_filter));


        //SELETOR DE TODOS
        ItemDialog selectMenu = new ItemDialog(this);
        selectMenu.addItem(selectAll);
        selectMenu.addItem(unselectAll);

        // The select dialog offers only select-all and unselect-all.
        selectDialog = selectMenu.createDialog(getString(R.string.menu_select));


        //Listeners dos dialogs
        sortMenu.listener = new ItemTypeClickListener() {
            @Override
            public void onItemClick(final int id) {
                progressDialog = new ProgressDialog(AlbumActivity.this);
                progressDialog.setTitle(R.string.app_name);
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.show();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Removing the clicked entry first lets its successor take the front
                            // slot. Example: with nameAsc, date, size, type, clicking nameAsc
                            // removes it, sets NAME with DESC, and gives nameDesc, date, size,
                            // type.
                            sortMenu.removeItemById(id);

                            if ( id == MenuDialog.SORT_NAME.ordinal()) {
                                sortType = SortType.NAME;
                                sortOrder = SortOrder.ASC;
                                sortMenu.addItemFirst(sortNameAsc);

                            } else if ( id == MenuDialog.SORT_NAME_ASC.ordinal()) {
                                sortType = SortType.NAME;
                                sortOrder = SortOrder.DESC;
                                sortMenu.addItemFirst(sortNameDesc);

                            } else if ( id == MenuDialog.SORT_NAME_DESC.ordinal()) {
                                sortType = SortType.NAME;
                                sortOrder = SortOrder.ASC;
                                sortMenu.addItemFirst(sortNameAsc);
                            } else if ( id == MenuDialog.SORT_SIZE.ordinal()) {
                                sortType = SortType.SIZE;
                                sortOrder = SortOrder.ASC;
                                sortMenu.addItemFirst(sortSizeAsc);

                            } else if ( id == MenuDialog.SORT_SIZE_ASC.ordinal()) {
                                sortType = SortType.SIZE;
                                sortOrder = SortOrder.DESC;
                                sortMenu.addItemFirst(sortSizeDesc);

                            } else if ( id == MenuDialog.SORT_SIZE_DESC.ordinal()) {
                                sortType = SortType.SIZE;
                                sortOrder = SortOrder.ASC;
                                sortMenu.addItemFirst(sortSizeAsc);
                            } else if ( id == MenuDialog.SORT_DATE.ordinal()) {
                                sortType = SortType.DATE;
                                sortOrder = SortOrder.ASC;
                                sortMenu.addItemFirst(sortDateAsc);

                            } else if ( id == MenuDialog.SORT_DATE_ASC.ordinal()) {
                                sortType = SortType.DATE;
                                sortOrder = SortOrder.DESC;
                                sortMenu.addItemFirst(sortDateDesc);
                            } else if ( id == MenuDialog.SORT_DATE_DESC.ordinal()) {
                                sortType = SortType.DATE;
                                sortOrder = SortOrder.ASC;
                                sortMenu.addItemFirst(sortDateAsc);
                            } else if ( id == MenuDialog.SORT_TYPE.ordinal()) {
                                sortType = SortType.TYPE;
                                sortOrder = SortOrder.ASC;
                                sortMenu.addItemFirst(sortTypeAsc);

                            } else if ( id == MenuDialog.SORT_TYPE_ASC.ordinal()) {
                                sortType = SortType.TYPE;
                                sortOrder = SortOrder.DESC;
                                sortMenu.addItemFirst(sortTypeDesc);

                            } else if ( id == MenuDialog.SORT_TYPE_DESC.ordinal()) {
                                sortType = SortType.TYPE;
                                sortOrder = SortOrder.ASC;
                                sortMenu.addItemFirst(sortTypeAsc);
                            }


                            // Persisted so the next initViews restores the same sort and the
                            // matching menu entry.
                            AppPrefs.setSortType(AlbumActivity.this, sortType);
                            AppPrefs.setSortOrder(AlbumActivity.this, sortOrder);

                            // Sorts the list behind getAllFiles in place. The adapter built
                            // afterwards shows the new order.
                            AlbumFile.sort(getAllFiles(), sortType, sortOrder);

                            // currentIndex is static and doubles as the scroll target after viewing a
                            // file. Resetting it here sends the next scroll back to the top after
                            // a re-sort.
                            currentIndex = 0;
                        } catch (final Exception e) {
                            // This runs on the worker thread, so the error is handed to handler
                            // instead of being shown directly.
                            DialogActivity.postException(handler, AlbumActivity.this, e);

                        } finally {
                            // Posted from finally, so the grid is rebuilt and the progress dialog
                            // is closed whether or not the sort threw.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        albumAdapter = new AlbumAdapter(AlbumActivity.this, getAllFiles());
                                        getGridView().setAdapter(albumAdapter);
                                        onDataReady();
                                    } catch (Exception e) {
                                        DialogActivity.showException(AlbumActivity.this, e);
                                    } finally {
                                        // In finally so the progress dialog closes even if
                                        // building the adapter fails.
                                        dismissDialogs();
                                    }
                                }
                            });

                        }

                    }
                }).start();
            }
        };


        // Maps the clicked id to an EncryptationType. An id that matches none of the four leaves
        // the filter unchanged but still updates the icon and reloads.
        filterMenu.listener = new ItemClickListener() {
            @Override
            public void onItemClick(int id) {
                if ( id == MenuDialog.ENCRYPTATION_TYPE_ALL.ordinal()) {
                    encryptationFilter = EncryptationType.ALL;
                } else if ( id == MenuDialog.ENCRYPT.ordinal()) {
                    encryptationFilter = EncryptationType.ENCRYPTED;
                } else if ( id == MenuDialog.INVISIBLE.ordinal()) {
                    encryptationFilter = EncryptationType.INVISIBLE_DECRYPTED;
                } else if ( id == MenuDialog.VISIBLE.ordinal()) {
                    encryptationFilter = EncryptationType.NORMAL;
                }

                updateEncryptionIcon();
                // Lists the current storage again with the new filter. Filtering happens in
                // AlbumFile.listFiles, not in the adapter.
                loadFiles();
            }
        };

        // Flips the selected flag on every loaded file. invalidateViews redraws the grid in place
        // without building a new adapter.
        selectMenu.listener = new ItemClickListener() {
            @Override
            public void onItemClick(int id) {

                if ( id == MenuDialog.SELECT_ALL.ordinal()) {
                    try {
                        for (AlbumFile f : getAllFiles()) {
                            f.setSelected(true);
                        }
                        getGridView().invalidateViews();
                    } catch (Exception e) {
                        DialogActivity.showException(AlbumActivity.this, e);
                    }
                } else if ( id == MenuDialog.UNSELECT_ALL.ordinal()) {
                    try {
                        for (AlbumFile f : getAllFiles()) {
                            f.setSelected(false);
                        }
                        getGridView().invalidateViews();
                    } catch (Exception e) {
                        DialogActivity.showException(AlbumActivity.this, e);
                    }
                }
            }
        };

    }

    /**
     * Shows a progress dialog, clears multiSelect and lists the storage roots on a worker thread.
     * On the UI thread it then installs a new FolderListAdapter as the navigation list. With
     * refreshPending set, the next navigation callback reloads storage through selectSource.
     */
    private void refreshAlbum() {
        progressDialog = new ProgressDialog(AlbumActivity.this);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage(getString(R.string.refresh));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The navigation bar is rebuilt below. This flag makes the first onNavigationItemSelected callback
        // that follows reload the current storage, instead of treating it as a user choice.
        refreshPending = true;
        // Leaving multi-select here means a later VIEW_ALBUM_FILE result calls onDataReady instead
        // of refreshing again.
        multiSelect = false;

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    storageRoots = StorageItem.listRoots(AlbumActivity.this);

                    // If the previously chosen storage is not among the freshly listed roots, it
                    // falls back to external storage. Later indexOf lookups on storageRoots then
                    // have a listed entry to find.
                    if( !storageRoots.contains(storage)) {
                        storage = StorageItem.getExternalStorage(AlbumActivity.this);

                    }

                } catch (final Exception e) {
                    // Posted because this runs off the UI thread. The finally block still rebuilds
                    // the navigation list.
                    DialogActivity.postException(handler, AlbumActivity.this, e);
                } finally {
                    // dismissDialogs runs before the adapter is installed, so the loadingAlbum
                    // dialog opened by the resulting loadFiles is not the one dismissed here.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            dismissDialogs();
                            final FolderListAdapter folderListAdapter = new FolderListAdapter(AlbumActivity.this, AlbumActivity.this);
                            getSupportActionBar().setListNavigationCallbacks(folderListAdapter, AlbumActivity.this);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sets the button's top compound drawable to match the current filter. A filter value outside
     * these four, including null, leaves the previous icon.
     */
    final void updateEncryptionIcon() {
        if (EncryptationType.ALL.equals(encryptationFilter)) {
            getEncryptionButton().setCompoundDrawablesWithIntrinsicBounds(0,  R.drawable.ic_action_filter_all, 0, 0);
        } else if (EncryptationType.NORMAL.equals(encryptationFilter)) {
            getEncryptionButton().setCompoundDrawablesWithIntrinsicBounds(0,  R.drawable.ic_action_filter_visible, 0, 0);
        } else if (EncryptationType.ENCRYPTED.equals(encryptationFilter)) {
            getEncryptionButton().setCompoundDrawablesWithIntrinsicBounds(0,  R.drawable.ic_action_filter_encrypted, 0, 0);
        } else if (EncryptationType.INVISIBLE_DECRYPTED.equals(encryptationFilter)) {
            getEncryptionButton().setCompoundDrawablesWithIntrinsicBounds(0,  R.drawable.ic_action_filter_invisible, 0, 0);
        }
    }

    /**
     * Sets the source, moves the navigation selection to its index in storageRoots, then reloads
     * files. Any exception from these steps is shown on this activity.
     */
    private void selectSource(StorageItem item) {
        try {

            storage = item;

            getSupportActionBar().setSelectedNavigationItem(storageRoots.indexOf(storage));

            loadFiles();
        } catch (Exception e) {
            DialogActivity.showException(this, e);
        }
    }

    /**
     * This writes the shared static currentIndex, then lets the given activity react to it. Errors are
     * shown on that activity.
     */
    public static void setCurrentPosition(AlbumActivity parentActivity, int position) {
        try {
            AlbumActivity.currentIndex = position;
            parentActivity.viewSelected();
        } catch (Exception e) {
            DialogActivity.showException(parentActivity, e);
        }
    }

    /**
     * Static entry that forwards to the private openAlbumFile on the given activity.
     */
    public static boolean openAlbumFileAt(AlbumActivity parent, int index) {
        return parent.openAlbumFile(index);

    }

    /**
     * currentIndex is written before the bound check, so even a rejected index becomes the scroll
     * target. Example: with 3 files, index 3 returns false without menu, while index 2 sets
     * currentFile and opens the single-file menu. A negative index throws from get, the error is
     * shown and false is returned.
     */
    private boolean openAlbumFile(int index) {
        boolean result = false;

        try {

            AlbumActivity.currentIndex = index;

            if( getAllFiles().size() <= index ){
                return result;
            }

            currentFile = getAllFiles().get(index);
            showSingleFileMenu();
            result = true;
        } catch ( Exception e) {
            DialogActivity.showException(AlbumActivity.this, e);
        }

        return result;
    }

    /**
     * Returns null until initViews has run on that activity.
     */
    public static LayoutInflater getInflater(AlbumActivity parent) {
        return parent.layoutInflater;
    }

    final GridView getGridView() {
        if ( gridView == null) {
            gridView = findViewById(R.id.gridview);
        }
        return gridView;
    }

    private TextView getEmptyView() {
        if ( emptyView == null) {
            emptyView = findViewById(R.id.emptyView);
        }
        return emptyView;
    }

    private TextView getCountView() {
        if ( countView == null) {
            countView = findViewById(R.id.itemCount);
        }
        return countView;
    }

    @Override
    public boolean onNavigationItemSelected(int position, long itemId) {
        boolean result = false;
        if ( refreshPending ) {
            refreshPending = false;
            selectSource(storage);
        } else if ( position != storageRoots.indexOf(storage)) {
            selectSource(storageRoots.get(position));
            result = true;
        }
        return result;

    }


    @Override
    public void finish() {
        super.finish();
        try {
            AlbumFile.clearBitmaps();
        } catch (Exception e) {
            DialogActivity.showException(AlbumActivity.this, e);
        }

        // busy is left as it is when the activity came from the camera activity or loginChecked is
        // true.
        if (!originCameraActivity && !loginChecked) {
            busy = false;
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            if (requestCode == Action.LOGIN.ordinal()) {
                if (busy) {
                    initViews();

                } else {
                    finishWithCancel();
                }

            } else if (requestCode == Action.VIEW_ALBUM_FILE.ordinal()) {
                // refreshAlbum reloads asynchronously, so the scroll below uses whatever adapter
                // is installed at this moment.
                if (multiSelect) {
                    refreshAlbum();
                }else {
                    onDataReady();
                }

                // Example: with currentIndex 7 and an adapter of 5 items, no scroll happens.
                if (getGridView().getAdapter() != null) {
                    // currentIndex holds the index that was opened. The bound check skips scrolling
                    // when the list has since become shorter than that index.
                    if (currentIndex < getGridView().getAdapter().getCount()) {
                        getGridView().smoothScrollToPosition(currentIndex);
                    }
                }

            } else if (multiSelect) {
                refreshAlbum();
            }
        } catch (Exception ex) {
            DialogActivity.showException(AlbumActivity.this, ex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            super.setContentLayout(R.layout.activity_album);

            // Each step guards the next, so an intent without extras, or without this key, falls
            // back to false instead of failing.
            if (getIntent().getExtras() != null && !getIntent().getExtras().isEmpty() && getIntent().getExtras().containsKey("PARAM_IS_ORIGIN_CAMERA_ACTIVITY")) {
                originCameraActivity = getIntent().getExtras().getBoolean("PARAM_IS_ORIGIN_CAMERA_ACTIVITY");
            } else {
                originCameraActivity = false;
            }

            if (!busy) {
                // The login screen is started for a result, and initViews then waits for
                // onActivityResult with Action.LOGIN.
                startActivityForResult(new Intent(this, SavePasswordActivity.class), Action.LOGIN.ordinal());

            } else {
                // Already busy, so views are set up at once without the login screen.
                loginChecked = false;
                initViews();
            }
        } catch (Exception e) {
            DialogActivity.showException(AlbumActivity.this, e);
            finishWithCancel();
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        refreshAlbum();
        return true;
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        try {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                showSelectedMenu();
            }
            result = super.onKeyUp(keyCode, event);
        } catch (Exception e) {
            DialogActivity.showException(AlbumActivity.this, e);
        }
        return result;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == R.id.action_refresh) {
            refreshAlbum();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected final void onDataReady() {
        if ( getAllFiles().isEmpty()) {
            getEmptyView().setVisibility(View.VISIBLE);
        } else {
            getEmptyView().setVisibility(View.GONE);
        }

        if( getAllFiles().size() == 1) {
            getCountView().setText(getAllFiles().size() + " "+getString(R.string.file).toLowerCase(Locale.getDefault()));
        }else {
            getCountView().setText(getAllFiles().size() + " "+getString(R.string.files).toLowerCase(Locale.getDefault()));
        }

        getGridView().invalidateViews();
    }

    @Override
    protected final void onSelectionCleared() {
        getGridView().setVisibility(View.GONE);
    }

    @Override
    protected final void onActionCancelled() {
    }

    /**
     * Makes the grid visible again and updates the count and empty views for the current list.
     */
    @Override
    protected final void onFilesChanged() {
        getGridView().setVisibility(View.VISIBLE);
        onDataReady();
    }

    /**
     * Shows a progress dialog, then on a worker thread builds a fresh list for the current storage
     * and filter. The list is stored, sorted with the current sortType and sortOrder, and
     * currentIndex is reset to 0. The grid is then rebuilt on the UI thread.
     */
    protected final void loadFiles(){ //Listar arquivos da origem selecionada
        progressDialog = new ProgressDialog(AlbumActivity.this);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage(getString(R.string.loadingAlbum));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    ArrayList<AlbumFile> result = new ArrayList<>();

                    // Types 1 and 3 list through this activity, type 2 through
                    // PhotoCryptUtils.getRootDir(), and any other type through storage.file with
                    // false instead of true as the third argument.
                    if( storage.type == 1) {
                        AlbumFile.listFiles(AlbumActivity.this, result, true, encryptationFilter);
                    }  else if (storage.type == 2) {

                        AlbumFile.listFiles(PhotoCryptUtils.getRootDir(),result, true, encryptationFilter);

                    } else if(storage.type == 3) {

                        AlbumFile.listFiles(AlbumActivity.this, result, true, encryptationFilter);

                    } else {

                        AlbumFile.listFiles(storage.file, result, false, encryptationFilter);
                    }

                    // If listing throws, this line is skipped and the finally block rebuilds the
                    // grid from the previous list.
                    setAllFiles(result);

                    // Sorting works in place on the list just stored, so the adapter below
                    // receives it already ordered.
                    AlbumFile.sort(getAllFiles(), sortType, sortOrder);
                    currentIndex = 0;
                } catch (final Exception ex) {
                    DialogActivity.postException(handler, AlbumActivity.this, ex);
                } finally {
                    // Posted from finally so the adapter, the count views and the progress dialog
                    // are handled whether or not the listing failed.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                albumAdapter = new AlbumAdapter(AlbumActivity.this, getAllFiles());
                                getGridView().setAdapter(albumAdapter);
                                onDataReady();
                            } catch (Exception e) {
                                DialogActivity.showException(AlbumActivity.this, e);
                            }finally {
                                dismissDialogs();

                            }
                        }
                    });
                }
            }
        }).start();
    }
}
