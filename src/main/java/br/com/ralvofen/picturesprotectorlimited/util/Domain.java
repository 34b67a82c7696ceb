package br.com.ralvofen.picturesprotectorlimited.util;

/**
 * The app's fixed value sets. Several are stored or sent as ordinals (noted per enum), so the
 * order of their constants must not change.
 */
public final class Domain {

    /** Key of the cipher that protects the stored password file (AesCipher.getDefault). */
    public static final String defaultPassword = "ppl-keyfile-7c41e9a2d5b8";

    private Domain() {
    }

    /**
     * Ordinals are request codes and the "action" extra. Info dialogs are started with the
     * literal request code 0, so the first constant must be one no screen acts on when it returns.
     */
    public enum Action {
        ABOUT,
        ALBUM,
        AUTOMATIC_INVISIBLE,
        AUTOMATIC_PROTECTION,
        CONFIGURATIONS,
        CONFIRM_CREATE_PASSWORD,
        CONFIRM_CRYPT,
        CONFIRM_DELETE,
        CONFIRM_VISIBILITY,
        DECRYPT,
        DECRYPT_TEMPORARY,
        DELETE,
        ENCRYPT,
        GET_PROFESSIONAL_VERSION,
        INVISIBLE,
        LOGIN,
        NAMESAKE,
        PASSWORD,
        RATE_APPLICATION,
        SHOW_INFO_CAMERA,
        SHOW_INFO_RUN_BACKGROUND,
        VIEW_ALBUM_FILE,
        VISIBLE
    }

    /**
     * Stored as ordinals; AppPrefs keeps eight defaults per camera type. 0-3 are the camera
     * screen's back/front picture/video types, 4-7 the widgets (back picture, front picture, back
     * video, front video).
     */
    public enum CameraType {
        CAMERA_0,
        CAMERA_1,
        CAMERA_2,
        CAMERA_3,
        CAMERA_4,
        CAMERA_5,
        CAMERA_6,
        CAMERA_7
    }

    /** The ordinal is the Android camera id. */
    public enum CameraNumber {
        BACK,
        FRONT
    }

    public enum CameraRecordType {
        TAKE_PICTURE,
        RECORD_VIDEO
    }

    /** ON while a capture or recording runs. */
    public enum CameraStatus {
        ON,
        OFF
    }

    /**
     * Ordinals are sent in PARAM_DIALOG_TYPE and mapped back with values(), so the launcher and
     * onCreate must see the same order.
     */
    public enum DialogType {
        SUCCESS,
        QUESTION,
        ERROR,
        INFORMATION,
        WARNING
    }

    /**
     * Album filters: NORMAL is visible and not encrypted, ENCRYPTED is any encrypted file, the
     * INVISIBLE_* ones are invisible files that are not / are encrypted.
     */
    public enum EncryptationType {
        ALL,
        NORMAL,
        ENCRYPTED,
        INVISIBLE_DECRYPTED,
        INVISIBLE_ENCRYPTED
    }

    /** What to do when the target name exists. Stored as an ordinal. */
    public enum NamesakeAction {
        IGNORE,
        OVERWRITE,
        RENAME
    }

    /** Stored as an ordinal. */
    public enum OnTakePictureAction {
        PROTECT,
        IGNORE,
        VIEW,
        SHARE
    }

    /** Stored as an ordinal. */
    public enum OnTakePictureEvent {
        NOTIFY_FALSE_SCREEN_FALSE_MEMORIZE_TRUE,
        NOTIFY_FALSE_SCREEN_TRUE_MEMORIZE_FALSE,
        NOTIFY_TRUE_SCREEN_FALSE_MEMORIZE_TRUE,
        NOTIFY_TRUE_SCREEN_TRUE_MEMORIZE_FALSE
    }

    /** Stored as an ordinal. */
    public enum SortType {
        NAME,
        DATE,
        SIZE,
        TYPE
    }

    /** Stored as an ordinal. */
    public enum SortOrder {
        ASC,
        DESC
    }
}
