/*
 * Base for album screens that turns a selection of files into a confirmed batch action. A menu is
 * built from the states of the selected files; the chosen entry goes to performAction, which trims
 * the selection and asks for confirmation. onActivityResult then chains the confirmation,
 * password-creation and namesake steps before the action and files are passed to
 * ProcessActivity.startProcess. Each step is started with an Action ordinal as its code, and
 * results are routed by that code. The file list, current file, filter, sort and storage roots are
 * static, so every album screen shares them, while the selection and the pending action belong to
 * each instance.
 */
package br.com.ralvofen.picturesprotectorlimited.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;

import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.Action;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.EncryptationType;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.SortOrder;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.SortType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.PhotoCryptUtils;
import unnamed.StorageItem;
import unnamed.ItemClickListener;
import unnamed.ItemDialog;
import unnamed.ListEntry;
import unnamed.AppPrefs;

public abstract class AbstractAlbumActivity extends AbstractActivity{
    /**
     * Static, so a filter chosen on one album screen still applies on another; it starts at ALL.
     */
    public static EncryptationType encryptationFilter = EncryptationType.ALL;
    public static List<StorageItem> storageRoots = null;
    /**
     * Shared by all album screens and read through getAllFiles, which never returns null.
     */
    static List<AlbumFile> allFiles;
    /**
     * The file that showSingleFileMenu selects on its own; that method needs it to be non-null.
     */
    public static AlbumFile currentFile;
    protected static SortType sortType;
    protected static SortOrder sortOrder;
    protected static int currentIndex;
    protected AlertDialog menuDialog;
    /**
     * All menu entries are built in setContentLayout and stay null until it runs.
     */
    protected ListEntry menuItemView;
    protected ListEntry menuItemDelete;
    protected ListEntry menuItemEncrypt;
    protected ListEntry menuItemDecrypt;
    protected ListEntry menuItemVisible;
    protected ListEntry menuItemInvisible;
    protected ListEntry menuItemShare;
    public boolean multiSelect = false;
    protected StorageItem storage;
    /**
     * Null until one of the menu methods fills it. performAction removes entries from this list in
     * place, and this same list object is handed to ProcessActivity.
     */
    protected List<AlbumFile> selectedItems;
    /**
     * Set by performAction and read again when results come back, which is how a confirmation
     * round trip remembers which action to run.
     */
    protected Action pendingAction;

    /**
     * Menu entries carry MenuDialog ordinals as their ids (see setContentLayout), so the id is
     * matched against those ordinals. VIEW and SHARE act directly; the rest go through the
     * confirmation in performAction.
     */
    private ItemClickListener menuListener = new ItemClickListener() {
        @Override
        public final void onItemClick(int id) {
            if (id == MenuDialog.DELETE.ordinal()) {
                performAction(Action.DELETE);
            } else if (id == MenuDialog.SHARE.ordinal()) {
                shareSelected();
            } else if (id == MenuDialog.ENCRYPT.ordinal()) {
                performAction(Action.ENCRYPT);
            } else if (id == MenuDialog.DECRYPT.ordinal()) {
                performAction(Action.DECRYPT);
            } else if (id == MenuDialog.VISIBLE.ordinal()) {
                performAction(Action.VISIBLE);
            } else if (id == MenuDialog.INVISIBLE.ordinal()) {
                performAction(Action.INVISIBLE);
            } else if (id == MenuDialog.VIEW.ordinal()) {
                viewSelected();
            }
        }
    };

    /**
     * Passing null is allowed, because getAllFiles replaces a null list with a new empty one on
     * its next call.
     */
    protected static void setAllFiles(List<AlbumFile> files) {
        allFiles = files;
    }

    public static List<AlbumFile> getAllFiles() {
        if (allFiles == null) {
            allFiles = new ArrayList<AlbumFile>();
        }
        return allFiles;
    }

    /**
     * Temporary decryption, or a remembered namesake choice, goes straight to processing. Any
     * other case first opens NamesakeActivity with the NAMESAKE code, and onActivityResult
     * finishes the step from there.
     */
    private void processSelected() {
        if (this.pendingAction.equals(Action.DECRYPT_TEMPORARY)) {
            ProcessActivity.startProcess(this, this.pendingAction, this.selectedItems);
        } else if (AppPrefs.isNamesakeRememberMe(this)) {
            ProcessActivity.startProcess(this, this.pendingAction, this.selectedItems);
        } else {
            startActivityForResult(new Intent(this, NamesakeActivity.class).putExtra("PARAM_IS_PROCESSING", true), Action.NAMESAKE.ordinal());
        }
    }

    /**
     * Records the action, drops selected files it would not change, and then either warns that
     * nothing is left or asks a singular or plural confirmation whose code steers the answer in
     * onActivityResult. Any exception, including a selection that was never built, shows an error
     * and calls onActionCancelled.
     */
    protected final void performAction(Action action) {
        try {
            this.pendingAction = action;
            if (this.selectedItems.isEmpty()) {
                DialogActivity.showWarningResource(this, R.string.warning_selected_empty);
            } else {
                // Drop the files that are already in the state the action would put them in
                int i = 0;
                // The index advances only when a file is kept, because remove shifts the next file
                // into slot i. Example for ENCRYPT on [encrypted A, encrypted B, plain C]: remove
                // A, then B lands at 0 and is removed, then C is kept and i becomes 1, so one file
                // remains.
                while (i < this.selectedItems.size()) {
                    AlbumFile albumFile = this.selectedItems.get(i);
                    if (albumFile.isEncrypted() && action.equals(Action.ENCRYPT)) {
                        this.selectedItems.remove(i);
                    } else if (albumFile.isDecrypted() && (action.equals(Action.DECRYPT) || action.equals(Action.DECRYPT_TEMPORARY))) {
                        this.selectedItems.remove(i);
                    } else if (albumFile.isVisible() && action.equals(Action.VISIBLE)) {
                        this.selectedItems.remove(i);
                    } else if (albumFile.isInvisible() && action.equals(Action.INVISIBLE)) {
                        this.selectedItems.remove(i);
                    } else {
                        i++;
                    }
                }
                // Every file was already in the target state, so the warning names the state that
                // none of them had.
                if (this.selectedItems.isEmpty()) {
                    if (action.equals(Action.ENCRYPT)) {
                        DialogActivity.showWarningResource(this, R.string.warning_selected_no_decrypted);
                    } else {
                        if (!(action.equals(Action.DECRYPT) || action.equals(Action.DECRYPT_TEMPORARY))) {
                            if (action.equals(Action.VISIBLE)) {
                                DialogActivity.showWarningResource(this, R.string.warning_selected_no_invisible);
                            } else if (action.equals(Action.INVISIBLE)) {
                                DialogActivity.showWarningResource(this, R.string.warning_selected_no_visible);
                            } else {
                                DialogActivity.showWarningResource(this, R.string.warning_selected_empty);
                            }
                        } else {
                            DialogActivity.showWarningResource(this, R.string.warning_selected_no_encrypted);
                        }
                    }
                } else if (action.equals(Action.ENCRYPT)) {
                    // More than one file uses the formatted string with the count, for example 3;
                    // a single file uses the fixed text. Both use CONFIRM_CRYPT as the code.
                    if (this.selectedItems.size() > 1) {
                        DialogActivity.showQuestionFormatted(this, R.string.confirm_decrypt_recovery_more, new Object[]{Integer.valueOf(this.selectedItems.size())}, Integer.valueOf(Action.CONFIRM_CRYPT.ordinal()));
                    } else {
                        DialogActivity.showQuestionResource(this, R.string.confirm_decrypt_recovery_single, Integer.valueOf(Action.CONFIRM_CRYPT.ordinal()));
                    }
                } else {
                    // Visibility changes are confirmed under CONFIRM_VISIBILITY and deletion under
                    // CONFIRM_DELETE; any other action reaching this point asks nothing.
                    if (!action.equals(Action.DECRYPT) && !action.equals(Action.DECRYPT_TEMPORARY)) {
                        if (action.equals(Action.INVISIBLE)) {
                            if (this.selectedItems.size() > 1) {
                                DialogActivity.showQuestionFormatted(this, R.string.confirm_invisible_more, new Object[]{Integer.valueOf(this.selectedItems.size())}, Integer.valueOf(Action.CONFIRM_VISIBILITY.ordinal()));
                            } else {
                                DialogActivity.showQuestionResource(this, R.string.confirm_invisible_single, Integer.valueOf(Action.CONFIRM_VISIBILITY.ordinal()));
                            }
                        } else if (action.equals(Action.VISIBLE)) {
                            if (this.selectedItems.size() > 1) {
                                DialogActivity.showQuestionFormatted(this, R.string.confirm_visible_more, new Object[]{Integer.valueOf(this.selectedItems.size())}, Integer.valueOf(Action.CONFIRM_VISIBILITY.ordinal()));
                            } else {
                                DialogActivity.showQuestionResource(this, R.string.confirm_visible_single, Integer.valueOf(Action.CONFIRM_VISIBILITY.ordinal()));
                            }
                        } else if (action.equals(Action.DELETE)) {
                            if (this.selectedItems.size() > 1) {
                                DialogActivity.showQuestionFormatted(this, R.string.confirm_delete_more, new Object[]{Integer.valueOf(this.selectedItems.size())}, Integer.valueOf(Action.CONFIRM_DELETE.ordinal()));
                            } else {
                                DialogActivity.showQuestionResource(this, R.string.confirm_delete_single, Integer.valueOf(Action.CONFIRM_DELETE.ordinal()));
                            }
                        }
                    } else if (this.selectedItems.size() > 1) {
                        DialogActivity.showQuestionFormatted(this, R.string.confirm_encrypt_more, new Object[]{Integer.valueOf(this.selectedItems.size())}, Integer.valueOf(Action.CONFIRM_CRYPT.ordinal()));
                    } else {
                        DialogActivity.showQuestionResource(this, R.string.confirm_encrypt_single, Integer.valueOf(Action.CONFIRM_CRYPT.ordinal()));
                    }
                }
            }
        } catch (Exception ex) {
            DialogActivity.showException(this, ex);
            onActionCancelled();
        }
    }

    @Override
    protected final void setContentLayout(int contentLayoutId) {
        super.setContentLayout(contentLayoutId);
        Resources resources = getResources();
        this.menuItemView = new ListEntry(getString(R.string.menu_view), resources.getDrawable(R.drawable.ic_show), MenuDialog.VIEW.ordinal(), PhotoCryptUtils.fromHtmlResource(this, R.string.menu_help_view));
        this.menuItemDelete = new ListEntry(getString(R.string.menu_delete), resources.getDrawable(R.drawable.ic_delete), MenuDialog.DELETE.ordinal(), PhotoCryptUtils.fromHtmlResource(this, R.string.menu_help_delete));
        this.menuItemEncrypt = new ListEntry(getString(R.string.menu_encrypt), resources.getDrawable(R.drawable.ic_encrypt), MenuDialog.ENCRYPT.ordinal(), PhotoCryptUtils.fromHtmlResource(this, R.string.menu_help_encrypt));
        this.menuItemDecrypt = new ListEntry(getString(R.string.menu_decrypt), resources.getDrawable(R.drawable.ic_decrypt), MenuDialog.DECRYPT.ordinal(), PhotoCryptUtils.fromHtmlResource(this, R.string.menu_help_decrypt));
        this.menuItemVisible = new ListEntry(getString(R.string.menu_visible), resources.getDrawable(R.drawable.ic_visible), MenuDialog.VISIBLE.ordinal(), PhotoCryptUtils.fromHtmlResource(this, R.string.menu_help_visible));
        this.menuItemInvisible = new ListEntry(getString(R.string.menu_invisible), resources.getDrawable(R.drawable.ic_invisible), MenuDialog.INVISIBLE.ordinal(), PhotoCryptUtils.fromHtmlResource(this, R.string.menu_help_invisible));
        this.menuItemShare = new ListEntry(getString(R.string.menu_share), resources.getDrawable(R.drawable.ic_share), MenuDialog.SHARE.ordinal(), PhotoCryptUtils.fromHtmlResource(this, R.string.menu_help_share));
        // Storage comes from external storage when the current camera is protected, and from media
        // storage otherwise.
        if (AppPrefs.isCurrentCameraProtected(this)) {
            this.storage = StorageItem.getExternalStorage(this);
        } else {
            this.storage = StorageItem.getMediaStorage(this);
        }
    }

    /**
     * Sharing acts on the whole selection, with no trimming and no confirmation step.
     */
    protected void shareSelected() {
        PhotoCryptUtils.shareFiles(this, this.selectedItems);
    }

    protected void viewSelected() {
        try {
            // The VIEW_ALBUM_FILE result matches no branch in onActivityResult here, so returning
            // from the viewer changes nothing in this class.
            startActivityForResult(new Intent(this, ViewAlbumFileActivity.class), Action.VIEW_ALBUM_FILE.ordinal());
        } catch (Exception ex) {
            DialogActivity.showException(this, ex);
        }
    }

    /**
     * A null key means no password has been set yet, so the user is asked to create one. With
     * RESULT_OK, PasswordActivity then leads on to processSelected.
     */
    protected final void checkPasswordAndProcess() {
        try {
            if (PhotoCryptUtils.loadKey(this) == null) {
                DialogActivity.showQuestionResource(this, R.string.confirm_create_password, Integer.valueOf(Action.CONFIRM_CREATE_PASSWORD.ordinal()));
            } else {
                processSelected();
            }
        } catch (Exception ex) {
            DialogActivity.showException(this, ex);
            onActionCancelled();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // These six codes only trigger onFilesChanged, and that happens whatever the result
            // code is.
            if (requestCode == Action.DECRYPT_TEMPORARY.ordinal() || requestCode == Action.ENCRYPT.ordinal() || requestCode == Action.DECRYPT.ordinal() || requestCode == Action.DELETE.ordinal() || requestCode == Action.VISIBLE.ordinal() || requestCode == Action.INVISIBLE.ordinal()) {
                onFilesChanged();
            } else if ((requestCode != Action.CONFIRM_CRYPT.ordinal() && requestCode != Action.CONFIRM_CRYPT.ordinal() && requestCode != Action.CONFIRM_CREATE_PASSWORD.ordinal() && requestCode != Action.PASSWORD.ordinal() && requestCode != Action.CONFIRM_VISIBILITY.ordinal() && requestCode != Action.CONFIRM_DELETE.ordinal()) || resultCode == RESULT_OK) {
                if (requestCode == Action.CONFIRM_CRYPT.ordinal()) {
                    // A confirmed encrypt or decrypt next checks that a key exists, which may lead
                    // to creating a password first.
                    checkPasswordAndProcess();
                } else if (requestCode == Action.CONFIRM_CREATE_PASSWORD.ordinal()) {
                    startActivityForResult(new Intent(this, PasswordActivity.class), Action.PASSWORD.ordinal());
                } else if (requestCode == Action.PASSWORD.ordinal()) {
                    processSelected();
                } else if (requestCode == Action.CONFIRM_VISIBILITY.ordinal()) {
                    // A confirmed visibility change skips the password check and goes on to the
                    // namesake step.
                    processSelected();
                } else if (requestCode == Action.CONFIRM_DELETE.ordinal()) {
                    // A confirmed delete skips both the password and namesake steps.
                    ProcessActivity.startProcess(this, this.pendingAction, this.selectedItems);
                } else if (requestCode == Action.NAMESAKE.ordinal()) {
                    if (resultCode == RESULT_OK) {
                        ProcessActivity.startProcess(this, this.pendingAction, this.selectedItems);
                    } else {
                        // Leaving the namesake screen without RESULT_OK abandons the action after
                        // a warning.
                        DialogActivity.showWarningResource(this, R.string.namesake_rememberme_null);
                        onActionCancelled();
                    }
                }
            } else {
                onActionCancelled();
            }
        } catch (Exception ex) {
            // An exception here is only reported; unlike the other steps, it does not call
            // onActionCancelled.
            DialogActivity.showException(this, ex);
        }
    }

    protected abstract void onDataReady();

    protected abstract void onSelectionCleared();

    /**
     * Called when a result arrives under one of the six action codes.
     */
    protected abstract void onFilesChanged();

    /**
     * Called when a confirmation is declined, the namesake step is left, or a step throws.
     */
    protected abstract void onActionCancelled();

    protected final AlertDialog showSingleFileMenu() {
        try {
            // Every selection flag is cleared first, so only the current file ends up marked.
            for (AlbumFile albumFile : getAllFiles()) {
                albumFile.setSelected(false);
            }
            this.selectedItems = new ArrayList();
            this.selectedItems.add(currentFile);
            currentFile.setSelected(true);
            showMenuDialog();
        } catch (Exception ex) {
            DialogActivity.showException(this, ex);
        }
        // Returns the field, which still holds an earlier dialog, or null, when building the menu
        // failed.
        return this.menuDialog;
    }

    protected final void showSelectedMenu() {
        try {
            this.selectedItems = new ArrayList();
            // The selection follows the order of the shared list and includes only files whose
            // selected flag is set.
            for (AlbumFile albumFile : getAllFiles()) {
                if (albumFile.isSelected()) {
                    this.selectedItems.add(albumFile);
                }
            }
            showMenuDialog();
        } catch (Exception ex) {
            DialogActivity.showException(this, ex);
        }
    }

    protected final void showMenuDialog() {
        // An empty selection only warns, and menuDialog keeps whatever it held before.
        if (this.selectedItems.isEmpty()) {
            DialogActivity.showWarningResource(this, R.string.warning_selected_empty);
            return;
        }

        ItemDialog itemDialog = new ItemDialog(this);
        // View is offered only for one file, and never while already inside the viewer.
        if (this.selectedItems.size() == 1 && !(this instanceof ViewAlbumFileActivity)) {
            itemDialog.addItem(this.menuItemView);
        }
        boolean hasFileDecryped = false;
        boolean hasFileEncrypted = false;
        boolean hasFileInvisible = false;
        boolean hasFileVisible = false;
        // A file that is not encrypted counts as decrypted, and one that is not invisible counts
        // as visible.
        Iterator iterator = this.selectedItems.iterator();
        while (iterator.hasNext()) {
            AlbumFile albumFile = (AlbumFile) iterator.next();
            if (albumFile.isEncrypted()) {
                hasFileEncrypted = true;
            } else {
                hasFileDecryped = true;
            }
            if (albumFile.isInvisible()) {
                hasFileInvisible = true;
            } else {
                hasFileVisible = true;
            }
            // Once all four states have been seen, no later file can add a menu entry, so the scan
            // stops early.
            if (hasFileEncrypted && hasFileDecryped && hasFileInvisible && hasFileVisible) {
                break;
            }
        }
        // Offer only the actions that apply to at least one selected file
        if (hasFileDecryped) {
            itemDialog.addItem(this.menuItemEncrypt);
        }
        if (hasFileEncrypted) {
            itemDialog.addItem(this.menuItemDecrypt);
        }
        if (hasFileInvisible) {
            itemDialog.addItem(this.menuItemVisible);
        }
        if (hasFileVisible) {
            itemDialog.addItem(this.menuItemInvisible);
        }
        // Example: with two files, one encrypted and invisible and one plain and visible, the menu
        // lists Encrypt, Decrypt, Visible, Invisible, Delete and Share, has no View, and its title
        // shows the count 2.
        itemDialog.addItem(this.menuItemDelete);
        itemDialog.addItem(this.menuItemShare);
        itemDialog.listener = this.menuListener;
        // A single file titles the menu with its name, and several files title it with the
        // formatted selection count.
        if (this.selectedItems.size() == 1) {
            this.menuDialog = itemDialog.createDialog(this.selectedItems.get(0).getName());
        } else {
            this.menuDialog = itemDialog.createDialog(getResources().getString(R.string.selected_item, new Object[]{Integer.valueOf(this.selectedItems.size())}));
        }
        this.menuDialog.show();
    }


    /**
     * Ordinals serve as menu entry ids, so setContentLayout and menuListener stay in step only
     * because both read them from this same enum.
     */
    public enum MenuDialog {
        STORAGE_DEVICE,
        FILE_TYPE_ALL,
        FILE_TYPE_ENCRYPTED,
        FILE_TYPE_DECRYPTED,
        SELECT_ALL,
        UNSELECT_ALL,
        DELETE,
        SHARE,
        ENCRYPT,
        DECRYPT,
        ENCRYPTATION_TYPE_ALL,
        VISIBLE,
        INVISIBLE,
        SORT_NAME,
        SORT_NAME_ASC,
        SORT_NAME_DESC,
        SORT_DATE,
        SORT_DATE_ASC,
        SORT_DATE_DESC,
        SORT_SIZE,
        SORT_SIZE_ASC,
        SORT_SIZE_DESC,
        SORT_TYPE,
        SORT_TYPE_ASC,
        SORT_TYPE_DESC,
        VIEW;
    }

    public enum MenuDialogType {
        SORT,
        TYPE_FILE,
        SELECT_DEVICE,
        FILTER,
        ACTION;
    }
}
