/*
 * Shows a settings screen with three image buttons: one opens EditActivity, one opens
 * ResetPasswordActivity, and one asks for confirmation and then logs out. Logout goes through the
 * static apiLogout, which posts the stored email, imei and authorization value to a server. On a
 * success reply it stores -1 as the login status and replaces the current activity with
 * LoginActivity. The SharedStorage instance sits in a static field that is assigned only when a
 * Setting builds its views, so the static helpers depend on that having happened. Back presses are
 * ignored.
 */
package com.zenrerex.nuovosmarthome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.zenrerex.nuovosmarthome.Activity.EditActivity;
import com.zenrerex.nuovosmarthome.Activity.LoginActivity;
import com.zenrerex.nuovosmarthome.Activity.ResetPasswordActivity;
import com.zenrerex.nuovosmarthome.Api.PostRequest;
import com.zenrerex.nuovosmarthome.Utills.CommonMethod;
import com.zenrerex.nuovosmarthome.Utills.SharedStorage;
import com.zenrerex.nuovosmarthome.Utills.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting extends AppCompatActivity {

    private ImageView imgProperty,img_logout;
    private ProgressDialog progressDialog;
    private ImageView img_reset_password;
    /**
     * Static so the static apiLogout can reach it; it is only assigned in getView, so apiLogout
     * needs a Setting to have been created first.
     */
    private static SharedStorage st;

    NiftyDialogBuilder mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        init();
    }

    /**
     * Views must be looked up before listeners are attached to them, so getView has to run before
     * setView.
     */
    private void init() {
        getView();
        setView();
    }

    private void getView() {
        imgProperty = (ImageView) findViewById(R.id.btn_property);
        img_logout=(ImageView)findViewById(R.id.btn_logout);
        img_reset_password = (ImageView) findViewById(R.id.img_reset);
        mDialog= NiftyDialogBuilder.getInstance(Setting.this);
        st = SharedStorage.getInstance();
    }
    private void setView() {
        imgProperty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Setting.this,EditActivity.class);
                startActivity(intent);
            }
        });

       img_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The positive button is labelled No and only closes the dialog, while the
                // negative button labelled Yes performs the logout; keep this pairing in mind when
                // changing button roles.
                AlertDialog.Builder builder=new AlertDialog.Builder(Setting.this);
                builder.setTitle("Logout");
                builder.setMessage("Are You Sure,You want to Logout?");
                builder.setPositiveButton(" No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("Yes ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                            // The clicked logout image is passed on for the offline dialog helper,
                            // and the application context is used for the connectivity check and
                            // the toast.
                            apiLogout(v,getApplicationContext(),Setting.this);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                builder.create().show();
            }
        });


        img_reset_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Setting.this,ResetPasswordActivity.class);
                   startActivity(intent);
            }
        });
    }

   /**
    * Configures the given animated dialog with a red colour, a duration of 700, a Fall effect and
    * OK/Cancel buttons, then shows it. OK passes its own clicked view to apiLogout and dismisses;
    * Cancel only dismisses.
    */
   public static void confirmationDialog(View v,final NiftyDialogBuilder materialDesignAnimatedDialog,String msg,String title,final Activity context ,final Context mContext) {
        materialDesignAnimatedDialog
                .withTitle(title)
                .withMessage(msg)
                .withDialogColor("#f14646")
                .withButton1Text("OK")
                .withButton2Text("Cancel")
                .withDuration(700)
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            apiLogout(v, mContext, context);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        // Dismissal comes after apiLogout has started, so it runs whether or not
                        // that call threw.
                        materialDesignAnimatedDialog.dismiss();
                    }
                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDesignAnimatedDialog.dismiss();
                    }
                })
                .withEffect(Effectstype.Fall)
                .show();
    }

    //Logout API
    public static void apiLogout(View v, final Context context, final Activity activity) throws JSONException {
        // Two paths: when online, the logout request is posted asynchronously; when offline, a
        // no-internet dialog is shown and stored state is left unchanged.
        if(CommonMethod.isOnline(context))
        {
            JSONObject jsonObject=new JSONObject();
            // Request body, e.g. {"logout":true,"email":<stored iotemail>,"imei":<stored imei>},
            // with values read from SharedStorage at call time.
            jsonObject.put("logout",true);
            jsonObject.put("email", st.getStorage("iotemail"));
            jsonObject.put("imei",st.getStorage("imei"));
            final ProgressDialog progressDialog= Utility.createProgressDialog(activity);
            String url="https://www.smarthome.example/api/iot/update_user/";
            PostRequest aTask = new PostRequest(context, activity);
            aTask.setListener(new PostRequest.MyAsyncTaskListener()
            {
                @Override
                public void onPreExecuteConcluded()
                {
                    // The dialog created above appears only once the task reports its pre-execute
                    // step, and it is dismissed first thing when the reply arrives.
                    progressDialog.show();
                }
                @Override
                public void onPostExecuteConcluded(String result)
                {
                    progressDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean  success= jsonObject.getBoolean("success");

                            // A reply whose success is false leaves the user on the current screen
                            // with only the progress dialog closed; a missing success key or an
                            // unparseable body throws and is caught below.
                            if (success) {
                                Toast.makeText(context,"Logout Successfully",Toast.LENGTH_SHORT).show();
                                // Stores -1 in iot_login_status on a successful logout, before
                                // moving to the login screen.
                                st.postStorage("iot_login_status","-1");
                                Intent intent=new Intent(activity, LoginActivity.class);
                                activity.startActivity(intent);
                                // Finishing removes this activity from the back stack, so going
                                // back from LoginActivity does not return to it.
                                activity.finish();

                            }

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            });

            // The arguments are the URL, the JSON body as a string, an empty string and the stored
            // iotAuthorization value; how each is used is up to PostRequest.
            aTask.execute(url, jsonObject.toString(),"",st.getStorage("iotAuthorization"));
        }
        else
        {
                // A builder is fetched from the passed activity because this static method cannot
                // reach the instance field mDialog.
                final NiftyDialogBuilder mDialog1 = NiftyDialogBuilder.getInstance(activity);
                CommonMethod.animatedDialog1(v, mDialog1, "Please Check Your Internet Connection ", "No Internet", context);
        }

    }
    /**
     * Because super is not called, the back key has no effect and the activity stays open.
     */
    @Override
    public void onBackPressed() {
        // Do nothing on back pressed
    }


}
