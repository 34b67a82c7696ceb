/*
 * Lets the user pick a whole number from minValue to 999 in a dialog and writes the choice back
 * into an EditText as text. The picker starts at the number already in that field; Save writes the
 * value, the other button closes without change, and any exception is shown through
 * DialogActivity.showException.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.activity.DialogActivity;

@SuppressLint("NewApi")
public final class NumberPickerDialog {


    public static void show(final EditText text, String title, final Activity activity, int minValue) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(true);
            LayoutInflater inflater = activity.getLayoutInflater();
            View customView = inflater.inflate(R.layout.number_picker, null);
            builder.setView(customView);
            final NumberPicker picker = (NumberPicker) customView.findViewById(R.id.number_picker);

            picker.setMinValue(minValue);
            picker.setMaxValue(999);
            // A field that does not hold an integer makes parseInt throw; the outer catch then
            // shows the error and no dialog opens.
            picker.setValue(Integer.parseInt(text.getText().toString()));

            builder.setTitle(title);

            // This button, shown with the ok label, only closes the dialog and leaves the field as
            // it was.
            builder.setNegativeButton(R.string.ok_label, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.save_label, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        text.setText(String.valueOf(picker.getValue()));

                        dialog.dismiss();
                    } catch (Exception ex) {
                        DialogActivity.showException(activity, ex);
                    }
                }
            });
            AlertDialog numberDialog = builder.create();
            numberDialog.show();
        } catch (Exception ex) {
            DialogActivity.showException(activity, ex);
        }
    }


}
