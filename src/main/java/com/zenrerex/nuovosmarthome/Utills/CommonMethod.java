/*
 * Static helpers used by Android screens: they show an animated or a plain alert dialog, check
 * network connectivity and validate EditText input. Each validator returns a boolean and, on
 * failure, puts an error on the field; the blank and email checks also show a long toast. Callers
 * can chain these checks and stop at the first false. The methods share no state and work only on
 * their arguments.
 */
package com.zenrerex.nuovosmarthome.Utills;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;

public class CommonMethod {

    /**
     * Sets up the given NiftyDialogBuilder with the title, the message, a red dialog colour, one
     * OK button and a 700 ms Fall effect, then shows it.
     */
    public static void animatedDialog1(final View view, final NiftyDialogBuilder materialDesignAnimatedDialog, String message, String title, Context context){

        materialDesignAnimatedDialog
        .withTitle(title)
        .withMessage(message)
        .withDialogColor("#f14646")
        .withButton1Text("OK")
        .withDuration(700)
        .setButton1Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK button only dismisses the same builder's dialog.
                materialDesignAnimatedDialog.dismiss();

            }
        })
        .withEffect(Effectstype.Fall)
        .show();

    }

    /**
     * Returns true only when there is an active network that is connected or connecting; any
     * exception from the lookup is printed and gives false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    public static boolean editTextValidation(EditText mEditText, Context context) {
        boolean check = true;
        // Only an empty text fails, so a single space (length 1) passes.
        if (mEditText.getText().toString().length() == 0) {
            Toast.makeText(context, "This Field can not be blank", Toast.LENGTH_LONG).show();
            mEditText.setError("This Field can not be blank");
            check = false;
        }
        return check;
    }

    public final static boolean isValidPhoneNumber(CharSequence target, EditText mEditText) {
        boolean status=false;

        // Only lengths 6 to 13 reach the pattern check: "12345" (5 chars) fails here and marks the
        // field, while a 10-digit number goes to Patterns.PHONE, whose false result sets no error.
        if (target == null || target.length() < 6 || target.length() > 13) {
            mEditText.setError("This Field is not correct");
            status= false;
        }
        else
        {
            status= android.util.Patterns.PHONE.matcher(target).matches();
        }

        return status;
    }

    public static boolean emailTextValidation(EditText mEditText, Context context) {
        boolean check = true;

        // The whole text must match Patterns.EMAIL_ADDRESS, so an empty field also fails here.
        if (!Patterns.EMAIL_ADDRESS.matcher(mEditText.getText().toString()).matches()) {
            Toast.makeText(context, "Invalid Email", Toast.LENGTH_LONG).show();
            mEditText.setError("Invalid Email");
            check = false;
        }
        return check;
    }

    /**
     * Shows a message that can't be cancelled; its OK button runs an empty listener, and the
     * dialog closes on the click. A failure in show is printed, not thrown.
     */
    public static void showAlert(String body, Activity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(body)
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

        try {
            builder.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }
}
