package br.com.ralvofen.picturesprotectorlimited.exception;

import android.content.Context;

import br.com.ralvofen.picturesprotectorlimited.util.Domain.DialogType;

/**
 * An error whose message is meant for the user; DialogActivity shows the message as HTML.
 */
public class BusinessException extends RuntimeException {

    private final DialogType dialogType;

    public BusinessException(DialogType dialogType, Context context, int messageResId) {
        this(dialogType, context.getString(messageResId));
    }

    public BusinessException(DialogType dialogType, String message) {
        super(message);
        this.dialogType = dialogType;
    }

    public BusinessException(DialogType dialogType, Exception cause) {
        super(cause.getMessage() == null ? cause.toString() : cause.getMessage(), cause);
        this.dialogType = dialogType;
    }

    public DialogType getDialogType() {
        return dialogType;
    }
}
