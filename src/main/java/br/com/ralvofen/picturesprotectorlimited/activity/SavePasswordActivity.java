package br.com.ralvofen.picturesprotectorlimited.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import br.com.ralvofen.picturesprotectorlimited.R;

import unnamed.PhotoCryptUtils;

/**
 * Screen for entering a password, with a checkbox that toggles whether the password is shown.
 */
public class SavePasswordActivity extends AbstractActivity {

    private EditText passwordField;
    private CheckBox passwordCheckBox;

    final EditText getPasswordField() {
        if(passwordField == null) {
            passwordField = (EditText) findViewById(R.id.savePasswordActivityPasswordText);
        }

        return passwordField;
    }

    final CheckBox getPasswordCheckBox() {
        if(passwordCheckBox == null) {
            passwordCheckBox = (CheckBox) findViewById(R.id.savePasswordActivityShowPwdCB);
        }

        return passwordCheckBox;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentLayout(R.layout.activity_save_password);

            // When busy is set, the field is prefilled with the stored key.
            if(busy) {
                getPasswordField().setText(PhotoCryptUtils.loadKey(this));
            }
            // As the login, with no password stored yet there is nothing to check: it lets in.
            else if(PhotoCryptUtils.loadKey(this) == null) {
                busy = true;
                finishWithOk();
            }

            getPasswordCheckBox().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoCryptUtils.togglePasswordVisibility(getPasswordCheckBox(), getPasswordField());
                }
            });

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (Exception e) {
            // Any setup failure is shown, and the screen closes as canceled.
            DialogActivity.showException(this, e);
            finishWithCancel();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_save_password, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returned;
        int id;

        id = item.getItemId();

        // bestPwOption closes the screen as canceled. safePwOption with an empty field refocuses
        // the field and shows a warning; otherwise the stored password lets in (busy) or the
        // screen warns and stays. Both are reported as handled.
        if(id == R.id.bestPwOption) {
            finishWithCancel();
            returned = true;
        }
        else if(id == R.id.safePwOption) {
            if(getPasswordField().getText().toString().length() == 0) {
                getPasswordField().requestFocus();
                DialogActivity.showWarningResource(this, R.string.msg_save_empty_pw);
            }
            else if(getPasswordField().getText().toString().equals(PhotoCryptUtils.loadKey(this))) {
                busy = true;
                finishWithOk();
            }
            else {
                getPasswordField().requestFocus();
                DialogActivity.showWarningResource(this, R.string.wrong_password);
            }
            returned = true;
        }
        else {
            returned = super.onOptionsItemSelected(item);
        }

        return returned;
    }
}
