package br.com.ralvofen.picturesprotectorlimited.exception;

import android.content.Context;

import br.com.ralvofen.picturesprotectorlimited.util.Domain.DialogType;

/**
 * An error whose message is meant for the user; DialogActivity shows the message as HTML, always as
 * an error (the dialog type the thrower names is not kept).
 */
public class BusinessException extends RuntimeException {

    public BusinessException(DialogType dialogType, Context context, int messageResId) {
        this(dialogType, context.getString(messageResId));
    }

    public BusinessException(DialogType dialogType, String message) {
        super(message);
    }

    public BusinessException(DialogType dialogType, Exception cause) {
        super(cause.getMessage() == null ? cause.toString() : cause.getMessage(), cause);
    }
}
