/*
 * Builds the About screen: a title and version line, a checkbox bound to the version-notification
 * preference, and rows that open an email chooser, store pages or a share sheet. Each view is
 * looked up once and cached in a field, either through a small getter or an inline null check, so
 * repeated lookups reuse the same reference. The extra row and its companion view appear only when
 * the demo-version preference is set. All setup runs inside one try block, so any failure shows
 * the exception and closes the screen with a cancelled result instead of leaving it half built.
 */
package br.com.ralvofen.picturesprotectorlimited.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ralvofen.picturesprotectorlimited.R;

import unnamed.PhotoCryptUtils;
import unnamed.AppPrefs;

public class AboutActivity extends AbstractActivity {
    private TextView versionText;
    private TextView titleText;
    private TextView licenseText;
    private LinearLayout emailLayout;
    private LinearLayout licenseLayout;
    private LinearLayout privacyLayout;
    private LinearLayout shareLayout;
    private LinearLayout extraLayout;
    private CheckBox checkBox;
    private View extraView;

    /**
     * Package-visible and final because the checkbox click listener also reads the box through
     * this getter; the view is found on the first call and reused afterwards.
     */
    final CheckBox getCheckBox() {
        if (this.checkBox == null) {
            this.checkBox = (CheckBox) findViewById(R.id.checkBox);
        }
        return this.checkBox;
    }

    private LinearLayout getExtraLayout() {
        if (this.extraLayout == null) {
            this.extraLayout = (LinearLayout) findViewById(R.id.extraLayout);
        }
        return this.extraLayout;
    }

    private View getExtraView() {
        if (this.extraView == null) {
            this.extraView = findViewById(R.id.extraView);
        }
        return this.extraView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The layout must be in place before any findViewById call below, otherwise every
            // lookup returns null; it goes through AbstractActivity, which also keeps the soft
            // keyboard hidden.
            super.setContentLayout(R.layout.activity_about);
            if (this.titleText == null) {
                this.titleText = (TextView) findViewById(R.id.textTitle);
            }
            titleText.setText(getString(R.string.app_name) + " - " + getString(R.string.company));
            if (this.versionText == null) {
                this.versionText = (TextView) findViewById(R.id.textVersion);
            }
            this.versionText.setText(PhotoCryptUtils.getVersionName(this) + " - " + getString(R.string.build_version));
            // The box starts from the stored preference, and the click listener further down
            // writes any change back.
            getCheckBox().setChecked(AppPrefs.isNotifyVersionApp(this));
            // Demo builds show the extra row, whose click opens openPlayStorePage; other builds
            // remove both views from the layout entirely with GONE.
            if (AppPrefs.isDemoVersion(this)) {
                getExtraLayout().setVisibility(View.VISIBLE);
                getExtraView().setVisibility(View.VISIBLE);
            } else {
                getExtraLayout().setVisibility(View.GONE);
                getExtraView().setVisibility(View.GONE);
            }
            if (this.emailLayout == null) {
                this.emailLayout = (LinearLayout) findViewById(R.id.layoutEmail);
            }
            this.emailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // SENDTO with a mailto URI limits the chooser to apps that handle email, and
                    // the recipient is taken from the company string resource.
                    Intent emailIntent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", AboutActivity.this.getString(R.string.company), null));
                    emailIntent.putExtra("android.intent.extra.SUBJECT", "PhotoCrypt");
                    AboutActivity.this.startActivity(Intent.createChooser(emailIntent, AboutActivity.this.getString(R.string.sendEmail1)));
                }
            });
            if (this.licenseLayout == null) {
                this.licenseLayout = (LinearLayout) findViewById(R.id.layoutLicense);
            }
            this.licenseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    PhotoCryptUtils.openOwnPlayStorePage(AboutActivity.this);
                }
            });
            getExtraLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    PhotoCryptUtils.openPlayStorePage(AboutActivity.this);
                }
            });
            if (this.privacyLayout == null) {
                this.privacyLayout = (LinearLayout) findViewById(R.id.layoutPrivacyPolicy);
            }
            this.privacyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    PhotoCryptUtils.openOwnPlayStorePage(AboutActivity.this);
                }
            });
            if (this.shareLayout == null) {
                this.shareLayout = (LinearLayout) findViewById(R.id.layoutShareFriends);
            }
            this.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction("android.intent.action.SEND");
                    // The shared text is a string resource with the package name appended
                    // directly, with no separator added here.
                    sharingIntent.putExtra("android.intent.extra.TEXT", AboutActivity.this.getString(2131034329) + AboutActivity.this.getPackageName());
                    sharingIntent.setType("text/plain");
                    AboutActivity.this.startActivity(sharingIntent);
                }
            });
            getCheckBox().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // A click on a CheckBox arrives after the box has toggled, so isChecked
                    // already holds the new value that gets saved.
                    AppPrefs.setNotifyVersionApp(AboutActivity.this, getCheckBox().isChecked());
                }
            });
            if (this.licenseText == null) {
                this.licenseText = (TextView) findViewById(R.id.textLicense);
            }
            this.licenseText.setText(PhotoCryptUtils.fromHtmlResource(this, R.string.license));
            // Shows the up arrow, whose press AbstractActivity.onOptionsItemSelected handles by
            // finishing with a cancelled result.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ex) {
            // A failure anywhere in setup reports the exception and then ends the screen with
            // RESULT_CANCELED.
            DialogActivity.showException(this, ex);
            finishWithCancel();
        }
    }
}
